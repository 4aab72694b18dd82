/*
 * Shows an employer's posted jobs split into five status tabs, opening on the tab named by the
 * launching intent's "type" extra. The activity passes that extra to MyPostJobListFragment as an
 * argument. The fragment builds a ViewPager whose pages are PostedJobsFragment instances, each
 * given a status code and a tab label. From view creation until its view or the activity is
 * destroyed, the fragment publishes itself through a static s_instance, so other code can reach it
 * through getInstance, for example to push badge counts with setBadge. selectType works only after
 * initView has run, since it drives indicatorViewPager.
 */
package com.raltator.jobnowchina.ui.activity.postjob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.fragment.PostedJobsFragment;
import com.raltator.jobnowchina.ui.widget.indicator.ColorBar;
import com.raltator.jobnowchina.ui.widget.indicator.IndicatorViewPager;
import com.raltator.jobnowchina.ui.widget.indicator.OnTransitionTextListener;
import com.raltator.jobnowchina.ui.widget.indicator.ScrollIndicatorView;

public class MyPostJobListActivity extends BaseActivity {


    /*全部*/
    public static final int TYPE_ALL = 0;

    /*正在审核*/
    public static final int TYPE_IN_REVIEW = 4;

    /*待发布的职位*/
    public static final int TYPE_TO_PUBLISH = 1;

    /*在招职位*/
    public static final int TYPE_IN_WORK = 2;

    /*已关闭的职位*/
    public static final int TYPE_CLOSED = 3;

