/*
 * Lets the user pick one of two gender labels and save it. The sex held by UserInfoManager is
 * compared with the little_prince text to tick one of two check boxes. Tapping either row, or the
 * app bar's more button, sends the chosen label through SDKHelper. On success the returned JSON is
 * cached in SharePreUtil, parsed into UserInfo and stored in UserInfoManager, and the screen
 * finishes with result code 20.
 */
package com.rallarix.robotrs20.activity;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.google.gson.Gson;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.UserInfo;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.user.UserInfoManager;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ChangeGenderActivity extends BaseBarActivity implements View.OnClickListener{

    @BindView(R.id.app_bar)
    CustomAppBar mAppBar;
    @BindView(R.id.cb_boy)
    AppCompatCheckBox mCbBoy;
    @BindView(R.id.boy_btn)
    LinearLayout mBoyBtn;
    @BindView(R.id.cb_girl)
    AppCompatCheckBox mCbGirl;
    @BindView(R.id.girl_btn)
    LinearLayout mGirlBtn;

    /**
     * True for the boy choice. Any stored sex other than the little_prince text counts as false,
     * so an unknown value shows the girl box ticked.
     */
    private boolean isPrince;
    private RequestCallback modifyCallback;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_change_gender;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.personal_center_status_bar_color;
    }

    /**
     * The two boxes are always set to opposite states, so exactly one is checked.
     */
    private void updateGenderView(boolean isPrince) {
        mCbBoy.setChecked(isPrince);
        mCbGirl.setChecked(!isPrince);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ButterKnife.bind(this);
        String sex = UserInfoManager.getInstance().getSex();
        isPrince = getResources().getString(R.string.little_prince).equals(sex);
        updateGenderView(isPrince);
    }

    /**
     * Each tap saves at once; there is no separate confirm step.
     */
    @OnClick({R.id.boy_btn, R.id.girl_btn})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        isPrince = (id == R.id.boy_btn);
        updateGenderView(isPrince);
        modifyGender();
    }

    @Override
    public void onMoreClick(View v) {
        super.onMoreClick(v);
        modifyGender();
    }

    /**
     * The label sent is the resource text for the current configuration, not a fixed code.
     */
    private void modifyGender() {
        int sexResId = isPrince ? R.string.little_prince : R.string.little_princess;
        String sexStr = getResources().getString(sexResId);
        modifyCallback = new RequestCallback() {
            @Override
            public void onResponse(Object response) {
                String resultJson = response.toString();
                LogUtils.d(resultJson + "---------------");
                // The cache key is the stored user_phone number as text, with 1111 when none is
                // stored; the value is the raw response text.
                SharePreUtil.putString(ChangeGenderActivity.this, SharePreUtil.getLong(ChangeGenderActivity.this, "user_phone", 1111) + "", response.toString());
                UserInfo userInfo = new Gson().fromJson(resultJson, UserInfo.class);
                UserInfoManager.getInstance().setUserInfo(userInfo);
                setResult(20);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtils.d("修改失败：" + code + "---->" + msg);
                g.a(getString(R.string.modify_fail));
            }
        };
        // 0 is sent when no user id is stored.
        long userID = SharePreUtil.getLong(this, "usr_id", 0);
        SDKHelper.getInstance().modifyUserGender(userID, sexStr, modifyCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(modifyCallback);
    }
}
