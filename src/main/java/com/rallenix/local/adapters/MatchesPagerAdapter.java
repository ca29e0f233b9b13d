/*
 * Supplies pageCount pages to a ViewPager, and each page is a new ProfilePhotoFragment.
 */
package com.rallenix.local.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rallenix.local.fragments.ProfilePhotoFragment;

public class MatchesPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;

    public MatchesPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment numbering starts at 1, so position 0 creates newInstance(1).
        return ProfilePhotoFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
