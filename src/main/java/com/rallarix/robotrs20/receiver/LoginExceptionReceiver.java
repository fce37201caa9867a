/*
 * Sends the user back to login when the session is lost. For ret -1 or -2 it passes a matching
 * string resource to g.a. Then it clears the stack to LoginActivity, stops treating the robot as
 * controlled, stops RobotStateService and disconnects the socket.
 */
package com.rallarix.robotrs20.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.g;
import com.rallarix.robotrs20.activity.LoginActivity;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.service.RobotStateService;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class LoginExceptionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int ret = intent.getIntExtra("ret", 0);
            // ret值为-1表示为被其他账户登录，-2表示token失效

            if (ret == -1) {
                g.a(R.string.account_relogin);
            } else if (ret == -2) {
                g.a(R.string.login_seesion_expire);
            }
            // The reset below runs for any ret, including the default 0 when the extra is missing.
            // Controlling is cleared before RobotStateService stops, so its uncontrol listener
            // will not redirect elsewhere during logout.
            ActivityStack.startActivityAndFinishOthers(LoginActivity.class);
            RobotControlManager.getInstance().setControlling(false);
            context.stopService(new Intent(context, RobotStateService.class));
            RobotControlManager.getInstance().disconnectSocket(context);
        }
    }
}
