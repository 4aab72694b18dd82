/*
 * Edits a number-like text passed in and hands it back when the user leaves. The initial text
 * arrives under the extra named by the ed_txt string resource. While the user types, a preview
 * view shows the text grouped in blocks of four. Pressing back returns the raw edit text under the
 * same key with result -1.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class NumberInputActivity extends BaseActivity {
	public static final int TYPE_CARD_NUMBER = 1;
	public static final int TYPE_RECHARGE = 2;
	public static final int TYPE_WITHDRAW = 3;
	public static final String TYPE = "TYPE";
	EditText mEditView;
	TextView mTextView;
	/**
	 * Nothing in this class assigns mType after this initialiser, so every switch on it takes the
	 * TYPE_CARD_NUMBER branch.
	 */
	int mType = TYPE_CARD_NUMBER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_input);
		switch (mType) {
			case TYPE_CARD_NUMBER:
				setTitle(R.string.title_activity_card_input);
				break;
			case TYPE_RECHARGE:
				setTitle(R.string.title_activity_card_input);
				break;
			case TYPE_WITHDRAW:
				setTitle(R.string.title_activity_card_input);
				break;
		}
		mTextView = (TextView) findViewById(R.id.textView);
		mEditView = (EditText) findViewById(R.id.editText);
		mEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					switch (mType) {
						case TYPE_CARD_NUMBER: {
							String text = "";
							// A space goes before every fourth character, e.g. "6222021234"
							// becomes "6222 0212 34". Recharge and withdraw leave the preview
							// untouched, and any other type copies the text as is.
							for (int i = 0; i < s.length(); i++) {
								if ((i > 0) && (i % 4 == 0)) {
									text += " ";
								}
								text += s.charAt(i);
							}
							mTextView.setText(text);
						}
						break;
						case TYPE_RECHARGE:
							break;
						case TYPE_WITHDRAW:
							break;
						default:
							mTextView.setText(s);
							break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		String txt = getIntent().getStringExtra(getString(R.string.ed_txt));
		// Setting the text after the watcher is attached makes the preview show the initial value
		// already grouped.
		mEditView.setText(txt);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra(getString(R.string.ed_txt), mEditView.getText().toString());
		// Back always reports -1 with the current text, so the caller receives any edit, including
		// an emptied field.
		setResult(-1, i);
		finish();
	}
}
