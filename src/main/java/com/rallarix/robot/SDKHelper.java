/*
 * Gives the app one shared object for the robot backend and the video call layer. Account, robot,
 * media, homework and content calls go straight to the RobotClient singleton with their arguments;
 * on the way some arguments are reordered, and some become event names or field keys. Call, camera
 * and surface calls go to the VideoFacade singleton. Results come back through the RequestCallback
 * each call is given. Pushed robot events arrive through the listener interfaces declared here,
 * which are added and removed in pairs. init must run before getUpdateInfo, because init sets the
 * application context and also starts the video side.
 */
package com.rallarix.robot;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.entity.ChatMsg;
import com.rallarix.robot.entity.CountDownEntity;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.entity.PlayListData;
import com.rallarix.robot.entity.Reminder;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.entity.RobotCMD;
import com.rallarix.robot.entity.RobotContent;
import com.rallarix.robot.entity.AlbumListQueryType;
import com.rallarix.robot.net.Event;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.net.RobotClient;
import com.rallarix.robot.net.socketclient.RemoteVideoHandler;
import com.rallarix.robot.video.CallStateChangeListener;
import com.rallarix.robot.video.VideoFacade;

import java.util.List;

/**
 * The app's single entry to the robot services: each call goes to RobotClient (HTTP through
 * RobotApiClient, socket requests through SocketService).
 */
public class SDKHelper {

    /**
     * Receives chat messages from the robot once passed to registRobotChatMsgListener; pass the
     * same object to removeRobotChatMsgListener to stop them.
     */
    public interface RobotChatMsgListener {
        void onRobotChatMsg(ChatMsg chatMsg);
    }

    /**
     * Told of each RobotContent change after registContentChangeListener;
     * removeContentChangeListener with the same instance ends it.
     */
    public interface RobotContentChangeListener {
        void onContentChange(RobotContent content);
    }

    /**
     * Gets MediaState updates once handed to registRobotControlMediaListener, until
     * removeRobotControlMediaListener is called with it.
     */
    public interface RobotControlMediaListener {
        void onRobotControlMedia(MediaState mediaState);
    }

    /**
     * Receives changed Robot info after registerRobotInfoChangeListener;
     * removeRobotInfoChangeListener with the same instance ends it.
     */
    public interface RobotInfoChangeListener {
        void onRobotInfoChange(Robot robot);
    }

    /**
     * Hears the robot's timed-shutdown state as a CountDownEntity after
     * registRobotTimedShutdownListener. This is the same type that sendTimedShutdownCmdSocket
     * sends.
     */
    public interface RobotTimedShutdownListener {
        void onRobotTimedShutdown(CountDownEntity countDownEntity);
    }

    /**
     * Signalled with no data; registered through registerRobotUncontrolListener and removed
     * through removeRobotUncontrolListener.
     */
    public interface RobotUncontrolListener {
        void onRobotUncontrol();
    }

    /**
     * Signalled with no data; registered through registerSocketDisconnectListener and removed
     * through removeSocketDisconnectListener.
     */
    public interface SocketDisconnectListener {
        void onSocketDisconnect();
    }

    /** Paging direction of the homework list: from the newest, or older than a start time. */
    public enum HomeworkListType {
        /**
         * getHomeworkListbyPage sends the ordinal of these constants, so REFRESH goes out as 0 and
         * LOAD_MORE as 1. Reordering the constants, or inserting one before them, changes the
         * numbers the request carries.
         */
        REFRESH,
        LOAD_MORE
    }

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     * The RobotClient singleton is fetched at that same moment through the client field.
     */
    private static final SDKHelper instance = new SDKHelper();

    private final RobotClient client = RobotClient.getInstance();
    /**
     * Null until init runs. It then holds the application context, never an Activity, because this
     * object lives as long as the process.
     */
    private Context context;

    private SDKHelper() {
    }

