/*
 * Offers a single unbind action in a dialog whose layout is set in onCreate, so the view listener
 * exists only once the dialog is shown. Tapping it calls onUnbind and leaves the dialog open for
 * the caller to close.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class UnbindDialog extends Dialog implements View.OnClickListener{
    private final OnUnbindListener listener;

    public UnbindDialog(@NonNull Context context, OnUnbindListener listener) {
        super(context, R.style.MyDialog);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) listener.onUnbind();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unbind_dialog_layout);
        // Outside taps close it without calling the listener.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.unbind_robot_view).setOnClickListener(this);
    }

    public interface OnUnbindListener{
        void onUnbind();
    }
}
