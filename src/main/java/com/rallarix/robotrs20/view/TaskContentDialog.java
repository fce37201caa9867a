/*
 * Asks for task content in a dialog sized to the screen. The text is trimmed and refused when
 * empty or when ValidateUtils.hasIllegalChars flags it. Otherwise it is delivered through
 * ModifyPasswordDialog's listener interface, whose onPasswordInput here carries content rather
 * than a password, and then the dialog closes.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class TaskContentDialog extends Dialog {
    private Context context;
    private EditText inputView;
    private TextView titleView;

    public TaskContentDialog(@NonNull Context context, final ModifyPasswordDialog.OnPasswordInputListener listener) {
        super(context, R.style.myDialog);
        this.context = context;
        setContentView(R.layout.dialog_task_content);

        inputView = (EditText) findViewById(R.id.et);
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
                String content = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    Toast.makeText(TaskContentDialog.this.context, TaskContentDialog.this.context.getString(R.string.content_cant_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ValidateUtils.hasIllegalChars(content)){
                    Toast.makeText(TaskContentDialog.this.context, TaskContentDialog.this.context.getString(R.string.filterStr), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener is invoked without a null check, so a non-null one must be passed
                // to the constructor.
                listener.onPasswordInput(content);
                dismiss();
            }
        });

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager or display the constructor stops here and keeps the theme's
        // default size; the buttons are already wired above, so the dialog still works.
        if (windowManager == null || windowManager.getDefaultDisplay() == null) {
            return;
        }
        Point size = new Point();
        // getSize fills the Point with the display width in x and height in y, in pixels.
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = screenHeight / 3;
        // For a screen 1080 wide and 1920 high this gives width 720 and height 640, using integer
        // division.
        layoutParams.width = screenWidth * 2 / 3;
        getWindow().setAttributes(layoutParams);
    }


}
