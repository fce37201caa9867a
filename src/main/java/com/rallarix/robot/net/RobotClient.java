/*
 * Single shared entry point that sends app requests over two paths: HTTP calls made through
 * RobotApiClient, and socket requests forwarded to a bound SocketService. Each HTTP method stores
 * the returned Call in pendingCalls under the caller's RequestCallback, and the Retrofit callback
 * removes that entry when it reports, which is what cancelRequest relies on. Socket methods work
 * only after connectSocket has bound the service and onServiceConnected has set socketService;
 * before that, or after logout, they answer -5. Network failures report -3, and a missing stored
 * login reports -2.
 */
package com.rallarix.robot.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AgeCategoryResp;
import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.entity.AlbumContentResp;
import com.rallarix.robot.entity.AlbumEntity;
import com.rallarix.robot.entity.AlbumListQueryType;
import com.rallarix.robot.entity.AlbumListResp;
import com.rallarix.robot.entity.BabyTalkResp;
import com.rallarix.robot.entity.BaseResp;
import com.rallarix.robot.entity.CommonResp;
import com.rallarix.robot.entity.ContentTypeResponse;
import com.rallarix.robot.entity.CountDownEntity;
import com.rallarix.robot.entity.HomeworkEntity;
import com.rallarix.robot.entity.HomeworkStateEntity;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.entity.PlayListData;
import com.rallarix.robot.entity.PlayListResp;
import com.rallarix.robot.entity.QueryAlbumListResp;
import com.rallarix.robot.entity.QueryCategoryLevOneListResp;
import com.rallarix.robot.entity.QueryFavouriteList;
import com.rallarix.robot.entity.RecommendCategoryData;
import com.rallarix.robot.entity.RecommendCategoryResp;
import com.rallarix.robot.entity.RecommendItemResp;
import com.rallarix.robot.entity.Reminder;
import com.rallarix.robot.entity.ResRegist;
import com.rallarix.robot.entity.ResVerify;
import com.rallarix.robot.entity.RespBind;
import com.rallarix.robot.entity.RespModifyPwd;
import com.rallarix.robot.entity.RespPwdLogin;
import com.rallarix.robot.entity.RespUsrInfo;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.entity.RobotCMD;
import com.rallarix.robot.entity.TypeCategoryResp;
import com.rallarix.robot.entity.UpdateVersionInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves the whole app, so the credentials, server URLs and socket binding set by one
 * caller are seen by all of them.
 */
public class RobotClient {

    private static final String TAG = "c";
    /**
     * Holder idiom: the JVM creates the instance once, on first use in getInstance, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final RobotClient instance = new RobotClient();
    }
    private Context context;
    private String resourceUrl;
    private String baseUrl;
    private String updateUrl;
    private String account;
    /**
     * Links each caller's RequestCallback to its in-flight Retrofit Call so cancelRequest can
     * cancel it; package-private because DynamicAddressCallback also removes entries. One callback
     * object used for two calls at once keeps only the later Call.
     */
    Map<RequestCallback, Call> pendingCalls = new LinkedHashMap<>();
    /**
     * Null until init runs; an HTTP method that reaches its request before then throws
     * NullPointerException.
     */
    private RobotApiClient api;
    /**
     * Set only in onServiceConnected and cleared by logout and onServiceDisconnected; each
     * socket-forwarding method tests it for null and answers -5 "not login" instead.
     */
    private SocketService socketService;
    /**
     * Non-null from connectSocket until logout or a disconnect; connectSocket uses it to detect an
     * earlier binding that must be torn down.
     */
    private ServiceConnection serviceConnection;
    /**
     * Written by connectSocket and by a successful loginByPassword; queryBoundRobots, bindRobot
     * and bindRobotDevice treat 0 here, or an empty session, as not logged in and report -2.
     */
    private long userId;
    private String session;

    /**
     * Package-private so DynamicAddressCallback can store the looked-up address; connectSocket
     * copies both into the service Intent.
     */
    String ip;
    int port;

    private RobotClient(){

    }

    public static RobotClient getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * The type parameter ties the callback's result type to the Call's body type, as the
     * CallbackAdapter-based methods need.
     */
    private <T> void putCall(RequestCallback<T> callback, Call<T> call){
        pendingCalls.put(callback, call);
    }

    private void removeCall(RequestCallback callback){
        pendingCalls.remove(callback);
    }

    /**
     * False when no service is bound; otherwise the service decides whether it held a request for
     * this callback.
     */
    private boolean cancelSocketCall(RequestCallback callback){
        if (socketService == null) {
            return false;
        } else {
            return socketService.cancelRequest(callback);
        }
    }

