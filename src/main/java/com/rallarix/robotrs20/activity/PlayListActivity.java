/*
 * Lists the shared MediaPlaylistManager.mediaList and runs playback from a control bar under it.
 * initViews binds the adapter directly to that shared list, initData fetches the favourites from
 * SDKHelper into the adapter, and onResume re-reads the list and the cached media state each time
 * the screen returns. Control clicks, the volume popup's plus and minus buttons and list taps each
 * send a request to the device. Each request's callback is kept in a field so onDestroy can
 * unregister it. MediaStateHolder events then redraw the title, play button, volume bar and mode
 * icon from MediaPlaylistManager.getMediaState().
 */
package com.rallarix.robotrs20.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.PlayListAdapter;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.event.MediaStateHolder;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the shared MediaPlaylistManager.mediaList with a control bar below it. Each control click
 * becomes a numeric action code sent through MediaPlaylistManager.sendControlCommand. The screen is
 * refreshed from MediaStateHolder events on the main thread, since usesEventBus returns true.
 */
public class PlayListActivity extends BaseBarActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private PlayListAdapter playListAdapter;
    private RecyclerView recyclerView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_play_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.color_primary_blue;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The edit screen opens with request code 23, which onActivityResult matches to reload the
        // favourites on return.
        appBar.setOnMoreClickListener(new CustomAppBar.OnMoreClickListener() {
            @Override
            public void onMoreClick(View view) {
                // With nothing in the adapter, a message is shown and the edit screen is not
                // opened.
                if (playListAdapter.getData().size() == 0) {
                    g.a(R.string.no_music_to_edit);
                    return;
                }

                ActivityNavigator.startActivityForResult(PlayListActivity.this, EditPlayListActivity.class, 23);
            }
        });


        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is given the shared list object itself, so other code that changes
        // MediaPlaylistManager.mediaList changes what this adapter holds.
        playListAdapter = new PlayListAdapter(this, MediaPlaylistManager.mediaList, R.layout.item_play_list_layout);
        recyclerView.setAdapter(playListAdapter);
        // The empty view is attached to the RecyclerView's parent, so it takes the list's place
        // when the adapter has no rows.
        playListAdapter.setEmptyView(R.layout.empty_view_layout, (ViewGroup) recyclerView.getParent());
        playListAdapter.setOnItemClickListener(this);

        // These views come from the activity layout and are bound once here. The volume popup's
        // views are bound again each time showVolumeDialog runs.
        controlContainer = findViewById(R.id.play_control_container);
        musicTitleView = (AppCompatTextView) findView(R.id.music_title);
        playingView = (ImageView) findView(R.id.playing_iv);
        playPauseView = (ImageView) findView(R.id.play_pause_iv);
        nextView = (ImageView) findView(R.id.play_next_iv);
        prevView = (ImageView) findView(R.id.play_prev_iv);
        volView = (ImageView) findView(R.id.play_vol_iv);
        repeatView = (ImageView) findView(R.id.play_repeat_iv);

        playPauseView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        volView.setOnClickListener(this);
        repeatView.setOnClickListener(this);
    }

    private AppCompatTextView musicTitleView;
    private ImageView prevView, playingView, playPauseView, nextView, volView, repeatView;
    private View controlContainer;

    /**
     * Rebuilt on every showVolumeDialog call and checked by onKeyDown so that Back closes it
     * before leaving the screen.
     */
    private PopupWindow volPopup;
    private SeekBar volSeekBar;
    private ImageView seekSubtractView,seekPlusView;
    /**
     * Last known device state. It is null until onResume or an event fills it, and the volume
     * buttons fall back to fixed values while it is null.
     */
    private MediaState mediaState;

    @Override
    protected void initData() {
        super.initData();

        loadFavourites();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Reads only MediaPlaylistManager.isPlaying. When playing, the title comes from
     * getMediaState(), so a state must exist at that point.
     */
    public void updatePlayState() {
        if(MediaPlaylistManager.isPlaying){
            showNowPlaying(MediaPlaylistManager.getMediaState().getMusicOrVideoname());
            playPauseView.setImageResource(R.drawable.ic_pause);
        }else {
            showNowPlaying("");
            playPauseView.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Both branches cast the playing_iv drawable to AnimationDrawable, so that view's drawable
     * must be an animation list or a ClassCastException follows. An empty name hides the indicator
     * even while playing.
     */
    public void showNowPlaying(String musicOrVideoname){
        if(TextUtils.isEmpty(musicOrVideoname)||!MediaPlaylistManager.isPlaying){
            musicTitleView.setText("");
            ((AnimationDrawable)playingView.getDrawable()).stop();
            playingView.setVisibility(View.GONE);
        }else {
            musicTitleView.setText(musicOrVideoname);
            playingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable)playingView.getDrawable()).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 23, the code used when the edit screen is opened, reloads the favourites. Any other
        // request goes to the base class unchanged.
        if (requestCode == 23) {
            loadFavourites();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Kept as fields only so onDestroy can unregister them. Each new request overwrites the
     * earlier callback of the same kind.
     */
    private RequestCallback favouriteCallback, playCallback, controlCallback, volumeCallback;

    private void loadFavourites() {
        favouriteCallback = new RequestCallback() {
            @Override
            public void onResponse(Object obj) {
                // The response is cast without a check, so SDKHelper must deliver a List of
                // MediaEntity here.
                List<MediaEntity> mediaList = (List<MediaEntity>) obj;
                playListAdapter.setMediaList(mediaList);
            }

            // A failed query leaves the adapter showing whatever it held before.
            @Override
            public void onFail(int code, String msg) {

            }
        };
        SDKHelper.getInstance().queryFavouriteList(favouriteCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause_iv://播放+暂停
                // The action depends on the current state: 1 is sent when stopped and 2 when
                // playing, so the same button starts and pauses playback.
                playTrack(MediaPlaylistManager.isPlaying ? 2 : 1);
                break;
            case R.id.play_prev_iv://播放上一首
                playTrack(3);
                break;
            case R.id.play_next_iv://播放下一首
                playTrack(4);
                break;
            case R.id.play_vol_iv://音量调节dialog
                showVolumeDialog();
                break;
            case R.id.play_repeat_iv://改变播放模式
                // The mode steps to the next icon index and wraps to 0 after the last one. With
                // three icons, mode 2 becomes 0.
                MediaPlaylistManager.playMode = (MediaPlaylistManager.playMode + 1) % MediaPlaylistManager.playModeIcons.length;
                // If the new mode matches none of the three constants, action stays 0 and 0 is
                // still sent.
                int action = 0;
                if (MediaPlaylistManager.playMode == MediaPlaylistManager.MODE_LOOP) {
                    action = 5;
                } else if (MediaPlaylistManager.playMode == MediaPlaylistManager.MODE_RANDOM) {
                    action = 7;
                } else if (MediaPlaylistManager.playMode == MediaPlaylistManager.MODE_SINGLE) {
                    action = 6;
                }
                playTrack(action);
                break;
            // seek_plus and seek_subtract live in the volume popup, which registers this activity
            // as their click listener.
            case R.id.seek_plus:
                if (mediaState != null) {
                    // This check caps the volume at the maximum. With current 5 and max 5, no
                    // request is sent. With current 4, volume 5 is sent on stream 10.
                    if (mediaState.getCurrentVol() + 1 <= mediaState.getMaxVol()) {
                        setVolume(10, mediaState.getCurrentVol() + 1);
                    }
                } else {
                    setVolume(10, 1);
                }
                break;
            case R.id.seek_subtract:
                if (mediaState != null) {
                    // This check keeps the volume from going below 0. At 0, the minus button sends
                    // nothing.
                    if (mediaState.getCurrentVol() - 1 >= 0) {
                        setVolume(10, mediaState.getCurrentVol() - 1);
                    }
                } else {
                    setVolume(10, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播放控制操作
     */
    private void playTrack(int action) {
        //发送控制播放请求,动作为播放、暂停、上一首、下一首、播放模式等
        controlCallback = MediaPlaylistManager.sendControlCommand(this, action);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any of the four fields is still null if its request was never made during this screen's
        // life.
        SDKHelper.getInstance().unregisterCallback(favouriteCallback);
        SDKHelper.getInstance().unregisterCallback(playCallback);
        SDKHelper.getInstance().unregisterCallback(controlCallback);
        SDKHelper.getInstance().unregisterCallback(volumeCallback);
    }

    /**
     * Each call inflates a new layout and popup that is half the screen width. The seek bar starts
     * from the cached state when one exists, and otherwise keeps the layout's own max and
     * progress.
     */
    private void showVolumeDialog() {
        //设置音量（弹出menu选择需要选择音量）
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_vol_layout, null);

        seekSubtractView = (ImageView) view.findViewById(R.id.seek_subtract);
        seekPlusView = (ImageView) view.findViewById(R.id.seek_plus);
        seekSubtractView.setOnClickListener(this);
        seekPlusView.setOnClickListener(this);
        volSeekBar = (SeekBar) view.findViewById(R.id.seekBar);

        if(mediaState!=null){
            // The max is set before the progress so the progress is not clamped against the
            // layout's default max.
            volSeekBar.setMax(mediaState.getMaxVol());
            volSeekBar.setProgress(mediaState.getCurrentVol());
        }

        volPopup = new PopupWindow(view, getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The outside-touchable flag and the transparent background together let a tap outside the
        // popup close it.
        volPopup.setOutsideTouchable(true);
        volPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        volPopup.setContentView(view);
        volPopup.showAtLocation(volView, Gravity.CENTER, 0, 0);
        volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb sends a request, so a drag results in one volume
                // command for the final position rather than one per step.
                setVolume(10, seekBar.getProgress());
            }
        });
    }

    //设置音量
    private void setVolume(int stream, int vol) {
        // Each volume change replaces volumeCallback, so onDestroy unregisters only the most
        // recent one.
        volumeCallback = RobotControlManager.getInstance().sendPlayMusicCommand(this, stream, vol);
    }

    //控制状态变化刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MediaStateHolder event) {
        // The event object itself is not read. The state comes from MediaPlaylistManager and is
        // cached for the volume buttons and the popup. Here it is used without a null check.
        mediaState = MediaPlaylistManager.getMediaState();

        //更新当前播放的媒体名字
        showNowPlaying(mediaState.getMusicOrVideoname());

        // volSeekBar stays null until the popup has been opened once. After a dismiss it still
        // points at the last popup's bar.
        if (volSeekBar != null) {
            volSeekBar.setProgress(mediaState.getCurrentVol());
            volSeekBar.setMax(mediaState.getMaxVol());
        }
        //更新播放、暂停按钮状态
        updatePlayState();
        //更新播放模式图标
        updateRepeatIcon();
    }

    //更新播放模式图标
    private void updateRepeatIcon() {
        // getPlayMode() must return a valid index into playModeIcons.
        repeatView.setImageResource(MediaPlaylistManager.playModeIcons[MediaPlaylistManager.getPlayMode()]);
    }

    /**
     * Filled with a copy of the shared list on each item tap.
     */
    private List<MediaEntity> musicList;
    //点击播放歌曲
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Gson gson = new Gson();

        //将列表从选中歌曲开始重新排列
        musicList = new ArrayList<>();
        musicList.addAll(MediaPlaylistManager.mediaList);
        // Rotating by minus the position puts the tapped item first while keeping the order.
        // Position 2 of [A,B,C,D] gives [C,D,A,B].
        Collections.rotate(musicList, -position);

        String musicListJson = gson.toJson(musicList);
        LogUtils.d("点击：" + position + "----" + MediaPlaylistManager.mediaList.get(position));
        LogUtils.d("发送列表:" + musicListJson);

        //发送播放列表及选中位置
        playCallback = MediaPlaylistManager.sendPlayList(MediaPlaylistManager.mediaList, position);
    }

    //点击音量调节返回按键回退音量调节对话框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the volume popup is showing, where it just closes the popup.
        // Any other key, or Back with no popup, goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (volPopup != null && volPopup.isShowing()) {
                    volPopup.dismiss();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared list is pushed into the adapter again on every resume, so the rows match it
        // after the edit screen or other code has changed it.
        playListAdapter.setNewData(MediaPlaylistManager.mediaList);
        // playMode is used directly as an array index, so it must stay within playModeIcons.
        int index = MediaPlaylistManager.playMode;
        repeatView.setImageResource(MediaPlaylistManager.playModeIcons[index]);

        //获取控制状态
        mediaState = MediaPlaylistManager.getMediaState();
        // The play and mode views are redrawn only when a state is known. Visibility of the
        // control bar below is updated either way.
        if (mediaState != null) {
            //更新播放、暂停按钮状态
            updatePlayState();
            //更新播放模式图标
            updateRepeatIcon();
        }
        //控制显示还是隐藏音乐控制视图
        updateControlVisibility();
    }

    private void updateControlVisibility() {
        // The control bar is hidden when the shared list is null or empty and shown otherwise.
        controlContainer.setVisibility(MediaPlaylistManager.mediaList == null || MediaPlaylistManager.mediaList.size() == 0 ? View.GONE : View.VISIBLE);
    }
}
