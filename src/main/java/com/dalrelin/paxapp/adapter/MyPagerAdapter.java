/*
 * Hands a ready-made list of fragments to a FragmentPagerAdapter, which asks for each one by
 * position; the page count is the list size.
 */
package com.dalrelin.paxapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** One page per fragment of the list, in list order. */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    public MyPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance and does not create a new fragment on each call.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
