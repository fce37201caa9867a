/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the catalogue requests from catalogue.json next to this class (categories with their
 * tags, albums with their tracks, hot words). Each answer is computed from the request
 * parameters and handed to the callback later on the main thread. Requests fail until
 * {@code CommonRequest.getInstanse().init(context, appSecret)} ran.
 * Play and cover addresses are the catalogue's "mediaBase" plus a path; the system property
 * "xmly.media.base" overrides the base.
 */
public final class CommonRequest {

    private static final int ERROR_NOT_INIT = 1001;
    private static final int ERROR_PARAM = 1002;
    private static final int ERROR_NOT_FOUND = 1003;
    private static final int ERROR_DATA = 1004;

    private static final int DEFAULT_COUNT = 20;

    private static final CommonRequest INSTANCE = new CommonRequest();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private Context context;
    private String appSecret;
    private JsonObject catalogue;

    private CommonRequest() {
    }

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    /**
     * appSecret is stored but never read or checked here, while the SDK needs valid app
     * credentials for its server requests.
     */
    public void init(Context context, String appSecret) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appSecret = appSecret;
    }

    /** Tags of category_id. */
    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callBack) {
        // Only category_id is read here, while the SDK's tag request also takes a type that picks
        // album or track tags.
        INSTANCE.request("tags", params, callBack, TagList.class);
    }

    /** Albums of category_id (and tag_name if given), ordered by calc_dimension, paged by page/count. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        INSTANCE.request("albums", params, callBack, AlbumList.class);
    }

    /** Tracks of album_id, sort "asc" or "desc", paged by page/count. */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        INSTANCE.request("tracks", params, callBack, TrackList.class);
    }

    /** Tracks whose title or album title contains q, paged by page/count. */
    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callBack) {
        INSTANCE.request("search", params, callBack, SearchTrackList.class);
    }

    /** The top hot words, most searched first. */
    public static void getHotWords(Map<String, String> params, IDataCallBack<HotWordList> callBack) {
        INSTANCE.request("hotwords", params, callBack, HotWordList.class);
    }

    private static final class RequestException extends Exception {
        final int code;

        RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * The catalogue is read and filtered on the calling thread, and only the callback is posted to
     * the main thread, while the SDK fetches its answers from its server off the main thread.
     */
    private <T> void request(String kind, Map<String, String> params, final IDataCallBack<T> callBack, Class<T> type) {
        try {
            if (context == null) {
                throw new RequestException(ERROR_NOT_INIT, "CommonRequest not initialised");
            }
            JsonObject answer;
            if ("tags".equals(kind)) {
                answer = tags(params);
            } else if ("albums".equals(kind)) {
                answer = albums(params);
            } else if ("tracks".equals(kind)) {
                answer = tracks(params);
            } else if ("search".equals(kind)) {
                answer = search(params);
            } else {
                answer = hotWords(params);
            }
            final T result = gson.fromJson(answer, type);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(result);
                }
            });
        } catch (final RequestException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(e.code, e.getMessage());
                }
            });
        }
    }

    private synchronized JsonObject catalogue() throws RequestException {
        if (catalogue == null) {
            InputStream in = CommonRequest.class.getResourceAsStream("catalogue.json");
            if (in == null) {
                throw new RequestException(ERROR_DATA, "catalogue.json missing");
            }
            try {
                catalogue = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            } catch (Exception e) {
                throw new RequestException(ERROR_DATA, "catalogue.json unreadable: " + e.getMessage());
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return catalogue;
    }

    private String mediaBase() throws RequestException {
        String base = System.getProperty("xmly.media.base", catalogue().get("mediaBase").getAsString());
        return base.endsWith("/") ? base : base + "/";
    }

    private static String required(Map<String, String> params, String key) throws RequestException {
        String value = params == null ? null : params.get(key);
        if (TextUtils.isEmpty(value)) {
            throw new RequestException(ERROR_PARAM, key + " is required");
        }
        return value;
    }

    private static long longParam(Map<String, String> params, String key) throws RequestException {
        try {
            return Long.parseLong(required(params, key).trim());
        } catch (NumberFormatException e) {
            throw new RequestException(ERROR_PARAM, key + " must be a number");
        }
    }

    private static int intParam(Map<String, String> params, String key, int fallback) throws RequestException {
        String value = params == null ? null : params.get(key);
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            int number = Integer.parseInt(value.trim());
            if (number < 1) {
                throw new RequestException(ERROR_PARAM, key + " must be at least 1");
            }
            return number;
        } catch (NumberFormatException e) {
            throw new RequestException(ERROR_PARAM, key + " must be a number");
        }
    }

    /** The page'th slice of count items as a JSON array, and the total under totalCount. */
    private static JsonObject page(List<JsonObject> items, Map<String, String> params, String listKey) throws RequestException {
        int page = intParam(params, "page", 1);
        int count = intParam(params, "count", DEFAULT_COUNT);
        JsonArray slice = new JsonArray();
        long from = (long) (page - 1) * count;
        for (long i = from; i < Math.min(items.size(), from + count); i++) {
            slice.add(items.get((int) i));
        }
        JsonObject answer = new JsonObject();
        answer.add(listKey, slice);
        answer.addProperty("totalCount", items.size());
        answer.addProperty("totalPage", (items.size() + count - 1) / count);
        answer.addProperty("currentPage", page);
        return answer;
    }

    private JsonObject category(long id) throws RequestException {
        for (JsonElement element : catalogue().getAsJsonArray("categories")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject tags(Map<String, String> params) throws RequestException {
        JsonObject category = category(longParam(params, "category_id"));
        JsonArray tagList = new JsonArray();
        if (category != null) {
            for (JsonElement name : category.getAsJsonArray("tags")) {
                JsonObject tag = new JsonObject();
                tag.add("tagName", name);
                tagList.add(tag);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("tagList", tagList);
        return answer;
    }

    private static boolean hasTag(JsonObject album, String tagName) {
        for (JsonElement tag : album.getAsJsonArray("tags")) {
            if (tag.getAsString().equals(tagName)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject albumJson(JsonObject album) throws RequestException {
        String cover = mediaBase() + album.get("cover").getAsString();
        JsonObject json = new JsonObject();
        json.add("id", album.get("id"));
        json.add("albumTitle", album.get("albumTitle"));
        json.add("albumIntro", album.get("albumIntro"));
        // Small and middle covers share one address here, while the SDK gives a separate address
        // for each size.
        json.addProperty("coverUrlSmall", cover);
        json.addProperty("coverUrlMiddle", cover);
        return json;
    }

    private JsonObject trackJson(JsonObject album, JsonObject track) throws RequestException {
        JsonObject json = new JsonObject();
        json.add("dataId", track.get("dataId"));
        json.add("trackTitle", track.get("trackTitle"));
        json.add("duration", track.get("duration"));
        json.addProperty("playUrl64", mediaBase() + track.get("path").getAsString());
        json.addProperty("coverUrlMiddle", mediaBase() + album.get("cover").getAsString());
        return json;
    }

    private JsonObject albums(Map<String, String> params) throws RequestException {
        long categoryId = longParam(params, "category_id");
        String tagName = params.get("tag_name");
        final int dimension = intParam(params, "calc_dimension", 1);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : catalogue().getAsJsonArray("albums")) {
            JsonObject album = element.getAsJsonObject();
            if (album.get("categoryId").getAsLong() == categoryId
                    && (TextUtils.isEmpty(tagName) || hasTag(album, tagName))) {
                matches.add(album);
            }
        }
        // 2 = newest first (highest id); otherwise the most played first.
        Collections.sort(matches, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // Only calc_dimension 2 changes the order here, and any other value sorts by play
                // count, while the SDK tells 1 (hottest) apart from 3 (most played).
                String key = dimension == 2 ? "id" : "playCount";
                return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
            }
        });
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject album : matches) {
            items.add(albumJson(album));
        }
        return page(items, params, "albums");
    }

    private JsonObject tracks(Map<String, String> params) throws RequestException {
        long albumId = longParam(params, "album_id");
        for (JsonElement element : catalogue().getAsJsonArray("albums")) {
            JsonObject album = element.getAsJsonObject();
            if (album.get("id").getAsLong() == albumId) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement track : album.getAsJsonArray("tracks")) {
                    items.add(trackJson(album, track.getAsJsonObject()));
                }
                if ("desc".equals(params.get("sort"))) {
                    Collections.reverse(items);
                }
                JsonObject answer = page(items, params, "tracks");
                answer.addProperty("albumId", albumId);
                answer.add("albumTitle", album.get("albumTitle"));
                return answer;
            }
        }
        throw new RequestException(ERROR_NOT_FOUND, "album " + albumId + " not found");
    }

    private JsonObject search(Map<String, String> params) throws RequestException {
        String q = required(params, "q").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            throw new RequestException(ERROR_PARAM, "q is required");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : catalogue().getAsJsonArray("albums")) {
            JsonObject album = element.getAsJsonObject();
            boolean albumMatches = album.get("albumTitle").getAsString().toLowerCase(Locale.ROOT).contains(q);
            for (JsonElement trackElement : album.getAsJsonArray("tracks")) {
                JsonObject track = trackElement.getAsJsonObject();
                if (albumMatches || track.get("trackTitle").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    items.add(trackJson(album, track));
                }
            }
        }
        return page(items, params, "tracks");
    }

    private JsonObject hotWords(Map<String, String> params) throws RequestException {
        int top = intParam(params, "top", 10);
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement element : catalogue().getAsJsonArray("hotWords")) {
            words.add(element.getAsJsonObject());
        }
        Collections.sort(words, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(b.get("degree").getAsInt(), a.get("degree").getAsInt());
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(top, words.size()); i++) {
            list.add(words.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("hotWordList", list);
        return answer;
    }
}
