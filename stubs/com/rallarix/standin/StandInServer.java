/* Stand-in for the app's backend (HTTP) and robot socket server, which can't be had: plain Java,
 * loopback only, state in memory, every answer computed from the requests. Nothing is seeded but
 * the content catalogue (catalogue.json beside Backend): accounts, robots and their data exist
 * once requests (or the test hooks below) create them. */
package com.rallarix.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP: POST http://127.0.0.1:PORT/[any/prefix/]&lt;ApiService method&gt; with a JSON body, answered
 * in JSON; GET /files/&lt;name&gt; serves stored files (update package, avatars).
 * Socket: 127.0.0.1:socketPort(), UTF-8, one JSON object a line (see RobotHub).
 */
public final class StandInServer {

    private final Backend backend = new Backend();
    private final RobotHub hub = new RobotHub(backend);
    private HttpServer http;
    private ExecutorService pool;

    private StandInServer() {
        backend.hub = hub;
    }

    /** Starts both servers on free loopback ports. */
    public static StandInServer start() throws IOException {
        return start(0, 0);
    }

    /** Starts both servers on these loopback ports (0 = a free one). */
    public static StandInServer start(int httpPort, int socketPort) throws IOException {
        StandInServer s = new StandInServer();
        s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        s.hub.start(socketPort);
        s.backend.httpUrl = s.httpUrl();
        return s;
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketHost() {
        return "127.0.0.1";
    }

    public int socketPort() {
        return hub.port();
    }

    public void stop() {
        hub.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] answer;
            String type;
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                synchronized (backend) {
                    answer = backend.files.get(name);
                }
                type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : URLConnection.guessContentTypeFromName(name);
            } else {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                JsonObject request = body.trim().isEmpty() ? new JsonObject()
                        : backend.gson.fromJson(body, JsonObject.class);
                // GET requests (the video clients' query) carry their fields in the query string.
                String query = ex.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        request.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                JsonObject reply = backend.http(path.substring(path.lastIndexOf('/') + 1), request);
                answer = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(200, answer.length);
            OutputStream out = ex.getResponseBody();
            out.write(answer);
            out.close();
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- test hooks ----

    /** What queryUpdateVersion answers. */
    public void setUpdate(int version, String url, int mode) {
        synchronized (backend) {
            backend.updateVersion = version;
            backend.updateUrl = url;
            backend.updateMode = mode;
        }
    }

    /** Offers this package as the update, served by this server; returns its URL. */
    public String setUpdate(int version, byte[] apk, int mode) {
        String url = putFile("update-" + version + ".apk", apk);
        setUpdate(version, url, mode);
        return url;
    }

    /** Stores a file served at the returned URL. */
    public String putFile(String name, byte[] bytes) {
        synchronized (backend) {
            backend.files.put(name, bytes);
        }
        return httpUrl() + "files/" + name;
    }

    /** Registers an account directly; returns its user id. */
    public long registerAccount(String phone, String password, String nickname) {
        synchronized (backend) {
            Backend.Account a = backend.accounts.get(phone);
            return a != null ? a.id : backend.register(phone, "", password, nickname).id;
        }
    }

    /** The last code issued to this phone and not yet used, or null. */
    public String lastVerifyCode(String phone) {
        synchronized (backend) {
            return backend.lastVerifyCode(phone);
        }
    }

    /** The session issued to this user id at its last login, or null. */
    public String sessionOf(long uid) {
        synchronized (backend) {
            Backend.Account a = backend.account(uid);
            return a == null ? null : a.session;
        }
    }

    /** Invalidates the user's session; its socket connections get loginException ret -2. */
    public void expireSession(long uid) {
        synchronized (backend) {
            Backend.Account a = backend.account(uid);
            if (a != null) {
                a.session = null;
                hub.sessionEnded(uid, -2);
            }
        }
    }

    /** Binds a robot (created if new) to the user, as bindRobot does; returns its numeric rid. */
    public long bindRobot(long uid, String robotId, String serial) {
        synchronized (backend) {
            Backend.Bot b = backend.bots.get(robotId);
            if (b == null) {
                b = backend.newBot(robotId, serial);
            }
            b.owners.add(uid);
            return b.rid();
        }
    }

    /**
     * Sets one field of a robot's info (battery, version, rname, online, ...) and pushes
     * robotInfochangedResp to its controller; going offline also pushes unconnect and drops control.
     */
    public void updateRobot(String robotId, String field, Object value) {
        synchronized (backend) {
            Backend.Bot b = backend.bots.get(robotId);
            if (b == null) {
                throw new IllegalArgumentException("no robot " + robotId);
            }
            b.info.add(field, backend.gson.toJsonTree(value));
            hub.pushTo(b, "robotInfochangedResp", b.info.deepCopy());
            if ("online".equals(field) && Boolean.FALSE.equals(value)) {
                hub.release(b, 0, true);
            }
        }
    }

    /** A photo the robot has taken; null jpeg: listed, but its file can't be read. */
    public void addPhoto(String robotId, String name, byte[] jpeg) {
        synchronized (backend) {
            backend.bots.get(robotId).photos.put(name, jpeg);
        }
    }

    /** A photo the robot has taken, showing the small placeholder picture shipped with this server. */
    public void addPhoto(String robotId, String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("placeholder.jpg")) {
            addPhoto(robotId, name, readAll(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names of the robot's photos. */
    public List<String> photoNames(String robotId) {
        synchronized (backend) {
            return new ArrayList<>(backend.bots.get(robotId).photos.keySet());
        }
    }

    /** What the robot was told to say, in order. */
    public List<String> said(String robotId) {
        synchronized (backend) {
            return new ArrayList<>(backend.bots.get(robotId).said);
        }
    }

    /** The move commands the robot was sent ("forward", "stop", ...), in order. */
    public List<String> moves(String robotId) {
        synchronized (backend) {
            return new ArrayList<>(backend.bots.get(robotId).moves);
        }
    }

    /**
     * The robot calls its controller: pushes "invited" {callerId, inviteNum (the robot's name)}
     * and keeps the invitation open until answered or cancelled; returns its call id.
     */
    public String inviteFromRobot(String robotId) {
        synchronized (backend) {
            Backend.Bot b = backend.bots.get(robotId);
            b.invite = robotId + "-call" + b.nextInvite++;
            hub.pushTo(b, "invited", backend.o("callerId", b.invite, "inviteNum", Backend.s(b.info, "rname")));
            return b.invite;
        }
    }

    /** The robot gives up its open invitation: pushes "inviteCancel" {caller}. */
    public void cancelInvite(String robotId) {
        synchronized (backend) {
            Backend.Bot b = backend.bots.get(robotId);
            if (b.invite != null) {
                hub.pushTo(b, "inviteCancel", backend.o("caller", b.invite));
                b.invite = null;
            }
        }
    }

    /** The robot's open invitation, or null. */
    public String openInvite(String robotId) {
        synchronized (backend) {
            return backend.bots.get(robotId).invite;
        }
    }

    /** Something the child said to the robot: kept in the chat log and pushed as robotChatMsgResp. */
    public void addChatMsg(String robotId, String text, String answer) {
        synchronized (backend) {
            Backend.Bot b = backend.bots.get(robotId);
            JsonObject msg = backend.o("i", b.nextChat++, "id", robotId, "text", text, "answer", answer,
                    "time", String.valueOf(System.currentTimeMillis()), "semantic", "", "service", "", "cmd", "",
                    "operation", "");
            b.chats.add(msg);
            hub.pushTo(b, "robotChatMsgResp", msg.deepCopy());
        }
    }

    /** The robot's report on a homework (progress 0, 1, 2); false if there is none with this id. */
    public boolean setHomeworkProgress(String robotId, long homeworkId, int progress) {
        synchronized (backend) {
            return hub.setHomeworkProgress(backend.bots.get(robotId), homeworkId, progress);
        }
    }

    /** An alarm or reminder the robot holds, as JSON object text in the robot's own form. */
    public void addTask(String robotId, String json) {
        synchronized (backend) {
            backend.bots.get(robotId).tasks.add(backend.gson.fromJson(json, JsonObject.class));
        }
    }

    /** Pushes {"event":event,"data":data} to every logged-in socket; data is JSON text or an object. */
    public void pushToClients(String event, Object data) {
        JsonElement tree = data instanceof String ? backend.gson.fromJson((String) data, JsonElement.class)
                : backend.gson.toJsonTree(data);
        synchronized (backend) {
            hub.pushAll(event, tree);
        }
    }

    /** Starts the servers and prints their addresses; args: [httpPort [socketPort]]. */
    public static void main(String[] args) throws Exception {
        final StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in backend http " + s.httpUrl());
        System.out.println("stand-in robot socket " + s.socketHost() + ":" + s.socketPort());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        new CountDownLatch(1).await();
    }
}
