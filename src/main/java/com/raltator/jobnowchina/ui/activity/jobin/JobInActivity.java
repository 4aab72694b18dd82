package com.raltator.jobnowchina.ui.activity.jobin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.fragment.JoinedJobsFragment;
import com.raltator.jobnowchina.ui.widget.SegmentBar;
import com.raltator.jobnowchina.ui.widget.indicator.ColorBar;
import com.raltator.jobnowchina.ui.widget.indicator.IndicatorViewPager;
import com.raltator.jobnowchina.ui.widget.indicator.OnTransitionTextListener;
import com.raltator.jobnowchina.ui.widget.indicator.ScrollIndicatorView;
import com.raltator.jobnowchina.util.Logger;

public class JobInActivity  extends BaseActivity{
	
	/**
	 * These are the values callers set in JobInFragment.type. TYPE_ALL has no tab: the five tabs
	 * cover values 1 to 5.
	 */
	public static final int TYPE_ALL      = 0 ;//全部
	public static final int TYPE_IN_APPLY = 1 ;//已报名
	public static final int TYPE_IN_WORK = 2 ;//兼职中
	public static final int TYPE_TO_PAY = 3 ;//待支付
	public static final int TYPE_FINISHED = 4 ;//已完成
	public static final int TYPE_EXITED = 5 ;//已退出
	
	public static class JobInFragment extends ActivityFragment
	{
		
		/**
		 * Static handle set in onCreateView; the most recently created view wins, and getInstance
		 * returns null until one exists.
		 */
		private static JobInFragment s_instance = null;
		/**
		 * One-shot request: set before the view is built, applied once in initView, then reset to
		 * -1 so later rebuilds open on the default tab.
		 */
		public static int type = -1 ;
		
		public static JobInFragment getInstance()
		{
			return s_instance;
		}
		
		@Override
		protected int getLayoutId() {
			return R.layout.activity_jobin;
		}
		
		private int[] tabName;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			 tabName = new int[]{
			            R.string.state_applying, R.string.state_working, R.string.state_waitpay,R.string.finished,R.string.state_exited };
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			getTitleBar().getTextView().setText("");
			s_instance = this ;
			initView();
			return view;
		}
		
		
		ScrollIndicatorView indicator;
	    IndicatorViewPager indicatorViewPager;
	    LayoutInflater  inflate;

		private void initView() 
		{
			
			ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager1);
	        indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator1);
	        int selectColor = getResources().getColor(R.color.common_red);
	        indicator.setScrollBar(new ColorBar(getActivity(), selectColor, 5));
	        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(getActivity(), R.color.common_red, R.color.text_dark_color));

	        // Keeps one page on each side of the visible tab alive.
	        viewPager.setOffscreenPageLimit(1);
	        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

	        inflate = LayoutInflater.from(getActivity().getApplicationContext());

	        indicatorViewPager.setAdapter(new MyAdapter(getActivity().getSupportFragmentManager()));
	        
	        SegmentBar mSegmentBar = (SegmentBar) findViewById(R.id.segment_bar);
	        mSegmentBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.debug("", "segment Bar onclick......");
			        onSegmentBarClick(v);
				}
			});
	        
	        if (type >= 0)
	        {
	        	selectType(type);
	        	type = -1;
	        }
		}
		
		/**
		 * A type constant maps to a page by subtracting 1. For example, TYPE_IN_WORK (2) selects
		 * page 1, the "working" tab.
		 */
		public void selectType(int typeIndex)
		{
			indicatorViewPager.setCurrentItem(typeIndex - 1, false);
		}
		
		protected void onSegmentBarClick(View v) {
			SegmentBar segmentBar = (SegmentBar)v;
		}
		
		 public void setBadgeNumber(TextView badge, int num)
		    {

		        // Counts above 99 show "99+". Zero or negative counts are hidden with INVISIBLE,
		        // so the badge keeps its layout space.
		        if (num > 99)
		        {
		            badge.setText("99+");
		        } else {
		            badge.setText("" + num);
		        }

		        if (num > 0)
		        {
		            badge.setVisibility(View.VISIBLE);
		        } else {
		            badge.setVisibility(View.INVISIBLE);
		        }
		    }
		 
		 /**
		     * 设置未读条目页面
		     **/
		    public void setBadge(int[] badge)
		    {
		        // Expects badge to hold at least tabName.length entries. A shorter array throws
		        // part-way; the catch leaves the tabs already updated as they are.
		        try {
		            for (int i = 0; i < tabName.length; i++)
		            {
		                View view = indicator.getItemView(i);
		                TextView number = (TextView) view.findViewById(R.id.number);
		                setBadgeNumber(number, badge[i]);
		            }
		        } catch (Exception ex) {
		            ex.printStackTrace();
		        }
		    }
		    
		    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		        public MyAdapter(FragmentManager fragmentManager) {
		            super(fragmentManager);
		        }

		        @Override
		        public int getCount() {
		            // The tab count follows tabName, so states must stay the same length.
		            return tabName.length;
		        }

		        @Override
		        public View getViewForTab(int position, View convertView, ViewGroup container) {
		            if (convertView == null) {
		                convertView = inflate.inflate(R.layout.view_tabindicator_item, container, false);
		            }
		            TextView textView = (TextView) convertView.findViewById(R.id.text);
		            TextView numberView = (TextView) convertView.findViewById(R.id.number);
		            textView.setText(getString(tabName[position]));
		            return convertView;
		        }

		        @Override
		        public Fragment getFragmentForPage(int position) {
		        	
		        	JoinedJobsFragment fragment = new JoinedJobsFragment();
		        	Bundle args = new Bundle();
		        	// states is indexed in parallel with tabName. For example, position 0 gets
		        	// STATE 1 together with the applying label.
		        	args.putInt("STATE", states[position]);
		        	args.putString("TAB_NAME", getString(tabName[position]));
		        	fragment.setArguments(args);
		            return fragment;
		        }

		        @Override
		        public int getItemPosition(Object object) {
		            // POSITION_NONE makes the pager rebuild every page whenever the adapter is
		            // told its data changed.
		            return PagerAdapter.POSITION_NONE;
		        }
		    }
		    
		    /**
		     * These values match TYPE_IN_APPLY to TYPE_EXITED in tab order; reorder them only
		     * together with tabName.
		     */
		    private int[] states = new int[]{1,2,3,4,5};
		
		 @Override
			public void onResume() {
				super.onResume();
			}
			
			@Override
			public void onHiddenChanged(boolean hidden) {
				super.onHiddenChanged(hidden);
			}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (restored instanceof JobInFragment) {
			((JobInFragment) restored).showBack(true);
			return;
		}
		addFragment(android.R.id.content, new JobInFragment().showBack(true));
	}
}
