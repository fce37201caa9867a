/*
 * Keeps one line-delimited JSON connection to the server and pairs each answer with its request by
 * sequence number. Every public request method builds a data object and ends in the private
 * five-argument send, which records a Pending under a fresh seq, queues the write on the single io
 * thread and arms a timeout on the main handler. A reader thread per connection parses lines in
 * handleLine: frames with seq go to onAnswer, and frames without seq go to onPush, which fans out
 * to the listener lists or sends broadcasts. The pending map is shared by the io, reader and main
 * threads, and whichever of answer, failure, timeout or cancel removes an entry first is the only
 * one that calls its callback. login must come first because only it opens the socket; closing and
 * socket together decide whether a close counts as a drop.
 */
package com.rallarix.robot.net;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.entity.BaseResp;
import com.rallarix.robot.entity.ChatMsg;
import com.rallarix.robot.entity.CountDownEntity;
import com.rallarix.robot.entity.HomeworkEntity;
import com.rallarix.robot.entity.HomeworkStateEntity;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.entity.PlayListData;
import com.rallarix.robot.entity.Reminder;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.entity.RobotCMD;
import com.rallarix.robot.entity.RobotContent;
import com.rallarix.robot.net.socketclient.RemoteVideoHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The socket transport to the robot server, bound by RobotClient (extras "ip" and "port" are read
 * when bound). One TCP connection per login, UTF-8, one JSON object per line:
 * request {"seq":n,"event":"control","uid":..,"session":"..","data":{..}},
 * response {"seq":n,"event":"controlResp","ret":0,"msg":"","data":..},
 * push {"event":"robotInfochangedResp","data":{..}} (no seq).
 * Event names are those of {@link Event}; a request's answer is its name plus "Resp". The
 * connection is opened by login and closed after loginout. Socket I/O runs on background threads;
 * callbacks and listeners are called on the main thread. ret 0 gives onResponse with the data
 * parsed into the type the caller expects, any other ret gives onFail(ret, msg); a dropped
 * connection fails the open requests with -4, an unanswered request fails with -3 after 15 s.
 *
 * Requests (method: event -> what onResponse gets; SDKHelper's names in brackets):
 * login: login; logout: loginout; controlRobot(rid): control -> Robot;
 * unControlRobot(rid): uncontrol; unbindRobot(robotId): unbindRobot;
 * updateRobotName(name): modifyUsrInfo {rname}; speakToRobot(text):
 * speak; sendCommand: move; controlPlayback: playControl {cmd, value};
 * queryRobotState [requestRobotState]: getRobotStatus -> MediaState; queryRobotInfo: robotInfo -> Robot;
 * setPlayList: SEND_PLAY_LIST_V2; deletePlayList(names): DELETE_PLAY_LIST; setCountDown: timedShutdown;
 * queryTimedShutdown: timedShutdown -2 -> CountDownEntity; controlTimerTask: controlTimerTask;
 * queryPhotoNames: photoNames -> List of String; queryPhoto(name):
 * photo -> byte[]; deletePhotos(names): deletePhoto; queryAlarmsAndReminders:
 * queryAlarmAndReminder -> String (JSON array); queryReminders: queryRemind -> String; setAlarm /
 * updateAlarm / setReminder / updateReminder: addAlarm / updateAlarm / addReminder / updateReminder;
 * removeTask(id) and updateReminderState(id, "removeTask"): removeTask; addHomework / updateHomework /
 * deleteHomework: addHomework / updateHomework / deleteHomework -> BaseResp; queryHomeworkList:
 * getHomeworkListbyPage, queryHomeworkByDate: getHomeworkDetailByDate -> List of HomeworkEntity;
 * queryHomeworkStates: getHomeworkStateByMonth -> List of HomeworkStateEntity; sendEvent(value, uid,
 * key, modifyUsrInfo) and modifyHeadshot: modifyUsrInfo -> String (user JSON); sendEvent with
 * inviteReply / inviteCancel, postEvent: that event. Anything else gets the answer as BaseResp.
 */
public class SocketService extends Service {

    /** Homework push; extras "data" (HomeworkEntity) and "flag" (int). */
    public static final String ACTION_HOMEWORK_PUSH = "com.rallarix.robot.action.HOMEWORK_PUSH";
    /** The server dropped the session; extra "ret": -1 logged in elsewhere, -2 token expired. */
    public static final String ACTION_LOGIN_EXCEPTION = "com.rallarix.robot.action.LOGIN_EXCEPTION";

    private static final String TAG = "SocketService";
    /**
     * Milliseconds that open's connect may block the io thread before it throws.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Milliseconds from send until an unanswered request fails with -3; connect time counts
     * against it.
     */
    private static final long REQUEST_TIMEOUT = 15000;

    /**
     * Lets a client bound in the same process get this instance and call its methods directly.
     */
    public class ServiceBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    /**
     * One open request, kept in pending under its seq until an answer, failure, timeout or cancel
     * removes it; type is what convert parses the answer into.
     */
    private static class Pending {
        final RequestCallback callback;
        final Type type;
        /** The connection the request went out on; only its close fails the request. */
        volatile Socket conn;

        Pending(RequestCallback callback, Type type) {
            this.callback = callback;
            this.type = type;
        }
    }

    private final IBinder binder = new ServiceBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so a login's open always finishes before the writes of requests queued after it,
     * and frames never interleave on the socket.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    /**
     * Never reset, so seqs keep rising across reconnects and the first one is 1.
     */
    private final AtomicInteger seqs = new AtomicInteger();
    /**
     * Written from callers, read by the reader thread and removed on the main thread, hence the
     * concurrent map.
     */
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so main-thread loops over a list never throw while listeners are added or
     * removed.
     */
    private final List<SDKHelper.RobotChatMsgListener> chatMsgListeners = new CopyOnWriteArrayList<>();
    private final List<SDKHelper.RobotContentChangeListener> contentChangeListeners = new CopyOnWriteArrayList<>();
    private final List<SDKHelper.RobotControlMediaListener> controlMediaListeners = new CopyOnWriteArrayList<>();
    private final List<SDKHelper.RobotInfoChangeListener> infoChangeListeners = new CopyOnWriteArrayList<>();
    private final List<SDKHelper.RobotTimedShutdownListener> timedShutdownListeners = new CopyOnWriteArrayList<>();
    private final List<SDKHelper.RobotUncontrolListener> uncontrolListeners = new CopyOnWriteArrayList<>();
    private final List<SDKHelper.SocketDisconnectListener> disconnectListeners = new CopyOnWriteArrayList<>();

    /**
     * Set on bind and read by open on the io thread; only the next login uses new values.
     */
    private String ip;
    private int port;
    /**
     * Stamped into every outgoing frame; before the first login uid is 0 and session is null.
     */
    private volatile long uid;
    private volatile String session;
    /**
     * The current connection, replaced by open and cleared by onClosed only for that same socket.
     */
    private volatile Socket socket;
    private volatile Writer out;
    /** Video invitations and their cancels go to the app through it. */
    private RemoteVideoHandler videoHandler;
    /** Set by logout: the coming close is wanted, so no disconnect listener is told. */
    private volatile boolean closing;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here, not at field init, because the handler needs this service as a Context.
        videoHandler = new RemoteVideoHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Read on every bind, but an open connection keeps the address it was made with.
        ip = intent.getStringExtra("ip");
        port = intent.getIntExtra("port", 0);
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared at once so no listener is called after destruction, even by the delayed close
        // below.
        clearListeners();
        // A loginout just sent still gets its answer; the connection is closed a little later.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set first so onClosed reports no disconnect; open requests on the socket still
                // fail with -4.
                closing = true;
                closeSocket(socket);
                // Sends made after this are rejected by the executor and fail with -4 at once.
                io.shutdown();
            }
        }, closing ? 2000 : 0);
    }

    private void clearListeners() {
        chatMsgListeners.clear();
        contentChangeListeners.clear();
        controlMediaListeners.clear();
        infoChangeListeners.clear();
        timedShutdownListeners.clear();
        uncontrolListeners.clear();
        disconnectListeners.clear();
    }

    /** Opens a fresh connection to ip:port and logs in; the callback gets the login answer. */
    public void login(long uid, String session, RequestCallback callback) {
        // Stored before send builds the frame, so the login frame and all later ones carry these
        // values.
        this.uid = uid;
        this.session = session;
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("session", session);
        // Only login passes connect true, making the io thread drop any old socket and open a new
        // one first.
        send("login", data, BaseResp.class, callback, true);
    }

    /** Sends loginout; the connection is closed when it is answered. callback may be null. */
    public void logout(RequestCallback callback) {
        // Set before the frame is queued, so the close that follows loginoutResp is not reported
        // as a drop; with no connection the write fails with -4.
        closing = true;
        send("loginout", new JsonObject(), BaseResp.class, callback, false);
    }

    /** Forgets the open requests made with this callback; true if there was one. */
    public boolean cancelRequest(RequestCallback callback) {
        // Matches by identity and removes every entry with this callback, so a later answer or
        // timeout finds nothing and the callback is never called.
        boolean found = false;
        Iterator<Pending> it = pending.values().iterator();
        while (it.hasNext()) {
            if (it.next().callback == callback) {
                it.remove();
                found = true;
            }
        }
        return found;
    }

    /**
     * Returns -1 only for null; a listener already present is not added twice and still gets 0.
     */
    private static <T> int add(List<T> list, T listener) {
        if (listener == null) {
            return -1;
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        return 0;
    }

    /**
     * -1 means the listener was not registered.
     */
    private static <T> int remove(List<T> list, T listener) {
        return list.remove(listener) ? 0 : -1;
    }

    public int addChatMsgListener(SDKHelper.RobotChatMsgListener listener) {
        return add(chatMsgListeners, listener);
    }

    public int removeChatMsgListener(SDKHelper.RobotChatMsgListener listener) {
        return remove(chatMsgListeners, listener);
    }

    public int addContentChangeListener(SDKHelper.RobotContentChangeListener listener) {
        return add(contentChangeListeners, listener);
    }

    public int removeContentChangeListener(SDKHelper.RobotContentChangeListener listener) {
        return remove(contentChangeListeners, listener);
    }

    public int addControlMediaListener(SDKHelper.RobotControlMediaListener listener) {
        return add(controlMediaListeners, listener);
    }

    public int removeControlMediaListener(SDKHelper.RobotControlMediaListener listener) {
        return remove(controlMediaListeners, listener);
    }

    public int addInfoChangeListener(SDKHelper.RobotInfoChangeListener listener) {
        return add(infoChangeListeners, listener);
    }

    public int removeInfoChangeListener(SDKHelper.RobotInfoChangeListener listener) {
        return remove(infoChangeListeners, listener);
    }

    public int addTimedShutdownListener(SDKHelper.RobotTimedShutdownListener listener) {
        return add(timedShutdownListeners, listener);
    }

    public int removeTimedShutdownListener(SDKHelper.RobotTimedShutdownListener listener) {
        return remove(timedShutdownListeners, listener);
    }

    public int addUncontrolListener(SDKHelper.RobotUncontrolListener listener) {
        return add(uncontrolListeners, listener);
    }

    public int removeUncontrolListener(SDKHelper.RobotUncontrolListener listener) {
        return remove(uncontrolListeners, listener);
    }

    public int addDisconnectListener(SDKHelper.SocketDisconnectListener listener) {
        return add(disconnectListeners, listener);
    }

    public int removeDisconnectListener(SDKHelper.SocketDisconnectListener listener) {
        return remove(disconnectListeners, listener);
    }

    /**
     * Takes alternating String keys and values, so the count must be even; Gson turns each value
     * into a tree, e.g. jsonOf("rid", "r1", "param", 3) gives {"rid":"r1","param":3}.
     */
    private JsonObject jsonOf(Object... keyValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            json.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        return json;
    }

    /**
     * Shortcut for requests whose answer is handed back as the whole frame parsed into BaseResp,
     * on the current connection.
     */
    private void send(String event, Object data, RequestCallback callback) {
        send(event, data, BaseResp.class, callback, false);
    }

    public void controlRobot(String rid, RequestCallback callback) {
        send("control", jsonOf("rid", rid), Robot.class, callback, false);
    }

    public void unControlRobot(String rid, RequestCallback callback) {
        send("uncontrol", jsonOf("rid", rid), callback);
    }

    public void unbindRobot(String robotId, RequestCallback callback) {
        send("unbindRobot", jsonOf("rid", robotId), callback);
    }

    public void updateRobotName(String name, RequestCallback callback) {
        send(Event.modifyUsrInfo.name(), jsonOf("rname", name), callback);
    }

    public void speakToRobot(String text, RequestCallback callback) {
        send("speak", jsonOf("text", text), callback);
    }

    public void sendCommand(RobotCMD cmd, int param, RequestCallback callback) {
        // The command goes out as its toString text, the param as a JSON number.
        send("move", jsonOf("cmd", cmd.toString(), "param", param), callback);
    }

    public void queryRobotState(RequestCallback callback) {
        send(Event.getRobotStatus.name(), new JsonObject(), MediaState.class, callback, false);
    }

    public void queryRobotInfo(RequestCallback callback) {
        send("robotInfo", new JsonObject(), Robot.class, callback, false);
    }

    public void controlPlayback(int cmd, int value, RequestCallback callback) {
        send(Event.playControl.name(), jsonOf("cmd", cmd, "value", value), callback);
    }

    public void controlPlayback(int cmd, String value, RequestCallback callback) {
        send(Event.playControl.name(), jsonOf("cmd", cmd, "value", value), callback);
    }

    public void setPlayList(PlayListData playListData, RequestCallback callback) {
        // The entity is serialized by Gson as the whole data object.
        send(Event.SEND_PLAY_LIST_V2.name(), playListData, callback);
    }

    public void deletePlayList(RequestCallback callback, ArrayList<String> names) {
        send(Event.DELETE_PLAY_LIST.name(), jsonOf("names", names), callback);
    }

    public void setCountDown(CountDownEntity countDownEntity, RequestCallback callback) {
        send("timedShutdown", countDownEntity, callback);
    }

    public void queryTimedShutdown(RequestCallback callback) {
        // Same event as setCountDown; the query constant in countdownTime asks for the current
        // state, and the answer's data is parsed into CountDownEntity.
        send("timedShutdown", jsonOf("countdownTime", CountDownEntity.COUNTDOWN_TIME_QUERY, "type", 0),
                CountDownEntity.class, callback, false);
    }

    public void controlTimerTask(RequestCallback callback, boolean onOff) {
        send(Event.controlTimerTask.name(), jsonOf("on", onOff), callback);
    }

    public void queryPhotoNames(RequestCallback callback) {
        send("photoNames", new JsonObject(), new TypeToken<List<String>>() {
        }.getType(), callback, false);
    }

    public void queryPhoto(RequestCallback callback, String name) {
        // The answer's data is a Base64 string that convert decodes into the returned bytes.
        send("photo", jsonOf("name", name), byte[].class, callback, false);
    }

    public void deletePhotos(List<String> names, RequestCallback callback) {
        send("deletePhoto", jsonOf("names", names), callback);
    }

    public void queryAlarmsAndReminders(RequestCallback callback) {
        // convert's String branch returns an object or array answer as raw JSON text for the
        // caller to parse.
        send("queryAlarmAndReminder", new JsonObject(), String.class, callback, false);
    }

    public void queryReminders(long uid, String session, RequestCallback callback) {
        send("queryRemind", new JsonObject(), String.class, callback, false);
    }

    public void setAlarm(Alarm alarm, RequestCallback callback) {
        send(Event.addAlarm.name(), alarm, callback);
    }

    public void updateAlarm(Alarm alarm, RequestCallback callback) {
        send(Event.updateAlarm.name(), alarm, callback);
    }

    public void setReminder(Reminder reminder, RequestCallback callback) {
        send(Event.addReminder.name(), reminder, callback);
    }

    public void updateReminder(Reminder reminder, RequestCallback callback) {
        send(Event.updateReminder.name(), reminder, callback);
    }

    public void removeTask(int id, RequestCallback callback) {
        send(Event.removeTask.name(), jsonOf("id", id), callback);
    }

    /** Sends the event named by event (e.g. "removeTask") for this id. */
    public void updateReminderState(long id, String event, RequestCallback callback) {
        // Any event name can be passed; the data is always {"id":id}.
        send(event, jsonOf("id", id), callback);
    }

    public void modifyHeadshot(long uid, String headshot, RequestCallback callback) {
        // Same event as updateRobotName but with id and headshot fields, and the answer's data is
        // returned as JSON text.
        send(Event.modifyUsrInfo.name(), jsonOf("id", uid, "headshot", headshot), String.class, callback, false);
    }

    public void addHomework(long rid, String title, String content, long starttime, long endtime,
                               RequestCallback<BaseResp> callback) {
        // Times go out as the given long values unchanged; the answer is the whole frame as
        // BaseResp.
        send(Event.addHomework.name(), jsonOf("rid", rid, "title", title, "content", content,
                "starttime", starttime, "endtime", endtime), callback);
    }

    public void updateHomework(long rid, String title, String content, long id, long starttime, long endtime,
                             RequestCallback<BaseResp> callback) {
        send(Event.updateHomework.name(), jsonOf("rid", rid, "title", title, "content", content, "id", id,
                "starttime", starttime, "endtime", endtime), callback);
    }

    public void deleteHomework(long rid, long id, RequestCallback<BaseResp> callback) {
        send(Event.deleteHomework.name(), jsonOf("rid", rid, "id", id), callback);
    }

    /** type 0 is the first page, 1 the page of homework that starts before anchor. */
    public void queryHomeworkList(long rid, int type, long anchor, RequestCallback<List<HomeworkEntity>> callback) {
        // The anchor goes out in the starttime field, next to the page type.
        send(Event.getHomeworkListbyPage.name(), jsonOf("rid", rid, "type", type, "starttime", anchor),
                new TypeToken<List<HomeworkEntity>>() {
                }.getType(), callback, false);
    }

    public void queryHomeworkByDate(long rid, String date, RequestCallback<List<HomeworkEntity>> callback) {
        send(Event.getHomeworkDetailByDate.name(), jsonOf("rid", rid, "date", date),
                new TypeToken<List<HomeworkEntity>>() {
                }.getType(), callback, false);
    }

    public void queryHomeworkStates(long rid, String month, RequestCallback<List<HomeworkStateEntity>> callback) {
        send(Event.getHomeworkStateByMonth.name(), jsonOf("rid", rid, "month", month),
                new TypeToken<List<HomeworkStateEntity>>() {
                }.getType(), callback, false);
    }

    public void postEvent(Event event, RequestCallback callback) {
        // Sends an empty data object under the enum constant's name.
        send(event.name(), new JsonObject(), callback);
    }

    /**
     * modifyUsrInfo sends {"id":uid,"<key>":value} and answers the user's JSON (String); any other
     * event (inviteReply, inviteCancel) sends {"callerId":value,"uid":uid,"inviteNum":key}.
     */
    public void sendEvent(String value, long uid, String key, Event event, RequestCallback callback) {
        // Here key names the field, e.g. value "x", uid 7, key "nickname" sends
        // {"id":7,"nickname":"x"}; in the other branch key becomes the inviteNum value.
        if (event == Event.modifyUsrInfo) {
            send(event.name(), jsonOf("id", uid, key, value), String.class, callback, false);
        } else {
            send(event.name(), jsonOf("callerId", value, "uid", uid, "inviteNum", key), callback);
        }
    }

    private void send(final String event, Object data, Type type, final RequestCallback callback, final boolean connect) {
        final int seq = seqs.incrementAndGet();
        // With a null callback nothing is stored, so its answer is dropped in onAnswer and the
        // timeout finds nothing.
        if (callback != null) {
            pending.put(seq, new Pending(callback, type));
        }
        final JsonObject frame = new JsonObject();
        frame.addProperty("seq", seq);
        frame.addProperty("event", event);
        // uid and session are read on the calling thread when the frame is built, not when it is
        // written.
        frame.addProperty("uid", uid);
        frame.addProperty("session", session);
        // A ready JsonElement is used as is; anything else, such as an Alarm, is serialized by
        // Gson.
        frame.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        try {
            io.execute(new Runnable() {
                @Override
                public void run() {
                    // If the connect fails, the request fails with -3 and nothing is written.
                    if (connect) {
                        try {
                            open();
                        } catch (IOException e) {
                            Log.w(TAG, "connect " + ip + ":" + port + " failed", e);
                            fail(seq, -3, "connect fail");
                            return;
                        }
                    }
                    // out is read once into a local, so onClosed clearing the field cannot swap
                    // the writer mid-frame.
                    Writer w = out;
                    // Tags the request with the socket it goes out on; onClosed fails only
                    // requests tagged with the closing socket, so a close of a replaced connection
                    // does not fail requests sent on the new one.
                    Pending sent = pending.get(seq);
                    if (sent != null) {
                        sent.conn = socket;
                    }
                    try {
                        // No login yet, or the connection was dropped: the request fails with -4
                        // instead of waiting for the timeout.
                        if (w == null) {
                            throw new IOException("not connected");
                        }
                        // One frame per line; the flush pushes each frame out right away instead
                        // of leaving it in the buffer.
                        w.write(frame.toString());
                        w.write('\n');
                        w.flush();
                    } catch (IOException e) {
                        fail(seq, -4, "net disconnect");
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The executor was shut down by onDestroy; no timeout is armed for a request already
            // failed.
            fail(seq, -4, "net disconnect");
            return;
        }
        // Armed for every request; if an answer or failure already removed the entry, this finds
        // nothing and does nothing.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Pending p = pending.remove(seq);
                if (p != null) {
                    p.callback.onFail(-3, "timeout");
                }
            }
        }, REQUEST_TIMEOUT);
    }

    private void fail(final int seq, final int code, final String msg) {
        // Posted so failures reach callbacks on the main thread; the remove there makes a race
        // with the timeout deliver only once.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Pending p = pending.remove(seq);
                if (p != null) {
                    p.callback.onFail(code, msg);
                }
            }
        });
    }

    /** Runs on the io thread: replaces any connection with a new one and starts its reader. */
    private void open() throws IOException {
        // The old socket is detached before it is closed, so its reader's onClosed sees it is no
        // longer current and neither fails requests nor reports a disconnect.
        Socket old = socket;
        socket = null;
        out = null;
        closeSocket(old);
        final Socket s = new Socket();
        // Blocks the io thread for up to CONNECT_TIMEOUT; a timeout or refusal throws IOException
        // to send.
        s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
        out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
        // A new login starts a fresh session, so a later unexpected close is reported again.
        closing = false;
        socket = s;
        // One reader per connection; it captures s so it only ever handles and closes its own
        // socket.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    // readLine returns null at end of stream and throws when the socket is closed
                    // from another thread; both paths end in onClosed.
                    while ((line = in.readLine()) != null) {
                        if (line.trim().length() > 0) {
                            handleLine(s, line);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "read ended: " + e);
                }
                onClosed(s);
            }
        }, "SocketService-reader");
        // Daemon, so a reader blocked on a silent socket does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Null-tolerant; close errors are ignored, and closing a socket unblocks its reader's
     * readLine.
     */
    private void closeSocket(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void onClosed(Socket s) {
        // Closes even when the server ended the stream, so the socket is released in every case.
        closeSocket(s);
        // A connection already replaced by open is not current, so nothing more is done for it.
        if (s != socket) {
            return;
        }
        socket = null;
        out = null;
        // Captured now, before posting, because a new login could reset closing before the
        // Runnable runs.
        final boolean dropped = !closing;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy of the keys; requests still queued and not yet tagged with a
                // socket are left to their write or timeout.
                for (Integer seq : new ArrayList<>(pending.keySet())) {
                    Pending p = pending.get(seq);
                    if (p != null && p.conn == s) {
                        pending.remove(seq);
                        p.callback.onFail(-4, "net disconnect");
                    }
                }
                if (dropped) {
                    for (SDKHelper.SocketDisconnectListener l : disconnectListeners) {
                        l.onSocketDisconnect();
                    }
                }
            }
        });
    }

    /** Runs on the reader thread: parses there, delivers on the main thread. */
    private void handleLine(Socket from, String line) {
        JsonObject frame;
        try {
            // Anything that is not a JSON object, such as a bare string or malformed text, is
            // logged and skipped.
            frame = gson.fromJson(line, JsonObject.class);
        } catch (RuntimeException e) {
            Log.w(TAG, "bad frame: " + line);
            return;
        }
        String event = frame.has("event") ? frame.get("event").getAsString() : "";
        if (frame.has("seq")) {
            // The answer is queued on the main thread before the close below leads to onClosed's
            // post, so the logout callback gets onResponse rather than -4.
            onAnswer(frame.get("seq").getAsInt(), frame);
            // Only the connection that logged out is closed: a new login may already have opened another.
            if ("loginoutResp".equals(event)) {
                // closing is set only for the current socket, so the close is not reported as a
                // drop; closing a replaced socket leaves the new session's flag alone.
                if (from == socket) {
                    closing = true;
                }
                closeSocket(from);
            }
        } else if (from == socket) {
            // Pushes to a connection already replaced by a new login are stale.
            onPush(event, frame);
        }
    }

    private void onAnswer(final int seq, JsonObject frame) {
        // Only read here to learn the type; the remove happens on the main thread so a timeout or
        // cancel in between wins.
        Pending p = pending.get(seq);
        if (p == null) {
            return;
        }
        // A missing ret counts as success and a missing or null msg becomes an empty string.
        final int ret = frame.has("ret") ? frame.get("ret").getAsInt() : 0;
        final String msg = frame.has("msg") && !frame.get("msg").isJsonNull() ? frame.get("msg").getAsString() : "";
        Object result = null;
        // On a non-zero ret the data is not parsed and onFail gets the server's ret and msg.
        if (ret == 0) {
            try {
                result = convert(frame, p.type);
            } catch (RuntimeException e) {
                Log.w(TAG, "bad data in " + frame, e);
                fail(seq, -3, "bad data");
                return;
            }
        }
        final Object value = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Pending p = pending.remove(seq);
                if (p == null) {
                    return;
                }
                if (ret == 0) {
                    p.callback.onResponse(value);
                } else {
                    p.callback.onFail(ret, msg);
                }
            }
        });
    }

    private Object convert(JsonObject frame, Type type) {
        // For BaseResp the whole frame is parsed, not just data, so the caller sees the fields
        // BaseResp declares.
        if (type == BaseResp.class) {
            return gson.fromJson(frame, BaseResp.class);
        }
        JsonElement data = frame.get("data");
        // Missing or null data gives onResponse a null value for every other type.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class) {
            // A primitive gives its text and an object or array its JSON, e.g. data [{"id":1}]
            // gives the string [{"id":1}].
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        if (type == byte[].class) {
            return Base64.decode(data.getAsString(), Base64.DEFAULT);
        }
        // Any other class or TypeToken type, e.g. a list of HomeworkEntity, is parsed by Gson.
        return gson.fromJson(data, type);
    }

    private void onPush(String event, JsonObject frame) {
        // A push without data is parsed as an empty object, so listeners get an entity with
        // default fields.
        final JsonElement data = frame.has("data") ? frame.get("data") : new JsonObject();
        if ("robotInfochangedResp".equals(event)) {
            final Robot robot = gson.fromJson(data, Robot.class);
            post(new Runnable() {
                @Override
                public void run() {
                    for (SDKHelper.RobotInfoChangeListener l : infoChangeListeners) {
                        l.onRobotInfoChange(robot);
                    }
                }
            });
        } else if ("robotControlMediaResp".equals(event)) {
            final MediaState state = gson.fromJson(data, MediaState.class);
            post(new Runnable() {
                @Override
                public void run() {
                    for (SDKHelper.RobotControlMediaListener l : controlMediaListeners) {
                        l.onRobotControlMedia(state);
                    }
                }
            });
        } else if ("robotChatMsgResp".equals(event)) {
            final ChatMsg chatMsg = gson.fromJson(data, ChatMsg.class);
            post(new Runnable() {
                @Override
                public void run() {
                    for (SDKHelper.RobotChatMsgListener l : chatMsgListeners) {
                        l.onRobotChatMsg(chatMsg);
                    }
                }
            });
        } else if ("robotTimedShutdownResp".equals(event)) {
            final CountDownEntity countDown = gson.fromJson(data, CountDownEntity.class);
            post(new Runnable() {
                @Override
                public void run() {
                    for (SDKHelper.RobotTimedShutdownListener l : timedShutdownListeners) {
                        l.onRobotTimedShutdown(countDown);
                    }
                }
            });
        } else if ("robotContentFlush".equals(event)) {
            final RobotContent content = gson.fromJson(data, RobotContent.class);
            post(new Runnable() {
                @Override
                public void run() {
                    for (SDKHelper.RobotContentChangeListener l : contentChangeListeners) {
                        l.onContentChange(content);
                    }
                }
            });
        } else if ("uncontrolResp".equals(event) || "unconnect".equals(event)) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (SDKHelper.RobotUncontrolListener l : uncontrolListeners) {
                        l.onRobotUncontrol();
                    }
                }
            });
        } else if ("homeworkPush".equals(event)) {
            // The push's data holds its own nested data and flag; flag defaults to 0.
            JsonObject o = data.getAsJsonObject();
            Intent intent = new Intent(ACTION_HOMEWORK_PUSH);
            intent.putExtra("data", gson.fromJson(o.get("data"), HomeworkEntity.class));
            intent.putExtra("flag", o.has("flag") ? o.get("flag").getAsInt() : 0);
            broadcast(intent);
        } else if ("loginException".equals(event) && !closing) {
            JsonElement ret = data.isJsonObject() && data.getAsJsonObject().has("ret")
                    ? data.getAsJsonObject().get("ret") : frame.get("ret");
            Intent intent = new Intent(ACTION_LOGIN_EXCEPTION);
            intent.putExtra("ret", ret == null ? 0 : ret.getAsInt());
            broadcast(intent);
        } else if ("invited".equals(event) || "inviteCancel".equals(event)) {
            final Intent intent = new Intent();
            // Only primitive fields are copied, each as a String extra; nested objects and arrays
            // are dropped.
            if (data.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        intent.putExtra(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            final boolean invited = "invited".equals(event);
            post(new Runnable() {
                @Override
                public void run() {
                    if (invited) {
                        videoHandler.videoInvited(intent);
                    } else {
                        videoHandler.videoInviteCancel(intent);
                    }
                }
            });
        } else {
            // Unknown pushes are only logged.
            Log.d(TAG, "unhandled push " + event);
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void broadcast(final Intent intent) {
        // Limits delivery to this app's own receivers; sent from the main thread like all other
        // deliveries.
        intent.setPackage(getPackageName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }
}