    public static SDKHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        // getApplicationContext keeps a passed Activity from being held by this long-lived
        // singleton after the Activity is destroyed.
        this.context = context.getApplicationContext();
        // The video side starts with the SDK; it logs in once the socket login names the user.
        VideoFacade.getInstance().init(this.context);
        VideoFacade.getInstance().setInviteHandler(new RemoteVideoHandler(this.context));
    }

    /** Cancels the request made with this callback, socket or HTTP; a null callback is ignored. */
    public void unregisterCallback(RequestCallback callback) {
        if (callback != null) {
            client.cancelRequest(callback);
        }
    }

    /**
     * Sends this app's own package name, read from the context that init stored. If init has not
     * run, context is null and this line throws a NullPointerException.
     */
    public void getUpdateInfo(RequestCallback callback) {
        client.checkUpdate(context.getPackageName(), callback);
    }

    public void loginByPwd(String phone, String model, String password, RequestCallback callback) {
        client.loginByPassword(phone, model, password, callback);
    }

    public void getUserInfo(long userId, String session, RequestCallback callback) {
        client.queryUserInfo(userId, session, callback);
    }

    public void queryAccountExists(String phone, String model, RequestCallback callback) {
        client.queryAccountExists(phone, model, callback);
    }

    public void reqVerify(String phone, String model, String countryCode, RequestCallback callback) {
        client.verifyCode(phone, model, countryCode, callback);
    }

    public void regist(String nickname, String phone, String model, String password, String verifyCode, RequestCallback callback) {
        client.register(nickname, phone, model, password, verifyCode, callback);
    }

    /**
     * Here phone is a long, while login, the account check and registration take it as a String. A
     * caller must parse it first, e.g. "12345" becomes 12345L.
     */
    public void modifyPwdByVerify(long phone, String model, String verifyCode, String newPassword, RequestCallback callback) {
        client.resetPassword(phone, model, verifyCode, newPassword, callback);
    }

    /**
     * Changes the password using the old one. It needs the userId and session pair plus the phone
     * as a long, all passed through unchanged.
     */
    public void modifyPwdByOld(long userId, String session, long phone, String model, String oldPassword, String newPassword, RequestCallback callback) {
        client.changePassword(userId, session, phone, model, oldPassword, newPassword, callback);
    }

    /**
     * Opens the socket link for this userId and session; the outcome arrives on callback.
     */
    public void connectSocket(long userId, String session, RequestCallback callback) {
        client.connectSocket(userId, session, callback);
    }

    /**
     * Stores the phone as the client's account, then has the video side check its client for this
     * user. userId is passed as decimal text, so 42 becomes "42".
     */
    public void setPhoneNum(String phone, long userId) {
        client.setAccount(phone);
        VideoFacade.getInstance().checkClient(String.valueOf(userId), 0);
    }

    public void loginOut(RequestCallback callback) {
        client.logout(callback);
    }

    public void getRobotsInfo(RequestCallback callback) {
        client.queryBoundRobots(callback);
    }

    public void bindRobot(String robotId, String serial, RequestCallback callback) {
        client.bindRobot(robotId, serial, callback);
    }

    public void controlRobot(String rid, RequestCallback callback) {
        client.controlRobot(rid, callback);
    }

    public void unControlRobot(String rid, RequestCallback callback) {
        client.unControlRobot(rid, callback);
    }

    public void unbindRobot(String robotId, String serial, RequestCallback callback) {
        client.unbindRobot(robotId, callback);
    }

    public void speakToRobot(String text, RequestCallback callback) {
        client.speakToRobot(text, callback);
    }

    public void updateRobotName(String name, RequestCallback callback) {
        client.updateRobotName(name, callback);
    }

    public void moveRobot(RobotCMD cmd, int param, RequestCallback callback) {
        client.sendCommand(cmd, param, callback);
    }

    /**
     * Two overloads share this name. An int value and a String value both reach
     * RobotClient.controlPlayback, and Java picks the overload by the value's static type. A
     * number held in a String therefore takes the String overload.
     */
    public void controlPlayMusicRobotSocket(int cmd, int value, RequestCallback callback) {
        client.controlPlayback(cmd, value, callback);
    }

    public void controlPlayMusicRobotSocket(int cmd, String value, RequestCallback callback) {
        client.controlPlayback(cmd, value, callback);
    }

    /**
     * Any CountDownEntity the robot reports back comes through RobotTimedShutdownListener, not
     * through this callback's type.
     */
    public void sendTimedShutdownCmdSocket(CountDownEntity countDownEntity, RequestCallback callback) {
        client.setCountDown(countDownEntity, callback);
    }

    /**
     * Sends the whole PlayListData in one request, including the start index and the play-now
     * flag.
     */
    public void sendPlayListV2(PlayListData playListData, RequestCallback callback) {
        client.setPlayList(playListData, callback);
    }

    public void requestRobotState(RequestCallback callback) {
        client.queryRobotState(callback);
    }

    public void queryPhotoNames(RequestCallback callback) {
        client.queryPhotoNames(callback);
    }

    /**
     * The argument order flips here: RobotClient.queryPhoto takes the callback first and the name
     * second.
     */
    public void queryPhoto(String name, RequestCallback callback) {
        client.queryPhoto(callback, name);
    }

    /**
     * Names go as one list, so a single request can cover several photos. The list is handed on as
     * it is, whether empty or not.
     */
    public void deletePhoto(List<String> names, RequestCallback callback) {
        client.deletePhotos(names, callback);
    }

    public void queryAlarmAndReminder(RequestCallback callback) {
        client.queryAlarmsAndReminders(callback);
    }

    /**
     * addAlarm maps to RobotClient.setAlarm, while updateAlarm keeps the same name on both sides.
     * The Alarm carries its week text and its settime in "HH:mm:ss".
     */
    public void addAlarm(Alarm alarm, RequestCallback callback) {
        client.setAlarm(alarm, callback);
    }

    public void updateAlarm(Alarm alarm, RequestCallback callback) {
        client.updateAlarm(alarm, callback);
    }

    /**
     * A Reminder's settime is epoch milliseconds as text, unlike an Alarm's clock time; e.g.
     * String.valueOf(System.currentTimeMillis()).
     */
    public void addReminder(Reminder reminder, RequestCallback callback) {
        client.setReminder(reminder, callback);
    }

    public void updateReminder(Reminder reminder, RequestCallback callback) {
        client.updateReminder(reminder, callback);
    }

    public void removeTask(long id, RequestCallback callback) {
        // Event.removeTask.name() is the constant's own name, "removeTask". Renaming that enum
        // constant changes the text sent.
        client.updateReminderState(id, Event.removeTask.name(), callback);
    }

    /**
     * startTime and endTime pass through as longs. The rid here is a long, while controlRobot and
     * unControlRobot take it as a String.
     */
    public void addHomework(long rid, String title, String content, long startTime, long endTime, RequestCallback callback) {
        client.addHomework(rid, title, content, startTime, endTime, callback);
    }

    /**
     * Same as addHomework plus the id of the entry to change, placed between content and
     * startTime.
     */
    public void updateHomework(long rid, String title, String content, long id, long startTime, long endTime, RequestCallback callback) {
        client.updateHomework(rid, title, content, id, startTime, endTime, callback);
    }

    public void deleteHomework(long rid, long id, RequestCallback callback) {
        client.deleteHomework(rid, id, callback);
    }

    public void getHomeworkListbyPage(long rid, HomeworkListType type, long startTime, RequestCallback callback) {
        // For LOAD_MORE with startTime t, RobotClient receives (rid, 1, t, callback). For REFRESH
        // it receives 0 in the second position.
        client.queryHomeworkList(rid, type.ordinal(), startTime, callback);
    }

    public void getHomeworkStateByMonth(long rid, String yearAndMonth, RequestCallback callback) {
        client.queryHomeworkStates(rid, yearAndMonth, callback);
    }

    public void getHomeworkDetailByDate(long rid, String day, RequestCallback callback) {
        client.queryHomeworkByDate(rid, day, callback);
    }

    public void inviteReply(String callerId, String inviteNum, boolean accept, RequestCallback callback) {
        // accept picks the event: true sends Event.inviteReply and false sends Event.inviteCancel.
        // callerId, 0 and inviteNum fill the first three sendEvent positions, which the modifyUser
        // methods fill with the new value, userId and field name.
        client.sendEvent(callerId, 0, inviteNum, accept ? Event.inviteReply : Event.inviteCancel, callback);
    }

    public void modifyUserNickName(long userId, String nickName, RequestCallback callback) {
        // The three user-info edits share Event.modifyUsrInfo and differ only in the field key:
        // "nickname", "sex" or "headshot". Changing a key string changes which field the request
        // names.
        client.sendEvent(nickName, userId, "nickname", Event.modifyUsrInfo, callback);
    }

    public void modifyUserGender(long userId, String sex, RequestCallback callback) {
        client.sendEvent(sex, userId, "sex", Event.modifyUsrInfo, callback);
    }

    public void modifyUserDefinedHead(long userId, String headFile, RequestCallback callback) {
        client.sendEvent(headFile, userId, "headshot", Event.modifyUsrInfo, callback);
    }

    public void queryContentType(long id, RequestCallback callback) {
        client.queryContentTypes(id, callback);
    }

    public void queryRecommendItemData(int id, RequestCallback callback) {
        client.queryRecommendAlbums(id, callback);
    }

    public void queryRecommendCategoryData(RequestCallback callback) {
        client.queryRecommendCategories(callback);
    }

    public void queryTypeCategoryData(RequestCallback callback) {
        client.queryTypeCategories(callback);
    }

    public void queryAgeCategoryData(RequestCallback callback) {
        client.queryAgeCategories(callback);
    }

    public void queryCategoryLevTwoData(int classifyId, RequestCallback callback) {
        client.queryCategoryLevelOne(classifyId, callback);
    }

    /**
     * Two overloads: a content type id alone uses RobotClient.queryAlbumListByType. The typed form
     * with classify ids and a page uses RobotClient.queryAlbumList.
     */
    public void queryAlbumList(int contentTypeId, RequestCallback callback) {
        client.queryAlbumListByType(contentTypeId, callback);
    }

    public void queryAlbumList(AlbumListQueryType type, int classifyId, int subClassifyId, int page, RequestCallback callback) {
        client.queryAlbumList(type, classifyId, subClassifyId, page, callback);
    }

    /**
     * These overloads are chosen by the first argument's type. queryAlbumContent(5, 1) goes to
     * queryAlbumContentByPage, while queryAlbumContent("5", 1) goes to the keyword query.
     */
    public void queryAlbumContent(int albumId, int page, RequestCallback callback) {
        client.queryAlbumContentByPage(albumId, page, callback);
    }

    public void queryAlbumContent(String keyword, int page, RequestCallback callback) {
        client.queryAlbumContent(keyword, page, callback);
    }

    public void queryPlayList(long userId, long rid, RequestCallback callback) {
        client.queryPlayList(userId, rid, callback);
    }

    public void queryFavouriteList(RequestCallback callback) {
        client.queryFavouriteList(callback);
    }

    /**
     * json must already be serialized text. This layer does not build or check it before handing
     * it on.
     */
    public void updateFavouriteList(String json, RequestCallback callback) {
        client.updateFavouriteList(json, callback);
    }

    public void deleteFavouriteList(String json, RequestCallback callback) {
        client.deleteFavouriteList(json, callback);
    }

    /**
     * With rid alone this goes to queryBabyTalkList. The overload adding index and isNewLog goes
     * to queryBabyTalk.
     */
    public void queryBabyTalkData(String rid, RequestCallback callback) {
        client.queryBabyTalkList(rid, callback);
    }

    public void queryBabyTalkData(String rid, int index, boolean isNewLog, RequestCallback callback) {
        client.queryBabyTalk(rid, index, isNewLog, callback);
    }

    public void clearBabyTalkHistory(long userId, String rid, String session, RequestCallback callback) {
        client.postUserSession(userId, rid, session, callback);
    }

    /**
     * Each add and remove pair returns RobotClient's int result unchanged. To remove a listener,
     * pass the same object that was added.
     */
    public int registRobotChatMsgListener(RobotChatMsgListener listener) {
        return client.addChatMsgListener(listener);
    }

    public int removeRobotChatMsgListener(RobotChatMsgListener listener) {
        return client.removeChatMsgListener(listener);
    }

    public int registContentChangeListener(RobotContentChangeListener listener) {
        return client.addContentChangeListener(listener);
    }

    public int removeContentChangeListener(RobotContentChangeListener listener) {
        return client.removeContentChangeListener(listener);
    }

    public int registRobotControlMediaListener(RobotControlMediaListener listener) {
        return client.addControlMediaListener(listener);
    }

    public int removeRobotControlMediaListener(RobotControlMediaListener listener) {
        return client.removeControlMediaListener(listener);
    }

    public int registerRobotInfoChangeListener(RobotInfoChangeListener listener) {
        return client.addInfoChangeListener(listener);
    }

    public int removeRobotInfoChangeListener(RobotInfoChangeListener listener) {
        return client.removeInfoChangeListener(listener);
    }

    public int registRobotTimedShutdownListener(RobotTimedShutdownListener listener) {
        return client.addTimedShutdownListener(listener);
    }

    public int removeRobotTimedShutdownListener(RobotTimedShutdownListener listener) {
        return client.removeTimedShutdownListener(listener);
    }

    public int registerRobotUncontrolListener(RobotUncontrolListener listener) {
        return client.addUncontrolListener(listener);
    }

    public int removeRobotUncontrolListener(RobotUncontrolListener listener) {
        return client.removeUncontrolListener(listener);
    }

    public int registerSocketDisconnectListener(SocketDisconnectListener listener) {
        return client.addDisconnectListener(listener);
    }

    public int removeSocketDisconnectListener(SocketDisconnectListener listener) {
        return client.removeDisconnectListener(listener);
    }

    /**
     * Reports VideoFacade.isConnected, which is a separate thing from whether init has been
     * called.
     */
    public boolean getVideoInitState() {
        return VideoFacade.getInstance().isConnected();
    }

    /**
     * With one layout, only the remote view is given to the facade. The two-layout overload goes
     * to setSurfaceViews with the local layout first. Each returns the facade's int result as is.
     */
    public int setSurfaceView(Activity activity, LinearLayout remoteCamera) {
        return VideoFacade.getInstance().setSurfaceView(activity, remoteCamera);
    }

    public int setSurfaceView(Activity activity, LinearLayout localCamera, LinearLayout remoteCamera) {
        return VideoFacade.getInstance().setSurfaceViews(activity, localCamera, remoteCamera);
    }

    /**
     * The same listener instance has to be passed to removeStateChangeListener.
     */
    public void addStateChangeListener(CallStateChangeListener listener) {
        VideoFacade.getInstance().setCallStateListener(listener);
    }

    public void removeStateChangeListener(CallStateChangeListener listener) {
        VideoFacade.getInstance().removeCallStateListener(listener);
    }

    public void makeVideoCall() {
        VideoFacade.getInstance().makeVideoCall();
    }

    public void makeMonitoringCall() {
        VideoFacade.getInstance().startMonitoring();
    }

    /**
     * Takes the callerId and inviteNum pair that inviteReply also sends.
     */
    public void answerCall(String callerId, String inviteNum) {
        VideoFacade.getInstance().answerCall(callerId, inviteNum);
    }

    public void hangupVideo() {
        VideoFacade.getInstance().hangUp();
    }

    public void toggleMic(boolean enable) {
        VideoFacade.getInstance().toggleMic(enable);
    }

    public void switchCamera() {
        VideoFacade.getInstance().switchCamera();
    }

    public void setMute(boolean mute) {
        VideoFacade.getInstance().setMute(mute);
    }

    /**
     * stopCapture calls closeBackgroundCamera and startCapture calls refreshBackgroundCamera, so
     * the names here differ from the facade methods they reach.
     */
    public void stopCapture() {
        VideoFacade.getInstance().closeBackgroundCamera();
    }

    public void startCapture() {
        VideoFacade.getInstance().refreshBackgroundCamera();
    }
}
