/* Stand-in for the app's backend and robot socket server, which can't be had: plain Java, loopback
 * only, state in memory. This file holds the state and the HTTP answers. */
package com.rallarix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** In-memory state of accounts, robots and files, and the answers to the HTTP paths. */
final class Backend {

    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final int PAGE_SIZE = 20;
    static final Set<String> CONTENT_PATHS = new HashSet<>(Arrays.asList("queryAlbumContentById",
            "searchAlbumContent", "queryAlbumList", "queryAlbumListByType", "queryAlbumListNotByType",
            "queryCategoryLevelOneList", "queryContentTypes", "queryAgeCategories", "queryTypeCategories",
            "queryRecommendCategories", "queryRecommendItems"));

    static final class Account {
        long id;
        String phone;
        String model;
        String password;
        String nickname;
        String sex = "";
        String iconUri = "";
        String session;
        /** Login token of the user's video client, once created. */
        String videoToken;
        final JsonArray favourites = new JsonArray();
    }

    static final class Bot {
        final JsonObject info = new JsonObject();
        final Set<Long> owners = new HashSet<>();
        final List<JsonObject> tasks = new ArrayList<>();
        final List<JsonObject> homework = new ArrayList<>();
        final List<JsonObject> chats = new ArrayList<>();
        final Map<String, byte[]> photos = new TreeMap<>();
        final JsonObject media = new JsonObject();
        /** What the robot was told to say, and the moves it was sent, in order. */
        final List<String> said = new ArrayList<>();
        final List<String> moves = new ArrayList<>();
        /** The call id of the video invitation the robot has open, or null. */
        String invite;
        int nextInvite = 1;
        JsonArray playlist = new JsonArray();
        int index;
        long shutdownAt;
        int shutdownType;
        int nextTask = 1;
        long nextHomework = 1;
        int nextChat = 1;

        long rid() {
            return info.get("rid").getAsLong();
        }

        String id() {
            return info.get("id").getAsString();
        }
    }

    final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    final Map<String, Bot> bots = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, JsonArray> catalog = new HashMap<>();
    private long nextUserId = 1001;
    private long nextRid = 1;
    int updateVersion;
    String updateUrl = "";
    int updateMode;
    String httpUrl = "";
    RobotHub hub;

