/*
 * Stand-in for Play services' SafetyNetClient, which needs Play services; its tasks
 * complete at once. attest: a compact JWS (HS256, key of this process) of nonce and package,
 * ctsProfileMatch false. verifyWithRecaptcha: base64url "<siteKey>:<package>:<random>", which the
 * stand-in verification endpoint accepts once.
 */
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SafetyNetClient {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final SecretKeySpec KEY = new SecretKeySpec(Long.toString(RANDOM.nextLong()).getBytes(), "HmacSHA256");

    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        String jws = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes()) + "." + base64(String.format(
                "{\"nonce\":\"%s\",\"timestampMs\":%d,\"apkPackageName\":\"%s\",\"ctsProfileMatch\":false,"
                        + "\"basicIntegrity\":false}", Base64.getEncoder().encodeToString(nonce),
                System.currentTimeMillis(), context.getPackageName()).getBytes());
        TaskCompletionSource<SafetyNetApi.AttestationResponse> source = new TaskCompletionSource<>();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(KEY);
            source.setResult(new SafetyNetApi.AttestationResponse(jws + "." + base64(mac.doFinal(jws.getBytes()))));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        TaskCompletionSource<SafetyNetApi.RecaptchaTokenResponse> source = new TaskCompletionSource<>();
        String token = siteKey + ":" + context.getPackageName() + ":" + RANDOM.nextLong();
        source.setResult(new SafetyNetApi.RecaptchaTokenResponse(base64(token.getBytes())));
        return source.getTask();
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
