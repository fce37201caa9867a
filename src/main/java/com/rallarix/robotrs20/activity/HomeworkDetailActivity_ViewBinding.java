/*
 * Connects the views of HomeworkDetailActivity's layout to its fields and routes taps on the begin
 * and finish labels to chooseBegin and chooseFinish. All the work happens once in the constructor.
 * Every lookup is required, so a missing id or a view of the wrong type fails there rather than
 * later in the activity.
 */
package com.rallarix.robotrs20.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class HomeworkDetailActivity_ViewBinding implements Unbinder {
    private HomeworkDetailActivity target;

    /**
     * The two labels that carry click listeners, kept alongside target.
     */
    private View contentBeginView;
    private View contentFinishView;

    @UiThread
    public HomeworkDetailActivity_ViewBinding(final HomeworkDetailActivity target, View source) {
        this.target = target;

        View view;
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", CustomAppBar.class);
        target.mTitleEt = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mTitleEt'", EditText.class);
        target.mContentEt = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mContentEt'", EditText.class);
        // One lookup serves both the field and the click handler for the label.
        view = Utils.findRequiredView(source, R.id.tv_content_begin, "field 'mContentBeginTv' and method 'chooseBegin'");
        target.mContentBeginTv = Utils.castView(view, R.id.tv_content_begin, "field 'mContentBeginTv'", TextView.class);
        contentBeginView = view;
        // ButterKnife's debouncing listener ignores rapid repeat taps, so a double tap opens one
        // picker instead of two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseBegin();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_content_finish, "field 'mContentFinishTv' and method 'chooseFinish'");
        target.mContentFinishTv = Utils.castView(view, R.id.tv_content_finish, "field 'mContentFinishTv'", TextView.class);
        contentFinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseFinish();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
