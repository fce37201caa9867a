/*
 * Collects a new password string in a fixed-size modal dialog. Everything is wired in the
 * constructor, so the instance is ready once built. OK trims the input and blocks an empty value
 * with a toast; otherwise it hands the value to the listener and closes.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ModifyPasswordDialog extends Dialog {
    private Context context;
    private EditText inputView;
    private TextView titleView;

    public ModifyPasswordDialog(Context context, final OnPasswordInputListener listener, String hint) {
        super(context, R.style.myDialog);

        this.context = context;
        setContentView(R.layout.dialog_modify_pwd);
        // Outside taps do not close it, so entry ends through the buttons or the back key.
        setCanceledOnTouchOutside(false);

        inputView = (EditText) findViewById(R.id.et);
        if (!TextUtils.isEmpty(hint)){
            inputView.setHint(hint);
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = inputView.getText().toString().trim();
                // Whitespace-only input trims to empty and is refused here, leaving the dialog
                // open.
                if (TextUtils.isEmpty(pwd)){
                    Toast.makeText(ModifyPasswordDialog.this.context, ModifyPasswordDialog.this.context.getString(R.string.pwd_cant_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The listener is called with no null check, so a non-null one is required, and it
                // runs before the dialog closes.
                listener.onPasswordInput(pwd);
                dismiss();
            }
        });

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = screenHeight / 3;
        // Integer division sizes the window: a display 1920 wide and 1080 high gives width 1280
        // and height 360.
        layoutParams.width = screenWidth * 2 / 3;
        getWindow().setAttributes(layoutParams);
    }

    public interface OnPasswordInputListener{
        void onPasswordInput(String password);
    }
}
