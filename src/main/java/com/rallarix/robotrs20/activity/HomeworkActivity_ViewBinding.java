package com.rallarix.robotrs20.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.a;
import butterknife.internal.b;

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
        target.mAppBar = b.a(source, R.id.app_bar, "field 'mAppBar'", CustomAppBar.class);
        view = b.a(source, R.id.rl1, "field 'mFirstTabRl' and method 'chooseItem'");
        target.mFirstTabRl = b.b(view, R.id.rl1, "field 'mFirstTabRl'", RelativeLayout.class);
        firstTabView = view;
        // Both tab listeners call chooseItem, which tells rl1 and rl2 apart by the clicked view's
        // id.
        view.setOnClickListener(new a() {
            @Override
            public void a(View clicked) {
                target.chooseItem(clicked);
            }
        });
        view = b.a(source, R.id.rl2, "field 'mSecondTabRl' and method 'chooseItem'");
        target.mSecondTabRl = b.b(view, R.id.rl2, "field 'mSecondTabRl'", RelativeLayout.class);
        secondTabView = view;
        view.setOnClickListener(new a() {
            @Override
            public void a(View clicked) {
                target.chooseItem(clicked);
            }
        });
        target.mFirstTabIv = b.a(source, R.id.iv1, "field 'mFirstTabIv'", ImageView.class);
        target.mSecondTabIv = b.a(source, R.id.iv2, "field 'mSecondTabIv'", ImageView.class);
        target.mFirstTabTv = b.a(source, R.id.tv1, "field 'mFirstTabTv'", TextView.class);
        target.mSecondTabTv = b.a(source, R.id.tv2, "field 'mSecondTabTv'", TextView.class);
    }

}
