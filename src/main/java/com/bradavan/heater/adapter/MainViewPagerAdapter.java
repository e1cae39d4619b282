/*
 * Pager adapter over a fixed list of fragments: position n returns the n-th fragment, and the page
 * count is the list size.
 */
package com.bradavan.heater.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The main screen's pages, one fragment each.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list, used as given; its order is the page order.
     */
    private ArrayList<Fragment> fragments;

    public MainViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
