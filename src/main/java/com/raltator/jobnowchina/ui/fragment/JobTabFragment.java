/*
 * Switches between two job panels under a segment bar. On first creation, customer builds open on
 * panel 0 with the title set afterwards. Business builds hide the bar and open on panel 1.
 * showJobTab swaps the panels and their masks and records the choice in the static
 * showJobInFragment. Because that flag is public and static, setting it to true anywhere makes the
 * next onResume here select segment 0 and show panel 0.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.widget.SegmentBar;

public class JobTabFragment  extends ActivityFragment{


    /**
     * Shared by all instances. True means panel 0 is showing, or should be restored on resume.
     */
    public static boolean showJobInFragment = false;

    private View mJobsInView;

    private View mJobsPostView;

    private SegmentBar mSegmentBar;

    protected ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_job_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container,
                savedInstanceState);

        // When isFirstLoad is false, the lookups and version setup are skipped, and the fields
        // keep their earlier values.
        if (isFirstLoad) {
            mJobsInView = view.findViewById(R.id.fragment_job_in);
            mJobsPostView = view.findViewById(R.id.fragment_job_post);
            final SegmentBar bar = (SegmentBar)view.findViewById(R.id.segment_bar);
            bar.setOnClickListener(new SegmentBarClickListener(this));
            this.mSegmentBar = bar;
            if (User.isCustomerVersion()) {
                showJobInFragment = true;
                getTitleBar().getTextView().setText(null);
                showJobTab(0);
                getTitleBar().getTextView().setText(R.string.pc_joined_job);

            }else if (User.isBusinessVersion()) {
                showJobInFragment = false;
                getTitleBar().getTextView().setText(R.string.my_post_job);
                bar.setVisibility(View.GONE);
                showJobTab(1);
            }
        }

        return view;
    }

    /**
     * Any index other than 1 selects panel 0. For example, 2 or -1 behave like 0.
     */
    protected void showJobTab(int index) {
        if (index == 1) {
            findViewById(R.id.fragment_job_in_mask).setVisibility(
                    View.INVISIBLE);
            findViewById(R.id.fragment_job_post_mask).setVisibility(
                    View.VISIBLE);

            mJobsInView.setVisibility(View.INVISIBLE);
            mJobsPostView.setVisibility(View.VISIBLE);
            showJobInFragment = false;
        } else {
            findViewById(R.id.fragment_job_in_mask).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_job_post_mask).setVisibility(
                    View.INVISIBLE);

            mJobsInView.setVisibility(View.VISIBLE);
            mJobsPostView.setVisibility(View.INVISIBLE);
            showJobInFragment = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // mSegmentBar is assigned only in the isFirstLoad branch of onCreateView, so this relies
        // on that branch having run.
        if (showJobInFragment) {
            mSegmentBar.setSelectedIndex(0);
            showJobTab(0);
        }

    }




}
