/*
 * Exercises the playback screens against a RobotSession, which each test opens in setUp and closes
 * in tearDown: the device tab's media controls, the sleep timer, editing the robot's playlist,
 * favourites, how failed requests are handled, and chat history. Screen results arrive through
 * asynchronous SDK callbacks, so most checks poll with waitFor instead of asserting at once.
 * robotPlayList and robotState query the backend directly, so a test can confirm what a screen
 * actually sent instead of trusting the screen's own display. Some tests stop the test server or
 * repoint RobotClient at a failing one; the test setup points the client back before each test.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.RobotSession.album;
import static com.rallarix.robotrs20.RobotSession.checkBox;
import static com.rallarix.robotrs20.RobotSession.choose;
import static com.rallarix.robotrs20.RobotSession.next;
import static com.rallarix.robotrs20.RobotSession.tapRow;
import static com.rallarix.robotrs20.RobotSession.toast;
import static com.rallarix.robotrs20.RobotSession.waitForText;
import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.entity.PlayListResp;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.net.RobotClient;
import com.rallarix.robotrs20.AppActivities;
import com.rallarix.robotrs20.RobotSession;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.adapter.PlayListAdapter;
import com.rallarix.robotrs20.content.ContentActivity;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.y20cpro_edu.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Media control, sleep timer, the robot's playlist, favourites, chat history. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh session per test gives uid, rid, robotId and the favourites and lookup helpers their
     * own state.
     */
    private RobotSession session;

    @Before
    public void setUp() throws Exception {
        session = new RobotSession(app);
    }

    @After
    public void tearDown() {
        // Closing the session releases whatever the test opened, so the next test's session starts
        // clean.
        session.close();
    }

    /**
     * Throws if the view is not a TextView, so a wrong id fails at once.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mediaControlsOnTheDeviceTabFollowTheRobot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.control_btn).performClick();
        SeekBar volume = main.findViewById(R.id.seekBar);
        // The seek bar is filled from the robot's answer, so the test waits until both its range
        // (15) and its level (10) have arrived.
        waitFor(() -> volume.getMax() == 15 && volume.getProgress() == 10);

        main.findViewById(R.id.play_pause_iv).performClick();
        // Each tap's label change comes back asynchronously, so it is polled. A second tap must
        // turn the label back.
        waitFor(() -> app.getString(R.string.pause).equals(text(main, R.id.play_pause_tv)));
        main.findViewById(R.id.play_pause_iv).performClick();
        waitFor(() -> app.getString(R.string.play).equals(text(main, R.id.play_pause_tv)));

        main.findViewById(R.id.seek_plus).performClick();
        // One step up from the level 10 seen above gives 11.
        waitFor(() -> volume.getProgress() == 11);

        main.findViewById(R.id.play_repeat_iv).performClick();
        // One tap on the repeat control moves it to random play.
        waitFor(() -> app.getString(R.string.random_play).equals(text(main, R.id.play_repeat_tv)));
    }

    @Test
    public void sleepTimerCountsDownAndIsCancelled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView countDown = main.findViewById(R.id.count_down_tv);
        main.findViewById(R.id.shutdown_time).performClick();
        // Picks the first entry of the dialog the timer button opened.
        choose(0);
        // Ten minutes from the robot's answer, counting down.
        waitFor(() -> countDown.getVisibility() == View.VISIBLE && countDown.getText().toString().matches("10:00|9:5\\d"));
        // Moves the main looper's clock five minutes forward, so about five minutes should remain.
        // The pattern allows 4:xx or 5:xx to tolerate the same delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(countDown.getText().toString().matches("[45]:\\d\\d"));

        main.findViewById(R.id.shutdown_time).performClick();
        // While a timer runs, the timer dialog's first row is cancel_timer. getView builds that
        // row from the adapter so its text can be read.
        assertEquals(app.getString(R.string.cancel_timer), ((TextView) ((ListView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.lvItemDialog)).getAdapter().getView(0, null, null)).getText().toString());
        choose(0);
        waitFor(() -> countDown.getVisibility() == View.GONE);
    }

    /** The robot's playlist as the backend holds it. */
    private String robotPlayList() throws Exception {
        // A one-element array lets the anonymous callback hand its result out. onFail leaves the
        // slot null, so waitFor keeps polling.
        String[] datas = new String[1];
        SDKHelper.getInstance().queryPlayList(session.uid, session.rid, new RequestCallback<PlayListResp>() {
            @Override
            public void onResponse(PlayListResp resp) {
                datas[0] = resp.datas;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        waitFor(() -> datas[0] != null);
        // Returns the raw datas string, which the tests check with substring matches on titles.
        return datas[0];
    }

    /** What the robot plays, as it answers a state request. */
    private MediaState robotState() throws Exception {
        // Uses the same one-slot pattern as robotPlayList. An ignored failure leaves the slot null
        // and the wait unfinished.
        MediaState[] state = new MediaState[1];
        SDKHelper.getInstance().requestRobotState(new RequestCallback<MediaState>() {
            @Override
            public void onResponse(MediaState resp) {
                state[0] = resp;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        waitFor(() -> state[0] != null);
        return state[0];
    }

    @Test
    public void robotPlayListIsPlayedEditedAndFavourited() throws Exception {
        ContentActivity album = album(app);
        waitForText(album, "小红帽");
        album.findViewById(R.id.menu_btn).performClick();
        // The second menu entry is chosen. The wait that follows checks that it put the album's
        // titles on the robot's playlist.
        choose(1);
        waitFor(() -> robotPlayList().contains("丑小鸭"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.play_list_iv).performClick();
        PlayListActivity list = next(app, PlayListActivity.class);
        // Tapping a row plays it, and the now-playing title must follow.
        tapRow(list, "三只小猪");
        waitFor(() -> "三只小猪".equals(((TextView) list.findViewById(R.id.music_title)).getText().toString()));
        // Play-next moves to the following title on the robot's list.
        list.findViewById(R.id.play_next_iv).performClick();
        waitFor(() -> "丑小鸭".equals(((TextView) list.findViewById(R.id.music_title)).getText().toString()));

        list.findViewById(R.id.more_btn).performClick();
        EditPlayListActivity edit = next(app, EditPlayListActivity.class);
        ListView rows = edit.findViewById(R.id.list_view);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.check_box)).setChecked(true);
        edit.findViewById(R.id.delete_tv).performClick();
        // The backend list must lose the deleted title but keep the one that is playing. The check
        // is repeated until both hold.
        waitFor(() -> {
            String robot = robotPlayList();
            return !robot.contains("小红帽") && robot.contains("丑小鸭");
        });
        // The deletion is synced without restarting playback.
        assertEquals("丑小鸭", robotState().getMusicOrVideoname());
        ((CheckBox) edit.findViewById(R.id.choose_cb)).setChecked(true);
        // With choose_cb ticked, favouriting must leave exactly two favourites on the server,
        // confirmed by the toast and RobotSession.favourites().
        edit.findViewById(R.id.favorite_tv).performClick();
        toast(app, R.string.add_to_favorite_list_success);
        assertEquals(2, RobotSession.favourites().size());
    }

    @Test
    public void favouriteMarksOnThePlayListFollowTapsAndReloads() throws Exception {
        ContentActivity album = album(app);
        waitForText(album, "小红帽");
        album.findViewById(R.id.menu_btn).performClick();
        choose(1);
        waitFor(() -> robotPlayList().contains("丑小鸭"));
        album.findViewById(R.id.menu_btn).performClick();
        // The third menu entry favourites the album, after the second has put it on the robot's
        // list.
        choose(2);
        toast(app, R.string.add_to_favorite_list_success);

        PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        PlayListAdapter rows = (PlayListAdapter) ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
        // The row is tracked by its media URL, because the adapter records favourite marks by URL.
        String url = MediaPlaylistManager.mediaList.stream().filter(m -> "丑小鸭".equals(m.getName())).findFirst().get().getUrl();
        waitFor(() -> checkBox(list, "丑小鸭").isChecked());
        // Unfavoured and favoured again by its checkbox.
        checkBox(list, "丑小鸭").performClick();
        waitFor(() -> !rows.isUrlChecked(url));
        checkBox(list, "丑小鸭").performClick();
        waitFor(() -> rows.isUrlChecked(url));
        // Unticking and ticking again must leave the server with three favourites, the same as
        // before.
        assertEquals(3, RobotSession.favourites().size());
        // Unfavoured elsewhere: the list unchecks it once it is back from editing.
        ConnectedRobot.answer(cb -> MediaPlaylistManager.deleteFavourite(Collections.singletonList(new MediaEntity("丑小鸭", url)), cb));
        list.findViewById(R.id.more_btn).performClick();
        EditPlayListActivity edit = next(app, EditPlayListActivity.class);
        edit.finish();
        // Opening and then finishing the edit screen brings the list back to the front, and it
        // must reload the marks then.
        ConnectedRobot.returnTo(list, edit);
        waitFor(() -> !checkBox(list, "丑小鸭").isChecked());
    }

    @Test
    public void aPlayCommandTheRobotRefusesIsReportedAndLeadsBackToTheMainScreen() throws Exception {
        PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        // The robot is taken from this account's control (unbound on the robot side).
        boolean[] unbound = new boolean[1];
        // Unbinds the robot on the robot side with an empty second argument, so the next control
        // command is refused.
        SDKHelper.getInstance().unbindRobot(session.robotId, "", new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                unbound[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        waitFor(() -> unbound[0]);
        list.findViewById(R.id.play_next_iv).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith fails instead of
        // throwing before a toast exists.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("控制失败"));
        // After the refusal, the app starts AppActivities.activityClass.
        assertEquals(AppActivities.activityClass.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesAreAddedToTheRobotsListPlayedAndDeleted() throws Exception {
        ContentActivity album = album(app);
        waitForText(album, "小红帽");
        album.findViewById(R.id.menu_btn).performClick();
        choose(2);
        toast(app, R.string.add_to_favorite_list_success);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.music_btn).performClick();
        MyMusicActivity music = next(app, MyMusicActivity.class);
        tapRow(music, "丑小鸭");
        // choose(1) adds the title to the robot's list. The state check after it shows this did
        // not start playback, unlike choose(0) below.
        choose(1);
        waitFor(() -> robotPlayList().contains("丑小鸭"));
        assertFalse(robotState().getState() == 1);
        tapRow(music, "三只小猪");
        choose(0);
        // The playing title is read from MediaPlaylistManager's cached state, which is null until
        // the robot's state first arrives.
        waitFor(() -> MediaPlaylistManager.getMediaState() != null
                && "三只小猪".equals(MediaPlaylistManager.getMediaState().getMusicOrVideoname()));

        music.findViewById(R.id.more_btn).performClick();
        EditMusicActivity edit = next(app, EditMusicActivity.class);
        ListView rows = edit.findViewById(R.id.list_view);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.check_box)).setChecked(true);
        edit.findViewById(R.id.delete_btn).performClick();
        // A row ticked while the deletion is pending stays ticked once the deleted row is gone.
        ((CheckBox) rows.getChildAt(2).findViewById(R.id.check_box)).setChecked(true);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(2, RobotSession.favourites().size());
        // The tick must follow the item, not the position. With rows A, B, C: after A is deleted
        // the list is B, C, and C, now at index 1, is still ticked.
        assertTrue(((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void favouritesThatCannotBeQueriedLeaveAnEmptyList() throws Exception {
        // Nulling the server field is also what the per-test setup replaces. With no server, the
        // favourites query fails.
        TestRsApplication.server.stop();
        TestRsApplication.server = null;
        MyMusicActivity music = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        // The loading dialog must close even when the query fails, and the empty view is then
        // shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, music.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void requestsTheServerAnswersWithAnErrorStatusFail() throws Exception {
        // Every request is answered 500 with no body; each test's start points the client back.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        down.start();
        String url = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        // Sends both API and resource requests to the failing server for the rest of this test.
        RobotClient.getInstance().setBaseUrl(url).setResourceUrl(url).init();
        SDKHelper sdk = SDKHelper.getInstance();
        for (Consumer<RequestCallback> request : Arrays.<Consumer<RequestCallback>>asList(
                cb -> sdk.queryPlayList(session.uid, session.rid, cb),
                cb -> sdk.bindRobot("B" + session.robotId, "SN", cb),
                cb -> RobotClient.getInstance().bindRobotDevice(session.robotId, "SN" + session.robotId, cb),
                sdk::queryFavouriteList,
                cb -> sdk.queryRecommendItemData(1, cb),
                sdk::queryRecommendCategoryData,
                sdk::queryTypeCategoryData,
                cb -> sdk.updateFavouriteList("[]", cb),
                cb -> sdk.deleteFavouriteList("[]", cb))) {
            // Every call must come back as an Integer, meaning the error status ended in failure
            // rather than an empty response read as success.
            assertTrue(ConnectedRobot.answer(request) instanceof Integer);
        }
        // Stopped with no delay so the port is freed before the next test.
        down.stop(0);
    }

    @Test
    public void chatHistoryPagesShowsLiveLinesReplaysAndClears() throws Exception {
        // Adds 25 exchanges. The first load shows 20 of them, and one pull adds the remaining 5.
        for (int i = 1; i <= 25; i++) {
            TestRsApplication.server.addChatMsg(session.robotId, "q" + i, "a" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.talk_btn).performClick();
        BabyTalkActivity talk = next(app, BabyTalkActivity.class);
        RecyclerView lines = talk.findViewById(R.id.chat_msg_recycler_view);
        waitFor(() -> lines.getAdapter().getItemCount() == 20);

        // Pulling down loads the older page, then there is nothing older.
        SwipeRefreshLayout pull = talk.findViewById(R.id.swipe_refresh_layout);
        // onRefresh is called directly, as a pull-down gesture would call it.
        talk.onRefresh();
        waitFor(() -> lines.getAdapter().getItemCount() == 25 && !pull.isRefreshing());
        // A second pull with nothing older left must only show no_more_record.
        talk.onRefresh();
        toast(app, R.string.no_more_record);

        TestRsApplication.server.addChatMsg(session.robotId, "live", "yes");
        // A line added on the server while the screen is open appears live, giving 26.
        waitFor(() -> lines.getAdapter().getItemCount() == 26);
        waitForText(talk, "live");
        // The live line is broadcast to this app alone.
        assertEquals(Arrays.asList(app.getPackageName()), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ROBOT_CHAT_LOG_ACTION".equals(i.getAction())).map(i -> i.getPackage()).distinct()
                .collect(Collectors.toList()));

        // Replay a line by speech.
        View[] line = new View[1];
        waitFor(() -> (line[0] = RobotSession.find(talk.getWindow().getDecorView(), "live", false)) != null);
        View row = line[0];
        // Climbs from the text view to the first ancestor that holds a play_audio button, which is
        // the row for that line.
        while (row.findViewById(R.id.play_audio) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.play_audio).performClick();
        waitFor(() -> SpeechSynthesizer.createSynthesizer(app, null).isSpeaking());
        // Two seconds on the main looper must be enough for the spoken line to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(SpeechSynthesizer.createSynthesizer(app, null).isSpeaking());

        talk.findViewById(R.id.menu_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(app, R.string.clear_succeed);
        assertEquals(0, lines.getAdapter().getItemCount());
    }

    @Test
    public void chatHistoryFailuresEndThePullAndKeepTheLines() throws Exception {
        TestRsApplication.server.addChatMsg(session.robotId, "q", "a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.talk_btn).performClick();
        BabyTalkActivity talk = next(app, BabyTalkActivity.class);
        RecyclerView lines = talk.findViewById(R.id.chat_msg_recycler_view);
        waitFor(() -> lines.getAdapter().getItemCount() == 1);
        SwipeRefreshLayout pull = talk.findViewById(R.id.swipe_refresh_layout);

        // The server no longer knows the robot: it answers a non-zero ret to a pull and a clear.
        TestRsApplication.server.updateRobot(session.robotId, "rid", -1);
        // The refresh spinner is set by hand, because onRefresh is called without a gesture. The
        // assert after the call shows the failure path turns it off.
        pull.setRefreshing(true);
        talk.onRefresh();
        toast(app, R.string.exception_error);
        assertFalse(pull.isRefreshing());
        talk.findViewById(R.id.menu_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(app, R.string.delete_fail);
        // A failed clear leaves the one line in place.
        assertEquals(1, lines.getAdapter().getItemCount());

        // No server: the pull fails.
        TestRsApplication.server.stop();
        // With the server gone, the request fails at the network level and the toast is
        // network_fail, not exception_error.
        TestRsApplication.server = null;
        pull.setRefreshing(true);
        talk.onRefresh();
        toast(app, R.string.network_fail);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void chatHistoryIsHiddenWhenTheBuildSaysSo() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The meta-data is changed before MainActivity is built, because the talk button's
        // visibility is decided when the screen is created.
        info.applicationInfo.metaData.putBoolean("BABY_TALK_GONE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.talk_btn).getVisibility());
    }
}
