/*
 * Lets the user add, edit or delete one education entry of a resume, using four tappable rows for
 * school, education level, major and duration. onCreate builds the rows and, when an Education
 * arrives under the "mode" extra, fills them and switches to edit mode. Row taps open a text-entry
 * screen or a wheel dialog, and their results land in the row TextViews and in mEducationMode. The
 * title bar's right button text picks the server call (add, modify or delete). On success the
 * activity sets a result code, finishes and broadcasts ACTION_ADD_EDU_EXP so other screens can
 * refresh.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Education;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.DurationWheelDialog;
import com.raltator.jobnowchina.ui.widget.InputItemView;
import com.raltator.jobnowchina.ui.widget.WheelDialog;

/**
 * 添加修改教育经历
 * 
 */
public class AddAducationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Row value views, assigned by addItemView from each row's title id; they are null until
	 * onCreate has added the rows.
	 */
	private LinearLayout mContent;
	private TextView mProfessional, mSchool;
	TextView mDuration, mEducation;

	/**
	 * False when an existing entry was passed in; then any edit relabels the right button from
	 * delete to modify.
	 */
	boolean isAdd = true;

	/**
	 * Set only by results from the text-entry screens; it makes the back button ask before
	 * discarding changes.
	 */
	boolean mEditted = false;

	/**
	 * The entry being edited, or a fresh one in add mode; the duration dialog writes its start and
	 * end times here, and the requests read them back.
	 */
	Education mEducationMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_info_common);
		setTitle(R.string.education_exp);
		mContent = (LinearLayout) findViewById(R.id.content);
		// Each row's view id is its title string id, which onClick switches on; the last row hides
		// its divider line.
		addItemView(R.string.school, R.string.school_hint, true);
		addItemView(R.string.aducation, R.string.aducation_hint, true);
		addItemView(R.string.professional, R.string.professional_hint, true);
		addItemView(R.string.duration, R.string.duration_hint, false);

		// The Education extra exists only in edit mode, and its id is what modify and delete send.
		mEducationMode = (Education) getIntent().getSerializableExtra("mode");
		if (mEducationMode != null) {// 修改界面
			isAdd = false;
			// The right button text, not isAdd, decides the action in onRightButtonPressed.
			getTitleBar().setRightButtonText(R.string.delete);

			mSchool.setText(mEducationMode.school);
			mEducation.setText(mEducationMode.education);
			mProfessional.setText(mEducationMode.professional);
			mDuration.setText(mEducationMode.duration);

		} else {// 添加界面
			isAdd = true;
			mEducationMode = new Education();
		}
	}

	private void addItemView(int title, int hint, boolean isshow) {
		InputItemView iiv = new InputItemView(this);
		iiv.setNameHint(hint);
		iiv.setTitle(title);
		iiv.setNameColorAndGraviry(Gravity.LEFT);
		iiv.setLineShowOrDidden(isshow);
		iiv.setOnClickListener(this);
		iiv.setId(title);
		// Any title other than the first three becomes the duration row, so this must be called
		// with exactly these four titles.
		if (title == R.string.school) {
			mSchool = iiv.getNameTextView();
		} else if (title == R.string.aducation) {
			mEducation = iiv.getNameTextView();

		} else if (title == R.string.professional) {
			mProfessional = iiv.getNameTextView();
		} else {
			mDuration = iiv.getNameTextView();
		}
		mContent.addView(iiv);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.string.school:
			Intent intent = new Intent(this, InputForResultActivity.class);
			intent.putExtra("title", getString(R.string.school));
			intent.putExtra("wordsType", 0);
			intent.putExtra("limitNum", 30);
			intent.putExtra("hastxt", mSchool.getText().toString());
			// Request code 1 routes the returned "ed_txt" text to mSchool in onActivityResult.
			startActivityForResult(intent, 1);

			break;
		case R.string.aducation:
			InputItemView iiv = (InputItemView) arg0;
			// showEducationDialog preselects a default level, and the current value selected below
			// then replaces it.
			WheelDialog wd = showEducationDialog();
			String text = iiv.getmName();
			if (!TextUtils.isEmpty(text)) {
				wd.selectText((text));
			}

			break;
		case R.string.professional:
			intent = new Intent(this, InputForResultActivity.class);
			intent.putExtra("title", getString(R.string.professional));
			intent.putExtra("wordsType", 0);
			intent.putExtra("limitNum", 30);
			intent.putExtra("hastxt", mProfessional.getText().toString());
			// Request code 2 routes the returned text to mProfessional.
			startActivityForResult(intent, 2);

			break;
		case R.string.duration:
			iiv = (InputItemView) arg0;
			DurationWheelDialog dwd = showDurationDialog();
			text = iiv.getmName();
			// With no duration yet, a sample range seeds the wheel's starting position; it is not
			// written to the field.
			if (TextUtils.isEmpty(text)) {
				text = "2010-09至2014-06";
			}

			if (!TextUtils.isEmpty(text)) {
				// Spaces are stripped before splitting on "至", so "2012-09 至 2016-06" gives
				// ["2012-09", "2016-06"]; an open-ended range uses the "now" string as its end,
				// and any other shape that does not give two parts is ignored.
				text = text.replace(" ", "");
				String[] texts = text.split("至");
				if (text.contains(getString(R.string.now))) {
					dwd.selectDates(texts[0], getString(R.string.now));
				} else {
					if (texts.length == 2) {
						dwd.selectDates((texts[0]), (texts[1]));
					}
				}
			}

			break;
		}
	}

	@Override
	public void onRightButtonPressed() {
		super.onRightButtonPressed();
		// In edit mode the button reads delete until a field changes and then reads modify; any
		// other label means add mode.
		String text = getTitleBar().getRightTextButton().getText().toString();
		if (text.equals(getString(R.string.delete))) {// 删除按钮
			final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
			dialog.show();
			dialog.setMessage(R.string.if_sure_delete);
			dialog.setLeft_Ocl(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setRight_Ocl(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					delete();
				}
			});
		} else if (text.equals(getString(R.string.modify))) {
			modify();
		} else {
			add();
		}
	}

	private void add() {

		// The major is not checked, so it may be sent empty; the chain stops at the first field
		// that fails checkTextView.
		if (!checkTextView(mSchool, mSchool.getHint().toString())
				|| !checkTextView(mEducation, mEducation.getHint().toString())
				|| !checkTextView(mDuration, mDuration.getHint().toString())) {
			return;
		}
		showLoading(getString(R.string.loading));
		// The duration is not copied from mDuration, because the duration dialog already stored it
		// and its timestamps in mEducationMode.
		mEducationMode.school = mSchool.getText().toString();
		mEducationMode.professional = mProfessional.getText().toString();
		mEducationMode.education = mEducation.getText().toString();
		JSHttp http = new JSHttp();
		http.putToBody("schoolName", mEducationMode.school);
		http.putToBody("professional", mEducationMode.professional);
		http.putToBody("education", mEducationMode.education);
		http.putToBody("startTime", Long.valueOf(mEducationMode.startTime));
		http.putToBody("endTime", Long.valueOf(mEducationMode.endTime));
		// The server returns the saved entry, which is passed back in place of mEducationMode so
		// the caller gets the id the server gave it.
		http.post("/personalResume/createEducationBackgroud", Resp.EducationResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
						try {
							// Loading is hidden before the cast, so a failed cast or an
							// unsuccessful response still clears the spinner; any exception is
							// swallowed and the screen stays open.
							hideLoading();
							Resp.EducationResp kr = (Resp.EducationResp) response;
							if (kr.success) {
								Intent intent = new Intent();
								intent.putExtra("mode", kr.education);
								// Result 101 with flag 0 means added; modify uses 103 with flag 1
								// and delete 102 with flag 2.
								setResult(101, intent);
								finish();
								Intent mIntent = new Intent("ACTION_ADD_EDU_EXP");
								mIntent.putExtra("flag", 0);
								mIntent.putExtra("mode", kr.education);
								sendBroadcast(mIntent);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled input screen leaves the field and mEditted unchanged.
		if (resultCode == RESULT_OK) {
			mEditted = true;
			switch (requestCode) {
			case 1:// 学校
				if (!isAdd) {
					getTitleBar().setRightButtonText(R.string.modify);
				}
				mSchool.setText((data.getStringExtra("ed_txt")));
				break;
			case 2:// 专业
				if (!isAdd) {
					getTitleBar().setRightButtonText(R.string.modify);
				}
				mProfessional.setText((data.getStringExtra("ed_txt")));
				break;
			}
		}
	}

	private void modify() {

		if (!checkTextView(mSchool, mSchool.getHint().toString())
				|| !checkTextView(mEducation, mEducation.getHint().toString())
				|| !checkTextView(mDuration, mDuration.getHint().toString())) {
			return;
		}

		showLoading(getString(R.string.loading));
		mEducationMode.school = mSchool.getText().toString();
		mEducationMode.professional = mProfessional.getText().toString();
		mEducationMode.education = mEducation.getText().toString();
		JSHttp http = new JSHttp();
		// Update and delete address the entry by its id together with the current user's uid.
		http.putToBody("id", Integer.valueOf(mEducationMode.id));
		http.putToBody("systemUid", Long.valueOf(User.getUser().getCurUid()));
		http.putToBody("schoolName", mEducationMode.school);
		http.putToBody("professional", mEducationMode.professional);
		http.putToBody("education", mEducationMode.education);
		http.putToBody("startTime", Long.valueOf(mEducationMode.startTime));
		http.putToBody("endTime", Long.valueOf(mEducationMode.endTime));
		http.post("/personalResume/updateEducationBackgroud", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
						try {
							hideLoading();
							Resp.SimpleResp kr = (Resp.SimpleResp) response;
							if (kr.success) {
								Intent intent = new Intent();
								// The locally updated model is returned, since SimpleResp carries
								// no entry.
								intent.putExtra("mode", mEducationMode);
								setResult(103, intent);
								finish();
								Intent mIntent = new Intent("ACTION_ADD_EDU_EXP");
								mIntent.putExtra("flag", 1);
								mIntent.putExtra("mode", mEducationMode);
								sendBroadcast(mIntent);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	// 删除数据
	final void delete() {
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		http.putToBody("id", Integer.valueOf(mEducationMode.id));
		http.putToBody("systemUid", Long.valueOf(User.getUser().getCurUid()));
		http.post("/personalResume/deleteEducationBackgroud", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
						try {
							hideLoading();
							Resp.SimpleResp kr = (Resp.SimpleResp) response;
							if (kr.success) {
								Intent intent = new Intent();
								// Only the id is returned, so receivers remove the entry by id.
								intent.putExtra("mode_id", mEducationMode.id);
								setResult(102, intent);
								finish();
								Intent mIntent = new Intent("ACTION_ADD_EDU_EXP");
								mIntent.putExtra("flag", 2);
								mIntent.putExtra("mode_id", mEducationMode.id);
								sendBroadcast(mIntent);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	private WheelDialog showEducationDialog() {
		String[] education = getResources().getStringArray(R.array.education);
		WheelDialog wd = new WheelDialog(this, R.style.DialogAnimation, education);
		wd.setSelectedEndCallBack(new WheelDialog.SelectedEndCallBack() {
			@Override
			public void selectedEnd(String select, int pos) {
				if (!isAdd) {
					getTitleBar().setRightButtonText(R.string.modify);
				}
				// Only the displayed text is set here; add and modify copy it into the model when
				// saving.
				mEducation.setText((select));

			}
		});
		wd.show();
		// The default level is selected after show(), before the caller applies the row's current
		// value.
		wd.selectText("本科");
		wd.setTitle(R.string.aducation);
		return wd;
	}

	private DurationWheelDialog showDurationDialog() {
		DurationWheelDialog wd = new DurationWheelDialog(this, R.style.DialogAnimation);
		wd.setSelectedEndCallBack(new DurationWheelDialog.SelectedEndCallBack() {
			@Override
			public void selectedEnd(String select, long start, long end) {
				if (!isAdd) {
					getTitleBar().setRightButtonText(R.string.modify);
				}
				// The dialog's start and end are kept as longs on the model and sent as startTime
				// and endTime.
				mDuration.setText((select));
				mEducationMode.duration = select;
				mEducationMode.startTime = start;
				mEducationMode.endTime = end;
			}
		});
		wd.show();
		wd.setTitle(R.string.duration);
		return wd;
	}

	@Override
	public void onLeftButtonPressed() {
		// Without edits from the text-entry screens the screen closes at once; otherwise a
		// confirmation dialog decides.
		if (!mEditted) {
			onBackPressed();
		} else {
			final CommonDialog cd = new CommonDialog(this, R.style.CommonDialogStyle);
			cd.show();
			cd.setMessage(R.string.abort_changes_tip);
			cd.setLeft_Ocl(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cd.dismiss();
				}
			});
			cd.setRight_Ocl(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cd.dismiss();
					onBackPressed();
				}
			});
		}
	}
}
