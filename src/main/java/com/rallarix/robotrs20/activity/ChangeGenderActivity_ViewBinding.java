/*
 * Connects ChangeGenderActivity's annotated fields and click handler to views under source. Each
 * required view is looked up by id and cast to its field's type. Both row layouts get a debouncing
 * click listener that forwards to target.onClick. The two row views are also kept in fields of
 * this binding.
 */
package com.rallarix.robotrs20.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ChangeGenderActivity_ViewBinding implements Unbinder {
    private ChangeGenderActivity target;

    private View view2131296343;
    private View view2131296494;

    @UiThread
    public ChangeGenderActivity_ViewBinding(final ChangeGenderActivity target, View source) {
        this.target = target;

        View view;
        // The description strings name the field, and where relevant the handler, that needs each
        // view.
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", CustomAppBar.class);
        target.mCbBoy = Utils.findRequiredViewAsType(source, R.id.cb_boy, "field 'mCbBoy'", AppCompatCheckBox.class);
        view = Utils.findRequiredView(source, R.id.boy_btn, "field 'mBoyBtn' and method 'onClick'");
        target.mBoyBtn = Utils.castView(view, R.id.boy_btn, "field 'mBoyBtn'", LinearLayout.class);
        view2131296343 = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on a row does
        // not send two gender updates.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mCbGirl = Utils.findRequiredViewAsType(source, R.id.cb_girl, "field 'mCbGirl'", AppCompatCheckBox.class);
        // The girl row is bound the same way as the boy row, and both go to the same onClick,
        // which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.girl_btn, "field 'mGirlBtn' and method 'onClick'");
        target.mGirlBtn = Utils.castView(view, R.id.girl_btn, "field 'mGirlBtn'", LinearLayout.class);
        view2131296494 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
