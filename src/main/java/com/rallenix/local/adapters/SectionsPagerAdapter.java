package com.rallenix.local.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rallenix.local.fragments.MatchFragment;
import com.rallenix.local.fragments.ViewFragment;

/**
 * Two-page pager: position 0 is ViewFragment and position 1 is MatchFragment.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * getCount always returns this value, so titles and pageIcons need at least two entries each.
	 */
	public final int pageCount = 2;
	private String[] titles;
	private int[] pageIcons;
	
	/**
	 * Constructor.
	 * @param fm - fragment manager
	 * @param titles - array of strings for page names
	 * @param pageIcons - array of icon resources for all fragments' pages;
	 */
	public SectionsPagerAdapter(FragmentManager fm, String[] titles, int[] pageIcons) {
		super(fm);
		this.titles = titles;
		this.pageIcons = pageIcons;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		Fragment fragment = null;
		switch (position) {
			case 0:
				// first fragment is VIEW screen
				fragment = ViewFragment.newInstance(position);
				break;
			case 1:
				// second fragment is MATCH screen
				fragment = MatchFragment.newInstance(position);
				break;
		}

		// Any position other than 0 or 1 returns null.
		return fragment;
	}

	@Override
	public int getCount() {
		// Show pageCount total pages.
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public int getPageIcon(int position) {
		return pageIcons[position];
	}

}