    /** The catalogue and its placeholder audio, shipped beside this class (catalogue.json, tone.wav). */
    Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("catalogue.json");
             InputStream tone = Backend.class.getResourceAsStream("tone.wav")) {
            for (Map.Entry<String, JsonElement> e : gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    JsonObject.class).entrySet()) {
                catalog.put(e.getKey(), e.getValue().getAsJsonArray());
            }
            files.put("tone.wav", StandInServer.readAll(tone));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("stand-in catalogue unreadable", e);
        }
    }

    // ---- helpers ----

    JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String key) {
        try {
            return Long.parseLong(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JsonArray array(String json) {
        JsonElement e = json == null || json.trim().isEmpty() ? null : gson.fromJson(json, JsonElement.class);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    Account account(long id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** The account whose issued session the request carries, or null. */
    Account session(JsonObject b) {
        Account a = account(l(b, "id"));
        return a != null && a.session != null && a.session.equals(s(b, "session")) ? a : null;
    }

    /** A robot by its string id or its numeric rid. */
    Bot bot(String idOrRid) {
        Bot b = bots.get(idOrRid);
        if (b == null) {
            for (Bot x : bots.values()) {
                if (String.valueOf(x.rid()).equals(idOrRid)) {
                    return x;
                }
            }
        }
        return b;
    }

    JsonObject userJson(Account a) {
        long phone;
        try {
            phone = Long.parseLong(a.phone);
        } catch (NumberFormatException e) {
            phone = 0;
        }
        return o("id", a.id, "phone", phone, "nickname", a.nickname, "name", "", "sex", a.sex, "headshot", "",
                "addr", "", "iconHost", httpUrl, "iconUri", a.iconUri, "online", true, "controller", 0);
    }

    private String newSession() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    Bot newBot(String id, String serial) {
        Bot b = new Bot();
        b.info.add("id", new JsonPrimitive(id));
        b.info.add("rid", new JsonPrimitive(nextRid++));
        b.info.add("rname", new JsonPrimitive(id));
        b.info.add("serial", new JsonPrimitive(serial));
        b.info.add("controller", new JsonPrimitive(0));
        b.info.add("battery", new JsonPrimitive(100));
        b.info.add("version", new JsonPrimitive(""));
        b.info.add("addr", new JsonPrimitive(""));
        b.info.add("online", new JsonPrimitive(true));
        b.media.add("currentVol", new JsonPrimitive(10));
        b.media.add("maxVol", new JsonPrimitive(15));
        b.media.add("musicOrVideoname", new JsonPrimitive(""));
        b.media.add("state", new JsonPrimitive(8));
        bots.put(id, b);
        return b;
    }

    private JsonArray robotsOf(Account a) {
        JsonArray list = new JsonArray();
        for (Bot b : bots.values()) {
            if (b.owners.contains(a.id)) {
                list.add(b.info.deepCopy());
            }
        }
        return list;
    }

    /** Checks a verification code: 0 ok, 1 none or expired, 2 wrong. A good code is used up. */
    private int useCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            return 1;
        }
        if (!c[0].equals(code)) {
            return 2;
        }
        codes.remove(phone);
        return 0;
    }

    String lastVerifyCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    Account register(String phone, String model, String password, String nickname) {
        Account a = new Account();
        a.id = nextUserId++;
        a.phone = phone;
        a.model = model;
        a.password = password;
        a.nickname = nickname;
        accounts.put(phone, a);
        return a;
    }

    // ---- HTTP ----

    /** The answer to one POSTed path (its last segment), or null for an unknown path. */
    synchronized JsonObject http(String name, JsonObject b) {
        String phone = s(b, "phone");
        Account a;
        Bot bot;
        switch (name) {
            case "queryUpdateVersion":
                return o("version", updateVersion, "url", updateUrl, "mode", updateMode);
            case "queryPhoneModelInfo":
                return o("ret", accounts.containsKey(phone) ? 0 : 1, "msg", "");
            case "requestVerifyCode":
                if (phone.isEmpty()) {
                    return o("ret", "-1", "msg", "phone missing", "interval", 0);
                }
                codes.put(phone, new String[]{String.format("%06d", random.nextInt(1000000)),
                        String.valueOf(System.currentTimeMillis() + CODE_TTL_MS)});
                return o("ret", "0", "msg", "", "interval", 60);
            case "registerUser": {
                if (phone.isEmpty() || s(b, "password").isEmpty()) {
                    return o("ret", "-1", "msg", "argument missing");
                }
                if (accounts.containsKey(phone)) {
                    return o("ret", "3", "msg", "account exists");
                }
                int check = useCode(phone, s(b, "verify"));
                if (check != 0) {
                    return o("ret", String.valueOf(check), "msg", check == 1 ? "code expired" : "wrong code");
                }
                register(phone, s(b, "model"), s(b, "password"), s(b, "nickname"));
                return o("ret", "0", "msg", "");
            }
            case "loginWithPassword":
                a = accounts.get(phone);
                if (a == null) {
                    return o("ret", "1", "msg", "not registered");
                }
                if (!a.password.equals(s(b, "password"))) {
                    return o("ret", "3", "msg", "wrong password");
                }
                a.session = newSession();
                return o("ret", "0", "msg", "", "id", String.valueOf(a.id), "session", a.session);
            case "queryUserInfo":
                a = session(b);
                if (a == null) {
                    return o("ret", "6", "msg", "session expired");
                }
                return o("ret", "0", "msg", "", "now", String.valueOf(System.currentTimeMillis()),
                        "User", userJson(a).toString());
            case "modifyPassword":
                a = account(l(b, "id"));
                if (a == null) {
                    return o("ret", "1", "msg", "account not found");
                }
                if (session(b) == null) {
                    return o("ret", "5", "msg", "session expired");
                }
                if (!a.password.equals(s(b, "oldPwd"))) {
                    return o("ret", "4", "msg", "old password wrong");
                }
                if (s(b, "newPwd").isEmpty()) {
                    return o("ret", "2", "msg", "password empty");
                }
                a.password = s(b, "newPwd");
                a.session = newSession();
                return o("ret", "0", "msg", "", "session", a.session);
            case "resetPassword": {
                a = accounts.get(phone);
                if (a == null) {
                    return o("ret", "1", "msg", "account not found");
                }
                if (s(b, "newPwd").isEmpty()) {
                    return o("ret", "2", "msg", "password empty");
                }
                int check = useCode(phone, s(b, "verify"));
                if (check != 0) {
                    return o("ret", check == 1 ? "4" : "5", "msg", check == 1 ? "no code" : "wrong code");
                }
                a.password = s(b, "newPwd");
                a.session = newSession();
                return o("ret", "0", "msg", "", "session", a.session);
            }
            case "postUserSession":
                if (session(b) == null) {
                    return o("ret", 6, "msg", "session expired");
                }
                bot = bot(s(b, "rid"));
                if (bot == null) {
                    return o("ret", 1, "msg", "robot not found");
                }
                bot.chats.clear();
                return o("ret", 0, "msg", "");
            case "queryRobotBinding":
                a = session(b);
                if (a == null) {
                    return o("ret", 6, "msg", "session expired");
                }
                return o("ret", 0, "msg", "", "robots", robotsOf(a).toString());
            case "bindRobot": {
                a = session(b);
                if (a == null) {
                    return o("ret", 6, "msg", "session expired");
                }
                String id = s(b, "robot_id");
                String serial = s(b, "robot_serial");
                if (id.isEmpty() || serial.isEmpty()) {
                    return o("ret", -1, "msg", "argument missing");
                }
                bot = bots.get(id);
                if (bot == null) {
                    bot = newBot(id, serial);
                } else if (!serial.equals(s(bot.info, "serial"))) {
                    return o("ret", 5, "msg", "robot not match");
                } else if (bot.owners.contains(a.id)) {
                    return o("ret", 3, "msg", "already bound");
                }
                bot.owners.add(a.id);
                JsonArray ids = new JsonArray();
                for (Bot x : bots.values()) {
                    if (x.owners.contains(a.id)) {
                        ids.add(x.id());
                    }
                }
                return o("ret", 0, "msg", "", "robots", ids.toString());
            }
            case "bindRobotDevice":
                // Unbinds robot_id (with its serial) and answers the robots still bound.
                a = session(b);
                if (a == null) {
                    return o("ret", 6, "msg", "session expired");
                }
                bot = bots.get(s(b, "robot_id"));
                if (bot == null || !bot.owners.contains(a.id)) {
                    return o("ret", 5, "msg", "not bound");
                }
                if (!s(bot.info, "serial").equals(s(b, "robot_serial"))) {
                    return o("ret", 5, "msg", "robot not match");
                }
                bot.owners.remove(a.id);
                if (hub != null) {
                    hub.release(bot, a.id, false);
                }
                return o("ret", 0, "msg", "", "robots", robotsOf(a).toString());
            case "queryFavouriteList":
                a = account(l(b, "id"));
                return a == null ? o("ret", 1, "msg", "account not found")
                        : o("ret", 0, "msg", "", "favoriteList", a.favourites.toString());
            case "addFavouriteList":
            case "deleteFavouriteList":
                a = account(l(b, "id"));
                if (a == null) {
                    return o("ret", 1, "msg", "account not found");
                }
                boolean add = name.startsWith("add");
                for (JsonElement e : array(s(b, add ? "favoriteList" : "deleteList"))) {
                    JsonElement found = find(a.favourites, e);
                    if (add && found == null) {
                        a.favourites.add(e);
                    } else if (!add && found != null) {
                        a.favourites.remove(found);
                    }
                }
                return o("ret", 0, "msg", "");
            case "queryPlayList":
                bot = bot(s(b, "rid"));
                return bot == null ? o("ret", 1, "msg", "robot not found")
                        : o("ret", 0, "msg", "", "datas", bot.playlist.toString());
            case "queryBabyTalk":
            case "queryBabyTalkById": {
                bot = bot(s(b, "id"));
                if (bot == null) {
                    return o("ret", "1", "logs", "[]");
                }
                // The latest page, or with isNewLog false the page before log number i.
                List<JsonObject> logs = new ArrayList<>();
                long before = name.equals("queryBabyTalkById") && !"true".equals(s(b, "isNewLog"))
                        ? l(b, "i") : Long.MAX_VALUE;
                for (JsonObject c : bot.chats) {
                    if (l(c, "i") < before) {
                        logs.add(c);
                    }
                }
                JsonArray page = new JsonArray();
                for (JsonObject c : logs.subList(Math.max(0, logs.size() - PAGE_SIZE), logs.size())) {
                    page.add(c);
                }
                return o("ret", "0", "logs", page.toString());
            }
            case "ClientsByUserId":
            case "Clients": {
                // The video clients' REST calls: a query of a user without one answers an empty
                // respCode, on which the app creates the client.
                boolean create = name.equals("Clients");
                JsonObject c = create && b.has("client") ? b.getAsJsonObject("client") : b;
                a = account(l(c, "userId"));
                if (a == null || (!create && a.videoToken == null)) {
                    return o("resp", o("respCode", create ? "1" : ""));
                }
                if (create && a.videoToken == null) {
                    a.videoToken = newSession();
                }
                return o("resp", o("respCode", "000000", "client", o("userId", String.valueOf(a.id),
                        "clientNumber", String.valueOf(a.id), "loginToken", a.videoToken, "mobile", a.phone)));
            }
            default:
                return content(name, b);
        }
    }

    /** The entry of list equal to e by name and url (whole value when it has neither), or null. */
    private JsonElement find(JsonArray list, JsonElement e) {
        for (JsonElement x : list) {
            boolean keyed = e.isJsonObject() && x.isJsonObject()
                    && (e.getAsJsonObject().has("url") || e.getAsJsonObject().has("name"));
            if (keyed ? s(x.getAsJsonObject(), "name").equals(s(e.getAsJsonObject(), "name"))
                    && s(x.getAsJsonObject(), "url").equals(s(e.getAsJsonObject(), "url")) : x.equals(e)) {
                return x;
            }
        }
        return null;
    }

    /**
     * Catalogue paths: the list under the path in catalogue.json (search looks through the
     * albums' contents), keeping the entries whose fields agree with the
     * request's (paging and search fields aside), a page at a time. Addresses "files/..." in it
     * are served here. Past the last page the content queries answer no list.
     */
    private JsonObject content(String name, JsonObject b) {
        if (!CONTENT_PATHS.contains(name)) {
            return null;
        }
        boolean data = name.equals("queryCategoryLevelOneList") || name.equals("queryTypeCategories")
                || name.equals("queryAgeCategories");
        String source = name.equals("searchAlbumContent") ? "queryAlbumContentById" : name;
        JsonArray all = catalog.containsKey(source) ? catalog.get(source) : new JsonArray();
        List<JsonElement> kept = new ArrayList<>();
        for (JsonElement e : all) {
            if (matches(e, b)) {
                kept.add(e);
            }
        }
        // queryAlbumListByType / NotByType count pages from 0, the content queries from 1.
        int page = b.has("page") ? (int) l(b, "page") : b.has("pageNum") ? (int) l(b, "pageNum") - 1 : -1;
        JsonArray list = new JsonArray();
        for (int i = 0; i < kept.size(); i++) {
            if (page < 0 || i / PAGE_SIZE == page) {
                list.add(served(kept.get(i)));
            }
        }
        int pages = Math.max(1, (kept.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonObject answer = o("statusCode", "200", "message", "", "pageNum", pages);
        if (!b.has("pageNum") || page * PAGE_SIZE < kept.size()) {
            answer.add(data ? "data" : "dataList", list);
        }
        return answer;
    }

    /** A copy of a catalogue entry with its "files/..." addresses made absolute. */
    private JsonElement served(JsonElement e) {
        JsonElement copy = e.deepCopy();
        if (copy.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : copy.getAsJsonObject().entrySet()) {
                if (f.getValue().isJsonPrimitive() && f.getValue().getAsString().startsWith("files/")) {
                    f.setValue(new JsonPrimitive(httpUrl + f.getValue().getAsString()));
                }
            }
        }
        return copy;
    }

    private boolean matches(JsonElement e, JsonObject b) {
        if (!e.isJsonObject()) {
            return true;
        }
        JsonObject item = e.getAsJsonObject();
        for (Map.Entry<String, JsonElement> p : b.entrySet()) {
            String k = p.getKey();
            if (k.equals("search")) {
                if (!s(item, "contentName").contains(s(b, k)) && !s(item, "albumName").contains(s(b, k))) {
                    return false;
                }
            } else if (!k.equals("page") && !k.equals("pageNum") && item.has(k) && !s(item, k).equals(s(b, k))) {
                return false;
            }
        }
        return true;
    }
}
