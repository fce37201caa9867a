/*
 * Shows the device id of a robot passed in as the serializable "robot" argument and handles the
 * actions on this screen. The unbind button sends a release-control request and then an unbind
 * request, one right after the other, and only the unbind reply triggers a message. Tapping the
 * nickname opens ChangerRobotNickNameActivity for a result with request code 26. Both request
 * callbacks are kept in fields so onDestroy can unregister them.
 */
package com.rallarix.robotrs20.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.activity.ChangerRobotNickNameActivity;
import com.rallarix.robotrs20.activity.DeviceInfoActivity;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class DeviceInfoFramgent extends BaseFragment implements View.OnClickListener {
	
	private Robot robot;
	private TextView nickNameTv;
	private TextView companyInfoTv;
	private TextView deviceIdTv;
	private TextView deviceGroupTv;
	private Button unbindButton;
	
	private RequestCallback unbindCallback;
	private RequestCallback unControlCallback;
	
	@Override
	protected int getLayoutId() {
		return R.layout.device_info_fragment;
	}

	@Override
	protected void initViews(View rootView) {
		nickNameTv = findView(rootView, R.id.device_nick_name_tv);
		companyInfoTv = findView(rootView, R.id.company_info_tv);
		deviceIdTv = findView(rootView, R.id.device_id_tv);
		deviceGroupTv = findView(rootView, R.id.device_group_tv);
		unbindButton = findView(rootView, R.id.unbind_robot_btn);
		
		nickNameTv.setOnClickListener(this);
		companyInfoTv.setOnClickListener(this);
		unbindButton.setOnClickListener(this);
		
		// The arguments must contain a Robot under "robot"; without one, robot is null and the
		// next line throws.
		robot = (Robot) getArguments().getSerializable("robot");
		deviceIdTv.setText(robot.getId());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DeviceInfoActivity activity = (DeviceInfoActivity) getActivity();
	}
	
	private void unbindRobot() {
		// The release-control reply is ignored whether it succeeds or fails.
		unControlCallback = new RequestCallback() {
			@Override
			public void onFail(int ret, String msg) {
			}
			@Override
			public void onResponse(Object obj) {
			}
		};
		// The unbind request below is sent right away, without waiting for this reply.
		SDKHelper.getInstance().unControlRobot(robot.getId(), unControlCallback);
		unbindCallback = new RequestCallback() {
			
			@Override
			public void onFail(int ret, String msg) {
				LogUtils.d("解绑失败：ret=" + ret + ",msg=" + msg);
				g.a(getString(R.string.unbind_fail));
			}
			
			@Override
			public void onResponse(Object data) {
				// When isActivityGone() returns true, no success message is built.
				if(isActivityGone())
					return;
				g.a(getString(R.string.unbind_success));
			}
		};
		SDKHelper.getInstance().unbindRobot(this.robot.getId(), this.robot.getSerial(), unbindCallback);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.unbind_robot_btn:
				unbindRobot();
				break;
			case R.id.company_info_tv:
				// Tapping the company info view does nothing.
				break;
			case R.id.device_nick_name_tv:
				ActivityNavigator.startFragmentActivityForResult(this, getActivity(), ChangerRobotNickNameActivity.class, 26);
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both callbacks are unregistered, including a null field if unbind was never tapped.
		SDKHelper.getInstance().unregisterCallback(unbindCallback);
		SDKHelper.getInstance().unregisterCallback(unControlCallback);
	}

}
