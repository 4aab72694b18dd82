/*
 * Feeds a list of fragments to a ViewPager through the state-saving pager adapter, which may
 * destroy off-screen fragments and keep only their saved state. The page count and the fragment at
 * each position come straight from the list passed in, so changes to that list show only after the
 * pager is notified.
 */
package com.raltator.jobnowchina.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	private List<Fragment> fragments;  
	
	public FragmentListPagerAdapter(FragmentManager fm,
			List<Fragment> fragments) 
	{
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

	/**
	 * Both overrides only delegate to the base class.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);  
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);  
	}
	
}
