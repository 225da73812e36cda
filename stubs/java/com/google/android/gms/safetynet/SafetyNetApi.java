/*
 * Stand-in for com.google.android.gms.safetynet.SafetyNetApi of Google Play services: the answers
 * of the SafetyNet client, read as getJwsResult() and getTokenResult().
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    /** Answer to attest(): the attestation statement as a compact JWS. */
    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }

    /** Answer to verifyWithRecaptcha(): the token the site's server checks with siteverify. */
    class RecaptchaTokenResponse {
        private final String tokenResult;

        public RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
