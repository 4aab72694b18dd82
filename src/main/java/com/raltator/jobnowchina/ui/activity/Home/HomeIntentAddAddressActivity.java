/*
 * Lets the user pick up to three tags under a parent tag passed in the intent, plus up to three
 * addresses, and then opens TagActivity with both. Tags come from a POST request started when the
 * window attaches. bindViewPager splits them into pages of 16 TagViews inside a ViewPager with dot
 * indicators. Addresses come back from LocationSearchActivity: request code 5 appends a row, and
 * code 6 replaces the row last tapped. The JSON array arr and the children of mContent stay
 * index-aligned, so each add, edit and delete changes both at the same position.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ViewListPagerAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.LocationAddress;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.LocationSearchActivity;
import com.raltator.jobnowchina.ui.widget.ListCellAddAddressView;
import com.raltator.jobnowchina.ui.widget.PointWidget;
import com.raltator.jobnowchina.ui.widget.TagView;
import com.raltator.jobnowchina.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeIntentAddAddressActivity extends BaseActivity implements View.OnClickListener,TagView.onItemClickListener {

	private static final int MAX_SLED = 3;
	private static final int MAX_NUM = 3;

	List<Tag> tags = null;
	private int pageSize = 16;// 每页个数
	private ViewPager viewPager;
	PointWidget pointWdg;

	private TagView[] cTags;
	private ViewListPagerAdapter mAdapter;

	private Tag tag;

	private List<View> mTagViews;
	private String title = "";
	private List<Tag> data = null;

	/**
	 * Chosen addresses, passed as the "locations" extra; entry i matches child i of mContent.
	 */
	JSONArray arr;
	LinearLayout mContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intent_add_address);
		setTitle(R.string.job_intent);

		// The "tag" extra is required, since its name is shown just below and its id is sent in
		// loadMenu.
		tag = (Tag) getIntent().getSerializableExtra("tag");

		findViewById(R.id.add).setOnClickListener(this);
		getTextView(R.id.txt_my_tag).setText(tag.name);

		mContent = (LinearLayout) findViewById(R.id.address_content);

		arr = new JSONArray();

		viewPager = getView(R.id.viewpager_person_eva);
		pointWdg = getView(R.id.point_widget_person_eva);

		pointWdg.setPointPadding(10, 0, 0, 0);
		pointWdg.setPointSize(17, 17);
		initLocalData();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadMenu();
	}

	private void loadMenu() {
		// appType is 0 for a person account and 1 otherwise, and is sent with the parent tag id.
		int appType = User.getUser().isPerson() ? 0 : 1;
		JSHttp http = new JSHttp();
		http.putToBody("tagId", Integer.valueOf(tag.getId()));
		http.putToBody("appType", Integer.valueOf(appType));
		http.post("/enterprise/base/commonTagQuery", Resp.NewTagListResp.class, new JSHttp.PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				try {
					Resp.NewTagListResp resp = (Resp.NewTagListResp) response;
					// Only a successful response replaces tags and builds the pages; otherwise the
					// pager never gets an adapter.
					if (resp.success) {
						tags = resp.list;
						bindViewPager();
					}
				} catch (Exception e) {
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			ArrayList<Tag> selectedTags = getSelectedTags();
			// Both checks must pass, at least one tag and at least one address, before the next
			// screen opens.
			if (AppUtils.sizeOfCollection(selectedTags) == 0) {
				toast("还未选择标签！");
				break;
			}
			if(arr.size() == 0){
				toast("还未选择地址！");
				break;
			}
			Intent intent = new Intent(this, TagActivity.class);
			intent.putExtra("headerTag", tag);
			intent.putExtra("parent_tag_need_load", selectedTags);
			intent.putExtra("isintent", true);
			intent.putExtra("locations", arr);
			startActivity(intent);

			break;
		case R.id.add:
			// Request code 5 tells onActivityResult to append a new address row.
			startActivityForResult(new Intent(HomeIntentAddAddressActivity.this, LocationSearchActivity.class),5);
			break;
		default:
			break;
		}
	}

	/**
	 * Collects selections from every page, so the limit in onCallBack counts tags chosen on all
	 * pages, not just the visible one.
	 */
	private ArrayList<Tag> getSelectedTags() {
		ArrayList<Tag> selectedTags = new ArrayList<Tag>();
		for (int i = 0; i < mTagViews.size(); i++) {
			View v = mTagViews.get(i);
			TagView view = (TagView) v;
			selectedTags.addAll(view.getSelectedTags());
		}
		return selectedTags;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any positive request code that returns data is read as a location result; a result
		// without data is ignored.
		if(requestCode > 0 && data!=null){
			LocationSearchActivity.LocationResult location = (LocationSearchActivity.LocationResult) data.getSerializableExtra("RESULT");
			if(location != null){
				LocationAddress address = new LocationAddress();
				address.address = location.address;
				address.lati = location.lati;
				address.longi = location.longi;
				address.cityCode = location.cityCode;
				address.areaName = location.district;
				if(requestCode == 5)
					addItem(address);
				else if(requestCode == 6)
					modifyItem(address);
				// The hide_view placeholder is visible only while no address is chosen.
				if(arr.size() == 0)
					findViewById(R.id.hide_view).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.hide_view).setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Row last tapped for editing; it is set before the search starts with code 6 and read by
	 * modifyItem.
	 */
	View clickedView;
	private void modifyItem(LocationAddress address) {
		if(clickedView != null){
			// The row's child index is also its position in arr, so the entry is replaced in
			// place.
			int clickedIndex = mContent.indexOfChild(clickedView);
			arr.remove(clickedIndex);
			arr.add(clickedIndex, address);
			ListCellAddAddressView view = (ListCellAddAddressView) clickedView;
			view.setIcon(R.drawable.icon_address);
			view.getTitleView().setText(address.address);
			view.setTag(address);
			view.setOnClickListener(onAddressItemClickListener);
		}
	}

	private void addItem(LocationAddress address) {
		arr.add(JSONObject.toJSON(address));
		ListCellAddAddressView view = new ListCellAddAddressView(this);
		view.setIcon(R.drawable.icon_address);
		view.getTitleView().setText(address.address);
		view.setTag(address);
		view.setOnClickListener(onAddressItemClickListener);
		view.setOnLongClickListener(onLongListener);
		mContent.addView(view);
		// With MAX_NUM at 3, adding the third row disables the add button; deleting any row
		// enables it again.
		if(MAX_NUM == mContent.getChildCount())
			findViewById(R.id.add).setEnabled(false);
	}
	
	private View.OnLongClickListener onLongListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			
			// The index is taken when the dialog opens and is used for both removals in
			// showDeleteDialog.
			int position = mContent.indexOfChild(v);
			showDeleteDialog(position);
			return true;
		}
	};
	
	final void showDeleteDialog(final int position){
		new AlertDialog.Builder(this).setTitle("").setItems(new String []{"删除"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case 0:
					// Removing the view and the arr entry at the same index keeps the two aligned.
					mContent.removeViewAt(position);
					arr.remove(position);
					findViewById(R.id.add).setEnabled(true);
					if(arr.size() == 0)
						findViewById(R.id.hide_view).setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}).show();
	}
	private void initLocalData() {
		tags = new ArrayList<Tag>();
		mTagViews = new ArrayList<View>();
	}

	final void bindViewPager() {
		int tagCount = tags == null ? 0 : tags.size();
		int pageCount;

		// Ceiling division: 35 tags with pageSize 16 gives 35 % 16 = 3, so 35 / 16 + 1 = 3 pages.
		if (tags == null)
			pageCount = 0;
		else if (tagCount % pageSize == 0)
			pageCount = tagCount / pageSize;
		else
			pageCount = tagCount / pageSize + 1;

		if (pageCount == 0) {
			View v = LayoutInflater.from(this).inflate(R.layout.view_select_tag, null);

			((TagView) v.findViewById(R.id.tagview_select_tag)).setEmptyView("暂无标签", Gravity.CENTER);

			mTagViews.add(v);

		} else {
			cTags = new TagView[pageCount];
			for (int i = 0; i < pageCount; i++) {
				int fromIndex = i * pageSize;
				// toIndex holds a count of tags for this page, not an end index, hence the sum in
				// subList. For 35 tags on page 2, fromIndex is 32 and toIndex is min(16, 3) = 3,
				// giving subList(32, 35).
				int toIndex = tagCount - fromIndex > pageSize ? pageSize : tagCount - fromIndex;

				List<Tag> tmpLm = tags.subList(fromIndex, toIndex + fromIndex);

				View v = LayoutInflater.from(this).inflate(R.layout.view_select_tag, null);

				TagView view = (TagView) v.findViewById(R.id.tagview_select_tag);
				cTags[i] = view;

				view.setEmptyView("暂无标签", Gravity.CENTER);
				view.setLimitItemCount(pageSize);
				view.setListener(this);
				view.setDataSource(tmpLm);

				mTagViews.add(v);
			}
		}

		mAdapter = new ViewListPagerAdapter(mTagViews);
		viewPager.setAdapter(mAdapter);
		viewPager.setOffscreenPageLimit(1);
		pointWdg.setDrawableRes(R.drawable.point_round_selector);
		// One dot per page, including the single placeholder page when there are no tags.
		pointWdg.setPointCount(mTagViews.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pointWdg.setPoint(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onCallBack(Tag tag, TagView view) {
		// Deselecting is always allowed, but a new selection is refused once three tags are chosen
		// across all pages. For example, with three chosen, tapping an unselected tag only shows
		// the tip, while tapping a chosen one clears it.
		if (!tag.isSelected() && getSelectedTags().size() >= 3) {
			toast(getString(R.string.intent_tag_tips, String.valueOf(3)));
		} else {
			boolean needSelect = !tag.isSelected();
			view.notifyDataChanger(tag, needSelect);
		}
	}

	private View.OnClickListener onAddressItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Remembered so that modifyItem knows which row to replace when the result for code 6
			// comes back.
			clickedView = v;
			LocationAddress addr = (LocationAddress) v.getTag();
			Intent i = new Intent(HomeIntentAddAddressActivity.this,LocationSearchActivity.class);
			// Pre-fills the search with the row's current address and coordinates; the area name
			// is not passed back in.
			LocationSearchActivity.LocationResult lr = new LocationSearchActivity.LocationResult();
			lr.address = addr.address;
			lr.lati = addr.lati;
			lr.longi = addr.longi;
			lr.cityCode = addr.cityCode;
			i.putExtra("RESULT", lr);
			startActivityForResult(i, 6);
		}
	};

	@Override
	public void notifyDataChange(Tag t) {
	}
}
