/*
 * Collects a feedback text, a feedback type and a contact value, and posts them to the feedback
 * endpoint. The send button in the title bar starts disabled. checkInput enables it only once the
 * text is non-empty and a type has been picked, and both the text watcher and the type dialog call
 * it. On a successful reply the screen closes; otherwise the loading indicator is hidden and the
 * user stays on the screen.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.ListCellView;
import com.raltator.jobnowchina.ui.widget.WheelDialog;
import com.raltator.jobnowchina.util.DisplayUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements
		TextWatcher
{

	EditText mEditText;
	TextView mTextView;
	ListCellView mEmailView;
	ListCellView mTypeView;
	/**
	 * 0 means no type has been chosen yet; a chosen type is stored as its wheel index plus one.
	 */
	int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getTitleBar().setRightButtonText(R.string.send);
		mEmailView = (ListCellView) findViewById(R.id.email);
		mTypeView = (ListCellView) findViewById(R.id.type);
		mTypeView.setArrowVisible(View.VISIBLE);
		mTextView = (TextView) findViewById(R.id.textView);
		mEditText = (EditText) findViewById(R.id.editText);
		mEditText.addTextChangedListener(this);
		getTitleBar().getRightTextButton().setEnabled(false);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.type: // 选择 意见类型
			WheelDialog wheelDialog = new WheelDialog(this,
					R.style.DialogAnimation, getResources().getStringArray(
							R.array.feedback_type));
			wheelDialog.show();
			wheelDialog
					.setSelectedEndCallBack(new WheelDialog.SelectedEndCallBack()
					{

						@Override
						public void selectedEnd( String value, int index)
						{
							// Adding one keeps 0 free for the unset state: picking the third entry
							// (index 2) stores 3, which is sent as "3".
							mType = index + 1;
							mTypeView.getTextView().setText(value);
							checkInput();
						}
					});
			wheelDialog.setTitle(R.string.feedback_type);
			break;
		}

	}

	void checkInput()
	{
		// Both conditions are checked on every call, so clearing the text disables the button
		// again even when a type is already set.
		if (mEditText.length() == 0 || mType == 0)
		{
			getTitleBar().getRightTextButton().setEnabled(false);
		} else
		{
			getTitleBar().getRightTextButton().setEnabled(true);
		}
	}

	@Override
	public void onRightButtonPressed()
	{
		showLoading();

		JSHttp jsHttp = new JSHttp(this);
		jsHttp.putToBody("appName", "GoJobNow");
		jsHttp.putToBody("deviceType", 1);
		jsHttp.putToBody("fullVer", DisplayUtils.getFullVersion(this));
		jsHttp.putToBody("feedback", mEditText.getText().toString());
		jsHttp.putToBody("contact", mEmailView.getTextView().getText()
				.toString());
		// The type goes out as a string, unlike deviceType, which is sent as an int.
		jsHttp.putToBody("type", String.valueOf(mType));

		jsHttp.post("/appversion/feedback", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener()
				{
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response)
					{
						hideLoading();
						if (response.success)
						{
							onBackPressed();
						}
					}
				});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3)
	{
		// Shows the current length against 140; for example, 25 characters shows "25/140".
		mTextView.setText(s.length() + "/140");
		checkInput();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
