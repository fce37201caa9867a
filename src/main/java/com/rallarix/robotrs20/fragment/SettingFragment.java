/*
 * Settings screen that shows the user's nickname and avatar, keeps a wifi_only flag in shared
 * preferences in step with a switch, and opens the personal center, device info, about and help
 * screens. initViews binds the views and fills in a provisional display name. initData then shows
 * the UserInfo cached in UserInfoManager, or fetches it through SDKHelper when none is cached. A
 * fetched response is parsed with Gson, saved into UserInfoManager and then shown. Sticky
 * UserInfoHolder events refresh the same header, so showUserInfo is the shared display path for
 * both.
 */
package com.rallarix.robotrs20.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.google.gson.Gson;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.UserInfo;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.user.UserInfoManager;
import com.rallarix.robotrs20.activity.AboutUsActivity;
import com.rallarix.robotrs20.activity.DeviceInfoActivity;
import com.rallarix.robotrs20.activity.HelpActivity;
import com.rallarix.robotrs20.activity.PersonalCenterActivity;
import com.rallarix.robotrs20.event.UserInfoHolder;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.utils.AppConfig;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * 设置页面
 */

public class SettingFragment extends BaseFragment implements View.OnClickListener{
    private ImageView avatarView;
    private TextView nickNameTv;
    private Switch wifiSwitch;
    private TextView deviceMsgTv;
    private TextView deviceAboutTv;
    private TextView deviceHelpTv;
    /**
     * Kept in a field so onDestroy can unregister it; it stays null when initData found cached
     * info and made no request.
     */
    private RequestCallback userInfoCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.settings_fragment_layout;
    }

    @Override
    protected void initViews(View rootView) {
        avatarView = findView(rootView,R.id.my_center_iv);
        nickNameTv = findView(rootView, R.id.nick_name_tv);
        // Provisional text from the display name; showUserInfo later replaces it with the nickname
        // from UserInfo.
        nickNameTv.setText(UserInfoManager.getInstance().getDisplayName());
        wifiSwitch = findView(rootView, R.id.wifi_switch);
        deviceMsgTv = findView(rootView, R.id.device_msg_tv);
        deviceAboutTv = findView(rootView, R.id.device_about_tv);
        deviceHelpTv = findView(rootView, R.id.device_help_tv);
        avatarView.setOnClickListener(this);
        deviceAboutTv.setOnClickListener(this);
        deviceMsgTv.setOnClickListener(this);
        deviceHelpTv.setOnClickListener(this);

        // Defaults to true, so a device with no stored value starts with the switch on.
        boolean wifiOnlyDown = SharePreUtil.getBoolean(getActivity(), "wifi_only", true);
        wifiSwitch.setChecked(wifiOnlyDown);
        // The listener is attached after setChecked, so restoring the stored state does not write
        // it straight back.
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreUtil.putBoolean(getActivity(), "wifi_only", isChecked);
            }
        });

        // For the y20cpro_edu product the about entry is hidden, which leaves its click case
        // unreachable.
        if(AppConfig.productBeizhi.equals("y20cpro_edu")){
            deviceAboutTv.setVisibility(View.GONE);
        }else{
            deviceAboutTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo == null){
            //如果没有userInfo，从服务器获取并更新
            requestUserInfo();
        }else {
            //本地有userInfo则直接显示
            showUserInfo(userInfo);
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    private void showUserInfo(UserInfo userInfo) {
        // Returns early while the views are unbound, so a response or event that arrives before
        // initViews is dropped.
        if (null == nickNameTv){
            return;
        }
        nickNameTv.setText(userInfo.getNickname());
        // tx1 serves as both placeholder and error image; center crop and circle are on with
        // radius 0, so GlideUtils applies CenterCrop and then CircleCrop.
        GlideUtils.display(getActivity(), userInfo.getWholeIconUri(), avatarView, true, true, 0, R.drawable.tx1,R.drawable.tx1);
    }

    private void requestUserInfo() {
        long usrId = SharePreUtil.getLong(getContext(), "usr_id", 0L);
        String session = SharePreUtil.getString(getContext(), "session", "");
        userInfoCallback = new RequestCallback() {
            @Override
            public void onResponse(Object response) {
                // Skips the work once the host activity is gone, since everything after this needs
                // a live context.
                if (isActivityGone()) {
                    return;
                }
                // The cast assumes the SDK hands back the raw JSON text.
                String result = (String) response;
                // The raw JSON is cached in preferences with the stored phone number as its key,
                // e.g. a stored 12345 gives the key "12345"; with no stored number the fixed
                // default is used instead.
                String phone = SharePreUtil.getLong(getContext(), "user_phone", 1111L)+"";
                SharePreUtil.putString(getContext(),phone, result);
                //解析UserInfo
                Gson gson = new Gson();
                UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                //保存UserInfo
                UserInfoManager.getInstance().setUserInfo(userInfo);
                showUserInfo(userInfo);
            }

            @Override
            public void onFail(int errCode, String msg) {
                // On failure nothing is stored or redrawn, so the header keeps the display name
                // set in initViews.
                g.a(R.string.get_user_info_fail);
            }
        };
        SDKHelper.getInstance().getUserInfo(usrId, session, userInfoCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_center_iv:
                ActivityNavigator.startFragmentActivityForResult(this, getActivity(), PersonalCenterActivity.class, 10);
                break;
            case R.id.device_msg_tv:
                ActivityNavigator.startActivityWithFinishFlag(getActivity(), DeviceInfoActivity.class, "not_finish");
                break;
            case R.id.device_about_tv:
                ActivityNavigator.startActivityWithFinishFlag(getActivity(), AboutUsActivity.class, "not_finish");
                break;
            case R.id.device_help_tv:
                ActivityNavigator.startActivityWithFinishFlag(getActivity(), HelpActivity.class, "not_finish");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops a late response from reaching this destroyed fragment.
        SDKHelper.getInstance().unregisterCallback(userInfoCallback);
    }

    /**
     * Sticky delivery hands over an event that was posted before this fragment subscribed;
     * removing it afterwards keeps it from being replayed to later subscribers.
     */
    @Subscribe(sticky = true)
    public void onUserInfoChangeEvent(UserInfoHolder userInfoHolder) {
        LogUtils.d("nickNameTextView:" + nickNameTv);
        showUserInfo(userInfoHolder.userInfo);
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(userInfoHolder);
    }
}
