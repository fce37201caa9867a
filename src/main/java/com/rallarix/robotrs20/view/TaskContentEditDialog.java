/*
 * Wraps a plain Dialog, rather than extending one, to edit task content that starts pre-filled.
 * Callers build it, set a listener, then call showDialog. Confirm hands the trimmed text to the
 * listener without validating it and without closing, so the caller ends it with dismissDialog.
 * Cancel closes it directly.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class TaskContentEditDialog implements View.OnClickListener, View.OnTouchListener{
    private Context context;
    private Dialog dialog;
    private View rootView;
    private final EditText inputView;
    private OnContentConfirmListener listener;

    public TaskContentEditDialog(Context context, String content) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_task_content_edit, null);
        DisplayMetrics dm = cn.qqtheme.framework.util.c.a(context);
        int screenWidthPx = dm.widthPixels;
        // Forces the content to at least 80% of dm.widthPixels, truncated to int; 1080 gives 864.
        rootView.findViewById(R.id.ll_root).setMinimumWidth((int) (screenWidthPx * 0.8f));
        dialog = new Dialog(this.context, R.style.style_dialog_task_title);
        dialog.setContentView(rootView);

        rootView.findViewById(R.id.tv_confirm).setOnTouchListener(this);
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnTouchListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        inputView = (EditText) rootView.findViewById(R.id.et_content);
        inputView.setText(content);
        if (!TextUtils.isEmpty(content)){
            // Puts the cursor after the existing text so typing appends; this is skipped for null
            // or empty content.
            inputView.setSelection(content.length());
        }
    }

    public void showDialog(){
        // The isShowing checks turn repeated show or dismiss calls into no-ops.
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    public void setListener(OnContentConfirmListener listener) {
        this.listener = listener;
    }

    public void dismissDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_confirm:
                if (listener != null){
                    // Trimming means "  walk " arrives as "walk", and whitespace-only input
                    // arrives as an empty string.
                    listener.onContentConfirm(inputView.getText().toString().trim());
                }
                break;

            case R.id.tv_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Pressed buttons fade to half opacity and return to full on release; returning
                // false lets the click listener still receive the tap.
                v.setAlpha(0.5F);
                break;

            case MotionEvent.ACTION_UP:
                v.setAlpha(1.0F);
                break;
        }
        return false;
    }

    public interface OnContentConfirmListener{
        void onContentConfirm(String content);
    }
}
