/*
 * Builds a Retrofit service on OkHttp and turns its two asynchronous calls, token and ad, into
 * LiveData results. The constructor builds the service first, so calls work right after create,
 * and updateRetrofit swaps it for later calls. baseUrl builds the address from a system property
 * with a fixed default, switching it to https and to the live or sandbox path. A 401 from the ad
 * call clears the stored token when it matches the one sent.
 */
package com.teltelin.adsdk.repository.ncrave;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltelin.adsdk.debug.AdDebugHelp;
import com.teltelin.adsdk.storage.AdPreferences;
import com.teltelin.adsdk.vo.Resource;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches tokens and ads from the ad server. Each call answers a LiveData that starts LOADING and
 * then holds SUCCESS with the data or ERROR with a message.
 */
public class NCraveAdRepository {

    /**
     * The one server setting the app also reads; the ad server lives under "ads/".
     */
    private static final String SERVER_PROPERTY = "dailyscoop.server";
    /**
     * Used only when the system property is not set.
     */
    private static final String DEFAULT_SERVER = "http://127.0.0.1:18080/";
    private static final String LIVE_PATH = "ads/";
    private static final String SANDBOX_PATH = "ads/sandbox/";
    /**
     * AdPreferences key under which the token is kept; forgetToken clears it.
     */
    private static final String KEY_TOKEN = "ncrave_token";

    private final Application mApplication;
    /**
     * Replaced on each updateRetrofit call; calls already enqueued finish on the service that
     * started them.
     */
    private NCraveAdService mService;

    private NCraveAdRepository(Application application) {
        mApplication = application;
        // Starts on http, the live path and no User-Agent override, so mService is set before any
        // call.
        updateRetrofit(false, true, "");
    }

    public static NCraveAdRepository create(Application application) {
        return new NCraveAdRepository(application);
    }

    /**
     * Rebuilds the client for the next calls.
     *
     * @param sslEnabled true to call the server over https
     * @param liveUrl    false to call the server's sandbox
     * @param userAgent  User-Agent of the calls; empty keeps OkHttp's own
     */
    public void updateRetrofit(boolean sslEnabled, boolean liveUrl, String userAgent) {
        // Connect and read each time out after 15 seconds; a slower server ends in onFailure.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        // A null or empty agent adds no interceptor, so OkHttp keeps its own header.
        if (userAgent != null && !userAgent.isEmpty()) {
            client.addInterceptor(chain -> {
                // header() replaces any User-Agent already on the request rather than adding a
                // second one.
                Request request = chain.request().newBuilder().header("User-Agent", userAgent).build();
                return chain.proceed(request);
            });
        }
        mService = new Retrofit.Builder()
                .baseUrl(baseUrl(sslEnabled, liveUrl))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NCraveAdService.class);
    }

    static String baseUrl(boolean sslEnabled, boolean liveUrl) {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        // Retrofit rejects a base URL that does not end in "/".
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        if (sslEnabled && server.startsWith("http://")) {
            server = "https://" + server.substring("http://".length());
        }
        return server + (liveUrl ? LIVE_PATH : SANDBOX_PATH);
    }

    public LiveData<Resource<String>> refreshToken(NCraveTokenRequest request) {
        // LOADING is set at creation, so observers see it at once. The callbacks use postValue,
        // which may be called from any thread.
        MutableLiveData<Resource<String>> result = new MutableLiveData<>(Resource.loading(null));
        AdDebugHelp.log("token request");
        mService.token(request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                JsonElement token = body == null ? null : body.get("token");
                // Success needs a 2xx response, a body, and a token field that is neither JSON
                // null nor empty; anything else becomes ERROR.
                if (response.isSuccessful() && token != null && !token.isJsonNull() && !token.getAsString().isEmpty()) {
                    result.postValue(Resource.success(token.getAsString()));
                } else {
                    result.postValue(Resource.error(errorMessage(response), null));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Covers transport errors and bodies that cannot be parsed; getMessage may be
                // null.
                result.postValue(Resource.error(t.getMessage(), null));
            }
        });
        return result;
    }

    public LiveData<Resource<NCraveAdResponse>> getAd(NCraveAdRequest request) {
        MutableLiveData<Resource<NCraveAdResponse>> result = new MutableLiveData<>(Resource.loading(null));
        AdDebugHelp.log("ad request");
        mService.ad(request).enqueue(new Callback<NCraveAdResponse>() {
            @Override
            public void onResponse(Call<NCraveAdResponse> call, Response<NCraveAdResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    result.postValue(Resource.success(response.body()));
                } else {
                    if (response.code() == 401) {
                        // The server no longer knows the stored token: the next flow fetches a new one.
                        forgetToken(request.getToken());
                    }
                    result.postValue(Resource.error(errorMessage(response), null));
                }
            }

            @Override
            public void onFailure(Call<NCraveAdResponse> call, Throwable t) {
                result.postValue(Resource.error(t.getMessage(), null));
            }
        });
        return result;
    }

    /**
     * get never returns null, so equals is safe. Comparing first keeps a token saved after this
     * request was sent.
     */
    private void forgetToken(String token) {
        AdPreferences preferences = AdPreferences.create(mApplication);
        if (preferences.get(KEY_TOKEN).equals(token)) {
            preferences.save(KEY_TOKEN, "");
        }
    }

    /**
     * A 2xx response without a usable body or token gives "Empty answer". Otherwise the code and
     * reason are joined, such as "500: Internal Server Error".
     */
    private static String errorMessage(Response<?> response) {
        if (response.isSuccessful()) {
            return "Empty answer";
        }
        return response.code() + ": " + response.message();
    }
}
