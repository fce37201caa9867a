/*
 * Plays a video from the URL passed in the "url" extra, using a VideoView with standard media
 * controls, and shows a short toast when playback ends.
 */
package com.rallarix.robotrs20.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class PlayActivity extends SimpleBaseActivity {
    /**
     * Only a default value; onCreate replaces it with the "url" extra before playback starts.
     */
    String urlStr = "http://203.0.113.10/resource/video/%E5%8A%A8%E7%94%BB%E7%89%87/%E7%8C%AB%E5%92%8C%E8%80%81%E9%BC%A0/%E7%AC%AC1%E9%9B%86.mp4";

    private VideoView vv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        Bundle bundle = getIntent().getExtras();
        // The extra replaces the default URL before the URI is parsed.
        urlStr = bundle.getString("url");
        vv = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        vv.setMediaController(mediaController);
        vv.setOnCompletionListener(new CompletionListener());
        vv.setVideoURI(Uri.parse(urlStr));
        vv.start();
    }
    /**
     * Only shows a toast at the end of the video; it does not restart playback or close the
     * screen.
     */
    private class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Toast.makeText(PlayActivity.this, R.string.play_over, Toast.LENGTH_SHORT)
                    .show();

        }

    }
}
