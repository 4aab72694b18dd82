/*
 * Shows an intro pager of three pages, two still images and a final entry page, and leaves for the
 * login screen from the entry button. The ViewPager is built in code and added to the container. A
 * FragmentPagerAdapter serves fragments from a fixed list. The entry listener tears down the
 * pager, starts LoginActivity and finishes this screen. Because fragments restored by the fragment
 * manager keep no listener, onCreate re-attaches it to any restored EntryFragment.
 */
package com.raltator.jobnowchina.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {
	
    ViewPager vp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
        final ViewGroup group = (ViewGroup) findViewById(R.id.container);
        vp = new ViewPager(this.getApplicationContext());
        // FragmentPagerAdapter builds its fragment tags from the pager's view id, so the pager
        // needs a fixed id before an adapter is set.
        vp.setId(R.id.view);
        // The two -1 arguments are MATCH_PARENT for width and height.
        group.addView(vp, -1, -1);
        final List<Fragment> list = new ArrayList<Fragment>();
        list.add((new PhotoFragment()).resId(R.drawable.ll_s1));
        list.add((new PhotoFragment()).resId(R.drawable.ll_s2));
        final View.OnClickListener entry = new View.OnClickListener() {
			@Override
            public void onClick(View view) {
                // The list is cleared and the adapter detached before leaving, so the pager holds
                // no pages once the screen finishes.
                list.clear();
                vp.setAdapter(null);
                vp.removeAllViews();
                group.removeAllViews();
                Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                startActivity(intent);
                LaunchActivity.this.finish();
            }
        };
        // The entry page is the third and last page, at index 2.
        list.add((new EntryFragment()).onEntry(entry));
        // A recreated activity gets its old fragments back from the manager, not from the list.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof EntryFragment) ((EntryFragment) f).onEntry(entry);
        }
        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), list);
        vp.setAdapter(adapter);
        // Keeps one page on each side alive, so from the middle photo both neighbours stay
        // created.
        vp.setOffscreenPageLimit(1);
        vp.setCurrentItem(0);
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Pages come straight from the shared list, so getCount follows any change to it; getItem is
	 * called only for a position the fragment manager has no fragment for yet.
	 */
	static class MyPageAdapter extends FragmentPagerAdapter {

		List<Fragment> mFrags;
		
		public MyPageAdapter(FragmentManager fm, List<Fragment> frags) {
			super(fm);
			mFrags = frags;
		}

		@Override
		public int getCount() {
			return mFrags.size();
		}

		@Override
		public Fragment getItem(int index) {
			return mFrags.get(index);
		}
		
	}
	
	public interface Listener
	{
		public void enterHome();
	}
	
	public static class PhotoFragment extends Fragment
	{
		/**
		 * resId is kept in this field and in the fragment arguments, which a restored fragment
		 * reads it back from.
		 */
		int resId;
		
		public PhotoFragment resId(int resId)
		{
			this.resId = resId;
			Bundle args = new Bundle();
			args.putInt("resId", resId);
			setArguments(args);
			return this;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_photo, container, false);
			// Arguments take precedence over the field, so a fragment restored through its
			// no-argument constructor still shows its image.
			if (getArguments() != null) resId = getArguments().getInt("resId");
			((ImageView) v.findViewById(R.id.imageView)).setImageResource(resId);
			return v;
		}
	}
	
	public static class EntryFragment extends Fragment implements View.OnClickListener
	{
		private View.OnClickListener clickListener;
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_app_entry, container, false);
			v.findViewById(R.id.button).setOnClickListener(this);
			((ImageView) v.findViewById(R.id.imageView)).setImageResource(R.drawable.ll_s3);
			return v;
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
		
		
		/**
		 * Returns this so the call can be chained after construction. The listener lives only in
		 * this field, so a restored fragment needs it set again.
		 */
		public EntryFragment onEntry(View.OnClickListener clickListener)
		{
			this.clickListener = clickListener;
			return this;
		}

		@Override
		public void onClick(View v) {
			// Forwards the entry button click to the listener set by onEntry.
			clickListener.onClick(v);
		}
		
	}

}
