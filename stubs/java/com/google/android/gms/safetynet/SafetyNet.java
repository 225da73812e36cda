/* Stand-in for Play services' SafetyNet entry point: hands out the stand-in SafetyNetClient. */
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
