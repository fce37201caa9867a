/*
 * Edits a robot name in a fixed-size dialog built entirely in the constructor. Save trims the text
 * and refuses empty names and names that ValidateUtils.hasIllegalChars flags, each with its own
 * toast. Otherwise it passes the name to the listener. A valid save does not close the dialog
 * here, so closing is up to whoever receives the callback.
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

import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ModifyRobotNameDialog extends Dialog {
    private Context context;
    private EditText inputView;
    private TextView titleView;

    public ModifyRobotNameDialog(Context context, final OnRobotNameInputListener listener, String hint) {
        super(context, R.style.myDialog);

        this.context = context;
        setContentView(R.layout.dialog_modify_robot_name);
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

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(ModifyRobotNameDialog.this.context, ModifyRobotNameDialog.this.context.getString(R.string.name_cant_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checked only after the empty test, so an empty entry always gets the empty-name
                // message first.
                if (ValidateUtils.hasIllegalChars(name)) {
                    Toast.makeText(ModifyRobotNameDialog.this.context, ModifyRobotNameDialog.this.context.getString(R.string.filterStr), Toast.LENGTH_SHORT).show();
                    return;
                }

                listener.onRobotNameInput(name);
            }
        });

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = screenHeight / 3;
        // One third of screen height and two thirds of width, using integer division: a screen 720
        // wide and 1280 high gives width 480 and height 426.
        layoutParams.width = screenWidth * 2 / 3;
        getWindow().setAttributes(layoutParams);
    }


    /**
     * Can be called right after construction, since titleView is bound in the constructor rather
     * than in onCreate.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public interface OnRobotNameInputListener {
        void onRobotNameInput(String name);
    }
}