    /**
     * Counts only a stored Call that is not already cancelled; that Call is cancelled and its
     * entry removed. No entry, or an already cancelled one, gives false.
     */
    private boolean cancelHttpCall(RequestCallback callback){
        Call call = pendingCalls.get(callback);
        if (call != null && !call.isCanceled()) {
            call.cancel();
            pendingCalls.remove(callback);
            return true;
        }
        return false;
    }

    public int addChatMsgListener(SDKHelper.RobotChatMsgListener listener) {
        return socketService == null ? -1 : socketService.addChatMsgListener(listener);
    }

    /**
     * Like addDisconnectListener, it ignores the service's result and reports a fixed 0 once a
     * service is bound.
     */
    public int addContentChangeListener(SDKHelper.RobotContentChangeListener listener) {
        if (socketService == null) {
            return -1;
        } else {
            socketService.addContentChangeListener(listener);
            return 0;
        }
    }

    public int addControlMediaListener(SDKHelper.RobotControlMediaListener listener) {
        return socketService == null ? -1 : socketService.addControlMediaListener(listener);
    }

    public int addInfoChangeListener(SDKHelper.RobotInfoChangeListener listener) {
        return socketService == null ? -1 : socketService.addInfoChangeListener(listener);
    }

    public int addTimedShutdownListener(SDKHelper.RobotTimedShutdownListener listener) {
        return socketService == null ? -1 : socketService.addTimedShutdownListener(listener);
    }

    public int addUncontrolListener(SDKHelper.RobotUncontrolListener listener) {
        return socketService == null ? -1 : socketService.addUncontrolListener(listener);
    }

    public int addDisconnectListener(SDKHelper.SocketDisconnectListener listener) {
        if (socketService == null) {
            return -1;
        } else {
            socketService.addDisconnectListener(listener);
            return 0;
        }
    }

    /**
     * Setters return this for chaining. Context and base URL must be set before init(), and
     * resource and update URLs before the calls that read them.
     */
    public RobotClient setPort(int port){
        // Only the field changes; the value reaches the service through the Intent built by the
        // next connectSocket.
        this.port = port;
        return this;
    }

    /**
     * Also used by connectSocket, logout and onServiceDisconnected to bind and unbind the service.
     */
    public RobotClient setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * DynamicAddressCallback can overwrite this value before it calls connectSocket.
     */
    public RobotClient setIp(String ip){
        this.ip = ip;
        return this;
    }

