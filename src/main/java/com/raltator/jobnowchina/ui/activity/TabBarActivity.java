/*
 * Base activity for screens built on a FragmentTabHost, adding one optional "back" fragment that
 * can be shown or hidden over the tab content. setupTabHost must run before the tab and
 * back-fragment methods, because it stores the host and the container id they use. The selected
 * tab is saved under the "tab" key in the state bundle and selected again on restore.
 */
package com.raltator.jobnowchina.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

import com.raltator.jobnowchina.util.Logger;

public class TabBarActivity extends BaseActivity implements TabHost.OnTabChangeListener {
	
	private FragmentTabHost mTabHost;
	
	private int mContentViewId = 0;

	private Fragment mBackFragment;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	protected void setupTabHost(FragmentTabHost tabHost, int contentViewId) {
		mTabHost = tabHost;
		mContentViewId = contentViewId;
		// Tab fragments are placed in the container given by contentViewId, the same container
		// that toggleBackFragment adds the back fragment to.
		mTabHost.setup(this, getSupportFragmentManager(), contentViewId);
		mTabHost.setOnTabChangedListener(this);
	}
	
	protected FragmentTabHost tabHost() {
		return mTabHost;
	}
	
	@Override
	public void onTabChanged(String tabId) {
	}
	
	protected void setSelectedTabIndex(int index) {
		Logger.debug("Tab", "==="+"setSelectedTabIndex"+"===" + index);
		mTabHost.setCurrentTab(index);
	}
	
	protected int getSelectedTabIndex() {
		return mTabHost.getCurrentTab();
	}
	
	/**
	 * Returns null here; subclasses can override it to supply the fragment for a tab index.
	 */
	protected Fragment getFragment(int index) {
		return null;
	}
	
	/**
	 * The first call adds the fragment and shows it; after that, each call flips between hidden
	 * and shown. commitAllowingStateLoss lets the change commit even after the state has been
	 * saved.
	 */
	protected void toggleBackFragment() {
		if (mBackFragment!=null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (!mBackFragment.isAdded() || mBackFragment.isHidden()) {
				if (!mBackFragment.isAdded()) {
					ft.add(mContentViewId, mBackFragment);
				}
				ft.show(mBackFragment).commitAllowingStateLoss();
			} else {
				ft.hide(mBackFragment).commitAllowingStateLoss();
			}
		}
	}
	
	protected void setBackFragment(Fragment fragment) {
		mBackFragment = fragment;
	}

	protected Fragment getBackFragment() {
		return mBackFragment;
	}
	
	protected void removeBackFragment() {
		// The field is cleared only when the fragment was added; otherwise it keeps its value.
		if (mBackFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().remove(mBackFragment).commitAllowingStateLoss();
			mBackFragment = null;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The tab is selected again before super restores the view state. This depends on
		// setupTabHost having run during onCreate.
		mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("tab", mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}
}
