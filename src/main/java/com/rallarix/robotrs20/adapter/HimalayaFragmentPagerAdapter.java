/*
 * Makes one HimalayaFragment page per category, titled with the category name, and keeps the
 * caller's category list.
 */
package com.rallarix.robotrs20.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.blankj.utilcode.util.LogUtils;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.rallarix.robotrs20.content.HimalayaFragment;

import java.util.List;

/**
 * 管理专辑分类对应的Fragment
 */
public class HimalayaFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Category> categories;

    public HimalayaFragmentPagerAdapter(List<Category> categories, FragmentManager fm) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The "id" and "categoryName" arguments tell the fragment which category to show.
        HimalayaFragment fragment = new HimalayaFragment();

        Bundle args = new Bundle();
        args.putLong("id", categories.get(position).getId());
        args.putString("categoryName", categories.get(position).getCategoryName());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        LogUtils.d(categories.get(position).getCategoryName());
        return categories.get(position).getCategoryName();
    }

}
