/*
 * Read-only form row that inflates the layout from getLayoutId into itself and caches a title, a
 * name text and a bottom line. Its setters take either strings or string resources. Turning
 * clickability on or off also shows or hides the row's right arrow.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

public class InputItemView extends RelativeLayout{
	TextView mTitle;
	TextView mName;
	View mLine;

	public InputItemView(Context context) {
		super(context);
		init(context);
	}

	public InputItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		LayoutInflater.from(context).inflate(getLayoutId(), this);
		mTitle = (TextView)findViewById(R.id.txt_input_item_title);
		mName = (TextView)findViewById(R.id.txt_input_item_name);
		mLine = findViewById(R.id.txt_input_item_line);
	}

	/**
	 * Subclasses such as InputIconItemView override this to swap the layout; it runs during
	 * construction, and the layout must keep the ids looked up in init.
	 */
	protected int getLayoutId(){
		return R.layout.view_input_item;
	}

	public void setTitle(String title){
		if(title == null){
			title = "";
		}
		mTitle.setText(title);
	}

	public void setTitle(int res){
		String title =  getResources().getString(res);
		mTitle.setText(title);
	}

	public void setName(String name){
		if(name == null){
			name = "";
		}
		mName.setText(name);
	}

	public void setNameColorAndGraviry(int res){
		mName.setGravity(res);
	}

	public void setName(int res){
		String title = getResources().getString(res);
		mName.setText(title);
	}

	public void setNameHint(int res){
		String title =  getResources().getString(res);
		mName.setHint(title);
	}

	public void setNameHint(String title){
		mName.setHint(title);
	}

	public String getmName(){
		return mName.getText().toString();
	}

	public void setLineShowOrDidden(boolean show){
		mLine.setVisibility(show?VISIBLE:GONE);
	}

	public TextView getNameTextView(){
		return mName;
	}

	public void setArrowShowOrDidden(boolean show){
		// Looked up on each call rather than cached, so the current layout must have right_arrow.
		findViewById(R.id.right_arrow).setVisibility(show?VISIBLE:GONE);
	}

	@Override
	public void setClickable(boolean clickable) {
		// Keeps the arrow in step with clickability, e.g. setClickable(false) hides it.
		super.setClickable(clickable);
		setArrowShowOrDidden(clickable);
	}
}
