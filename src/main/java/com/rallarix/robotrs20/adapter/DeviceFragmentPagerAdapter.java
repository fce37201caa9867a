/*
 * Builds one pager page per robot in the list, titled with getRname() and backed by a new
 * DeviceInfoFramgent.
 */
package com.rallarix.robotrs20.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rallarix.robot.entity.Robot;
import com.rallarix.robotrs20.fragment.DeviceInfoFramgent;

import java.util.List;

/**
 * 查看设备碎片适配器
 */
public class DeviceFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Robot> robots;

    @Override
    public int getCount() {
        return robots.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return robots.get(position).getRname();
    }

    @Override
    public Fragment getItem(int position) {
        // Each page receives its robot as the Serializable argument "robot"; the list is kept by
        // reference, so getCount follows its current size.
        Fragment fragment = new DeviceInfoFramgent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("robot", robots.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    public DeviceFragmentPagerAdapter(FragmentManager fm, List<Robot> robots) {
        super(fm);
        this.robots = robots;
    }

}
