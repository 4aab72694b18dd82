/*
 * Input row that keeps all of InputItemView's behavior but uses a layout that also holds an icon
 * image.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raltator.jobnowchina.R;

public class InputIconItemView  extends InputItemView {

	public InputIconItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputIconItemView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_input_item_with_icon;
	}


	/**
	 * The icon view is looked up by id on each call, so the layout must contain it.
	 */
	public void setIcon(int icon){
		((ImageView)findViewById(R.id.icon)).setImageResource(icon);
	}
}
