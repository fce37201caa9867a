package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rallarix.robotrs20.RobotSession;
import com.rallarix.robotrs20.content.ContentActivity;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        while (!(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof AdapterView)) {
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
}
