/*
 * Screen for creating, editing or deleting one part-time work entry on a resume, keyed off an
 * optional serialized "mode" extra in the launching intent. Three clickable rows collect company,
 * work time and work content: text rows come back from a separate input screen through
 * onActivityResult, and the time row comes from a wheel dialog. The title bar's right button text
 * doubles as state (delete, modify, or add), and onRightButtonPressed dispatches on it to one of
 * three server posts. Each success returns a result code to the caller, finishes, and broadcasts
 * "ACTION_ADD_JOB_EXP" with a flag telling listeners which operation happened.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.PartTimeJobInfo;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.InputItemView;
import com.raltator.jobnowchina.ui.widget.TimeWheelDialog;
import com.raltator.jobnowchina.util.AppUtils;

import java.util.Calendar;

/**
 * Request codes 1 and 2 route input-screen results back to the company and content rows; result
 * codes 101 (add), 102 (delete) and 103 (modify) tell the caller what changed.
 */
public class AddPartTimeJobActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 所在公司、职位
	 */
	private TextView mCompany;
	/**
	 * 工作时间
	 */
	TextView mTime;
	/**
	 * 工作内容
	 */
	private TextView mJobContent;

	private LinearLayout mContent;

	/**
	 * 如果是添加：true，编辑：false
	 */
	boolean isAdd = true;

	/**
	 * 新增or修改
	 * 
	 */
	PartTimeJobInfo mPartTimeJobInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_info_common);
		setTitle(R.string.part_time);
		// Must be looked up before the addItemView calls, which append rows to this container and
		// fill the three TextView fields.
		mContent = (LinearLayout) findViewById(R.id.content);
		// The string resource ids double as view ids, which is what onClick and addItemView switch
		// on.
		addItemView(R.string.department_company, R.string.department_company_hint, true);
		addItemView(R.string.job_time, R.string.job_time_hint, true);
		addItemView(R.string.job_content, R.string.job_content_hint, false);
		mPartTimeJobInfo = (PartTimeJobInfo) getIntent().getSerializableExtra("mode");
		if (mPartTimeJobInfo != null) {
			isAdd = false;
			// In edit mode the right button starts as delete; it only becomes modify after a field
			// changes.
			getTitleBar().setRightButtonText(R.string.delete);
			mCompany.setText(mPartTimeJobInfo.company);
			mTime.setText(mPartTimeJobInfo.timeStr);
			mJobContent.setText(mPartTimeJobInfo.jobContent);
		} else {
			isAdd = true;
			mPartTimeJobInfo = new PartTimeJobInfo();
		}
	}

	/**
	 * 添加listitem
	 * 
	 * @param id
	 */
	private void addItemView(int id, int hintId, boolean isShow) {
		InputItemView item = new InputItemView(this);
		item.setNameHint(hintId);
		item.setTitle(id);
		item.setNameColorAndGraviry(3);
		item.setLineShowOrDidden(isShow);
		item.setOnClickListener(this);
		// Any id other than the company and time strings is bound to mJobContent, so a new row id
		// would silently replace the content field.
		item.setId(id);
		if (id == R.string.department_company) {
			mCompany = item.getNameTextView();
		} else if (id == R.string.job_time) {
			mTime = item.getNameTextView();
		} else {
			mJobContent = item.getNameTextView();
		}
		mContent.addView(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.department_company:
			Intent intent = new Intent(AddPartTimeJobActivity.this, InputForResultActivity.class);
			intent.putExtra("title", getString(R.string.department_company));
			// The input screen gets the current text through "hastxt" so it opens prefilled; the
			// limit is 20 characters here versus 120 for content.
			intent.putExtra("wordsType", 0);
			intent.putExtra("limitNum", 20);
			intent.putExtra("hastxt", mCompany.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.string.job_content:
			Intent intent2 = new Intent(AddPartTimeJobActivity.this, InputForResultActivity.class);
			intent2.putExtra("title", getString(R.string.job_content));
			intent2.putExtra("wordsType", 2);
			intent2.putExtra("limitNum", 120);
			intent2.putExtra("hastxt", mJobContent.getText().toString());
			startActivityForResult(intent2, 2);
			break;
		case R.string.job_time:
			TimeWheelDialog timeWheelDialog = showTimeDialog();
			// 选择时间
			String time = ((InputItemView) v).getmName();
			if (TextUtils.isEmpty(time)) {
				Calendar ca = Calendar.getInstance();
				int year = ca.get(Calendar.YEAR);
				int month = ca.get(Calendar.MONTH) + 1;
				time = year + "-" + month;
			}
			if (!TextUtils.isEmpty(time)) {
				// Spaces are stripped before preselecting.
				timeWheelDialog.selectDate(time.replace(" ", ""));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set once any input-screen result arrives; drives the discard confirmation in
	 * onLeftButtonPressed.
	 */
	boolean mEditted = false;

	@Override
	public void onRightButtonPressed() {
		super.onRightButtonPressed();
		// The button text is the only record of mode here: delete means unchanged edit, modify
		// means edited, anything else means add.
		String mStr = getTitleBar().getRightTextButton().getText().toString();
		if (mStr.equals(getString(R.string.delete))) {
			final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
			dialog.show();
			dialog.setMessage(R.string.if_sure_delete);
			dialog.setLeft_Ocl(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRight_Ocl(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					delete();
				}
			});
		} else if (mStr.equals(getString(R.string.modify))) {
			modify();
		} else {
			add();
		}
	}

	/**
	 * 添加
	 */
	private void add() {
		// Validation order is company, content, then time; the first empty field stops the save,
		// with its hint passed to checkTextView.
		if (!checkTextView(mCompany, mCompany.getHint().toString())) {
			return;
		}
		if (!checkTextView(mJobContent, mJobContent.getHint().toString())) {
			return;
		}
		if (!checkTextView(mTime, mTime.getHint().toString())) {
			return;
		}
		showLoading(getString(R.string.loading));

		mPartTimeJobInfo.company = mCompany.getText().toString();
		mPartTimeJobInfo.jobContent = mJobContent.getText().toString();
		JSHttp mJSHttp = new JSHttp();
		mJSHttp.putToBody("companyName", mPartTimeJobInfo.company);
		// The time sent is the millisecond value set by the time dialog callback, not the
		// displayed text.
		mJSHttp.putToBody("workTime", mPartTimeJobInfo.time);
		mJSHttp.putToBody("workContent", mPartTimeJobInfo.jobContent);
		mJSHttp.post("/personalResume/createPartTimeExperience", Resp.PartJobResp.class, new JSHttp.PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
				try {
					hideLoading();
					Resp.PartJobResp partJobResp = (Resp.PartJobResp) resp;
					// On failure the loading indicator is hidden and the screen stays open; any
					// exception in the callback is swallowed.
					if (partJobResp.success) { // 添加成功
						Intent intent = new Intent();
						// The server's returned entry, not the local one, goes back to the caller,
						// so it carries the new id.
						intent.putExtra("mode", partJobResp.partJob);
						setResult(101, intent);
						finish();
						Intent intent2 = new Intent("ACTION_ADD_JOB_EXP");
						intent2.putExtra("mode", partJobResp.partJob);
						intent2.putExtra("flag", 0);
						intent2.putExtra("type", 2);
						sendBroadcast(intent2);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled input screens leave fields and the edited flag unchanged.
		if (resultCode == RESULT_OK) {
			mEditted = true;
			switch (requestCode) {
			case 1:
				if (!isAdd) {
					getTitleBar().setRightButtonText(R.string.modify);
				}
				mCompany.setText(data.getStringExtra("ed_txt"));
				break;
			case 2:
				if (!isAdd) {
					getTitleBar().setRightButtonText(R.string.modify);
				}
				mJobContent.setText(data.getStringExtra("ed_txt"));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 编辑
	 */
	private void modify() {
		if (!checkTextView(mCompany, mCompany.getHint().toString())) {
			return;
		}
		if (!checkTextView(mJobContent, mJobContent.getHint().toString())) {
			return;
		}
		if (!checkTextView(mTime, mTime.getHint().toString())) {
			return;
		}
		showLoading(getString(R.string.loading));

		mPartTimeJobInfo.company = mCompany.getText().toString();
		mPartTimeJobInfo.jobContent = mJobContent.getText().toString();
		JSHttp mJSHttp = new JSHttp();
		// Unlike add, update needs the existing entry id and the current user's uid.
		mJSHttp.putToBody("id", mPartTimeJobInfo.id);
		mJSHttp.putToBody("systemUid", User.getUser().getCurUid());
		mJSHttp.putToBody("companyName", mPartTimeJobInfo.company);
		mJSHttp.putToBody("workTime", mPartTimeJobInfo.time);
		mJSHttp.putToBody("workContent", mPartTimeJobInfo.jobContent);
		mJSHttp.post("/personalResume/updatePartTimeExperience", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
				try {
					hideLoading();
					Resp.SimpleResp partJobResp = (Resp.SimpleResp) resp;
					if (partJobResp.success) { // success
						Intent intent = new Intent();
						// The locally updated object is returned, since the simple response
						// carries no entry.
						intent.putExtra("mode", mPartTimeJobInfo);
						setResult(103, intent);
						finish();
						Intent intent2 = new Intent("ACTION_ADD_JOB_EXP");
						intent2.putExtra("flag", 1);
						intent2.putExtra("type", 2);
						intent2.putExtra("mode", mPartTimeJobInfo);
						sendBroadcast(intent2);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 删除
	 */
	final void delete() {
		showLoading(getString(R.string.loading));
		JSHttp mJSHttp = new JSHttp();
		// Only the id is needed; callers match the removed entry by "mode_id" rather than a full
		// object.
		mJSHttp.putToBody("id", mPartTimeJobInfo.id);
		mJSHttp.putToBody("systemUid", User.getUser().getCurUid());
		mJSHttp.post("/personalResume/deletePartTimeExperience", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
				try {
					hideLoading();
					Resp.SimpleResp partJobResp = (Resp.SimpleResp) resp;
					if (partJobResp.success) { // 删除成功啦
						Intent intent = new Intent();
						intent.putExtra("mode_id", mPartTimeJobInfo.id);
						setResult(102, intent);
						finish();
						Intent intent2 = new Intent("ACTION_ADD_JOB_EXP");
						intent2.putExtra("flag", 2);
						intent2.putExtra("type", 2);
						intent2.putExtra("mode_id", mPartTimeJobInfo.id);
						sendBroadcast(intent2);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 选择时间
	 */
	private TimeWheelDialog showTimeDialog() {
		// Format 2 with the "yyyy-MM" parse below suggests year-month picking; "1990-01-01" is
		// passed as the dialog's date argument.
		TimeWheelDialog timeWheelDialog = new TimeWheelDialog(this, R.style.DialogAnimation,
				2, "1990-01-01");
		timeWheelDialog.setTimeSelectedEndCallBack(new TimeWheelDialog.TimeSelectedEndCallBack() {

			@Override
			public void timeSelectedEnd(String str, int format) {
				if (!isAdd) {
					getTitleBar().setRightButtonText(R.string.modify);
				}
				mTime.setText(str);
				// The picked text is parsed as year-month into epoch milliseconds for the server,
				// while the raw text is kept in timeStr for display.
				mPartTimeJobInfo.time = AppUtils.parseDate(str, "yyyy-MM").getTime();
				mPartTimeJobInfo.timeStr = str;
			}
		});
		timeWheelDialog.show();
		// The title is set after show, once the dialog's views exist.
		timeWheelDialog.setTitle(R.string.job_time);
		return timeWheelDialog;
	}

	@Override
	public void onLeftButtonPressed() {
		// Without edits the screen closes straight away; otherwise the left dialog button discards
		// and exits, and the right one keeps editing.
		if (!mEditted) {
			onBackPressed();
		} else {
			final CommonDialog commonDialog = new CommonDialog(this, R.style.CommonDialogStyle);
			commonDialog.show();
			commonDialog.setMessage(R.string.if_exit_without_save);
			commonDialog.setLeft_Ocl(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonDialog.dismiss();
					onBackPressed();
				}
			});
			commonDialog.setRight_Ocl(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					commonDialog.dismiss();
				}
			});
		}
	}

}
