/*
 * Full-screen bottom dialog that shows two pages in a ViewPager, switched by two option views and
 * closed by a third. setUiBeforShow wires the clicks, builds the two fragments and drives its own
 * FragmentController through create, activity-created, start and resume before handing that
 * controller's manager to the pager adapter. onDetachedFromWindow runs pause, stop and destroy on
 * the same controller and then drops it. MenuHost uses the owner activity as its host and casts it
 * to FragmentActivity, so an owner activity of that type must be set before the UI is built.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentController;
import android.support.v4.app.FragmentHostCallback;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.FragmentListPagerAdapter;
import com.raltator.jobnowchina.ui.fragment.HomeIntentListFragment;
import com.raltator.jobnowchina.ui.fragment.HomeOpFragment;
import com.raltator.jobnowchina.ui.widget.dialog.BottomBaseDialog;
import com.raltator.jobnowchina.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuDialog extends BottomBaseDialog {

	ViewPager mViewPager;

	public HomeMenuDialog(Context context) {
		super(context);
	}

	@Override
	public View onCreateView() {
		View view = getLayoutInflater().inflate(R.layout.view_home_menu, null);
		return view;
	}

	@Override
	public void setUiBeforShow() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		findViewById(R.id.xx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.op1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 0 is HomeOpFragment and page 1 is HomeIntentListFragment, following their
				// order in the list built below; the check skips a page change when that page is
				// already shown.
				if (mViewPager.getCurrentItem() != 0) {
					mViewPager.setCurrentItem(0, true);
				}
			}
		});
		
		findViewById(R.id.op2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewPager.getCurrentItem() != 1) {
					mViewPager.setCurrentItem(1, true);
				}
			}
		});

		List<Fragment> fl = new ArrayList<Fragment>();
		fl.add(new HomeOpFragment());
		fl.add(new HomeIntentListFragment());

		// The pages live in this dialog's window, where the activity's FragmentManager cannot find
		// their container: they get a manager of their own whose host looks in the dialog.
		mFragments = FragmentController.createController(new MenuHost());
		// attachHost has to come before the dispatch calls, and null means the pages have no
		// parent fragment; the dispatch order follows an activity's lifecycle so the pages end up
		// resumed.
		mFragments.attachHost(null);
		mFragments.dispatchCreate();
		mFragments.dispatchActivityCreated();
		mFragments.dispatchStart();
		mFragments.dispatchResume();
		FragmentListPagerAdapter fadapter = new FragmentListPagerAdapter(mFragments.getSupportFragmentManager(), fl);

		mViewPager.setAdapter(fadapter);

	}

	@Override
	public void init() {
		// Scales of 1 ask the base dialog for the full width and height; onAttachedToWindow then
		// sets exact pixel sizes.
		widthScale((float) 1);
		heightScale((float) 1);
	}

	public static class IntentMenu {
		public int text;
		public int img;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The height leaves out the status bar: a 1920 px tall screen with a 75 px status bar
		// gives a 1845 px window.
		int w = getContext().getResources().getDisplayMetrics().widthPixels;
		int h = getContext().getResources().getDisplayMetrics().heightPixels - AppUtils.getStatusBarHeight(getContext());
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = w;
		p.height = h;
		getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * Null until setUiBeforShow builds it and again after teardown, so the null check on detach
	 * skips teardown when no controller exists.
	 */
	FragmentController mFragments;

	/** Hosts the pages' fragments in the owner activity, finding their views in this dialog. */
	class MenuHost extends FragmentHostCallback<FragmentActivity> {
		MenuHost() {
			// The Handler is bound to the calling thread's looper, and 0 means no window
			// animations.
			super(getOwnerActivity(), new Handler(), 0);
		}

		@Override
		public View onFindViewById(int id) {
			return HomeMenuDialog.this.findViewById(id);
		}

		@Override
		public LayoutInflater onGetLayoutInflater() {
			// Cloned against the activity so page views are inflated with the activity as their
			// context.
			return getOwnerActivity().getLayoutInflater().cloneInContext(getOwnerActivity());
		}

		@Override
		public FragmentActivity onGetHost() {
			return (FragmentActivity) getOwnerActivity();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mFragments != null) {
			mFragments.dispatchPause();
			mFragments.dispatchStop();
			mFragments.dispatchDestroy();
			mFragments = null;
		}
	}

	@Override
	protected void animateEnd() {

	}
}
