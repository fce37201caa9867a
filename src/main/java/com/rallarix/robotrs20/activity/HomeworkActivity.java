/*
 * Hosts two homework tabs, a list and a history, as tagged fragments in fl_container. A switch
 * hides the current fragment and shows, or adds on first use, the target one. currentTab is the
 * shared state, with -1 meaning nothing shown yet. onCreate binds views before calling
 * switchTab(0), because switchTab ends in updateTabSelection, which uses the bound views. The
 * app-bar menu opens HomeworkDetailActivity in "add" mode, and every activity result is passed on
 * to all attached fragments.
 */
package com.rallarix.robotrs20.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.rallarix.robotrs20.fragment.HomeworkHistoryFragment;
import com.rallarix.robotrs20.fragment.HomeworkListFragment;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

public class HomeworkActivity extends BaseBarActivity {

    /**
     * -1 tells switchTab there is no previous fragment to hide.
     */
    private int currentTab = -1;

    @BindView(R.id.rl1)
    RelativeLayout mFirstTabRl;

    @BindView(R.id.rl2)
    RelativeLayout mSecondTabRl;

    @BindView(R.id.iv1)
    ImageView mFirstTabIv;

    @BindView(R.id.iv2)
    ImageView mSecondTabIv;

    @BindView(R.id.tv1)
    TextView mFirstTabTv;

    @BindView(R.id.tv2)
    TextView mSecondTabTv;

    @BindView(R.id.app_bar)
    CustomAppBar mAppBar;

    private void switchTab(int tab) {
        // A tap on the tab already shown builds no transaction and changes nothing.
        if (currentTab == tab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentTab != -1) {
            Fragment fragment = fm.findFragmentByTag(getFragmentTag(currentTab));
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment;
        String tag = getFragmentTag(tab);
        // Tags such as "fragment_1" for tab 1 let an existing fragment be found and shown again,
        // so each tab's fragment is created only once.
        fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            // The callers here pass only 0 or 1.
            switch (tab) {
                case 0:
                    fragment = new HomeworkListFragment();
                    break;
                case 1:
                    fragment = new HomeworkHistoryFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }
            transaction.add(R.id.fl_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        // currentTab is recorded only after the commit, so the next switch hides this fragment.
        currentTab = tab;
        updateTabSelection(tab);
    }

    private void updateTabSelection(int tab) {
        // Tab 0 selects the first tab's layout, icon and text; any other value selects the second
        // tab's.
        if (tab == 0) {
            mFirstTabRl.setSelected(true);
            mFirstTabIv.setSelected(true);
            mFirstTabTv.setSelected(true);

            mSecondTabRl.setSelected(false);
            mSecondTabIv.setSelected(false);
            mSecondTabTv.setSelected(false);
        } else {
            mFirstTabRl.setSelected(false);
            mFirstTabIv.setSelected(false);
            mFirstTabTv.setSelected(false);

            mSecondTabRl.setSelected(true);
            mSecondTabIv.setSelected(true);
            mSecondTabTv.setSelected(true);
        }
    }

    private String getFragmentTag(int tab) {
        return "fragment_" + tab;
    }

    @OnClick(value = {R.id.rl1, R.id.rl2})
    public void chooseItem(View view) {
        // Any view other than rl1 maps to tab 1.
        switchTab(view.getId() == R.id.rl1 ? 0 : 1);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_homework;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.a("onActivityResult");
        // Every fragment receives the result, hidden ones included, so each must check the request
        // code itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }

        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before mAppBar is used and before switchTab, since both touch bound
        // fields.
        ButterKnife.bind(this);
        mAppBar.setMenuDrawable(R.drawable.homework_add);
        switchTab(0);
    }

    @Override
    public void onMenuClick(View view) {
        super.onMenuClick(view);
        Intent intent = new Intent(this, HomeworkDetailActivity.class);
        intent.putExtra("operation","add");
        // Request 33's result comes back through onActivityResult above to the tab fragments.
        startActivityForResult(intent, 33);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
