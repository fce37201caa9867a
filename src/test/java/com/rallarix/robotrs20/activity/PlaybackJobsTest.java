package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallarix.robotrs20.RobotSession;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10 media control, J11 sleep timer, J17 the robot's playlist, J18 favourites, J26 chat history. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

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

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mediaControlsOnTheDeviceTabFollowTheRobot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.control_btn).performClick();
        SeekBar volume = main.findViewById(R.id.seekBar);
        waitFor(() -> volume.getMax() == 15 && volume.getProgress() == 10);

        main.findViewById(R.id.play_pause_iv).performClick();
        waitFor(() -> app.getString(R.string.pause).equals(text(main, R.id.play_pause_tv)));
        main.findViewById(R.id.play_pause_iv).performClick();
        waitFor(() -> app.getString(R.string.play).equals(text(main, R.id.play_pause_tv)));

        main.findViewById(R.id.seek_plus).performClick();
        waitFor(() -> volume.getProgress() == 11);

        main.findViewById(R.id.play_repeat_iv).performClick();
        waitFor(() -> app.getString(R.string.random_play).equals(text(main, R.id.play_repeat_tv)));
    }
}
