/*
 * Sets HomeworkActivity's annotated fields from views found under source and routes clicks on rl1
 * and rl2 to chooseItem. Each required lookup is given a description of the field it fills, which
 * names the field if that lookup fails. The two clickable tab containers are also kept in this
 * binding's own fields.
 */
package com.rallarix.robotrs20.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class HomeworkActivity_ViewBinding implements Unbinder {

    private HomeworkActivity target;

    private View firstTabView;

    private View secondTabView;

    @UiThread
    public HomeworkActivity_ViewBinding(final HomeworkActivity target, View source) {
        this.target = target;

        View view;
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", CustomAppBar.class);
        // rl1 is first fetched as a plain View because it serves two bindings, the mFirstTabRl
        // field and the chooseItem click, as its message says.
        view = Utils.findRequiredView(source, R.id.rl1, "field 'mFirstTabRl' and method 'chooseItem'");
        target.mFirstTabRl = Utils.castView(view, R.id.rl1, "field 'mFirstTabRl'", RelativeLayout.class);
        firstTabView = view;
        // ButterKnife's debouncing listener drops a repeat tap that arrives before the previous
        // click has been handled, so a quick double tap reaches chooseItem once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.chooseItem(clicked);
            }
        });
        // rl2 is bound the same way as rl1, and chooseItem tells the two tabs apart by the clicked
        // view's id.
        view = Utils.findRequiredView(source, R.id.rl2, "field 'mSecondTabRl' and method 'chooseItem'");
        target.mSecondTabRl = Utils.castView(view, R.id.rl2, "field 'mSecondTabRl'", RelativeLayout.class);
        secondTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.chooseItem(clicked);
            }
        });
        target.mFirstTabIv = Utils.findRequiredViewAsType(source, R.id.iv1, "field 'mFirstTabIv'", ImageView.class);
        target.mSecondTabIv = Utils.findRequiredViewAsType(source, R.id.iv2, "field 'mSecondTabIv'", ImageView.class);
        target.mFirstTabTv = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'mFirstTabTv'", TextView.class);
        target.mSecondTabTv = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'mSecondTabTv'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
