/*
 * Wraps a Retrofit ApiService so callers can start HTTP requests and get back an already enqueued
 * Call. The shared instance needs setContext() before setServerUrl(), because building the service
 * opens a certificate from the app assets and sets TLS trust to it. Each query method turns its
 * arguments either into a params object serialized by the Gson converter or into a Gson-encoded
 * map of strings, calls the matching ApiService endpoint and enqueues it with the caller's
 * callback.
 */
package com.rallarix.robot.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.rallarix.robot.entity.AgeCategoryResp;
import com.rallarix.robot.entity.AlbumContentQueryIdParams;
import com.rallarix.robot.entity.AlbumContentQueryWordParams;
import com.rallarix.robot.entity.AlbumContentResp;
import com.rallarix.robot.entity.AlbumListParams;
import com.rallarix.robot.entity.AlbumListQueryType;
import com.rallarix.robot.entity.AlbumListResp;
import com.rallarix.robot.entity.BabyTalkResp;
import com.rallarix.robot.entity.BaseResp;
import com.rallarix.robot.entity.CommonResp;
import com.rallarix.robot.entity.ContentTypeParams;
import com.rallarix.robot.entity.ContentTypeResponse;
import com.rallarix.robot.entity.PhoneModelParams;
import com.rallarix.robot.entity.PlayListResp;
import com.rallarix.robot.entity.QueryAlbumListParams;
import com.rallarix.robot.entity.QueryAlbumListResp;
import com.rallarix.robot.entity.QueryBabyTalkParams;
import com.rallarix.robot.entity.QueryBabyTalkParams2;
import com.rallarix.robot.entity.QueryCategoryLevOneListParams;
import com.rallarix.robot.entity.QueryCategoryLevOneListResp;
import com.rallarix.robot.entity.QueryFavouriteList;
import com.rallarix.robot.entity.RecommendCategoryResp;
import com.rallarix.robot.entity.RecommendItemResp;
import com.rallarix.robot.entity.ResRegist;
import com.rallarix.robot.entity.ResVerify;
import com.rallarix.robot.entity.RespBind;
import com.rallarix.robot.entity.RespModifyPwd;
import com.rallarix.robot.entity.RespPwdLogin;
import com.rallarix.robot.entity.RespUsrInfo;
import com.rallarix.robot.entity.TypeCategoryResp;
import com.rallarix.robot.entity.UpdateVersionInfo;
import com.rallarix.robot.entity.UserIdRidSessionParams;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RobotApiClient {

    /**
     * volatile makes the fully built instance visible to other threads once getInstance()
     * publishes it.
     */
    private volatile static RobotApiClient instance;
    /**
     * Used only by createService() to open the certificate asset; null until setContext().
     */
    private Context context;
    /**
     * Null until setServerUrl(); any method that calls it throws NullPointerException before then,
     * while the methods taking their own URL build a separate service.
     */
    private ApiService apiService;

    private RobotApiClient() {

    }

    /**
     * The unlocked first check keeps later calls lock-free; the second check inside the lock stops
     * two threads that both saw null from creating two instances.
     */
    static RobotApiClient getInstance() {
        if (instance == null) {
            synchronized (RobotApiClient.class) {
                if (instance == null) {
                    instance = new RobotApiClient();
                }
            }
        }
        return instance;
    }

    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the whole OkHttp client and Retrofit service on each call; context must already be
     * set, and Calls returned earlier keep the service that made them.
     */
    void setServerUrl(String serverUrl) {
        this.apiService = createService(serverUrl);
    }

    /**
     * Serializes a flat string map with Gson, so {recommendTypeId=7} becomes
     * {"recommendTypeId":"7"}, and labels it application/json in UTF-8.
     */
    @NonNull
    private RequestBody toJsonBody(Map<String, String> params) {
        String content = new Gson().toJson(params);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(type, content);
    }

    /**
     * Starts the request asynchronously and returns the same Call so the caller can cancel() it;
     * Retrofit runs a Call only once, so a retry needs call.clone().
     */
    private <T> Call<T> enqueue(Call<T> call, Callback<T> callback) {
        call.enqueue(callback);
        return call;
    }

    /**
     * Builds an in-memory KeyStore from the given X.509 streams and installs a TLS socket factory
     * whose trust managers check server chains against those certificates instead of the platform
     * store. Any exception is printed and swallowed, leaving the builder's existing TLS setup.
     */
    private void addTrustedCertificates(OkHttpClient.Builder builder, InputStream... caInputStreams) {
        try {
            // Create a KeyStore containing our trusted CAs
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initializes an empty store; setCertificateEntry throws KeyStoreException
            // on one that was never loaded.
            keyStore.load(null);
            int index = 0;
            for (InputStream caInputStream : caInputStreams) {
                Certificate ca = cf.generateCertificate(caInputStream);
                // Aliases are the stream positions "0", "1" and so on, which only need to be
                // unique within this store.
                keyStore.setCertificateEntry(Integer.toString(index++), ca);
                // Each stream is closed here after reading, so the caller hands over ownership of
                // the streams.
                if (caInputStream != null) {
                    try {
                        caInputStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by setServerUrl() and by each method that takes its own URL, so every such call
     * reopens the certificate asset and builds a fresh client; a null context makes getAssets()
     * throw NullPointerException.
     */
    @NonNull
    private ApiService createService(String serverUrl) {

        /********************添加https支持******************************/
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // 请求体中含有密码，不记录请求体
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The 5-second limit covers only establishing the connection; read and write timeouts keep
        // OkHttp's defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);
        try {
            // A missing or unreadable asset is printed and skipped, so the client is built with
            // default TLS trust.
            addTrustedCertificates(builder, context.getAssets().open("yydrobot_163.cer"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        OkHttpClient client = builder.build();
        Retrofit retrofit;
        // baseUrl throws IllegalArgumentException for a malformed URL or one whose path does not
        // end in '/', since the endpoint paths resolve against it.
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    public Call<AlbumContentResp> queryAlbumContentById(int albumId, int pageNum, Callback<AlbumContentResp> callback) {
        Call<AlbumContentResp> call = apiService.queryAlbumContentById(new AlbumContentQueryIdParams(albumId, pageNum));
        return enqueue(call, callback);
    }

    public Call<AlbumListResp> queryAlbumList(int contentTypeId, Callback<AlbumListResp> callback) {
        Call<AlbumListResp> call = apiService.queryAlbumList(new AlbumListParams(contentTypeId));
        return enqueue(call, callback);
    }

    // 查询播放列表
    Call<PlayListResp> queryPlayList(long id, long rid, Callback<PlayListResp> callback) {
        // Numbers enter the map as strings through id + "", so id 12 is sent as "12", a JSON
        // string rather than a number.
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();

        map.put("id", id + "");
        map.put("rid", rid + "");

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<PlayListResp> call = apiService.queryPlayList(body);
        call.enqueue(callback);
        return call;
    }

    // 修改密码
    Call<RespModifyPwd> modifyPassword(long id, String session, long phone,
                                       String model, String oldPwd, String newPwd, Callback<RespModifyPwd> callback) {
        // Sends id, session, phone and model along with oldPwd and newPwd in one JSON body.
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("id", id + "");
        map.put("session", session);
        map.put("phone", phone + "");
        map.put("model", model);
        map.put("oldPwd", oldPwd);
        map.put("newPwd", newPwd);

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<RespModifyPwd> call = apiService.modifyPassword(body);
        call.enqueue(callback);
        return call;
    }

    // 重置密码
    Call<RespModifyPwd> resetPassword(long phone, String model, String verify, String newPwd, Callback<RespModifyPwd> callback) {
        // Sends no id or session, only phone, model, the verify code and newPwd.
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone + "");
        map.put("model", model);
        map.put("verify", verify);
        map.put("newPwd", newPwd);


        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);
        Call<RespModifyPwd> call = apiService.resetPassword(body);
        call.enqueue(callback);
        return call;
    }

    // 更新用户session信息
    public Call<BaseResp> postUserSession(long userId, String rid, String session, Callback<BaseResp> callback) {
        // Sent as a UserIdRidSessionParams object, so its JSON field names come from that class
        // rather than from map keys.
        UserIdRidSessionParams params = new UserIdRidSessionParams(userId, rid, session);
        Call<BaseResp> call = apiService.postUserSession(params);
        return enqueue(call, callback);
    }

    // 查询用户的更多信息
    Call<RespUsrInfo> queryUserInfo(long id, String session, Callback<RespUsrInfo> callback) {
        // Body is the id as a string plus the session, the same pair that queryRobotBinding sends
        // to another endpoint.
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("id", id + "");
        map.put("session", session);

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<RespUsrInfo> call = apiService.queryUserInfo(body);
        call.enqueue(callback);
        return call;
    }

    // 查询收藏内容
    Call<QueryFavouriteList> queryFavouriteList(long id, Callback<QueryFavouriteList> callback) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("id", id + "");

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);
        Call<QueryFavouriteList> call = apiService.queryFavouriteList(body);
        call.enqueue(callback);
        return call;
    }

    // 按查询方式选择对应接口
    public Call<QueryAlbumListResp> queryAlbumListByQueryType(AlbumListQueryType queryType, int classifyId, int subClassifyId, int page, Callback<QueryAlbumListResp> callback) {
        // Only BY_TYPE selects queryAlbumListByType; every other value, null included since ==
        // never dereferences, goes to queryAlbumListNotByType with the same params.
        Call<QueryAlbumListResp> call = queryType == AlbumListQueryType.BY_TYPE
                ? apiService.queryAlbumListByType(new QueryAlbumListParams(classifyId, subClassifyId, page))
                : apiService.queryAlbumListNotByType(new QueryAlbumListParams(classifyId, subClassifyId, page));
        return enqueue(call, callback);
    }

    public Call<BaseResp> queryPhoneModelInfo(String phone, String model, Callback<BaseResp> callback) {
        PhoneModelParams params = new PhoneModelParams(phone, model);
        Call<BaseResp> call = apiService.queryPhoneModelInfo(params);
        return enqueue(call, callback);
    }

    public Call<AgeCategoryResp> queryAgeCategories(Callback<AgeCategoryResp> callback) {
        return enqueue(apiService.queryAgeCategories(), callback);
    }

    /**
     * Sends id, index and isNewLog through QueryBabyTalkParams2, while queryBabyTalkDetailById
     * sends only the id through QueryBabyTalkParams to another endpoint.
     */
    public Call<BabyTalkResp> queryBabyTalkById(String id, int index, boolean isNewLog, Callback<BabyTalkResp> callback) {
        QueryBabyTalkParams2 params = new QueryBabyTalkParams2(id, index, isNewLog);
        return enqueue(apiService.queryBabyTalkById(params), callback);
    }

    public Call<BabyTalkResp> queryBabyTalkDetailById(String id, Callback<BabyTalkResp> callback) {
        Call<BabyTalkResp> call = apiService.queryBabyTalk(new QueryBabyTalkParams(id));
        return enqueue(call, callback);
    }


    // 查询种类
    public Call<TypeCategoryResp> queryTypeCategories(Callback<TypeCategoryResp> callback) {
        return enqueue(apiService.queryTypeCategories(), callback);
    }

    /**
     * Uses a fresh service for url rather than apiService, so it works before setServerUrl() but
     * still needs setContext(), and the Call is bound to that url.
     */
    public Call<RecommendCategoryResp> queryRecommendCategories(String url, Callback<RecommendCategoryResp> callback) {
        Call<RecommendCategoryResp> call = createService(url).queryRecommendCategories();
        call.enqueue(callback);
        return call;
    }

    /**
     * Same response type as queryAlbumContentById, but the params carry a search word instead of
     * an album id.
     */
    public Call<AlbumContentResp> searchAlbumContent(String word, int pageNum, Callback<AlbumContentResp> callback) {
        Call<AlbumContentResp> call = apiService.searchAlbumContent(new AlbumContentQueryWordParams(word, pageNum));
        return enqueue(call, callback);
    }

    // 用户注册
    public Call<ResRegist> registerUser(String nickname, String username, String model, String password, String verify, Callback<ResRegist> callback) {
        // The username argument goes under the key "phone", as in loginWithPassword; nickname and
        // verify are added only here.
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("phone", username);
        map.put("model", model);
        map.put("password", password);
        map.put("nickname", nickname);
        map.put("verify", verify);

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<ResRegist> call = apiService.registerUser(body);
        call.enqueue(callback);
        return call;
    }

    // 密码登录
    Call<RespPwdLogin> loginWithPassword(String username, String model, String password, Callback<RespPwdLogin> callback) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("phone", username);
        map.put("model", model);
        map.put("password", password);

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<RespPwdLogin> call = apiService.loginWithPassword(body);
        call.enqueue(callback);
        return call;
    }

    // 绑定设备
    Call<RespBind> bindRobot(long userId, String session, String robotId, String serial, Callback<RespBind> callback) {
        // Builds the same four-key body as bindRobotDevice (id, session, robot_id, robot_serial)
        // but calls ApiService.bindRobot instead.
        Gson gson = new Gson();

        Map<String, String> map = new HashMap<>();
        map.put("id", userId + "");
        map.put("session", session);
        map.put("robot_id", robotId);
        map.put("robot_serial", serial);


        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<RespBind> call = apiService.bindRobot(body);
        call.enqueue(callback);
        return call;
    }

    // 获取机器人绑定列表
    Call<RespBind> queryRobotBinding(long id, String session, Callback<RespBind> callback) {
        // toJsonBody gives the same encoding that the other methods write out inline.
        Map<String, String> map = new HashMap<>();
        map.put("id", id + "");
        map.put("session", session);

        RequestBody body = toJsonBody(map);
        Call<RespBind> call = apiService.queryRobotBinding(body);
        call.enqueue(callback);
        return call;
    }

    Call<RespBind> bindRobotDevice(long id, String session, String robotId, String serial, Callback<RespBind> callback) {
        Gson gson = new Gson();

        Map<String, String> map = new HashMap<>();
        map.put("id", id + "");
        map.put("session", session);
        map.put("robot_id", robotId);
        map.put("robot_serial", serial);

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<RespBind> call = apiService.bindRobotDevice(body);
        call.enqueue(callback);
        return call;
    }

    // 获取注册码
    Call<ResVerify> requestVerifyCode(String phone, String verifyType, String areaCode, Callback<ResVerify> callback) {
        // Parameter names differ from the keys: verifyType is sent as "model" and areaCode as
        // "country".
        Gson gson = new Gson();

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("country", areaCode);
        map.put("model", verifyType);

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<ResVerify> call = apiService.requestVerifyCode(body);
        call.enqueue(callback);
        return call;

    }

    // 添加收藏
    Call<CommonResp> addFavouriteList(long id, String playRes, Callback<CommonResp> callback) {
        // playRes goes in as one string under "favoriteList", so Gson escapes it as a JSON string
        // value instead of embedding an array; deleteFavouriteList does the same under
        // "deleteList".
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("id", id + "");
        map.put("favoriteList", playRes);

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<CommonResp> call = apiService.addFavouriteList(body);
        call.enqueue(callback);
        return call;
    }

    // 删除收藏
    Call<CommonResp> deleteFavouriteList(long id, String playRes, Callback<CommonResp> callback) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("id", id + "");
        map.put("deleteList", playRes);

        String content = gson.toJson(map);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, content);

        Call<CommonResp> call = apiService.deleteFavouriteList(body);
        call.enqueue(callback);
        return call;
    }

    public Call<QueryCategoryLevOneListResp> queryCategoryLevelOneList(int classifyId, Callback<QueryCategoryLevOneListResp> callback) {
        return enqueue(apiService.queryCategoryLevelOneList(new QueryCategoryLevOneListParams(classifyId)), callback);
    }

    /**
     * Like queryRecommendCategories, this targets its own url through a fresh service; an id of 7
     * is sent as "recommendTypeId":"7".
     */
    public Call<RecommendItemResp> queryRecommendItems(String url, int id, Callback<RecommendItemResp> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("recommendTypeId", id + "");
        Call<RecommendItemResp> call = createService(url).queryRecommendItems(toJsonBody(body));
        call.enqueue(callback);
        return call;
    }

    public Call<ContentTypeResponse> queryContentTypes(long type, Callback<ContentTypeResponse> callback) {
        return enqueue(apiService.queryContentTypes(new ContentTypeParams(type)), callback);
    }

    // 查询最新版本
    public Call<UpdateVersionInfo> queryUpdateVersion(String packageName, String serverURl, Callback<UpdateVersionInfo> callback) {
        // Sends the package name with a fixed appType of "android" to serverURl rather than the
        // configured server, so it can run before setServerUrl() once a context is set.
        Map<String, String> map = new HashMap<>();
        map.put("name", packageName);
        map.put("appType", "android");

        RequestBody body = toJsonBody(map);
        Call<UpdateVersionInfo> call = createService(serverURl).queryUpdateVersion(body);
        call.enqueue(callback);
        return call;
    }

}
