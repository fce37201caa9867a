/*
 * Covers the content side of the app with a logged-in, robot-controlling RobotSession per test:
 * browsing the own catalogue and the audio catalogue, searching both, acting on tracks and albums
 * through the list dialog, favourites kept in step after deletion elsewhere, and pages that fail
 * and are retried. Screens are reached by tapping rows and building each recorded next screen;
 * checks wait on visible texts, the play bar title, toasts and backend state. The retry test
 * switches the audio SDK off through reflection and points the REST client at a local HttpServer
 * that fails each new page once.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.RobotSession.album;
import static com.rallarix.robotrs20.RobotSession.checkBox;
import static com.rallarix.robotrs20.RobotSession.choose;
import static com.rallarix.robotrs20.RobotSession.find;
import static com.rallarix.robotrs20.RobotSession.next;
import static com.rallarix.robotrs20.RobotSession.tapRow;
import static com.rallarix.robotrs20.RobotSession.toast;
import static com.rallarix.robotrs20.RobotSession.waitForText;
import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallarix.robot.entity.MediaEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallarix.robot.net.RobotClient;
import com.rallarix.robotrs20.RobotSession;
import com.rallarix.robotrs20.adapter.SimpleListAdapter;
import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.MusicPlayer;
import com.rallarix.robotrs20.content.ContentActivity;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.rallarix.robotrs20.y20cpro_edu.R;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The EDU catalogue, search, the audio catalogue, acting on a track or album. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh account and robot for every test.
     */
    private RobotSession session;

    @Before
    public void setUp() throws Exception {
        session = new RobotSession(app);
    }

    @After
    public void tearDown() {
        // Destroys the session's RobotStateService.
        session.close();
    }

    @Test
    public void browseTheCatalogueFromTheContentTabToAnAlbumsTracks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The catalogue rows sit on the content tab.
        main.findViewById(R.id.content_tab).performClick();
        tapRow(main, "儿歌");
        // Each tapped row starts a new ContentActivity, built here from its recorded intent.
        ContentActivity category = next(app, ContentActivity.class);
        tapRow(category, "经典儿歌");
        ContentActivity albums = next(app, ContentActivity.class);
        // The same text at two levels: first the category row, then the album of that name.
        tapRow(albums, "经典儿歌");
        ContentActivity tracks = next(app, ContentActivity.class);
        waitForText(tracks, "小星星");
        waitForText(tracks, "拔萝卜");
        // The page after the last answers no list: paging ends.
        waitForText(tracks, "没有更多了");

        // By age: the tile under the age label opens that age group's albums.
        tapRow(main, "睡前故事");
        ContentActivity byAge = next(app, ContentActivity.class);
        waitForText(byAge, "晚安故事");

        // The second type tab keeps its bundle when fresh data rebinds the list.
        tapRow(main, "学科");
        waitForText(main, "英语");
        ((RecyclerView) main.findViewById(R.id.album_recycler_view)).getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForText(main, "英语");
        // The 学科 tab is still the selected one after the rebind.
        assertTrue(RobotSession.find(main.getWindow().getDecorView(), "学科", false).isSelected());
    }

    private ContentActivity search(String keyword) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.content_tab).performClick();
        // The search icon is waited for before the click, because the content tab's views are not
        // all present right after the tab switch.
        waitFor(() -> main.findViewById(R.id.search_iv) != null);
        main.findViewById(R.id.search_iv).performClick();
        ContentActivity search = next(app, ContentActivity.class);
        ((EditText) search.findViewById(R.id.search_input_et)).setText(keyword);
        search.findViewById(R.id.search_btn).performClick();
        return search;
    }

    @Test
    public void searchOwnContentByKeyword() throws Exception {
        ContentActivity search = search("小");
        waitForText(search, "小星星");
        waitForText(search, "晚安小熊");
    }

    @Test
    public void searchWithoutKeywordAsksForOneAndWithoutHitsSaysSo() throws Exception {
        // Spaces alone count as no keyword.
        search("  ");
        toast(app, R.string.input_key_word_search);
        search("恐龙");
        // A keyword matching nothing ends in the no_data toast.
        toast(app, R.string.no_data);
    }

    @Test
    public void browseAndSearchTheAudioCatalogue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.content_tab).performClick();
        waitFor(() -> main.findViewById(R.id.himalaya_btn) != null);
        main.findViewById(R.id.himalaya_btn).performClick();
        ContentActivity home = next(app, ContentActivity.class);
        tapRow(home, "每日英语一句");
        ContentActivity album = next(app, ContentActivity.class);
        waitForText(album, "每日英语一句 第1集");

        // more_btn opens the audio catalogue's search screen.
        home.findViewById(R.id.more_btn).performClick();
        ContentActivity search = next(app, ContentActivity.class);
        tapRow(search, "睡前故事");
        waitForText(search, "晚安睡前故事 第1集");
    }

    @Test
    public void theAudioHomeKeepsItsPagesWhenRecreatedAndOpensEveryTag() throws Exception {
        Bundle extras = new Bundle();
        // The same extra a normal start into the audio catalogue's home carries.
        extras.putSerializable("content_type", ContentType.HIMALAYA);
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class,
                new Intent(app, ContentActivity.class).putExtras(extras)).setup();
        // Recreated (as on turning the phone), the home still shows its category pages.
        ContentActivity home = controller.recreate().get();
        waitForText(home, "每日英语一句");

        // The children's category with two more tags, twelve: expanded, the last one shows and opens its albums.
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        View[] cell = new View[1];
        // Waits until the page's grid is bound and shows the 儿歌 cell.
        waitFor(() -> (cell[0] = RobotSession.find(home.getWindow().getDecorView(), "儿歌", false)) != null);
        // Climbs from that cell to its GridView to reach the adapter behind it.
        while (!(cell[0] instanceof GridView)) {
            cell[0] = (View) cell[0].getParent();
        }
        GridView grid = (GridView) cell[0];
        @SuppressWarnings("unchecked")
        List<Tag> tags = ((SimpleListAdapter<Tag>) grid.getAdapter()).getItems();
        // Gson fills only tagName; the two added tags take positions 10 and 11.
        tags.add(new Gson().fromJson("{tagName: '恐龙'}", Tag.class));
        tags.add(new Gson().fromJson("{tagName: '宇宙'}", Tag.class));
        // Cell 8 is tapped before cell 11; the next recorded start must then be the one for 宇宙,
        // the last cell.
        grid.performItemClick(null, 8, 8);
        grid.performItemClick(null, 11, 11);
        assertEquals("宇宙", shadowOf(app).getNextStartedActivity().getStringExtra("tag_name"));
    }

    private static String title(ContentActivity album) {
        // The play bar title, which follows the track the robot reports playing.
        return ((TextView) album.findViewById(R.id.music_title)).getText().toString();
    }

    @Test
    public void playAllStartsOnTheAlbumsFirstTrack() throws Exception {
        ContentActivity album = album(app);
        waitForText(album, "小红帽");
        // First with an empty playlist, then with the album in it while another track plays.
        album.findViewById(R.id.menu_btn).performClick();
        // Item 0 of the album menu plays all; item 0 of a track's dialog plays that one track.
        choose(0);
        waitFor(() -> "小红帽".equals(title(album)));
        tapRow(album, "丑小鸭");
        choose(0);
        waitFor(() -> "丑小鸭".equals(title(album)));
        album.findViewById(R.id.menu_btn).performClick();
        choose(0);
        // Playing all again restarts at the album's first track, not at the one playing.
        waitFor(() -> "小红帽".equals(title(album)));
    }

    @Test
    public void actOnTracksOfAnAlbum() throws Exception {
        ContentActivity album = album(app);

        // Play on the robot: the robot's media push names the track in the play bar.
        tapRow(album, "三只小猪");
        choose(0);
        waitFor(() -> "三只小猪".equals(title(album)));

        // Preview on the phone.
        String url = TestRsApplication.server.httpUrl() + "files/tone.wav?content=1031";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
        tapRow(album, "小红帽");
        choose(1);
        // A second of looper time lets the player prepare and start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> url.equals(MusicPlayer.getInstance().getCurrentUrl()));

        // Favourite one, then add all to the robot's playlist and favourite all.
        tapRow(album, "丑小鸭");
        // Item 3 of a track's dialog adds it to favourites.
        choose(3);
        toast(app, R.string.add_to_favorite_list_success);
        album.findViewById(R.id.menu_btn).performClick();
        choose(1);
        waitFor(() -> MediaPlaylistManager.mediaList.size() == 3);
        // Cleared so the next wait needs a fresh favourite toast, not the one already shown.
        ShadowToast.reset();
        album.findViewById(R.id.menu_btn).performClick();
        choose(2);
        toast(app, R.string.add_to_favorite_list_success);
        // Three, not four: the track favoured before is counted once among the album's three.
        assertEquals(3, RobotSession.favourites().size());
    }

    /** A track favoured by its checkbox and unfavoured elsewhere is unchecked once its screen is back. */
    private static void unfavouredElsewhere(ActivityController<ContentActivity> screen, String title) throws Exception {
        waitForText(screen.get(), title);
        checkBox(screen.get(), title).performClick();
        // The backend must hold the favourite before it is deleted.
        waitFor(() -> RobotSession.favourites().size() == 1);
        List<MediaEntity> favourites = RobotSession.favourites();
        // The favourite is removed through MediaPlaylistManager, away from this screen.
        ConnectedRobot.answer(cb -> MediaPlaylistManager.deleteFavourite(favourites, cb));
        // Pausing and resuming make the screen check its favourites again.
        screen.pause().resume();
        waitFor(() -> !checkBox(screen.get(), title).isChecked());
    }

    @Test
    public void aFavouriteDeletedElsewhereIsUncheckedOnReturnToItsAlbum() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentActivity.startAlbumListByType(main, "故事", 2);
        tapRow(next(app, ContentActivity.class), "童话故事");
        unfavouredElsewhere(ConnectedRobot.next(ContentActivity.class), "丑小鸭");
        // The same on an album of the audio catalogue.
        main.findViewById(R.id.content_tab).performClick();
        waitFor(() -> main.findViewById(R.id.himalaya_btn) != null);
        main.findViewById(R.id.himalaya_btn).performClick();
        tapRow(next(app, ContentActivity.class), "每日英语一句");
        unfavouredElsewhere(ConnectedRobot.next(ContentActivity.class), "每日英语一句 第1集");
    }

    /** The audio catalogue's requests fail while it is down, as before its SDK is set up. */
    private void catalogue(boolean up) throws Exception {
        // Reflection reaches the SDK singleton's context field: null makes its requests fail, and
        // the application context restores them.
        Field context = CommonRequest.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(CommonRequest.getInstanse(), up ? app : null);
    }

    /**
     * Scrolls to the list's end, where the next page fails; retry, with the catalogue up, shows row
     * (brought into view if it is the 21st, the next page's first).
     */
    private void retry(Activity screen, int listId, String row) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // Scrolling to the last row makes the list ask for its next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForText(screen, "加载失败，点击重试");
        // The catalogue comes back before the retry tap, so the retried page succeeds.
        catalogue(true);
        tapRow(screen, "加载失败，点击重试");
        // Each poll scrolls to position 21 again, since RecyclerView only creates rows near what
        // is visible and the wanted row may lie below them.
        waitFor(() -> {
            list.scrollToPosition(21);
            return find(screen.getWindow().getDecorView(), row, false) != null;
        });
    }

    /** The audio catalogue's screen of this type (an album list: category 6's of this tag). */
    private ContentActivity open(ContentType type, String tag) {
        // id 6 goes with every screen opened here; the album lists take it as their category.
        Intent intent = new Intent(app, ContentActivity.class).putExtra("content_type", type)
                .putExtra("tag_name", tag).putExtra("id", 6L);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /** The audio catalogue's search for "儿歌", once its first page of hits shows. */
    private ContentActivity hits() throws Exception {
        // The search screen needs no tag, so null is passed.
        ContentActivity search = open(ContentType.HIMALAYA_ALBUM_SEARCH, null);
        ((EditText) search.findViewById(R.id.search_input_et)).setText("儿歌");
        search.findViewById(R.id.search_btn).performClick();
        waitForText(search, "经典儿歌大全 第1集");
        return search;
    }

    @Test
    public void scrollingTheHitsWhileTheSearchIsRunAgainKeepsTheList() throws Exception {
        ContentActivity search = hits();
        // Searching again and scrolling before the new answer arrives must not empty the hits.
        search.findViewById(R.id.search_btn).performClick();
        ((RecyclerView) search.findViewById(R.id.track_recycler_view)).scrollBy(0, 2000);
        waitForText(search, "经典儿歌大全 第1集");
    }

    @Test
    public void aPageThatFailsCanBeRetried() throws Exception {
        // The audio catalogue: albums of a category, an album's tracks, search hits; 20 a page.
        ContentActivity albums = open(ContentType.HIMALAYA_ALBUM_LIST, app.getString(R.string.jingxuan));
        tapRow(albums, "经典儿歌大全");
        // Switched off only after the album list's first page has loaded.
        catalogue(false);
        retry(albums, R.id.album_recycler_view, "数学小故事");
        // The tracks screen started by the earlier tap on the album row.
        ContentActivity tracks = next(app, ContentActivity.class);
        waitForText(tracks, "经典儿歌大全 第1集");
        catalogue(false);
        retry(tracks, R.id.album_recycler_view, "经典儿歌大全 第21集");
        ContentActivity search = hits();
        catalogue(false);
        retry(search, R.id.track_recycler_view, "经典儿歌大全 第21集");

        // Own content, from a server whose pages (one row each) past the first fail when first asked.
        Set<String> asked = ConcurrentHashMap.newKeySet();
        // Port 0 lets the system choose a free loopback port.
        HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Bodies that are not JSON objects carry no page and get the empty answer.
            JsonObject q = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            String path = ex.getRequestURI().getPath();
            String page = q.has("page") ? q.get("page").getAsString() : q.has("pageNum") ? q.get("pageNum").getAsString() : null;
            // Answered when nothing on this path was asked before or this exact page was asked
            // before: on one path page 1 is answered, page 2 fails, and the retried page 2 is
            // answered.
            boolean answer = page != null && (asked.stream().noneMatch(k -> k.startsWith(path)) || asked.contains(path + page));
            // One row per page, named after its page number: page 2 gives row2.
            byte[] rows = ("{\"statusCode\":\"200\",\"pageNum\":3,\"dataList\":[{\"albumName\":\"row" + page
                    + "\",\"contentName\":\"row" + page + "\",\"contentUrl\":\"\",\"albumImg\":\"\"}]}").getBytes(StandardCharsets.UTF_8);
            // Recorded only after deciding, so a first failing ask is what lets the retry succeed.
            asked.add(path + page);
            // Any other request gets an empty answer, which fails as a broken connection would.
            ex.sendResponseHeaders(200, answer ? rows.length : -1);
            // With -1 as the length no body is sent, and the empty write adds nothing.
            ex.getResponseBody().write(answer ? rows : new byte[0]);
            ex.close();
        });
        pages.start();
        try {
            // Points the app's REST client at this server and reinitialises it.
            RobotClient.getInstance().setBaseUrl("http://127.0.0.1:" + pages.getAddress().getPort() + "/").init();
            // The own album list is opened from the search screen.
            ContentActivity.startAlbumListByType(search, "故事", 2);
            ContentActivity own = next(app, ContentActivity.class);
            retry(own, R.id.album_recycler_view, "row1");
            // Opens the first page's album, whose pages pass through the same fail-once rule on
            // their own path.
            tapRow(own, "row0");
            retry(next(app, ContentActivity.class), R.id.album_recycler_view, "row2");
        } finally {
            // Stopped even when a step fails.
            pages.stop(0);
        }
    }
}
