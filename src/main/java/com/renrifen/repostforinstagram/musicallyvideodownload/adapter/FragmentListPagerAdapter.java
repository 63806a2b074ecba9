/*
 * Pages through a fixed list of fragments, returning each one by position and taking the page
 * count from the list size.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
	private final ArrayList<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentArrayList) {
		super(fm);
		fragments = fragmentArrayList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Empty override: the superclass destroyItem is not called, so fragments that leave the pager
	 * are kept instead of being removed with their state saved.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
