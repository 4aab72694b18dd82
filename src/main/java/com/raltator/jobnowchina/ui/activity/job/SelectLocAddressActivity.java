/*
 * Lets the user pick the work addresses for a job: hide them, give up to three specific addresses,
 * or choose the whole city. The "hide" and "data" extras restore the previous choice, and each
 * saved address becomes a row in mContent. The arr field keeps one JSON entry per row, in the same
 * order as the child views, so adding, editing and deleting each change the view and the entry at
 * the same index. New addresses come from LocationSearchActivity with request code 5, and edits
 * come back with request code 6. The right button sends the JSON text and a hide flag back to the
 * caller.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.LocationAddress;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.LocationSearchActivity;
import com.raltator.jobnowchina.ui.activity.common.LocationSearchActivity.LocationResult;
import com.raltator.jobnowchina.ui.widget.ListCellAddAddressView;

import java.util.List;

/**
 * The radio group picks a mode, and the add button opens the location search.
 */
public class SelectLocAddressActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	
	/**
	 * Largest number of address rows; the add button is disabled once mContent has this many
	 * children.
	 */
	private static final int MAX_NUM = 3;
	private TextView mHideView;
	private RadioGroup mRadioGroup;
	private View mVisibleView;
	LinearLayout mContent;
	private Button addBtn;
	/**
	 * Holds one entry per address row, at the same index as the row's view in mContent.
	 */
	JSONArray arr ;
	/**
	 * The row last tapped for editing, so modifyItem knows which row a request-6 result should
	 * replace.
	 */
	View clickedView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_loc_address);
		setTitle(R.string.job_loc_address);
		arr = new JSONArray();
		RadioButton yes = (RadioButton) findViewById(R.id.yes);
		RadioButton no = (RadioButton) findViewById(R.id.no);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		// The listener is registered before no.setChecked(true), so that default check already
		// shows or hides the panels; initData then selects the mode that was passed in.
		mRadioGroup.setOnCheckedChangeListener(this);
		mHideView = (TextView) findViewById(R.id.hide_view);
		mVisibleView = findViewById(R.id.visible_view);
		mContent = (LinearLayout) findViewById(R.id.address_content);
		addBtn = (Button) findViewById(R.id.add);
		addBtn.setOnClickListener(this);
		
		no.setChecked(true);
		
		initData();
	}
	
	private void initData(){

		// When the extra is missing, hide defaults to 2, the same value onRightButtonPressed
		// returns for "not hidden".
		int hide = getIntent().getIntExtra("hide", 2);
		String data = getIntent().getStringExtra("data");
		// This local array is only used for the all-city test and the null check; the rows are
		// added to the field arr through addItem.
		JSONArray arr = JSONArray.parseArray(data);
		boolean allCity = isAllCity(arr);
		// All-city takes priority over the hide flag. For example, hide 1 with a first cityCode of
		// "0000" still selects all_city.
		mRadioGroup.check(allCity? R.id.all_city: hide == 1 ? R.id.yes : R.id.no);
		// With no data to restore, only the radio selection is applied and no rows are built.
		if(arr==null)return;
		if(allCity){
			return;
		}
		List<LocationAddress> jobList = JSONArray.parseArray(data, LocationAddress.class);
		for(int i = 0;i < jobList.size();i++){
			addItem(jobList.get(i));
		}
	
		
	
	}
	
	
	/**
	 * Only the first element is checked, so data counts as all-city when its first cityCode is
	 * "0000", the marker that onRightButtonPressed writes.
	 */
	private boolean isAllCity(JSONArray arr){
		if(arr != null && arr.size()> 0){
			if("0000".equals(arr.getJSONObject(0).getString("cityCode")))
				return true;
		}
		
		return false;
	}
	 
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// "yes" hides the address list and shows the hide tip, "no" shows the list and the add
		// button, and any other id (all_city) shows the all-city tip.
		if (checkedId == R.id.yes) {
			mHideView.setVisibility(View.VISIBLE);
			mVisibleView.setVisibility(View.GONE);
			addBtn.setVisibility(View.GONE);
			mHideView.setText(R.string.hide_tip);
		} else if(checkedId == R.id.no) {
			mHideView.setVisibility(View.GONE);
			mVisibleView.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.VISIBLE);
		}else{
			mHideView.setText(R.string.all_city_tip);
			mHideView.setVisibility(View.VISIBLE);
			mVisibleView.setVisibility(View.GONE);
			addBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			startActivityForResult(new Intent(this, LocationSearchActivity.class), 5);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK. The request code then decides whether the address becomes a new row (5)
		// or replaces the tapped one (6).
		if (resultCode == -1 && requestCode > 0) {
			if (data != null) {
				LocationResult result = (LocationResult) data.getSerializableExtra("RESULT");
				if (result != null) {
					LocationAddress address = new LocationAddress();
					address.address = result.address;
					address.addressLat = result.lati;
					address.addressLon = result.longi;
					address.cityCode = result.cityCode;
					address.areaName = result.district;
					// Both address and addressDetail take the search result's address text.
					address.addressDetail = result.address;
					if (requestCode == 5) {
						addItem(address);
					}else if(requestCode == 6){
						modifyItem(address);
					}
				}
			}
		}
		
	}
	
	private OnLongClickListener onLongListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// The row's position among mContent's children is also its index in arr.
			showDeleteDialog(mContent.indexOfChild(v));
			return true;
		}
	};
	
	private OnClickListener onAddressItemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			clickedView = v ;
			LocationAddress add = (LocationAddress)v.getTag();
			Intent intent = new Intent(SelectLocAddressActivity.this,LocationSearchActivity.class);	
			LocationResult result = new LocationResult();
			// Passes the row's current address and coordinates so the search screen can start from
			// them.
			result.address = add.address ;
			result.lati = add.addressLat;
			result.longi = add.addressLon;
			result.cityCode = add.cityCode;
			intent.putExtra("RESULT", result);
			startActivityForResult(intent, 6);
		}
	};
	
	
	private void modifyItem(LocationAddress add){
		if(clickedView != null){
			int childIndex = mContent.indexOfChild(clickedView);
			// Removing the entry and inserting the new one at the same index keeps arr lined up
			// with the child views.
			arr.remove(childIndex);
			arr.add(childIndex, add);
			ListCellAddAddressView view = (ListCellAddAddressView)clickedView;
			view.setIcon(R.drawable.icon_address);
			view.getTitleView().setText(add.address);
			view.setTag(add);
			view.setOnClickListener(onAddressItemClickListener);
			
		}
		
	}
	
	private void addItem(LocationAddress address){
		// The JSON entry is appended first and the view is added at the end of mContent, so both
		// get the same index.
		arr.add(JSONObject.toJSON(address));
		ListCellAddAddressView view = new ListCellAddAddressView(this);
		view.setIcon(R.drawable.icon_address);
		view.getTitleView().setText(address.address);
		view.setTag(address);
		view.setOnClickListener(onAddressItemClickListener);
		view.setOnLongClickListener(onLongListener);
		mContent.addView(view);
		// For example, adding the third row makes the child count 3 and disables the add button.
		if(MAX_NUM == mContent.getChildCount()){
			addBtn.setEnabled(false);
		}
		
	}
	
	final void showDeleteDialog(final int index){
		new AlertDialog.Builder(this)
		.setTitle("")
		.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog has a single item, so which 0 is the only delete choice.
				if (which == 0) {
					mContent.removeViewAt(index);
					arr.remove(index);
					// After a delete drops the count below three, the add button works again.
					if(mContent.getChildCount()<MAX_NUM)
						addBtn.setEnabled(true);
				}
			}

		}).show();
	}
	

	@Override
	public void onRightButtonPressed() {
		int checkedId = mRadioGroup.getCheckedRadioButtonId();
		Intent intent = new Intent();
		if(checkedId == R.id.all_city){
			// All-city replaces every chosen address with one entry whose cityCode is "0000",
			// which isAllCity recognizes when the screen is opened again.
			arr.clear();
			LocationAddress allCity = new LocationAddress();
			allCity.cityCode = "0000";
			arr.add(JSONObject.toJSON(allCity));
		}
		intent.putExtra("data", arr.toString());
		// 1 means hidden and 2 means not hidden; the all-city and address modes both return 2.
		intent.putExtra("hide", checkedId == R.id.yes? 1:2);
		setResult(RESULT_OK, intent);
		finish();
		
	}

}
