/* Stand-in for the app's backend and robot socket server, which can't be had: plain Java, loopback
 * only, state in memory. This file is the robot socket server. */
package com.rallarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The socket side: UTF-8, one JSON object a line. A request {"seq","event","uid","session","data"}
 * gets {"seq","event":"<event>Resp","ret","msg","data"}; pushes are {"event","data"} without seq.
 * Every event but login needs a logged-in connection (else ret -2), and the robot events need a
 * robot under control (else ret 1).
 */
final class RobotHub {

    final class Conn implements Runnable {
        final Socket socket;
        final Writer out;
        long uid;
        Backend.Bot bot;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        synchronized void send(JsonObject frame) {
            try {
                out.write(frame.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handle(this, backend.gson.fromJson(line, JsonObject.class));
                    }
                }
            } catch (Exception e) {
                // the peer went away or sent something that is not a JSON object
            }
            synchronized (backend) {
                release(this);
                conns.remove(this);
            }
            close();
        }
    }

    /** A request's outcome plus the pushes that follow its answer. */
    private static final class Reply {
        int ret;
        String msg = "";
        JsonElement data = new JsonObject();
        final List<Object[]> after = new ArrayList<>();

        Reply fail(int ret, String msg) {
            this.ret = ret;
            this.msg = msg;
            return this;
        }
    }

    private final Backend backend;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    RobotHub(Backend backend) {
        this.backend = backend;
    }

    void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Conn c = new Conn(server.accept());
                        conns.add(c);
                        Thread t = new Thread(c, "standin-socket-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "standin-socket-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignore) {
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    // ---- pushes ----

    void push(Conn c, String event, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        c.send(frame);
    }

    /** To every logged-in connection. */
    void pushAll(String event, JsonElement data) {
        for (Conn c : conns) {
            if (c.uid != 0) {
                push(c, event, data);
            }
        }
    }

    /** To the connections controlling this robot. */
    void pushTo(Backend.Bot bot, String event, JsonElement data) {
        for (Conn c : conns) {
            if (c.bot == bot) {
                push(c, event, data);
            }
        }
    }

    /** The user's session is gone (ret -1 logged in elsewhere, -2 expired): tell and log out its connections. */
    void sessionEnded(long uid, int ret) {
        for (Conn c : conns) {
            if (c.uid == uid) {
                push(c, "loginException", backend.o("ret", ret));
                release(c);
                c.uid = 0;
            }
        }
    }

    /**
     * Drops control of this robot by the user (uid 0: by anyone), e.g. once unbound; when tell is
     * set (the robot went offline) the controllers get an unconnect push.
     */
    void release(Backend.Bot bot, long uid, boolean tell) {
        for (Conn c : conns) {
            if (c.bot == bot && (uid == 0 || c.uid == uid)) {
                if (tell) {
                    push(c, "unconnect", new JsonObject());
                }
                release(c);
            }
        }
    }

    void release(Conn c) {
        if (c.bot != null && c.bot.info.get("controller").getAsLong() == c.uid) {
            c.bot.info.addProperty("controller", 0);
        }
        c.bot = null;
    }

    // ---- requests ----

    private void handle(Conn c, JsonObject frame) {
        String event = Backend.s(frame, "event");
        JsonObject d = frame.has("data") && frame.get("data").isJsonObject()
                ? frame.getAsJsonObject("data") : new JsonObject();
        Reply r = new Reply();
        synchronized (backend) {
            try {
                dispatch(c, event, d, r);
            } catch (RuntimeException e) {
                r.fail(-1, "bad request: " + e);
            }
        }
        JsonObject answer = backend.o("seq", frame.get("seq"), "event", event + "Resp", "ret", r.ret, "msg", r.msg,
                "data", r.data);
        c.send(answer);
        for (Object[] p : r.after) {
            pushTo((Backend.Bot) p[0], (String) p[1], (JsonElement) p[2]);
        }
    }

    private void dispatch(Conn c, String event, JsonObject d, Reply r) {
        if (event.equals("login")) {
            Backend.Account a = backend.account(Backend.l(d, "uid"));
            if (a == null || a.session == null || !a.session.equals(Backend.s(d, "session"))) {
                r.fail(-2, "session invalid");
            } else {
                // One socket session per account: an older connection is logged in elsewhere.
                for (Conn other : conns) {
                    if (other != c && other.uid == a.id) {
                        push(other, "loginException", backend.o("ret", -1));
                        release(other);
                        other.uid = 0;
                    }
                }
                release(c);
                c.uid = a.id;
            }
            return;
        }
        if (c.uid == 0) {
            r.fail(-2, "not login");
            return;
        }
        Backend.Account me = backend.account(c.uid);
        Backend.Bot bot = c.bot;
        switch (event) {
            case "loginout":
                release(c);
                c.uid = 0;
                return;
            case "control": {
                Backend.Bot b = backend.bot(Backend.s(d, "rid"));
                long controller = b == null ? 0 : b.info.get("controller").getAsLong();
                if (b == null) {
                    r.fail(1, "robot not exist");
                } else if (!b.owners.contains(c.uid)) {
                    r.fail(5, "not bound");
                } else if (!b.info.get("online").getAsBoolean()) {
                    r.fail(4, "robot offline");
                } else if (controller != 0 && controller != c.uid) {
                    r.fail(2, "controlled by another user");
                } else {
                    for (Conn other : conns) {
                        if (other != c && other.bot == b) {
                            other.bot = null;
                        }
                    }
                    release(c);
                    b.info.addProperty("controller", c.uid);
                    c.bot = b;
                    r.data = b.info.deepCopy();
                    r.after.add(new Object[]{b, "robotInfochangedResp", b.info.deepCopy()});
                    r.after.add(new Object[]{b, "robotControlMediaResp", b.media.deepCopy()});
                }
                return;
            }
            case "uncontrol": {
                Backend.Bot b = backend.bot(Backend.s(d, "rid"));
                if (b == null) {
                    r.fail(1, "robot not exist");
                } else if (c.bot == b) {
                    release(c);
                } else if (b.info.get("controller").getAsLong() == c.uid) {
                    b.info.addProperty("controller", 0);
                }
                return;
            }
            case "unbindRobot": {
                Backend.Bot b = backend.bot(Backend.s(d, "rid"));
                if (b == null || !b.owners.contains(c.uid)) {
                    r.fail(5, "not bound");
                } else {
                    b.owners.remove(c.uid);
                    release(b, c.uid, false);
                }
                return;
            }
            case "inviteReply":
            case "inviteCancel":
                // The answer to the invitation the controlled robot has open; either ends it.
                if (bot == null || bot.invite == null || !bot.invite.equals(Backend.s(d, "callerId"))) {
                    r.fail(1, "no such invitation");
                } else {
                    bot.invite = null;
                }
                return;
            case "modifyUsrInfo":
                if (!d.has("rname")) {
                    if (d.has("nickname")) {
                        me.nickname = Backend.s(d, "nickname");
                    }
                    if (d.has("sex")) {
                        me.sex = Backend.s(d, "sex");
                    }
                    if (d.has("headshot")) {
                        String image = Backend.s(d, "headshot");
                        byte[] bytes = Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1));
                        String file = "head_" + me.id + "_" + System.currentTimeMillis() + ".jpg";
                        backend.files.put(file, bytes);
                        me.iconUri = "files/" + file;
                    }
                    r.data = new JsonPrimitive(backend.userJson(me).toString());
                    return;
                }
                break;
            case "addHomework":
            case "updateHomework":
            case "deleteHomework":
            case "getHomeworkListbyPage":
            case "getHomeworkDetailByDate":
            case "getHomeworkStateByMonth": {
                Backend.Bot b = backend.bot(Backend.s(d, "rid"));
                if (b == null || !b.owners.contains(c.uid)) {
                    r.fail(5, "not bound");
                } else {
                    homework(b, event, d, r);
                }
                return;
            }
            default:
                break;
        }
        if (bot == null) {
            r.fail(1, "no robot under control");
            return;
        }
        robot(bot, event, d, r);
    }

    /** Events for the robot under control. */
    private void robot(Backend.Bot bot, String event, JsonObject d, Reply r) {
        JsonObject media = bot.media;
        switch (event) {
            case "getRobotStatus":
                r.data = media.deepCopy();
                return;
            case "robotInfo":
                r.data = bot.info.deepCopy();
                return;
            case "modifyUsrInfo":
                bot.info.addProperty("rname", Backend.s(d, "rname"));
                r.data = bot.info.deepCopy();
                r.after.add(new Object[]{bot, "robotInfochangedResp", bot.info.deepCopy()});
                return;
            case "move":
                if (Backend.s(d, "cmd").isEmpty()) {
                    r.fail(-1, "cmd missing");
                } else {
                    bot.moves.add(Backend.s(d, "cmd"));
                }
                return;
            case "speak":
                if (Backend.s(d, "text").isEmpty()) {
                    r.fail(-1, "text missing");
                } else {
                    bot.said.add(Backend.s(d, "text"));
                }
                return;
            case "controlTimerTask":
                return;
            case "playControl": {
                int cmd = (int) Backend.l(d, "cmd");
                int size = bot.playlist.size();
                if (cmd == 3 || cmd == 4) {
                    bot.index = size == 0 ? 0 : (bot.index + (cmd == 4 ? 1 : size - 1)) % size;
                }
                if (cmd >= 1 && cmd <= 7) {
                    media.addProperty("state", cmd);
                    if (cmd <= 4) {
                        media.addProperty("musicOrVideoname", size == 0 ? ""
                                : Backend.s(bot.playlist.get(bot.index).getAsJsonObject(), "name"));
                    }
                } else if (cmd == 10) {
                    int max = media.get("maxVol").getAsInt();
                    media.addProperty("currentVol", Math.max(0, Math.min(max, (int) Backend.l(d, "value"))));
                } else if (cmd != 11) {
                    r.fail(-1, "unknown cmd " + cmd);
                    return;
                }
                r.after.add(new Object[]{bot, "robotControlMediaResp", media.deepCopy()});
                return;
            }
            case "SEND_PLAY_LIST":
            case "SEND_PLAY_LIST_V2":
            case "DELETE_PLAY_LIST":
                if (event.startsWith("SEND")) {
                    bot.playlist = d.has("mediaEntityDatas") ? d.getAsJsonArray("mediaEntityDatas") : new JsonArray();
                    bot.index = (int) Math.max(0, Math.min(bot.playlist.size() - 1, Backend.l(d, "point_index")));
                    if ("true".equals(Backend.s(d, "play_immediately")) && bot.playlist.size() > 0) {
                        media.addProperty("state", 1);
                        media.addProperty("musicOrVideoname",
                                Backend.s(bot.playlist.get(bot.index).getAsJsonObject(), "name"));
                    }
                } else {
                    List<String> names = strings(d.getAsJsonArray("names"));
                    Iterator<JsonElement> it = bot.playlist.iterator();
                    while (it.hasNext()) {
                        if (names.contains(Backend.s(it.next().getAsJsonObject(), "name"))) {
                            it.remove();
                        }
                    }
                    bot.index = Math.min(bot.index, Math.max(0, bot.playlist.size() - 1));
                }
                r.after.add(new Object[]{bot, "robotControlMediaResp", media.deepCopy()});
                return;
            case "timedShutdown": {
                int time = (int) Backend.l(d, "countdownTime");
                long now = System.currentTimeMillis();
                if (time == -1) {
                    bot.shutdownAt = 0;
                } else if (time > 0) {
                    bot.shutdownAt = now + time * 1000L;
                    bot.shutdownType = (int) Backend.l(d, "type");
                } else if (time != -2) {
                    r.fail(-1, "bad countdownTime");
                    return;
                }
                long left = bot.shutdownAt > now ? (bot.shutdownAt - now + 999) / 1000 : 0;
                r.data = backend.o("countdownTime", left, "type", bot.shutdownType);
                r.after.add(new Object[]{bot, "robotTimedShutdownResp", r.data});
                return;
            }
            case "photoNames":
                r.data = backend.gson.toJsonTree(new ArrayList<>(bot.photos.keySet()));
                return;
            case "photo": {
                byte[] bytes = bot.photos.get(Backend.s(d, "name"));
                if (bytes == null) {
                    r.fail(1, "no such photo");
                } else {
                    r.data = new JsonPrimitive(Base64.getEncoder().encodeToString(bytes));
                }
                return;
            }
            case "deletePhoto":
                for (String name : strings(d.getAsJsonArray("names"))) {
                    bot.photos.remove(name);
                }
                return;
            case "addAlarm":
            case "updateAlarm":
            case "addReminder":
            case "updateReminder": {
                boolean alarm = event.endsWith("Alarm");
                String settime = Backend.s(d, "settime");
                JsonObject task = event.startsWith("add") ? null : findTask(bot, Backend.l(d, "id"));
                if (settime.isEmpty() || (alarm && settime.length() != 8)) {
                    r.fail(-1, "bad settime");
                } else if (event.startsWith("update") && task == null) {
                    r.fail(1, "no such task");
                } else {
                    if (task == null) {
                        task = backend.o("id", bot.nextTask++);
                        bot.tasks.add(task);
                    }
                    task.addProperty("seq", alarm ? settime + "<day>" + Backend.s(d, "week") + "</day>"
                            : "<datetime>" + settime + "</datetime>");
                    task.addProperty("time", alarm ? "" : settime);
                    task.addProperty("title", Backend.s(d, "title"));
                    task.addProperty("content", Backend.s(d, "content"));
                    r.data = task.deepCopy();
                }
                return;
            }
            case "removeTask": {
                JsonObject task = findTask(bot, Backend.l(d, "id"));
                if (task == null) {
                    r.fail(1, "no such task");
                } else {
                    bot.tasks.remove(task);
                }
                return;
            }
            case "queryAlarmAndReminder":
            case "queryAlarm":
            case "queryRemind": {
                JsonArray list = new JsonArray();
                for (JsonObject t : bot.tasks) {
                    boolean reminder = Backend.s(t, "seq").contains("datetime");
                    if (event.equals("queryAlarmAndReminder") || reminder == event.equals("queryRemind")) {
                        list.add(t.deepCopy());
                    }
                }
                r.data = new JsonPrimitive(list.toString());
                return;
            }
            default:
                r.fail(-1, "unsupported event " + event);
        }
    }

    private static JsonObject findTask(Backend.Bot bot, long id) {
        for (JsonObject t : bot.tasks) {
            if (Backend.l(t, "id") == id) {
                return t;
            }
        }
        return null;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    /** Day of a time in this machine's zone, as "yyyy-MM-dd". */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** "2024-5-3", "2024-05" etc. as "yyyy-MM-dd" / "yyyy-MM". */
    private static String normalize(String date) {
        String[] p = date.trim().split("\\D+");
        StringBuilder sb = new StringBuilder(p[0]);
        for (int i = 1; i < p.length; i++) {
            sb.append(String.format("-%02d", Integer.parseInt(p[i])));
        }
        return sb.toString();
    }

    private void homework(Backend.Bot bot, String event, JsonObject d, Reply r) {
        long id = Backend.l(d, "id");
        JsonObject found = null;
        for (JsonObject h : bot.homework) {
            if (Backend.l(h, "id") == id) {
                found = h;
            }
        }
        switch (event) {
            case "addHomework":
            case "updateHomework": {
                long start = Backend.l(d, "starttime");
                long end = Backend.l(d, "endtime");
                if (event.equals("updateHomework") && found == null) {
                    r.fail(1, "no such homework");
                } else if (end <= start) {
                    r.fail(-2, "end time not after start time");
                } else {
                    if (found == null) {
                        found = backend.o("id", bot.nextHomework++, "rid", bot.rid(), "progress", 0, "receive", false);
                        bot.homework.add(found);
                    }
                    found.addProperty("title", Backend.s(d, "title"));
                    found.addProperty("content", Backend.s(d, "content"));
                    found.addProperty("starttime", start);
                    found.addProperty("endtime", end);
                    found.addProperty("date", day(end));
                    r.data = found.deepCopy();
                }
                return;
            }
            case "deleteHomework":
                if (found == null) {
                    r.fail(1, "no such homework");
                } else {
                    bot.homework.remove(found);
                }
                return;
            default:
                break;
        }
        // Queries: newest start first.
        List<JsonObject> sorted = new ArrayList<>(bot.homework);
        sorted.sort((a, b) -> Long.compare(Backend.l(b, "starttime"), Backend.l(a, "starttime")));
        JsonArray list = new JsonArray();
        if (event.equals("getHomeworkListbyPage")) {
            long before = Backend.l(d, "type") == 1 ? Backend.l(d, "starttime") : Long.MAX_VALUE;
            for (JsonObject h : sorted) {
                if (Backend.l(h, "starttime") < before && list.size() < 10) {
                    list.add(h.deepCopy());
                }
            }
        } else if (event.equals("getHomeworkDetailByDate")) {
            String date = normalize(Backend.s(d, "date"));
            for (JsonObject h : sorted) {
                if (day(Backend.l(h, "starttime")).equals(date)) {
                    list.add(h.deepCopy());
                }
            }
        } else {
            // Per day of the month: 2 when all that day's homework is done, 1 when some is under
            // way or done, 0 otherwise.
            String month = normalize(Backend.s(d, "month"));
            Map<String, int[]> days = new TreeMap<>();
            for (JsonObject h : sorted) {
                String day = day(Backend.l(h, "starttime"));
                if (day.startsWith(month + "-")) {
                    int[] c = days.computeIfAbsent(day, k -> new int[3]);
                    c[Math.max(0, Math.min(2, (int) Backend.l(h, "progress")))]++;
                }
            }
            for (Map.Entry<String, int[]> e : days.entrySet()) {
                int[] c = e.getValue();
                int progress = c[0] + c[1] == 0 ? 2 : c[1] + c[2] > 0 ? 1 : 0;
                list.add(backend.o("date", e.getKey(), "progress", progress));
            }
        }
        r.data = list;
    }

    /** Test hook behind StandInServer.setHomeworkProgress. */
    boolean setHomeworkProgress(Backend.Bot bot, long id, int progress) {
        for (JsonObject h : bot.homework) {
            if (Backend.l(h, "id") == id) {
                h.addProperty("progress", progress);
                h.addProperty("receive", true);
                return true;
            }
        }
        return false;
    }
}
