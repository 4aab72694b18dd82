/*
 * Compound form row that inflates a layout into itself and exposes a title, an editable name
 * field, a bottom line, a vertical divider and an optional right-hand text. Both constructors call
 * init, which inflates the layout from getLayoutId and caches the child views by id, so any layout
 * returned there must contain those ids.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

public class InputEditextItem extends RelativeLayout{
	TextView mTitle;
	EditText mName;
	View mLine;
	View mVline;
	TextView mRightText;

	public InputEditextItem(Context context) {
		super(context);
		init(context);
	}

	public InputEditextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		LayoutInflater.from(context).inflate(getLayoutId(), this);
		mTitle = (TextView)findViewById(R.id.txt_input_item_title);
		mName = (EditText)findViewById(R.id.txt_input_item_name);
		mLine = findViewById(R.id.txt_input_item_line);
		mVline = findViewById(R.id.vertical_divider);
		mRightText = (TextView) findViewById(R.id.right_text);
	}

	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own fields
	 * are initialized.
	 */
	protected int getLayoutId(){
		return R.layout.view_editext_input_item;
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

	public void setNameGraviry(int graviry){
		mName.setGravity(graviry);
	}

	public void setName(int res){
		String name = getResources().getString(res);
		mName.setText(name);
	}

	public void setNameHint(int res){
		String name = getResources().getString(res);
		mName.setHint(name);
	}

	public void setNameHint(String name){
		mName.setHint(name);
	}

	public String getmName(){
		return mName.getText().toString();
	}

	public void setLineShowOrDidden(boolean show){
		// GONE takes the line out of the layout, while the vertical divider below uses INVISIBLE
		// and keeps its space.
		mLine.setVisibility(show?VISIBLE:GONE);
	}

	public void setVerticalLineShowOrDidden(boolean show){
		mVline.setVisibility(show ? VISIBLE : INVISIBLE);
	}

	public EditText getNameEditText(){
		return mName;
	}

	public void setRightText(String text){
		// A null or empty text leaves the view unchanged, so a right text that is already shown is
		// not hidden here.
		if(!TextUtils.isEmpty(text)){
			mRightText.setVisibility(VISIBLE);
			mRightText.setText(text);
		}
	}
}
