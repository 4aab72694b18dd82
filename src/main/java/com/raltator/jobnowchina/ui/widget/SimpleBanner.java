/*
 * An auto-advancing image carousel: a loading placeholder, a ViewPager of images and a dot
 * indicator are stacked in this frame. setData installs an adapter that makes the pager
 * effectively endless when there is more than one item, mapping pages back to items with
 * getRealPos. It also starts a 5-second cycle that run keeps reposting. Touches pause the cycle
 * until the finger lifts, a gone window stops it, and tapping an image opens its link.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.BannerItem;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.ImageOptionsFactory;

import java.util.List;

/**
 * 简单的广告轮播
 * 
 *
 */
public class SimpleBanner extends FrameLayout implements Runnable {

	private ViewPager mViewPager;

	PointWidget mIndicator;

	private long mIdleTime = 5000;

	List<BannerItem> viewPagerData;

	private ViewPagerAdapter mViewPagerAdapter;

	public SimpleBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleBanner(Context context) {
		super(context);
		init();
	}

	/**
	 * 设置高度
	 * contentHeight
	 */
	public void setHeight(int contentHeight) {
		// Child 0 is the placeholder before the first setData and the ViewPager after it, since
		// setData removes the placeholder.
		getChildAt(0).getLayoutParams().height=contentHeight;
		mViewPager.getLayoutParams().height = contentHeight;
	}
	public SimpleBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.pic_loading);
		addView(imageView);

		mViewPager = new ViewPager(getContext());
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mViewPager, params);

		mIndicator = new PointWidget(getContext());
		mIndicator.setDrawableRes(R.drawable.small_point_selector);
		mIndicator.setPointPadding(6, 0, 0, 0);
		mIndicator.setVisibility(View.GONE);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The indicator fills the frame but sits bottom-centered, 10 dp above the edge, through
		// its gravity.
		params.bottomMargin = DisplayUtils.toPx(10);
		mIndicator.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		addView(mIndicator, params);

		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The indicator follows the real item index, not the ever-growing pager position.
				mIndicator.setPoint(getRealPos(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	public void setData(List<BannerItem> data) {
		if (data != null) {

			this.viewPagerData = data;
			// Only the first call creates the adapter, starts cycling and removes the placeholder;
			// later calls just refresh the pages.
			if (mViewPager.getAdapter() == null) {
				mViewPagerAdapter = new ViewPagerAdapter();
				mViewPager.setAdapter(mViewPagerAdapter);
				if (data.size() > 1) {
					startCycle();
				}
				removeViewAt(0);
			} else {
				mViewPagerAdapter.notifyDataSetChanged();
			}

			mIndicator.setPointCount(viewPagerData.size());

		}
	}

	@Override
	public void run() {
		// Advances one page and schedules itself again, so cycling continues until stopCycle
		// removes the pending post.
		int i = mViewPager.getCurrentItem();
		mViewPager.setCurrentItem(i + 1);
		startCycle();

	}

	final int getRealPos(int position) {
		// Maps pager positions onto items, e.g. position 7 with 3 items shows item 1.
		return viewPagerData == null ? 0 : position % viewPagerData.size();
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// an endless page count only when there is something to cycle through
			return viewPagerData.size() > 1 ? Integer.MAX_VALUE : viewPagerData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BannerItem item = viewPagerData
					.get(getRealPos(position));
			ImageView imgView = new ImageView(getContext());
			imgView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageLoader.getInstance().displayImage(item.getImgUrl(), imgView,
					ImageOptionsFactory.loadingImageOptions());


			// The tag carries the item to the shared click handler.
			imgView.setTag(item);
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BannerItem item = (BannerItem) v.getTag();
					// Link type 0 passes linkUrl to AppUtils.openUrl, and type 1 opens
					// QuickJobDetailActivity with linkUrl as the jobId extra. Other types do
					// nothing.
					if (item.getLinkType() == 0) {
						AppUtils.openUrl(item.getLinkUrl());
					} else if (item.getLinkType() == 1) {
						Intent intent = new Intent(getContext(),
								QuickJobDetailActivity.class);
						intent.putExtra("jobId", item.getLinkUrl());
						getContext().startActivity(intent);
					}

				}
			});

			container.addView(imgView);
			return imgView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so new data replaces
			// the images already shown.
			return POSITION_NONE;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watching touches at dispatch time pauses cycling even when the pager consumes the
		// gesture.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopCycle();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startCycle();
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	public void startCycle() {
		// Removing any pending post first keeps at most one scheduled advance.
		stopCycle();
		if (viewPagerData != null && viewPagerData.size() > 1) {
			postDelayed(this, mIdleTime);
		}
	}

	public void stopCycle() {
		removeCallbacks(this);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only GONE stops cycling; VISIBLE and INVISIBLE both restart it.
		if (visibility == GONE) {
			stopCycle();
		} else {
			startCycle();
		}
	}
}
