/*
 * Drives the main screen for the robot being controlled: name, battery level, Wi-Fi state, a
 * playback panel with volume and play-mode controls, and a timed-shutdown countdown. Each outgoing
 * command goes through RobotControlManager or MediaPlaylistManager, and the RequestCallback it
 * returns is kept in a field so onDestroy can unregister it. The playback widgets are redrawn from
 * MediaPlaylistManager's static state at setup, on resume and on every MediaStateHolder event. The
 * shared countDownActive flag is set by onCountDownUpdate and the label timer, and decides whether
 * the shutdown dialog offers a cancel entry.
 */
package com.rallarix.robotrs20.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.CountDownEntity;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.activity.BabyTalkActivity;
import com.rallarix.robotrs20.activity.DeviceInfoActivity;
import com.rallarix.robotrs20.activity.MyMusicActivity;
import com.rallarix.robotrs20.activity.PlayListActivity;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.event.MediaStateHolder;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.view.ListChooseDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single instance serves as the click listener for every button and image set up in initViews,
 * and as the checked-change listener for the control checkbox; both handlers tell the sources
 * apart by view id.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener,
									CompoundButton.OnCheckedChangeListener {
	
	private View bannerContainer;
	private TextView deviceNameTv;
	
	private ImageView wifiImage;
	private ImageView deviceIcon;
	private View talkBtn;
	private View musicBtn;
	private CheckBox controlCheckBox;
	private LinearLayout controlPanel;
	private ImageView batteryImage;
	
	private ImageView uncontrolIv;
	
	/**
	 * Each callback field holds only the callback returned by the latest request of its kind and
	 * is reassigned on every new request; onDestroy unregisters whatever each field holds at that
	 * point.
	 */
	private RequestCallback volumeRequestCallback;
	private RequestCallback countDownRequestCallback;
	private RequestCallback controlRequestCallback;
	
	private ImageView seekSubtractIv;
	private ImageView seekPlusIv;
	private SeekBar volumeSeekBar;
	private ImageView playListIv;
	private ImageView playPrevIv;
	private ImageView playPauseIv;
	private TextView playPauseTv;
	private ImageView playNextIv;
	private ImageView playRepeatIv;
	private TextView playRepeatTv;
	private AppCompatTextView musicTitleTv;
	private ImageView playingIv;
	
	private TextView countDownTv;
	
	/**
	 * Snapshot taken on each refresh; when it is null, refreshPlaybackState leaves every playback
	 * widget as it was.
	 */
	private MediaState mediaState;
	private RequestCallback playRequestCallback;
	
	

	@Override
	protected int getLayoutId() {
		return R.layout.device_fragment_layout;
	}
	
	@Override
	protected void initViews(View rootView) {
		
		bannerContainer = findView(rootView, R.id.banner_container);
		deviceNameTv = findView(rootView, R.id.my_device_tv);
		wifiImage = findView(rootView, R.id.wifi_image_view);
		deviceIcon = findView(rootView, R.id.device_iv);
		deviceIcon.setOnClickListener(this);
		
		uncontrolIv = findView(rootView, R.id.uncontrol_iv);
		uncontrolIv.setOnClickListener(this);
		
		talkBtn = findView(rootView, R.id.talk_btn);
		talkBtn.setOnClickListener(this);
		
		// Any failure here, including a null metaData bundle when the manifest declares no
		// meta-data, is caught and printed, and the talk button keeps the visibility set in the
		// layout.
		try {
			ApplicationInfo appInfo = getActivity().getPackageManager()
			        .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			boolean babyTalkGone = appInfo.metaData.getBoolean("BABY_TALK_GONE", false);
			LogUtils.a("babyTalk gone:" + babyTalkGone);
			talkBtn.setVisibility(babyTalkGone ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		musicBtn = findView(rootView, R.id.music_btn);
		musicBtn.setOnClickListener(this);
		
		controlCheckBox = findView(rootView, R.id.control_btn);
		controlCheckBox.setOnCheckedChangeListener(this);
		controlPanel = findView(rootView, R.id.control_pan);
		batteryImage = findView(rootView, R.id.battery_iv);
		
		// This call comes before the playback views are looked up, and it only writes to the name,
		// battery and Wi-Fi views, which have already been found at this point.
		updateRobotInfo(RobotControlManager.getInstance().getRobot());
		
		musicTitleTv = this.findView(rootView, R.id.music_title_tv);
		playingIv = this.findView(rootView, R.id.playing_iv);
		seekSubtractIv = findView(rootView, R.id.seek_subtract);
		seekPlusIv = findView(rootView, R.id.seek_plus);
		seekSubtractIv.setOnClickListener(this);
		seekPlusIv.setOnClickListener(this);
		volumeSeekBar = findView(rootView, R.id.seekBar);
		volumeSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Volume is sent once, when the finger lifts, so dragging does not send a
						// command for every intermediate progress value.
						setVolume(10, seekBar.getProgress());
					}
		});
		playListIv = findView(rootView, R.id.play_list_iv);
		playListIv.setOnClickListener(this);
		playNextIv = findView(rootView, R.id.play_next_iv);
		playPauseIv = findView(rootView, R.id.play_pause_iv);
		playPrevIv = findView(rootView, R.id.play_prev_iv);
		playRepeatIv = findView(rootView, R.id.play_repeat_iv);
		playNextIv.setOnClickListener(this);
		playPrevIv.setOnClickListener(this);
		playPauseIv.setOnClickListener(this);
		playRepeatIv.setOnClickListener(this);
		playPauseTv = findView(rootView, R.id.play_pause_tv);
		playRepeatTv = findView(rootView, R.id.play_repeat_tv);
		
		// Runs only after every playback view has been found, because it writes to the seek bar,
		// the play/pause views, the repeat views and the title views.
		refreshPlaybackState();
		
		findView(rootView, R.id.shutdown_time).setOnClickListener(this);
		this.countDownTv = this.findView(rootView, R.id.count_down_tv);
		// Sent once when the views are built, after countDownTv exists, so the reply handled by
		// onCountDownUpdate has a label to update.
		startCountDown(-2);
	}
	
	/**
	 * Shared between the label timer, onCountDownUpdate and showTimerDialog; it is true only while
	 * a label countdown is running.
	 */
	boolean countDownActive = false;
	/**
	 * Shows the remaining time as minutes:seconds in the given label, once per interval, and on
	 * finish hides the label and clears countDownActive.
	 */
	private class CountDownLabelTimer extends CountDownTimer {
		
		private final TextView label;
		
		public CountDownLabelTimer(TextView labelTv, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.label = labelTv;
		}
		
		@Override
		public void onFinish() {
			label.setVisibility(View.GONE);
			countDownActive = false;
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// For 125000 ms, rest is 5000, minute is 2 and second is 5, which is padded to "05",
			// giving "2:05"; the minute part is not padded and can exceed 59.
			long rest = millisUntilFinished % (60 * 1000);
			int minute = (int) (millisUntilFinished / (60 * 1000));
			int second = (int) (rest / 1000);
			String text = (second < 10 ? ("0" + second) : (second + ""));
			label.setText(minute + ":" + text);
		}
		
	}
	
	/**
	 * Every call passes 0 as the second CountDownEntity argument; the timer value is passed
	 * through unchanged.
	 */
	private void startCountDown(int timer) {
		countDownRequestCallback = RobotControlManager.getInstance().sendTimedShutdown(getActivity(), new CountDownEntity(timer, 0));
	}
	
	private void setVolume(int type, int vol) {
		LogUtils.d("currentVol==" + vol);
		volumeRequestCallback = RobotControlManager.getInstance().sendPlayMusicCommand(getActivity(), type, vol);
	}
	
	private void sendPlayCommand(int command) {
		playRequestCallback = MediaPlaylistManager.sendControlCommand(getActivity(), command);
	}
	
	/**
	 * The root view is made focusable in touch mode so that it can take focus on resume.
	 */
	private void requestFocusOnRoot() {
		getView().setFocusable(true);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
	}
	
	/**
	 * Only entities of type 0 are handled, and null input is ignored. A time of 0 or less stops
	 * and hides the countdown. A positive time replaces any running timer, so there is never more
	 * than one label timer ticking.
	 */
	public void onCountDownUpdate(CountDownEntity countDown) {
		if(countDown != null) {
			int time = countDown.getCountdownTime();
			if(countDown.getType() == 0) {
				if (time <= 0) {
					countDownActive = false;
					countDownTv.setVisibility(View.GONE);
					if(countDownTimer != null)
						countDownTimer.cancel();
				} else {
					countDownActive = true;
					countDownTv.setVisibility(View.VISIBLE);
					if(countDownTimer != null)
						countDownTimer.cancel();
					// The time is in seconds: 600 becomes 600000 ms, so the label starts at about
					// 10:00 and ticks every second.
					countDownTimer = new CountDownLabelTimer(countDownTv, time * 1000, 1000);
					countDownTimer.start();
				}
			}
		}
	}
	
	/**
	 * The battery value is rounded and used as the level of the battery image, which must hold a
	 * LevelListDrawable or the cast throws; a null robot leaves every view unchanged.
	 */
	public void updateRobotInfo(Robot robot) {
		if(robot != null) {
			deviceNameTv.setText(robot.getRname());
			LogUtils.b("电量：" + robot.getBattery());
			int level = Math.round(robot.getBattery());
			LevelListDrawable bg = (LevelListDrawable) batteryImage.getDrawable();
			bg.setLevel(level);
			wifiImage.setImageResource(robot.isOnline() ? R.drawable.wifi : R.drawable.wifi_close);
		}
	}
	
	/**
	 * A title is shown only while MediaPlaylistManager.isPlaying is true; otherwise any name is
	 * treated as empty. The playing indicator must hold an AnimationDrawable, which is started or
	 * stopped together with the title.
	 */
	public void updateMusicTitle(String name) {
		if(TextUtils.isEmpty(name) || !MediaPlaylistManager.isPlaying)
			name = "";
		if(TextUtils.isEmpty(name)) {
			musicTitleTv.setText("");
			((AnimationDrawable) playingIv.getDrawable()).stop();
			playingIv.setVisibility(View.GONE);
		} else {
			musicTitleTv.setText(name);
			playingIv.setVisibility(View.VISIBLE);
			((AnimationDrawable) playingIv.getDrawable()).start();
		}
	}
	
	/**
	 * Reads the static playing flag at call time, so the icon and label follow the manager's
	 * state, not the last button tapped.
	 */
	public void updatePlayPauseUi() {
		//获取播放状态
		if(MediaPlaylistManager.isPlaying) {
			updateMusicTitle(MediaPlaylistManager.getMediaState().getMusicOrVideoname());
			playPauseIv.setImageResource(R.drawable.ic_pause);
			playPauseTv.setText(R.string.pause);
		} else {
			updateMusicTitle("");
			playPauseIv.setImageResource(R.drawable.ic_play);
			playPauseTv.setText(R.string.play);
		}
	}

	@Override
	protected boolean isEventBusEnabled() {
		return true;
	}

	/**
	 * The event payload is not read; the UI is rebuilt from MediaPlaylistManager's static state on
	 * the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MediaStateHolder state) {
		refreshPlaybackState();
	}
	
	/**
	 * Updates the title, the volume range, the current volume and the repeat icon, but only when
	 * the manager has a media state.
	 */
	public void refreshPlaybackState() {
		mediaState = MediaPlaylistManager.getMediaState();
		LogUtils.b("setPlayStateUI isPlaying="+MediaPlaylistManager.isPlaying+",mediaState="+mediaState);
		if(mediaState != null) {
			updatePlayPauseUi();
			updateMusicTitle(mediaState.getMusicOrVideoname());
			volumeSeekBar.setProgress(mediaState.getCurrentVol());
			volumeSeekBar.setMax(mediaState.getMaxVol());
			updateRepeatIcon();
		}
	}
	
	private void updateRepeatIcon() {
		int index = MediaPlaylistManager.getPlayMode();
		// The index must be valid for both playModeIcons and playModeTitles, so the two arrays
		// need the same length.
		playRepeatIv.setImageResource(MediaPlaylistManager.playModeIcons[index]);
		playRepeatTv.setText(MediaPlaylistManager.playModeTitles[index]);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The control panel and the banner are toggled in opposite directions, so only one of them
		// is visible at a time.
		if(buttonView.getId() == R.id.control_btn) {
			controlPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			bannerContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			//跳转机器人信息
			case R.id.device_iv:
				ActivityNavigator.startActivityWithOptionalFinish(getActivity(), DeviceInfoActivity.class, "not_finish");
			break;
			//解除控制
			case R.id.uncontrol_iv:
				// Without a network, the release-control request is not sent and no callback is
				// stored.
				if(!ValidateUtils.isNetworkAvailable(getContext())) {
					g.a(getString(R.string.network_fail));
					break;
				}
				controlRequestCallback = RobotControlManager.getInstance().stopControl(getActivity(), false);
			break;
			// 语音对话
			case R.id.talk_btn:
				ActivityNavigator.startActivityWithOptionalFinish(getActivity(), BabyTalkActivity.class, "not_finish");
			break;
			// 音乐中心
			case R.id.music_btn:
				ActivityNavigator.startActivityWithOptionalFinish(getActivity(), MyMusicActivity.class, "not_finish");
			break;
			// 设置音量
			case R.id.seek_subtract:
				// SeekBar clamps the new progress to the range 0..max, so reading it back means
				// the volume sent never goes below 0 or above the maximum, even when tapped at the
				// limit.
				volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
				setVolume(10, volumeSeekBar.getProgress());
			break;
			case R.id.seek_plus:
				volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
				setVolume(10, volumeSeekBar.getProgress());
			break;
			// 播放列表
			case R.id.play_list_iv:
				ActivityNavigator.startActivityWithOptionalFinish(getActivity(), PlayListActivity.class, "no_finish");
			break;
			// 上一个
			case R.id.play_prev_iv:
				sendPlayCommand(3);
			break;
			// 播放/暂停
			case R.id.play_pause_iv:
				// Whether a pause or a play command is sent depends on the playing flag at tap
				// time; the icon only changes later, when a state event triggers a refresh.
				if(MediaPlaylistManager.isPlaying) {
					sendPlayCommand(2);
				} else {
					sendPlayCommand(1);
				}
			break;
			// 下一个
			case R.id.play_next_iv:
				sendPlayCommand(4);
			break;
			// 单曲/列表/随机 循环
			case R.id.play_repeat_iv:
				// Advances the static play mode and wraps at the number of icons; for example,
				// with three icons, mode 2 becomes 0.
				MediaPlaylistManager.playMode = (MediaPlaylistManager.playMode + 1) % MediaPlaylistManager.playModeIcons.length;
				// If the new mode matches none of the three constants, command 0 is sent.
				int cmd = 0;
				if(MediaPlaylistManager.playMode == MediaPlaylistManager.MODE_SINGLE) {
					cmd = 6;
				} else if(MediaPlaylistManager.playMode == MediaPlaylistManager.MODE_LOOP) {
					cmd = 5;
				} else if(MediaPlaylistManager.playMode == MediaPlaylistManager.MODE_RANDOM) {
					cmd = 7;
				}
				sendPlayCommand(cmd);
			break;
			case R.id.shutdown_time:
				showTimerDialog();
			break;
		}
	}

	/**
	 * The option labels and their values are rebuilt on every dialog open and kept as parallel
	 * arrays with the same index.
	 */
	CountDownLabelTimer countDownTimer = null;
	String[] timeOptions = null;
	int[] timeOptionValues = null;
	private void showTimerDialog() {
		String cancelTxt = getString(R.string.cancel_timer);
		String minuteTxt = getString(R.string.minute);
		// While a countdown runs, a cancel entry with value -1 is put first, which shifts every
		// duration one position down.
		if(!countDownActive) {
			timeOptions = new String[]{
					"10"+minuteTxt, "20"+minuteTxt, "30"+minuteTxt,
					"60"+minuteTxt, "90"+minuteTxt, "120"+minuteTxt};
			timeOptionValues = new int[]{
					600, 1200, 1800, 3600, 5400, 7200};
		} else {
			timeOptions = new String[]{
					cancelTxt,
					"10"+minuteTxt, "20"+minuteTxt, "30"+minuteTxt,
					"60"+minuteTxt, "90"+minuteTxt, "120"+minuteTxt};
			timeOptionValues = new int[]{
					-1, 600, 1200, 1800, 3600, 5400, 7200};
		}
		new ListChooseDialog(getContext(), timeOptions, 0, new ListChooseDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int idx, int selectedIdx, String selected) {
				// The chosen index selects the value from the parallel array: with a countdown
				// running, index 0 sends -1 and index 1 sends 600; otherwise, index 0 sends 600.
				startCountDown(timeOptionValues[selectedIdx]);
			}
		}).show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the name is refreshed from the robot here; battery and Wi-Fi are left as they were
		// last set.
		Robot robot = RobotControlManager.getInstance().getRobot();
		if(robot != null) {
			deviceNameTv.setText(robot.getRname());
		}
		refreshPlaybackState();
		requestFocusOnRoot();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// All four callbacks are unregistered here, including any fields that were never assigned
		// because that request was never made.
		SDKHelper.getInstance().unregisterCallback(playRequestCallback);
		SDKHelper.getInstance().unregisterCallback(volumeRequestCallback);
		SDKHelper.getInstance().unregisterCallback(countDownRequestCallback);
		SDKHelper.getInstance().unregisterCallback(controlRequestCallback);
	}
	
}
