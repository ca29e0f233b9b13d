/*
 * Feeds a ViewPager with 100 pages that alternate between a GiftsFragment and a
 * GeneralQuestionsFragment. Being a FragmentStatePagerAdapter, it saves the state of pages that
 * are removed.
 */
package com.rallenix.local.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rallenix.local.fragments.gifts.GeneralQuestionsFragment;
import com.rallenix.local.fragments.gifts.GiftsFragment;

public class GiftsPagerAdapter extends FragmentStatePagerAdapter {

    public GiftsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Reduces the position to 0 or 1 by subtracting 2: position 7 goes to 5, 3, then 1 and
        // gives the questions page. Each fragment receives this reduced index.
        while (position > 1) {
            position = position - 2;
        }

        Fragment f = null;
        switch (position) {
            case 0:
                f = GiftsFragment.newInstance(position);
                break;
            case 1:
                f = GeneralQuestionsFragment.newInstance(position);
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return 100;
    }
}
