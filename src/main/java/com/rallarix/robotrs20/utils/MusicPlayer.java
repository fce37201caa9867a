/*
 * Plays one audio stream at a time through a single app-wide instance. play stops any current
 * playback, shows a loading dialog, and prepares a new MediaPlayer in the background. Once
 * prepared, the player starts, and 500 ms later the dialog is dismissed, the URL recorded and a
 * StringHolder with that URL posted on the EventBus. stop, which also runs on completion, posts a
 * StringHolder with null, releases the player and clears the URL. Subscribers can therefore tell
 * playing from idle by whether the held string is null.
 */
package com.rallarix.robotrs20.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.rallarix.robotrs20.event.StringHolder;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.io.IOException;

public class MusicPlayer {
    private static MusicPlayer instance;
    private String currentUrl;
    /**
     * Handler() binds to the looper of the thread that first calls getInstance. The delayed
     * Runnable in onPrepared runs on that looper.
     */
    private Handler handler = new Handler();

    private MusicPlayer() {
    }

    public static MusicPlayer getInstance(){
        if(instance == null){
            synchronized (MusicPlayer.class){
                instance = new MusicPlayer();
            }
        }
        return instance;
    }

    MediaPlayer mediaPlayer;
    public void play(Context context, final String url){
        // Stopping first releases the previous player, so two never play at once. It also posts
        // the null event before the new URL's event.
        stop();
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.loading));
        dialog.show();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            // Preparation runs in the background; playback starts only when onPrepared fires.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            currentUrl = url;
                            org.greenrobot.eventbus.EventBus.getDefault().post(new StringHolder(url));
                        }
                    }, 500);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop(){
        org.greenrobot.eventbus.EventBus.getDefault().post(new StringHolder(null));
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentUrl = null;
    }

    public String getCurrentUrl(){
        return currentUrl;
    }
}
