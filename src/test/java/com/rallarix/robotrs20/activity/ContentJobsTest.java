package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.RobotSession;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.MusicPlayer;
import com.rallarix.robotrs20.content.ContentActivity;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J13 the EDU catalogue, J14 search, J15 the audio catalogue, J16 acting on a track or album. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RobotSession session;

    @Before
    public void setUp() throws Exception {
        session = new RobotSession(app);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** The shown view with this text (in a list row when inList), or null. */
    static View find(View root, String text, boolean inList) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && inList) {
            return root;
        }
        if (root instanceof ViewGroup) {
            boolean list = inList || root instanceof RecyclerView || root instanceof AdapterView;
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, list);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a list row showing this text and taps it. */
    static void tapRow(Activity activity, String text) throws Exception {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), text, false)) != null);
        View row = found[0];
        while (!row.isClickable() && !(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    static void waitForText(Activity activity, String text) throws Exception {
        waitFor(() -> find(activity.getWindow().getDecorView(), text, false) != null);
    }

    /** The screen the app started last, built and shown. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    @Test
    public void browseTheCatalogueFromTheContentTabToAnAlbumsTracks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.content_tab).performClick();
        tapRow(main, "儿歌");
        ContentActivity category = next(ContentActivity.class);
        tapRow(category, "经典儿歌");
        ContentActivity albums = next(ContentActivity.class);
        tapRow(albums, "经典儿歌");
        ContentActivity tracks = next(ContentActivity.class);
        waitForText(tracks, "小星星");
        waitForText(tracks, "拔萝卜");

        // By age: the tile under the age label opens that age group's albums.
        tapRow(main, "睡前故事");
        ContentActivity byAge = next(ContentActivity.class);
        waitForText(byAge, "晚安故事");
    }

    private void toast(int resId) throws Exception {
        waitFor(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private ContentActivity search(String keyword) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.content_tab).performClick();
        waitFor(() -> main.findViewById(R.id.search_iv) != null);
        main.findViewById(R.id.search_iv).performClick();
        ContentActivity search = next(ContentActivity.class);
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
        search("  ");
        toast(R.string.input_key_word_search);
        search("恐龙");
        toast(R.string.no_data);
    }

    @Test
    public void browseAndSearchTheAudioCatalogue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.content_tab).performClick();
        waitFor(() -> main.findViewById(R.id.himalaya_btn) != null);
        main.findViewById(R.id.himalaya_btn).performClick();
        ContentActivity home = next(ContentActivity.class);
        tapRow(home, "每日英语一句");
        ContentActivity album = next(ContentActivity.class);
        waitForText(album, "每日英语一句 第1集");

        home.findViewById(R.id.more_btn).performClick();
        ContentActivity search = next(ContentActivity.class);
        tapRow(search, "睡前故事");
        waitForText(search, "晚安睡前故事 第1集");
    }

    @Test
    public void actOnTracksOfAnAlbum() throws Exception {
        ContentActivity.startAlbumListByType(Robolectric.buildActivity(MainActivity.class).setup().get(), "故事", 2);
        tapRow(next(ContentActivity.class), "童话故事");
        ContentActivity album = next(ContentActivity.class);

        // Play on the robot: the robot's media push names the track in the play bar.
        tapRow(album, "三只小猪");
        RobotSession.choose(0);
        waitFor(() -> "三只小猪".equals(((TextView) album.findViewById(R.id.music_title)).getText().toString()));

        // Preview on the phone.
        String url = TestRsApplication.server.httpUrl() + "files/tone.wav?content=1031";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
        tapRow(album, "小红帽");
        RobotSession.choose(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> url.equals(MusicPlayer.getInstance().getCurrentUrl()));

        // Favourite one, then add all to the robot's playlist and favourite all.
        tapRow(album, "丑小鸭");
        RobotSession.choose(3);
        toast(R.string.add_to_favorite_list_success);
        album.findViewById(R.id.menu_btn).performClick();
        RobotSession.choose(1);
        waitFor(() -> MediaPlaylistManager.mediaList.size() == 3);
        ShadowToast.reset();
        album.findViewById(R.id.menu_btn).performClick();
        RobotSession.choose(2);
        toast(R.string.add_to_favorite_list_success);
        List<MediaEntity> favourites = new ArrayList<>();
        SDKHelper.getInstance().queryFavouriteList(new RequestCallback<List<MediaEntity>>() {
            @Override
            public void onResponse(List<MediaEntity> list) {
                favourites.addAll(list);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        waitFor(() -> favourites.size() == 3);
    }
}
