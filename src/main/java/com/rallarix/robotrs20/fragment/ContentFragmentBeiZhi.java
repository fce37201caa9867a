/*
 * Mini player panel with a play/pause button, a spinning music icon and a title, plus entries that
 * open the playlist and album search. Play state is read from MediaPlaylistManager when the views
 * are built and again each time the fragment is unhidden. The EventBus subscription refreshes the
 * title and state on the main thread for each media state event. The play button sends a control
 * command through MediaPlaylistManager and keeps the returned callback, so that onDestroy can
 * unregister it.
 */
package com.rallarix.robotrs20.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.activity.PlayListActivity;
import com.rallarix.robotrs20.event.MediaStateHolder;
import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.content.ContentActivity;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContentFragmentBeiZhi extends BaseFragment implements View.OnClickListener {

    private ImageView playButton;
    private ImageView musicIcon;
    private AppCompatTextView titleText;

    private MediaState mediaState;
    /**
     * Each tap replaces this with the newest callback from sendControlCommand, so onDestroy
     * unregisters only the latest one.
     */
    private RequestCallback playCallback;

    private ObjectAnimator rotationAnimator;

    private void updateRotation(boolean isPlaying) {
        // Read before any cancel, so a restart while already spinning continues from the current
        // angle instead of jumping. For example, at 90 degrees the new run goes from 90 to 450.
        float rotation = musicIcon.getRotation();
        if (isPlaying) {
            // Cancelling first keeps two animators from driving the same rotation property at
            // once.
            if (rotationAnimator != null && rotationAnimator.isRunning()) {
                rotationAnimator.cancel();
            }
            rotationAnimator = ObjectAnimator.ofFloat(musicIcon, "rotation", rotation, rotation + 360.0f);
            // One full turn every 5000 ms at constant speed, repeated without end.
            rotationAnimator.setDuration(5000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.start();
        } else {
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
            }
            // Pausing snaps the icon back upright instead of leaving it at its last angle, so the
            // next spin starts from 0.
            musicIcon.setRotation(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_beizhi_content;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        playButton = findView(view, R.id.play_btn);
        ImageView listButton = findView(view, R.id.list_btn);
        titleText = findView(view, R.id.music_title);
        musicIcon = findView(view, R.id.music_ic);

        playButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        TextView searchText = findView(view, R.id.tv_search);
        searchText.setOnClickListener(this);

        mediaState = MediaPlaylistManager.getMediaState();
        // Reads the shared static play flag directly, so the panel is right as soon as it shows,
        // without waiting for an event.
        updatePlayState(MediaPlaylistManager.isPlaying);
        if (mediaState != null) {
            setTitle(mediaState.getMusicOrVideoname());
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void updatePlayState(boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        updateRotation(isPlaying);
        // The title is hidden while paused, even when a media state is known.
        titleText.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                // With no media loaded, the tap does nothing.
                if (!MediaPlaylistManager.hasMedia()) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                // Toggles playback: sends 2 while isPlaying is true and 1 otherwise.
                playCallback = MediaPlaylistManager.sendControlCommand(getActivity(), MediaPlaylistManager.isPlaying ? 2 : 1);
                break;
            case R.id.list_btn:
                if (getActivity() == null) {
                    return;
                }
                ActivityNavigator.startActivityWithFinishFlag(getActivity(), PlayListActivity.class, "no_finish");
                break;
            case R.id.tv_search:
                if (getActivity() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The content_type extra tells ContentActivity to open in HIMALAYA_ALBUM_SEARCH
                // mode.
                bundle.putSerializable("content_type", ContentType.HIMALAYA_ALBUM_SEARCH);
                ActivityNavigator.startActivityWithOptionalFinish(getActivity(), ContentActivity.class, "no_finish", bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(playCallback);
        // The rotation repeats forever, so it is stopped here to let the view and fragment go.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mediaState = MediaPlaylistManager.getMediaState();
            updatePlayState(MediaPlaylistManager.isPlaying);
            if (mediaState != null) {
                setTitle(mediaState.getMusicOrVideoname());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaStateChangeEvent(MediaStateHolder holder) {
        // The play flag comes from MediaPlaylistManager, not from the event. A null media state
        // leaves the panel unchanged.
        mediaState = holder.mediaState;
        if (mediaState != null) {
            setTitle(mediaState.getMusicOrVideoname());
            updatePlayState(MediaPlaylistManager.isPlaying);
        }
    }
}
