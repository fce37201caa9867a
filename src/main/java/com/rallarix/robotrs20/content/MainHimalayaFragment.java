/*
 * Builds a scrollable tab strip with one page for each Category in a list. initViews finds the
 * pager and the tab layout. initData needs those views to exist already, so it must run after
 * initViews. It picks a set of titles and ids by product, wraps each title and id pair in a
 * Category, and hands the list to HimalayaFragmentPagerAdapter. setupWithViewPager then labels the
 * tabs from the adapter's pages.
 */
package com.rallarix.robotrs20.content;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.rallarix.robotrs20.adapter.HimalayaFragmentPagerAdapter;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.utils.AppConfig;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class MainHimalayaFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private HimalayaFragmentPagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_himalaya_layout;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        viewPager = findView(contentView, R.id.view_pager);
        tabLayout = findView(contentView, R.id.tab);
        // Scrollable mode keeps all eleven tabs reachable instead of squeezing them into the width
        // of the strip.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    protected void initData() {

        String[] tabtitles;
        Long[] categoryIds;

        // For the y20cpro_edu product the jiankangyangsheng tab comes first with id 7. In any
        // other product the same tab sits sixth, and the other ten tabs keep the same order in
        // both sets.
        if(AppConfig.productBeizhi.equals("y20cpro_edu")){
            tabtitles = new String[]{getString(R.string.jiankangyangsheng),
                    getString(R.string.yingyu), getString(R.string.shige),
                    getString(R.string.yinyue), getString(R.string.ertong), getString(R.string.youshengshu),
                    getString(R.string.xiangshengpingshu), getString(R.string.xiqu), getString(R.string.diantai), getString(R.string.mingxiaogongkaike),
                    getString(R.string.baijiajiangtan)};
            // Each id belongs to the title at the same index, so reordering one array means
            // reordering the other the same way.
            categoryIds = new Long[]{7L,38L,34L,
                    2L, 6L, 3L, 12L, 16L, 17L, 30L, 40L};
        }else {
            tabtitles = new String[]{getString(R.string.yingyu), getString(R.string.shige),
                    getString(R.string.yinyue), getString(R.string.ertong), getString(R.string.youshengshu),
                    getString(R.string.jiankangyangsheng),
                    getString(R.string.xiangshengpingshu), getString(R.string.xiqu), getString(R.string.diantai), getString(R.string.mingxiaogongkaike), getString(R.string.baijiajiangtan)};
            categoryIds = new Long[]{
                    38L,34L,
                    2L, 6L, 3L, 7L, 12L, 16L, 17L, 30L, 40L};
        }

        List<Category> categories = new ArrayList<>();
        // The loop runs over the titles and reads categoryIds with the same i, so the two arrays
        // must stay the same length; both hold eleven entries here.
        for (int i = 0; i < tabtitles.length; i++) {
            Category category = new Category();
            category.setCategoryName(tabtitles[i]);
            category.setId(categoryIds[i]);
            categories.add(category);
        }

        // The child fragment manager makes this fragment, not the activity, the owner of the page
        // fragments.
        adapter = new HimalayaFragmentPagerAdapter(categories, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
