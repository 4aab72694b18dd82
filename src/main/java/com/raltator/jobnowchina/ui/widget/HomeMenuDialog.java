package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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

/**
 * Full-screen bottom dialog with two pages, swapped by the op1 and op2 buttons or by swiping.
 */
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
				// Indexes 0 and 1 follow the order of the list below: 0 is HomeOpFragment, 1 is
				// HomeIntentListFragment.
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

		FragmentListPagerAdapter fadapter = new FragmentListPagerAdapter(((FragmentActivity) getOwnerActivity()).getSupportFragmentManager(), fl);

		mViewPager.setAdapter(fadapter);

	}

	@Override
	public void init() {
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

		int w = getContext().getResources().getDisplayMetrics().widthPixels;
		int h = getContext().getResources().getDisplayMetrics().heightPixels - AppUtils.getStatusBarHeight(getContext());
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = w;
		p.height = h;
		getWindow().setAttributes(p); // 设置生效
	}

	@Override
	protected void animateEnd() {

	}
}