    public static int pageStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // Reset on every creation because the field is static and would otherwise keep the value
        // left by an earlier instance.
        pageStart = DEFAULT_PAGE_START;
        // A fragment restored with the activity is kept; its back button is set again, as the
        // flag is not saved.
        Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (restored instanceof MyPostJobListFragment) {
            ((MyPostJobListFragment) restored).showBack(true);
            return;
        }
        MyPostJobListFragment fragment = new MyPostJobListFragment();
        fragment.showBack(true);
        Bundle bundle = new Bundle();
        // A missing extra yields -1, which the fragment treats as no preselection, so tab 0 (all)
        // stays showing.
        bundle.putInt("type", getIntent().getIntExtra("type", -1));
        fragment.setArguments(bundle);
        // Reached only when no fragment was restored, so recreating the activity does not stack a
        // second copy.
        addFragment(android.R.id.content, fragment);
    }

    @Override
    protected void onDestroy() {
        // Cleared here as well as in the fragment so the static reference does not outlive the
        // activity that owns the fragment.
        MyPostJobListFragment.s_instance = null;
        super.onDestroy();
    }

    public static class MyPostJobListFragment extends ActivityFragment {
        /**
         * -1 means no tab is waiting to be selected; a value of 0 or more is applied once in
         * initView and then reset.
         */
        private int type = -1;
        /**
         * Set in onCreateView and nulled in onDestroyView, in onDestroy and in the activity's
         * onDestroy, so getInstance returns null whenever no view is live.
         */
        private static MyPostJobListFragment s_instance;


        private int[] tabName;

        public static MyPostJobListFragment getInstance() {
            return s_instance;
        }


        @Override
        protected int getLayoutId() {
            return R.layout.activity_postjob_list;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                type = getArguments().getInt("type", -1);
            }

            // Tab labels in display order; index i here pairs with states[i] and with the tab
            // index chosen in selectType, so the three must be edited together.
            tabName = new int[]{
                    R.string.home_filter_all,
                    R.string.in_review, R.string.wait_post,
                    R.string.working,
                    R.string.closed
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            if (getTitleBar() != null) {
                getTitleBar().getTextView().setText(R.string.my_post_job);
            }

            s_instance = this;

            initView();

            return view;
        }


        ScrollIndicatorView indicator;

        IndicatorViewPager indicatorViewPager;
        LayoutInflater inflate;
        void initView() {
            ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
            indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);

            indicator.setScrollBar(new ColorBar(getActivity(), getResources().getColor(R.color.common_red),5));

            indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(getActivity(), R.color.common_red, R.color.text_dark_color)
            );

            // Keeps one page on each side of the current one alive, so switching to a neighbouring
            // tab does not rebuild its PostedJobsFragment.
            viewPager.setOffscreenPageLimit(1);
            indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
            inflate = LayoutInflater.from(getActivity().getApplicationContext());
            //setAdapter
            indicatorViewPager.setAdapter(new MyAdapter(getActivity().getSupportFragmentManager()));

            // The pending type is applied only on the first view build; clearing it stops a later
            // rebuild of the view from jumping back to the launch tab.
            if (type >= 0) {
                selectType(type);
                type = -1;
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
        }



        @Override
        public void onResume() {
            super.onResume();

        }

        /**
         * Maps a TYPE_* status constant to its tab index, which differs from the constant's value:
         * TYPE_IN_REVIEW is 4 but shows at tab 1, and TYPE_TO_PUBLISH is 1 but shows at tab 2. The
         * jump happens without animation.
         */
        public void selectType(int type) {
            switch (type) {
                case TYPE_ALL:
                    indicatorViewPager.setCurrentItem(0, false);
                    break;

                case TYPE_IN_REVIEW:
                    indicatorViewPager.setCurrentItem(1, false);
                    break;

                case TYPE_TO_PUBLISH:
                    indicatorViewPager.setCurrentItem(2, false);
                    break;

                case TYPE_IN_WORK:
                    indicatorViewPager.setCurrentItem(3, false);
                    break;

                case TYPE_CLOSED:
                    indicatorViewPager.setCurrentItem(4, false);
                    break;

                // Unknown codes, including -1, fall back to the all tab.
                default:
                    indicatorViewPager.setCurrentItem(0, false);
                    break;
            }
        }


        /**
         * Status code sent to each page, indexed by tab: tab 1 (in review) gets 4, tab 2 gets 1,
         * tab 3 gets 2 and tab 4 gets 3, matching the TYPE_* constants so that a page and
         * selectType agree.
         */
        private int[] states = {0, 4, 1, 2, 3};

        @Override
        public void onDestroy() {
            s_instance = null;
            super.onDestroy();
        }
        @Override
        public void onDestroyView() {
            // Cleared together with the view because setBadge reaches into the indicator's tab
            // views, which go away with it.
            s_instance = null;
            super.onDestroyView();
        }

        /**
         * Supplies both the tab headers and the pages; the page count follows tabName, so states
         * needs at least as many entries.
         */
        private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

            public MyAdapter(FragmentManager fragmentManager) {
                super(fragmentManager);
            }


            @Override
            public int getCount() {
                return tabName.length;
            }

            @Override
            public View getViewForTab(int position, View convertView, ViewGroup container) {
                if (convertView == null) {
                    // A tab view handed back by the indicator is reused, and only its label is
                    // bound again.
                    convertView = inflate.inflate(R.layout.view_tabindicator_item, container, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.text);
                TextView numberView = (TextView) convertView.findViewById(R.id.number);

                tv.setText(getString(tabName[position]));

                return convertView;
            }

            @Override
            public Fragment getFragmentForPage(int position) {
                // Builds a new page fragment on each call; the bundle carries the status code
                // ("STATE") and the localized tab label ("TAB_NAME") for the page to read.
                PostedJobsFragment cat = new PostedJobsFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("STATE", states[position]);
                bundle.putString("TAB_NAME", getString(tabName[position]));
                cat.setArguments(bundle);
                return cat;
            }

            @Override
            public int getItemPosition(Object object) {
                // PagerAdapter.POSITION_NONE: pages are always recreated
                return -2;
            }
        }

        /**
         * Caps the text at "99+" for counts above 99: 150 shows "99+", while 7 shows "7".
         */
        public void setBadgeNumber(TextView numberView,int number){
            if(number>99){
                numberView.setText("99+");
            }else{
                numberView.setText(number+"");
            }

            // A zero or negative count hides the badge with INVISIBLE rather than GONE, so the tab
            // keeps its layout width.
            numberView.setVisibility(number>0?View.VISIBLE:View.INVISIBLE);
        }



        /**
         * Reads bs by tab index, one count per tab in tabName order. Any exception, such as a
         * shorter array or a tab view not yet built, is printed and ends the loop, so the tabs
         * before it stay updated.
         */
        public void setBadge(int[] bs){
            try {
                for(int i=0;i<tabName.length;i++){
                    setBadgeNumber((TextView)indicator.getItemView(i).findViewById(R.id.number),bs[i]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

}
