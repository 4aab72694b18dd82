/*
 * Plain adapter that shows each string of an array as a centered, black, 20dip TextView built in
 * code, with no layout file.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltator.jobnowchina.util.DisplayUtils;

public class StringArrayAdapter extends BaseAdapter {
	private Context context;
	private String[] items;
	/**
	 * Starts at 40 and is replaced in the constructor by the DisplayUtils.dip2px result, which
	 * becomes each row's minimum height.
	 */
	int minHeight = 40;
	public StringArrayAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
		minHeight = DisplayUtils.dip2px((float) minHeight); 
	}

	@Override
	public int getCount() {
		// A null array gives an empty list.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every row, so callers must read the
		// chosen string from getItems() by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = null;
		if(convertView == null) {
			view = new TextView(context);
			
			int textSize = 20;
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			view.setTextColor(Color.BLACK);
			view.setGravity(Gravity.CENTER);
			view.setMinHeight(minHeight);
			
		} else {
			view = (TextView) convertView;
		}
		
		// String.valueOf turns a null entry into the text "null".
		String text = String.valueOf(items[position]);
		view.setText(text);
		
		return view;
	}

	public String[] getItems() {
		// Returns the very array the adapter reads, so changes to it show on the next redraw.
		return items;
	}
}
