/*
 * The texts are passed to the constructor and bound in onCreate. Button clicks and the cancel
 * listener both lead to report, which passes the constructor's code and a yes or no to
 * ConfirmCallback. The code lets one callback serve several dialogs and tell which one answered.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * Asks a yes/no question. Either button closes the dialog and reports to the callback with the
 * caller's code: true for confirm, false for cancel. Back also reports false. A null or empty
 * title hides the title line.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final String title;
    private final String message;
    private final String confirmText;
    private final String cancelText;
    /**
     * Passed back unchanged as the which argument of the callback.
     */
    private final int code;
    private final ConfirmCallback callback;

    public ConfirmDialog(@NonNull Context context, String title, String message, String confirmText,
                         String cancelText, int code, ConfirmCallback callback) {
        super(context, R.style.MyDialog);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.code = code;
        this.callback = callback;
        // Registered in the constructor so that Back, or cancel() called from code, reports false.
        // A plain dismiss() does not reach this listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                report(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        // Touches outside are ignored, so only the two buttons or Back close the dialog.
        setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // A null title and an empty one both hide the line, and GONE means it takes no space.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss() does not fire the cancel listener, so a button tap reports exactly once, and
        // the dialog is already closed when the callback runs.
        dismiss();
        // Any view other than tv_confirm counts as cancel; only tv_cancel is wired besides it.
        report(v.getId() == R.id.tv_confirm);
    }

    private void report(boolean confirmed) {
        // A null callback is allowed: the dialog still closes and simply reports to no one.
        if (callback != null) {
            callback.onResult(code, confirmed);
        }
    }

    public interface ConfirmCallback {
        /**
         * which is the code given to the constructor.
         */
        void onResult(int which, boolean confirmed);
    }
}
