/*
 * Builds and signs REST requests to a client-account service. configure stores the account SID,
 * app id and auth token and builds a Retrofit client against the base URL from AppConfig;
 * registerClient and queryClientByUserId then enqueue asynchronous calls whose results go to the
 * supplied callback. Every request passes an OkHttp interceptor that adds an Authorization header
 * plus JSON Accept and Content-Type headers. Each URL ends in a sig query value: SignatureUtil's
 * output over SID, auth token and current timestamp, in upper case. configure must run before
 * either request method, since service stays null until then.
 */
package com.rallarix.robot.video.impl;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallarix.robot.app.AppConfig;
import com.rallarix.robot.app.ConfigKeys;
import com.rallarix.robot.entity.AccountEntity;
import com.rallarix.robot.entity.ClientResp;
import com.rallarix.robot.utils.Base64Util;
import com.rallarix.robot.utils.SignatureUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClientAccountManager {
    private static final String TAG = "";
    /**
     * Volatile, so a thread that sees a non-null instance also sees it fully built, which the
     * double-checked locking in getInstance relies on.
     */
    private static volatile ClientAccountManager instance = null;

    /**
     * Null until configure runs; both request methods dereference it.
     */
    private ClientService service;
    private Retrofit retrofit;
    private String accountSid;
    private String appId;
    private String authToken;

    private ClientAccountManager() {
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static ClientAccountManager getInstance() {
        if (instance == null) {
            synchronized (ClientAccountManager.class) {
                if (instance == null) {
                    instance = new ClientAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the OkHttp client and Retrofit from scratch on every call, replacing the previous
     * service.
     */
    private void initRetrofit(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Authorization header: Base64 of the account SID and the current timestamp
                String credentials = accountSid + "" + currentTimestamp();
                String authorization = Base64Util.encode(credentials.getBytes());
                Log.i(TAG, "authorization:" + authorization);
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Authorization", authorization)
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-Type", "application/json;charset=utf-8");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        // The paths passed through @Url start with '/', so Retrofit resolves them against the base
        // URL's host and replaces any path the base URL has.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
        service = retrofit.create(ClientService.class);
    }

    /**
     * Fixed version segment followed by the account SID, e.g. SID "abc" gives ".../Accounts/abc".
     */
    private String getAccountPath() {
        return "/" + "2015-06-30" + "/Accounts/" + accountSid;
    }

    /**
     * Ends in "sig=" so callers append the signature directly.
     */
    private String getClientsPath() {
        return getAccountPath() + "/Clients?sig=";
    }

    private String getClientsByUserPath() {
        return getAccountPath() + "/ClientsByUserId?sig=";
    }

    /**
     * Creates a formatter per call and formats the current time in the default locale.
     */
    private String currentTimestamp() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("", Locale.getDefault());
        String timestamp = simpleDateFormat.format(new Date());
        Log.i(TAG, "time:" + timestamp);
        return timestamp;
    }

    /**
     * Calling this again replaces the credentials and rebuilds Retrofit with the current base URL.
     */
    public void configure(String accountSid, String appId, String authToken) {
        this.accountSid = accountSid;
        this.appId = appId;
        this.authToken = authToken;
        initRetrofit(AppConfig.getInstance().<String>getConfig(ConfigKeys.BASE_URL));
    }

    public void registerClient(String userId, Callback<ClientResp> callback) {
        // The body is a JSON object with the single key "client" wrapping AccountEntity(appId,
        // userId).
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        Map<String, AccountEntity> bodyMap = new LinkedHashMap<>();
        bodyMap.put("client", new AccountEntity(appId, userId));
        String json = gson.toJson(bodyMap);
        Log.i(TAG, "json:" + json);
        // The signature input is SID, then auth token, then timestamp, joined with no separator.
        String paramsSig = accountSid + this.authToken + currentTimestamp();
        String url = getClientsPath() + SignatureUtil.sign(paramsSig).toUpperCase();
        Log.i(TAG, "url:" + url);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Call<ClientResp> call = service.createClient(url, body);
        call.enqueue(callback);
    }

    /**
     * The appId and userId query parameters are appended after the sig value already in the URL.
     */
    public void queryClientByUserId(String userId, Callback<ClientResp> callback) {
        String paramsSig = accountSid + this.authToken + currentTimestamp();
        String url = getClientsByUserPath() + SignatureUtil.sign(paramsSig).toUpperCase();
        Call<ClientResp> call = service.getClient(url, appId, userId);
        call.enqueue(callback);
    }
}
