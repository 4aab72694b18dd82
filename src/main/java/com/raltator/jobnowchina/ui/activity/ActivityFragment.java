/*
 * Adds view lookup and title-bar wiring on top of the root view that BaseFragment builds.
 * onCreateView stores that root in mRoot, then finds the bar tagged "ActionTitleBar" inside it and
 * applies the back-button and bar-visibility flags. Those flags are read only there, so showBack
 * and showActionBar must be chained before the view is created. Every lookup helper searches
 * mRoot, so each one works only after onCreateView has run.
 */
package com.raltator.jobnowchina.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltator.jobnowchina.ui.fragment.BaseFragment;
import com.raltator.jobnowchina.ui.widget.ActionTitleBar;

public class ActivityFragment extends BaseFragment {
	
	protected View mRoot;
	protected boolean mShowBack;
	protected ActionTitleBar mBar;
	
	private boolean mShowActionBar = true;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = super.onCreateView(inflater, container, savedInstanceState);
		// The bar is optional; a layout without the tagged view skips all title-bar setup.
		if (getTitleBar()!=null) {
			getTitleBar().getLeftButton().setVisibility(mShowBack ? View.VISIBLE : View.INVISIBLE);
			getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener(){
				// The cast requires the host activity to be a BaseActivity, so back goes through
				// its fragment-aware onBackPressed.
				@Override
				public void onClick(View v) {
					((BaseActivity)getActivity()).onBackPressed();
				}});
			getTitleBar().setVisibility(mShowActionBar ? View.VISIBLE : View.GONE);
		}
		return mRoot;
	}
	
	public View findViewById(int id)
	{
		return mRoot.findViewById(id);
	}
	
	public TextView getTextView(int id)
	{
		return (TextView) mRoot.findViewById(id);
	}
	
	public Button getButton(int id)
	{
		return (Button) mRoot.findViewById(id);
	}
	
	protected ImageView getImageView(int id)
	{
		return (ImageView) mRoot.findViewById(id);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
        return (T) mRoot.findViewById(id);
    }
	
	/**
	 * The result is cached after the first successful lookup; if no view is found, mBar stays null
	 * and the search runs again on the next call.
	 */
	public ActionTitleBar getTitleBar() {
		if (mBar==null) {
			mBar = (ActionTitleBar) mRoot.findViewWithTag("ActionTitleBar");
		}
		return mBar;
	}
	
	public ActivityFragment showBack(boolean show)
    {
    	mShowBack = show;
    	return this;
    }
	
	public ActivityFragment showActionBar(boolean show)
    {
    	mShowActionBar = show;
    	return this;
    }

}
