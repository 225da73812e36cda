/*
 * Stand-in for com.google.android.gms.safetynet.SafetyNetClient of Google Play services, which
 * cannot answer without Google Play services on the device. Its tasks (real Play services Tasks)
 * complete on the spot:
 * - attest(nonce, apiKey) answers an attestation statement built from the nonce and the package,
 *   as the service sends it: a compact JWS (base64url header.payload.signature), here signed with
 *   HS256 under a key made for this process. No Play services vouch for the device, so
 *   ctsProfileMatch and basicIntegrity are false and the app falls back to the captcha.
 * - verifyWithRecaptcha(siteKey) answers a token for that site key:
 *   base64url("<siteKey>:<package>:<random hex>"), which the stand-in verification endpoint
 *   (recaptcha/api/siteverify) accepts once, for the secret configured with that site key.
 * An empty API key or site key fails with an ApiException (DEVELOPER_ERROR), as the service does.
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SafetyNetClient {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Signing key of this process's attestation statements */
    private static final byte[] SIGNING_KEY = randomBytes(32);

    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        TaskCompletionSource<SafetyNetApi.AttestationResponse> source = new TaskCompletionSource<>();
        if (apiKey == null || apiKey.isEmpty()) {
            source.setException(new ApiException(
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Missing API key")));
            return source.getTask();
        }
        if (nonce == null || nonce.length < 16) {
            source.setException(new ApiException(
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Nonce must be at least 16 bytes")));
            return source.getTask();
        }
        try {
            source.setResult(new SafetyNetApi.AttestationResponse(statement(nonce)));
        } catch (JSONException | GeneralSecurityException e) {
            source.setException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage())));
        }
        return source.getTask();
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        TaskCompletionSource<SafetyNetApi.RecaptchaTokenResponse> source = new TaskCompletionSource<>();
        if (siteKey == null || siteKey.isEmpty()) {
            source.setException(new ApiException(
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Missing site key")));
            return source.getTask();
        }
        String raw = siteKey + ":" + context.getPackageName() + ":" + hex(randomBytes(16));
        source.setResult(new SafetyNetApi.RecaptchaTokenResponse(base64Url(raw.getBytes(StandardCharsets.UTF_8))));
        return source.getTask();
    }

    private String statement(byte[] nonce) throws JSONException, GeneralSecurityException {
        JSONObject header = new JSONObject();
        header.put("alg", "HS256");
        header.put("typ", "JWT");

        JSONObject payload = new JSONObject();
        payload.put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
        payload.put("timestampMs", System.currentTimeMillis());
        payload.put("apkPackageName", context.getPackageName());
        payload.put("apkDigestSha256", Base64.encodeToString(apkDigest(), Base64.NO_WRAP));
        payload.put("apkCertificateDigestSha256", certificateDigests());
        payload.put("ctsProfileMatch", false);
        payload.put("basicIntegrity", false);
        payload.put("evaluationType", "BASIC");

        String signingInput = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
        byte[] signature = mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + base64Url(signature);
    }

    /** SHA-256 of the installed package file, or of the package name when it cannot be read. */
    private byte[] apkDigest() throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String path = context.getPackageCodePath();
        File apk = path == null ? null : new File(path);
        if (apk != null && apk.isFile()) {
            try (InputStream in = new FileInputStream(apk)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
                return digest.digest();
            } catch (IOException e) {
                digest.reset();
            }
        }
        return digest.digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("deprecation")
    private JSONArray certificateDigests() throws GeneralSecurityException {
        JSONArray digests = new JSONArray();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    byte[] sha = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                    digests.put(Base64.encodeToString(sha, Base64.NO_WRAP));
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // an unsigned or unknown package has no certificate digests
        }
        return digests;
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
