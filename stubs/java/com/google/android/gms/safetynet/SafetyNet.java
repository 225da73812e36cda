/*
 * Stand-in for com.google.android.gms.safetynet.SafetyNet of Google Play services (served, but its
 * client cannot answer without Google Play services on the device: its tasks never complete
 * here). Hands out the stand-in SafetyNetClient.
 */
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
