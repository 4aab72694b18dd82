/*
 * Shows a string list on a wheel in a full-width dialog anchored to the bottom of the screen. The
 * chosen text and index are reported through SelectedEndCallBack. The constructors only store the
 * data, title and starting index; onCreate builds the wheel from them. mPosition tracks the
 * settled item: it starts at the preset selection and is updated when a fling ends. A tap reports
 * only when it lands on that settled item, while any dismissal reads the wheel's current selection
 * and reports it again.
 */
package com.raltator.jobnowchina.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.StringArrayAdapter;
import com.raltator.jobnowchina.ui.widget.wheel.TosAdapterView;
import com.raltator.jobnowchina.ui.widget.wheel.TosGallery;
import com.raltator.jobnowchina.ui.widget.wheel.WheelView;
import com.raltator.jobnowchina.util.DisplayUtils;

/**
 * 通用滚动对话框
 *
 */
public class WheelDialog extends Dialog implements
		DialogInterface.OnDismissListener {

	/**
	 * -1 means there is no preset; onCreate applies the value only when it is 0 or greater.
	 */
	private int selection = -1;
	private WheelView mWheel;
	private TextView mCompleteView = null;
	private TextView mTitleView;
	private String[] datas;
	SelectedEndCallBack callback;

	private String title;

	private TosGallery.OnEndFlingListener mFlingListener = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery gallery) {
			// mPosition changes when a fling ends; until then it is the preset selection.
			mPosition = gallery.getSelectedItemPosition();
		}
	};

	private TosAdapterView.OnItemClickListener itemclick = new TosAdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(TosAdapterView<?> parent, View view,
				int position, long id) {
			TextView textView = (TextView) view;

			// A tap counts only on the item the wheel has settled on. For example, with the wheel
			// resting on 3, tapping item 4 does nothing.
			if (textView != null && mPosition == position) {
				if (callback != null) {
					callback.selectedEnd(textView.getText().toString(),
							position);
					dismiss();
				}
			}
		}
	};

	// 滚动停止时选取的项
	int mPosition;

	public WheelDialog(Context context) {
		super(context);
	}

	// 逐一传参，生成对话框
	public WheelDialog(Context context, int theme, String[] datas) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		this.datas = datas;
	}

	// 逐一传参,并指定开始滚动的position,生成对话框
	public WheelDialog(Context context, int theme, String[] datas, int selection) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		this.datas = datas;
		this.selection = selection;
	}

	public WheelDialog(Context context, int theme, String[] datas, String title) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		this.datas = datas;
		this.title = title;
	}

	/**
	 * 设置当滚动停止后选取的callback
	 * 
	 * @param callback
	 */
	public void setSelectedEndCallBack(SelectedEndCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_wheel_dialog);
		mTitleView = (TextView) findViewById(R.id.wheel_title);
		mTitleView.setText(TextUtils.isEmpty(title) ? "" : title);
		mCompleteView = (TextView) findViewById(R.id.wheel_complete);
		mWheel = (WheelView) findViewById(R.id.wheel);
		// datas must be set before the dialog is created, which only the constructors that take an
		// array do.
		mWheel.setAdapter(new StringArrayAdapter(getContext(), datas));
		mWheel.setOnItemClickListener(itemclick);
		mWheel.setOnEndFlingListener(mFlingListener);
		if (selection >= 0) {
			mWheel.setSelection(selection);
			mPosition = selection;
		}

		setOnDismissListener(this);
		// 向对话框注册完成事件
		mCompleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only dismisses; the selection is delivered from onDismiss.
				dismiss();
			}
		});

	}

	@Override
	public void setTitle(int title) {
		// Before onCreate the view does not exist yet, so the text is kept for onCreate to show.
		this.title = getContext().getString(title);
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	@Override
	public void show() {
		// The window attributes are changed after super.show so they apply to the window that is
		// now showing.
		super.show();
		int mScreenWidth = (int) DisplayUtils.getDisplayMetrics(getContext()).widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = mScreenWidth;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.DialogAnimation);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The text and the position both come from the wheel's current selection.
		TextView tv = (TextView) mWheel.getSelectedView();
		mPosition = mWheel.getSelectedItemPosition();
		// This runs on every dismissal, including a cancel from touching outside, since cancelling
		// also dismisses.
		if (callback != null) {
			callback.selectedEnd(tv.getText().toString(), mPosition);
		}
	}

	// 选取完成事件的callback
	public interface SelectedEndCallBack {
		/**
		 * selectedTag is the text of the selected item view and position is its index in datas.
		 */
		public void selectedEnd(String selectedTag, int position);
	}

	public void selectText(String wanttext) {
		int position = 0;
		// This is a linear search by equals. wanttext must not be null, and text that is not found
		// falls back to position 0.
		for (int i = 0; i < datas.length; i++) {
			if (wanttext.equals(datas[i])) {
				position = i;
				break;
			}
		}
		mPosition = position;
		// mWheel exists only after onCreate, so this must be called once the dialog has been
		// created.
		mWheel.setSelection(position, false);
	}

}
