/*
 * Counts down on a TextView button while a verification code is pending. The constructor disables
 * the button, each tick shows the remaining whole seconds, and onFinish or cancelAndReset
 * re-enables it with a new label. The countdown begins only when the caller calls start().
 */
package com.rallarix.robotrs20.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class VerifyCodeTimer extends CountDownTimer {

    private final TextView button;

    public VerifyCodeTimer(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division floors the value, so 2500 ms remaining shows "2s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // A countdown that runs to the end shows the re_get label, while cancelAndReset restores
        // the get label.
        button.setText(R.string.re_get);
        button.setClickable(true);
        button.setEnabled(true);
    }

    public void cancelAndReset(){
        this.cancel();
        button.setText(R.string.get);
        button.setClickable(true);
        button.setEnabled(true);
    }
}
