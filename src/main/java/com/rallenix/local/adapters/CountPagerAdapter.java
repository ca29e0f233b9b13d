/*
 * Supplies a fixed number of PhotoFragment pages to a ViewPager, numbering them from 1.
 */
package com.rallenix.local.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rallenix.local.fragments.PhotoFragment;

public class CountPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;

    public CountPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gets number 1 and position 4 gets number 5.
        return PhotoFragment.newInstance(position + 1); // Avoid 0 positions
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