    /**
     * Like every socket method below, answers -5 synchronously when no service is bound, so the
     * callback can run before this method returns.
     */
    public void controlPlayback(int cmd, int value, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.controlPlayback(cmd, value, callback);
        }
    }

    public void removeTask(int id, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.removeTask(id, callback);
        }
    }

    /**
     * Overload that sends a string value with the same command code.
     */
    public void controlPlayback(int cmd, String value, RequestCallback callback) {
        if (socketService == null) {
             callback.onFail(-5, "not login");
        } else {
             socketService.controlPlayback(cmd, value, callback);
        }
    }

    /**
     * Results arrive from the service; this class only guards the unbound case.
     */
    public void queryHomeworkList(long rid, int type, long startTime, RequestCallback<List<HomeworkEntity>> callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryHomeworkList(rid, type, startTime, callback);
        }
    }


    /**
     * The userId parameter shadows the stored login field, so the caller-supplied id is sent
     * whatever the current login is.
     */
    public void queryPlayList(long userId, long rid, RequestCallback callback){
        // Hand-written callback instead of CallbackAdapter. It forwards the body only when ret is
        // 0; otherwise ret and msg go to onFail, or with no body the HTTP status and message.
        // Network failures map to -3.
        Call<PlayListResp> call = api.queryPlayList(userId, rid, new Callback<PlayListResp>() {
            @Override
            public void onFailure(Call<PlayListResp> call, Throwable t) {
                callback.onFail(-3,t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<PlayListResp> call, Response<PlayListResp> response) {
                LogUtils.a(TAG, "queryPlayList:" + response.body());
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else if (response.body().getRet() == 0) {
                    callback.onResponse(response.body());
                } else {
                    callback.onFail(response.body().getRet(), response.body().getMsg());
                }
                removeCall(callback);
            }
        });
        // Stored after the api call returns the Call; removeCall in either branch of the callback
        // clears it.
        pendingCalls.put(callback, call);
    }

    /**
     * CallbackAdapter forwards the whole body without reading any result code from it, so the
     * caller must inspect the response itself.
     */
    public void queryContentTypes(long type, RequestCallback<ContentTypeResponse> callback){
        Call<ContentTypeResponse> call = api.queryContentTypes(type, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }


    /**
     * Unlike queryPlayList, this reply carries ret as a string: "0" is success and anything else
     * is parsed to an int for onFail, so a non-numeric ret throws NumberFormatException inside the
     * callback.
     */
    public void changePassword(long userId, String session, long phone, String model, String oldPassword, String newPassword, RequestCallback callback){
        Call<RespModifyPwd> call = api.modifyPassword(userId, session, phone, model, oldPassword, newPassword, new Callback<RespModifyPwd>() {
            @Override
            public void onFailure(Call<RespModifyPwd> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RespModifyPwd> call, Response<RespModifyPwd> response) {
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else {
                    if ("0".equals(response.body().getRet())) {
                        // Only the new session string is delivered; the stored session field is
                        // left unchanged.
                        callback.onResponse(response.body().getSession());
                    } else {
                        callback.onFail(Integer.parseInt(response.body().getRet()), response.body().getMsg());
                    }
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    /**
     * Stores the credentials, tears down an existing binding, then binds SocketService with
     * BIND_AUTO_CREATE. Login is deferred to onServiceConnected, so the callback hears the result
     * only after binding completes, and socket methods keep answering -5 until then.
     */
    public void connectSocket(final long userId, final String session, final RequestCallback callback) {
        this.userId = userId;
        this.session = session;
        LogUtils.a("connectSocket " + this.serviceConnection + "," + this.socketService);
        if (this.serviceConnection != null) {
            // With a null callback logout reports nothing; when a service is bound it is logged
            // out and unbound before the new connection replaces this one.
            logout(null);
        }
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.a("onServiceConnected");
                // The cast assumes the binder is SocketService's local ServiceBinder, which holds
                // only when the service runs in this process.
                socketService = ((SocketService.ServiceBinder) service).getService();
                // Reads the fields, not the parameters, so if connectSocket ran again before this
                // binding completed, the newer userId and session are the ones sent.
                socketService.login(RobotClient.this.userId, RobotClient.this.session, callback);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.a("onServiceDisconnected");
                // Clears the binding so the next connectSocket starts fresh; no listener or
                // callback is told here, and socket methods return -5 until a reconnect.
                context.unbindService(serviceConnection);
                socketService = null;
                serviceConnection = null;
            }
        };
        Intent intent = new Intent(this.context, SocketService.class);
        // The extras are read from the current fields at bind time, so setIp and setPort, or the
        // address lookup, must run first.
        intent.putExtra("ip", getIp());
        intent.putExtra("port", port);
        context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The id selects the homework entry to change; the service reports the outcome as a BaseResp.
     */
    public void updateHomework(long rid, String title, String content, long id, long startTime, long endTime,
							 RequestCallback<BaseResp> callback){
		if (socketService == null) {
			callback.onFail(-5, "not login");
		} else {
			socketService.updateHomework(rid, title, content, id, startTime, endTime, callback);
		}
    }
    
    public void addHomework(long rid, String title, String content, long startTime, long endTime,
							   RequestCallback<BaseResp> callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.addHomework(rid, title, content, startTime, endTime, callback);
        }
    }

    /**
     * Sends the caller's session and rid over HTTP rather than the socket, so it works without a
     * bound service.
     */
    public void postUserSession(long userId, String rid, String session, RequestCallback<BaseResp> callback){
        Call<BaseResp> call = api.postUserSession(userId, rid, session, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    /**
     * Same reply handling as changePassword: a string ret, with the session delivered on "0"; no
     * stored login is checked.
     */
    public void resetPassword(long phone, String model, String verifyCode, String newPassword, RequestCallback callback) {
        Call<RespModifyPwd> call = api.resetPassword(phone, model, verifyCode, newPassword, new Callback<RespModifyPwd>() {
            @Override
            public void onFailure(Call<RespModifyPwd> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RespModifyPwd> call, Response<RespModifyPwd> response) {
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else {
                    if ("0".equals(response.body().getRet())) {
                        callback.onResponse(response.body().getSession());
                    } else {
                        callback.onFail(Integer.parseInt(response.body().getRet()), response.body().getMsg());
                    }
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    public void setAlarm(Alarm alarmEntity, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.setAlarm(alarmEntity, callback);
        }
    }

    /**
     * Paged album listing; the query type and both classify ids go straight to the api.
     */
    public void queryAlbumList(AlbumListQueryType type, int classifyId, int subClassifyId, int page, RequestCallback<QueryAlbumListResp> callback){
        Call<QueryAlbumListResp> call = api.queryAlbumListByQueryType(type, classifyId, subClassifyId, page, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    public void setCountDown(CountDownEntity countDownEntity, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.setCountDown(countDownEntity, callback);
        }
    }

    public void setPlayList(PlayListData playListData, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.setPlayList(playListData, callback);
        }
    }




    public void setReminder(Reminder reminder, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.setReminder(reminder, callback);
        }
    }

    /**
     * The RobotCMD value selects the command and param is its argument; both are handed to the
     * service unchanged.
     */
    public void sendCommand(RobotCMD cmd, int param, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.sendCommand(cmd, param, callback);
        }
    }

    /**
     * Requires the login stored by loginByPassword or connectSocket and answers -2 synchronously
     * without one, unlike the -5 of the socket methods.
     */
    public void queryBoundRobots(final RequestCallback callback) {
        if (userId == 0l || TextUtils.isEmpty(session)) {
            callback.onFail(-2, "not login");
            return;
        }
        Call<RespBind> call = api.queryRobotBinding(userId, session, new Callback<RespBind>() {
            @Override
            public void onFailure(Call<RespBind> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RespBind> call, Response<RespBind> response) {
                // A missing body is reported as -3 "body null" here, not as the HTTP status used
                // by most other handlers.
                RespBind body = response.body();
                if (body == null) {
                    callback.onFail(-3, "body null");
                } else {
                    int ret = body.getRet();
                    if (ret == 0) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken keeps the List<Robot> element type for Gson,
                        // which a plain List class would lose.
                        List<Robot> robots = gson.fromJson(body.getRobots(), new TypeToken<List<Robot>>(){}.getType());
                        callback.onResponse(robots);
                    } else {
                        callback.onFail(ret, body.getMsg());
                    }
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    public void queryPhoto(RequestCallback callback, String name) {
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryPhoto(callback, name);
        }
    }

    /**
     * Forwards the names list as given; unlike deletePhotos, an empty list is not rejected here.
     */
    public void deletePlayList(RequestCallback callback, ArrayList<String> names) {
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.deletePlayList(callback, names);
        }
    }

    public void controlTimerTask(RequestCallback callback, boolean onOff){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.controlTimerTask(callback, onOff);
        }
    }

    /**
     * Searches by keyword one page at a time; the body passes through CallbackAdapter.
     */
    public void queryAlbumContent(String keyword, int page, RequestCallback<AlbumContentResp> callback){
        Call<AlbumContentResp> call = api.searchAlbumContent(keyword, page, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    public void queryBabyTalk(String rid, int index, boolean isNewLog, RequestCallback<BabyTalkResp> callback){
        Call<BabyTalkResp> call = api.queryBabyTalkById(rid, index, isNewLog, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    public void sendEvent(String value, long uid, String key, Event event, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.sendEvent(value, uid, key, event, callback);
        }
    }

    /**
     * No ret check here: any response body goes to onResponse, and an error status without a body
     * delivers null rather than calling onFail.
     */
    public void checkUpdate(String packageName, RequestCallback callback) {
        // Asked of the update server set by setUpdateUrl.
        Call<UpdateVersionInfo> call = api.queryUpdateVersion(packageName, getUpdateUrl(),
                new Callback<UpdateVersionInfo>() {
            @Override
            public void onFailure(Call<UpdateVersionInfo> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<UpdateVersionInfo> call, Response<UpdateVersionInfo> response) {
                UpdateVersionInfo info = response.body();
                callback.onResponse(info);
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }



    /**
     * Decodes the robots field as a list of strings, where bindRobotDevice decodes the same field
     * as List<Robot>.
     */
    public void bindRobot(String robotId, String serial, RequestCallback callback){
        if (userId == 0l || TextUtils.isEmpty(session)) {
            callback.onFail(-2, "not login");
            return;
        }
        Call<RespBind> call = api.bindRobot(userId, session, robotId, serial, new Callback<RespBind>() {
            @Override
            public void onFailure(Call<RespBind> call, Throwable t) {
                callback.onFail(-3,t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RespBind> call, Response<RespBind> response) {
                if (response.body() == null) {
                    callback.onFail(-3, "body null");
                } else {
                    int ret = response.body().getRet();
                    if (ret == 0) {
                        Gson gson = new Gson();
                        List<String> robots = gson.fromJson(response.body().getRobots(), new TypeToken<List<String>>(){}.getType());
                        callback.onResponse(robots);
                    } else {
                        callback.onFail(ret, response.body().getMsg());
                    }
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);

    }

    /**
     * No login is needed. A network failure reports -3 with a fixed message instead of the
     * throwable's, a missing body gives -1, and any body is delivered without checking its result
     * code.
     */
    public void verifyCode(String phone, String model, String countryCode, RequestCallback callback) {
        Call<ResVerify> call = api.requestVerifyCode(phone, model, countryCode,
				new Callback<ResVerify>() {
            @Override
            public void onFailure(Call<ResVerify> call, Throwable t) {
                Log.e("print2", "出错了" + t.getMessage());
                callback.onFail(-3,"网络异常");
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<ResVerify> call, Response<ResVerify> response) {
                Log.e("print2", response.message());
                if (response.body() != null) {
                    Log.e("print2", response.body().toString());
                    callback.onResponse(response.body());
                } else {
                    callback.onFail(-1, "出错了！");
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    /**
     * Reply handling matches changePassword, except the whole ResRegist body is delivered on
     * success; nothing is stored in this client.
     */
    public void register(String nickname, String phone, String model, String password,
						 String verifyCode, RequestCallback callback) {
        Call<ResRegist> call = api.registerUser(nickname, phone, model, password, verifyCode, new Callback<ResRegist>() {
            @Override
            public void onFailure(Call<ResRegist> call, Throwable t) {
                Log.d(TAG, "onEvent: ......5");
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<ResRegist> call, Response<ResRegist> response) {
                Log.e("print", response.code() + "---" + response.message());
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else {
                    if ("0".equals(response.body().getRet())) {
                        callback.onResponse(response.body());
                    } else {
                        callback.onFail(Integer.parseInt(response.body().getRet()), response.body().getMsg());
                    }
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    /**
     * Checks the binding first and the argument second, so an unbound client with an empty list
     * gets -5, while a bound one gets -3 "argument illegal" for a null or empty list.
     */
    public void deletePhotos(List<String> names, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            if(names == null || names.size() == 0){
                callback.onFail(-3, "argument illegal");
            }else{
                socketService.deletePhotos(names, callback);
            }
        }
    }

    /**
     * The boolean mirrors whether the event reached the service: false always comes with a -5
     * onFail, true means it was handed over.
     */
    public boolean postEvent(Event event, RequestCallback callback) {
        if (socketService == null) {
            callback.onFail(-5, "not login");

        } else {
            socketService.postEvent(event, callback);
            return true;
        }
        return false;
    }

    /**
     * Each remove mirrors its add: -1 when unbound, otherwise the service's result or a fixed 0.
     */
    public int removeChatMsgListener(SDKHelper.RobotChatMsgListener listener) {
        return socketService == null ? -1 : socketService.removeChatMsgListener(listener);
    }

    public int removeContentChangeListener(SDKHelper.RobotContentChangeListener listener) {
        if (socketService == null) {
            return -1;
        } else {
            socketService.removeContentChangeListener(listener);
            return 0;
        }
    }

    public int removeControlMediaListener(SDKHelper.RobotControlMediaListener listener) {
        return socketService == null ? -1 : socketService.removeControlMediaListener(listener);
    }

    public int removeInfoChangeListener(SDKHelper.RobotInfoChangeListener listener) {
        if (socketService == null) {
            return -1;
        } else {
            socketService.removeInfoChangeListener(listener);
            return 0;
        }
    }

    public int removeTimedShutdownListener(SDKHelper.RobotTimedShutdownListener listener) {
        return socketService == null ? -1 : socketService.removeTimedShutdownListener(listener);
    }

    public int removeUncontrolListener(SDKHelper.RobotUncontrolListener listener) {
        return socketService == null ? -1 : socketService.removeUncontrolListener(listener);
    }

    public int removeDisconnectListener(SDKHelper.SocketDisconnectListener listener) {
        if (socketService == null) {
            return -1;
        } else {
            socketService.removeDisconnectListener(listener);
            return 0;
        }
    }

    /**
     * In this class only init reads the base URL, so a change takes effect after init is called
     * again.
     */
    public RobotClient setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Must run after setContext and setBaseUrl, because it passes both to the shared
     * RobotApiClient; the base URL goes to setServerUrl.
     */
    public void init(){
        // Can be called again after changing the context or base URL; it only reassigns the same
        // values on the api.
        api = RobotApiClient.getInstance();
        api.setContext(context);
        api.setServerUrl(getBaseUrl());
    }

    /**
     * Pages through one album's content by its id.
     */
    public void queryAlbumContentByPage(int albumId, int page, RequestCallback<AlbumContentResp> callback){
        Call<AlbumContentResp> call = api.queryAlbumContentById(albumId, page, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    /**
     * The resource URL is passed per call instead of the base URL, so setResourceUrl must run
     * first. Any body is delivered as its data list without a result-code check.
     */
    public void queryRecommendAlbums(int recommendTypeId, RequestCallback<List<AlbumEntity>> callback) {
        Call<RecommendItemResp> call = api.queryRecommendItems(getResourceUrl(), recommendTypeId, new Callback<RecommendItemResp>() {
            @Override
            public void onFailure(Call<RecommendItemResp> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RecommendItemResp> call, Response<RecommendItemResp> response) {
                RecommendItemResp body = response.body();
                if (body == null) {
                    callback.onFail(response.code(), response.message());
                } else {
                    callback.onResponse(body.getDataList());
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    public void deleteHomework(long rid, long id, RequestCallback<BaseResp> callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.deleteHomework(rid, id, callback);
        }
    }

    /**
     * Only calls connectSocket, with id as the userId and name as the session; nothing is deleted
     * in this class.
     */
    public void deleteByIdAndName(long id, String name, RequestCallback callback){
        connectSocket(id, name, callback);
    }

    public void updateAlarm(Alarm alarm, RequestCallback callback) {
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.updateAlarm(alarm, callback);
        }
    }


    public void updateReminder(Reminder reminder, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.updateReminder(reminder, callback);
        }
    }

    
    /**
     * Logs out through the service, then unbinds and clears both fields. userId and session are
     * kept, so HTTP methods that need a login still pass their check afterwards.
     */
    public void logout(final RequestCallback callback) {
        LogUtils.a(TAG, "loginOut " + socketService + "," + serviceConnection);
        if (socketService == null) {
			// A null callback is allowed, as connectSocket passes one, and then the unbound case
			// reports nothing.
			if (callback != null) callback.onFail(-5, "not login");
        } else {
            // The service gets the same callback, possibly null, and is unbound right after this
            // call without waiting for its reply.
            socketService.logout(callback);
            if (serviceConnection != null) {
                context.unbindService(serviceConnection);
                serviceConnection = null;
            }
            socketService = null;
        }
    }

    public void unbindRobot(String info, RequestCallback callback) {
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.unbindRobot(info, callback);
        }
    }

    /**
     * Same flow as bindRobot with a different api call, and the reply's robots decoded as
     * List<Robot>.
     */
    public void bindRobotDevice(String robotId, String serial, final RequestCallback callback) {
        if (userId == 0l || TextUtils.isEmpty(session)) {
            callback.onFail(-2, "not login");
            return;
        }
        Call<RespBind> call = api.bindRobotDevice(userId, session, robotId, serial,
				new Callback<RespBind>() {
            @Override
            public void onFailure(Call<RespBind> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RespBind> call, Response<RespBind> response) {
                if (response.body() == null) {
                    callback.onFail(-3, "body null");
                } else {
                    int ret = response.body().getRet();
                    if (ret == 0) {
                        Gson gson = new Gson();
                        List<Robot> robots = gson.fromJson(response.body().getRobots(), new TypeToken<List<Robot>>(){}.getType());
                        callback.onResponse(robots);
                    } else {
                        callback.onFail(ret, response.body().getMsg());
                    }
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    /**
     * Password login over HTTP; it stores the credentials that queryBoundRobots, bindRobot and
     * bindRobotDevice check, but it does not bind the socket, which still needs connectSocket.
     */
    public void loginByPassword(final String phone, String model, String password, final RequestCallback callback) {
        Call<RespPwdLogin> call = api.loginWithPassword(phone, model, password, new Callback<RespPwdLogin>() {
            @Override
            public void onFailure(Call<RespPwdLogin> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RespPwdLogin> call, Response<RespPwdLogin> response) {
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else {
                    if ("0".equals(response.body().getRet())) {
                        // The callback runs before userId, session and account are stored, so code
                        // inside onResponse that needs the new login still sees the previous
                        // values; a non-numeric id then throws NumberFormatException.
                        callback.onResponse(response.body());
                        userId = Long.parseLong(response.body().getId());
                        session = response.body().getSession();
                        RobotClient.this.account = phone;
                    } else {
                        callback.onFail(Integer.parseInt(response.body().getRet()), response.body().getMsg());
                    }
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

	public RobotClient setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
        return this;
    }

    public String getIp(){
        return ip;
    }

    /**
     * Lists albums for one content type id.
     */
    public void queryAlbumListByType(int contentTypeId, RequestCallback<AlbumListResp> callback){
        Call<AlbumListResp> call = api.queryAlbumList(contentTypeId, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    /**
     * Uses the given user id and session rather than the stored login; on success only the user
     * field, a string, is delivered.
     */
    public void queryUserInfo(long userId, String sessionId, RequestCallback callback) {
        Call<RespUsrInfo> call = api.queryUserInfo(userId, sessionId, new Callback<RespUsrInfo>() {
            @Override
            public void onFailure(Call<RespUsrInfo> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RespUsrInfo> call, Response<RespUsrInfo> response) {
                LogUtils.a(String.valueOf(response.body()));
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else {
                    if ("0".equals(response.body().getRet())) {
                        String user = response.body().getUser();
                        callback.onResponse(user);
                    } else {
                        callback.onFail(Integer.parseInt(response.body().getRet()), response.body().getMsg());
                    }
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    public void queryAlarmsAndReminders(RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryAlarmsAndReminders(callback);
        }
    }

    public void updateRobotName(String name,RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.updateRobotName(name, callback);
        }
    }

    /**
     * CallbackAdapter delivers the BaseResp whatever its result code, so the caller has to read
     * the outcome from the body's fields.
     */
    public void queryAccountExists(String phone, String model, RequestCallback<BaseResp> callback){
        Call<BaseResp> call = api.queryPhoneModelInfo(phone,model, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    /**
     * Read only by checkUpdate in this class.
     */
    public RobotClient setUpdateUrl(String updateUrl){
        this.updateUrl = updateUrl;
        return this;
    }

    public String getBaseUrl(){
        return baseUrl;
    }


    public void queryPhotoNames(RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryPhotoNames(callback);
        }
    }

    public void speakToRobot(String text, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.speakToRobot(text, callback);
        }
    }

    public void queryCategoryLevelOne(int classifyId, RequestCallback<QueryCategoryLevOneListResp> callback){
        Call<QueryCategoryLevOneListResp> call = api.queryCategoryLevelOneList(classifyId, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    /**
     * Unlike the other socket calls, the uid and session come from the caller and are passed on to
     * the service.
     */
    public void queryReminders(long uid, String session, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryReminders(uid, session, callback);
        }
    }

    public String getResourceUrl(){
        return resourceUrl;
    }

    /**
     * Uses the stored userId without the login check of queryBoundRobots, so before any login it
     * sends 0. A ret of 0 decodes the favourite list with Gson into MediaEntity objects.
     */
    public void queryFavouriteList(RequestCallback callback){
        Call<QueryFavouriteList> call = api.queryFavouriteList(userId, new Callback<QueryFavouriteList>() {
            @Override
            public void onFailure(Call<QueryFavouriteList> call, Throwable t) {
                LogUtils.a(TAG, "queryFavouriteList fail" + t.getMessage());
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<QueryFavouriteList> call, Response<QueryFavouriteList> response) {
                LogUtils.a(TAG, "queryFavouriteList:" + response.body());
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else if (response.body().getRet() == 0) {
                    Gson gson = new Gson();

                    Type listType = new TypeToken<ArrayList<MediaEntity>>() {
                    }.getType();
                    List<MediaEntity> mediaEntityList = gson.fromJson(response.body().getFavoriteList(), listType);
                    callback.onResponse(mediaEntityList);
                } else {
                    callback.onFail(response.body().getRet(), response.body().getMsg());
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    public void setAccount(String account){
        this.account = account;
    }


    public void unControlRobot(String rid, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.unControlRobot(rid, callback);
        }
    }

    public void updateReminderState(long id, String event, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.updateReminderState(id, event, callback);
        }
    }

    public String getUpdateUrl(){
        return updateUrl;
    }

    /**
     * Same handling as queryRecommendAlbums: resource URL per call, data list delivered without a
     * result-code check.
     */
    public void queryRecommendCategories(RequestCallback<List<RecommendCategoryData>> callback) {
        Call<RecommendCategoryResp> call = api.queryRecommendCategories(getResourceUrl(), new Callback<RecommendCategoryResp>() {
            @Override
            public void onFailure(Call<RecommendCategoryResp> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<RecommendCategoryResp> call, Response<RecommendCategoryResp> response) {
                RecommendCategoryResp body = response.body();
                if (body == null) {
                    callback.onFail(response.code(), response.message());
                } else {
                    callback.onResponse(body.getDataList());
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    public void controlRobot(String rid, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.controlRobot(rid, callback);
        }
    }


    public void modifyHeadshot(long uid, String headshot, RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.modifyHeadshot(uid, headshot, callback);
        }
    }

    public void queryHomeworkByDate(long rid, String date, RequestCallback<List<HomeworkEntity>> callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryHomeworkByDate(rid, date, callback);
        }
    }

    public void queryTypeCategories(RequestCallback<TypeCategoryResp> callback){
        Call<TypeCategoryResp> call = api.queryTypeCategories(new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    /**
     * On success the callback receives an empty string, not the reply body; deleteFavouriteList
     * instead delivers the CommonResp.
     */
    public void updateFavouriteList(String favoriteList, RequestCallback callback){
        Call<CommonResp> call = api.addFavouriteList(userId, favoriteList, new Callback<CommonResp>() {
            @Override
            public void onFailure(Call<CommonResp> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<CommonResp> call, Response<CommonResp> response) {
                LogUtils.a(TAG, "updateFavouriteList:" + response.body());
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else if (response.body().getRet() == 0) {
                    callback.onResponse("");
                } else {
                    callback.onFail(response.body().getRet(), response.body().getMsg());
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }

    public void queryHomeworkStates(long rid, String month, RequestCallback<List<HomeworkStateEntity>> callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryHomeworkStates(rid, month, callback);
        }
    }



    public void queryAgeCategories(RequestCallback<AgeCategoryResp> callback){
        Call<AgeCategoryResp> call = api.queryAgeCategories(new CallbackAdapter<>(callback));
        putCall(callback, call);
    }


    public void deleteFavouriteList(String deleteList, RequestCallback callback){
        Call<CommonResp> call = api.deleteFavouriteList(userId, deleteList, new Callback<CommonResp>() {
            @Override
            public void onFailure(Call<CommonResp> call, Throwable t) {
                callback.onFail(-3, t.getMessage());
                removeCall(callback);
            }

            @Override
            public void onResponse(Call<CommonResp> call, Response<CommonResp> response) {
                LogUtils.a(TAG, "deleteFavouriteList:" + response.body());
                if (response.body() == null) {
                    callback.onFail(response.code(), response.message());
                } else if (response.body().getRet() == 0) {
                    callback.onResponse(response.body());
                } else {
                    callback.onFail(response.body().getRet(), response.body().getMsg());
                }
                removeCall(callback);
            }
        });
        pendingCalls.put(callback, call);
    }



    public void queryRobotInfo(RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryRobotInfo(callback);
        }
    }




    /**
     * Detail variant of queryBabyTalk, keyed only by rid.
     */
    public void queryBabyTalkList(String rid, RequestCallback<BabyTalkResp> callback){
        Call<BabyTalkResp> call = api.queryBabyTalkDetailById(rid, new CallbackAdapter<>(callback));
        putCall(callback, call);
    }

    public void queryRobotState(RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryRobotState(callback);
        }
    }

    public void queryTimedShutdown(RequestCallback callback){
        if (socketService == null) {
            callback.onFail(-5, "not login");
        } else {
            socketService.queryTimedShutdown(callback);
        }
    }

    // Tries the pending HTTP call first, then the pending socket request.
    public boolean cancelRequest(RequestCallback callback){
        // Short-circuit: the socket service is asked only when no live HTTP call was found for
        // this callback, and true means one of the two paths cancelled something.
        return cancelHttpCall(callback) || cancelSocketCall(callback);
    }

     /**
      * Adapts a Retrofit Callback to a RequestCallback. Failures become -3 with the throwable's
      * message, and responses pass the body through; with no body (an error status) the HTTP
      * status and message go to onFail. A null RequestCallback turns both methods into no-ops and
      * leaves the map untouched.
      */
     private class CallbackAdapter<T> implements Callback<T> {
         private RequestCallback<T> callback;

         public CallbackAdapter(RequestCallback<T> callback) {
             this.callback = callback;
         }

         @Override
         public void onFailure(Call<T> call, Throwable t) {
             if (null == callback) {
                 return;
             }
             // Removed before notifying, so a caller that reuses this callback for a new request
             // inside onFail keeps that new request's entry.
             pendingCalls.remove(callback);

             callback.onFail(-3, t.getMessage());
             t.printStackTrace();
         }

         @Override
         public void onResponse(Call<T> call, Response<T> response) {
             if (null == callback) {
                 return;
             }
             pendingCalls.remove(callback);
             if (response.body() == null) {
                 // An error status without a body reaches the caller as its HTTP code and status
                 // message, for example 404 with "Not Found".
                 callback.onFail(response.code(), response.message());
             } else {
                 callback.onResponse(response.body());
             }
         }
     }
}
