/*
 * Lets the user create, edit or delete one full-time work-experience entry of a resume. onCreate
 * builds five InputItemView rows, one per field, and prefills them when a FullJobInfo arrives
 * under the "mode" extra. That extra switches the screen into edit mode with a delete button. Text
 * fields are edited in InputForResultActivity and come back through onActivityResult, while the
 * duration comes from DurationWheelDialog, which also writes start and end times into
 * mFullJobInfo. The title-bar right button then posts an add, update or delete; on success the
 * activity returns a result code, finishes and broadcasts ACTION_ADD_JOB_EXP.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.FullJobInfo;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.DurationWheelDialog;
import com.raltator.jobnowchina.ui.widget.InputItemView;

import java.util.Calendar;

/**
 * 添加或修改全职工作经历
 */
public class AddFullTimeJobActivity extends BaseActivity implements OnClickListener {
	/**
	 * True when no entry was passed in; while false, any edit relabels the right button to modify.
	 */
	boolean isAdd = true;
	/**
	 * Set when a text field comes back with RESULT_OK; onLeftButtonPressed then asks before
	 * leaving.
	 */
	boolean mEditted = false;
	private LinearLayout mContent;

	/**
	 * Name text views of the rows, assigned in addItemView; they hold the shown values and the
	 * hints passed to validation.
	 */
	private TextView mConpany;
	private TextView mDepartment;
	private TextView mDuty;
	TextView mDuration;
	private TextView mJobContent;

	/**
	 * Entry being edited, or a fresh one in add mode. The duration dialog writes timeStr,
	 * startTime and endTime into it, and add and modify copy the text fields in before posting.
	 */
	FullJobInfo mFullJobInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_info_common);
		setTitle(R.string.full_time);

		// addItemView appends to mContent, so it must be found first; the call order below sets
		// the on-screen order of the rows.
		mContent = (LinearLayout) findViewById(R.id.content);
		addItemView(R.string.department_company, R.string.department_company_hint, true);
		addItemView(R.string.the_department, R.string.the_department_hint, true);
		addItemView(R.string.duty, R.string.duty_hint, true);
		addItemView(R.string.duration, R.string.duration_hint, true);
		addItemView(R.string.job_content, R.string.job_content_hint, false);
		// Prefilling relies on the text view fields that the addItemView calls above have just
		// assigned.
		mFullJobInfo = (FullJobInfo) getIntent().getSerializableExtra("mode");
		if (mFullJobInfo != null) {
			isAdd = false;
			getTitleBar().setRightButtonText(R.string.delete);
			mConpany.setText(mFullJobInfo.company);
			mDepartment.setText(mFullJobInfo.department);
			mDuty.setText(mFullJobInfo.duty);
			mDuration.setText(mFullJobInfo.timeStr);
			mJobContent.setText(mFullJobInfo.jobContent);
		} else {
			isAdd = true;
			mFullJobInfo = new FullJobInfo();
		}
	}

	/**
	 * Builds one row and stores its name text view in the field matching the title resource; any
	 * title other than the first four lands in mJobContent.
	 */
	private void addItemView(int title, int hint, boolean isEditText) {
		 final InputItemView view = new InputItemView(this);
	        view.setNameHint(hint);
	        view.setTitle(title);
	        view.setNameColorAndGraviry(3);
	        view.setLineShowOrDidden(isEditText);
		view.setOnClickListener(this);
		view.setId(title);//用title做id，与点击事件的参数一致，可区分唯一的特定项
		if (title == R.string.department_company) {
			mConpany = view.getNameTextView();
		} else if (title == R.string.the_department) {
			mDepartment = view.getNameTextView();
		} else if (title == R.string.duty) {
			mDuty = view.getNameTextView();
		} else if (title == R.string.duration) {
			mDuration = view.getNameTextView();
		} else {
			mJobContent = view.getNameTextView();
		}
		mContent.addView(view);
	}


	/**
	 * Routes by view id, which addItemView set to the title resource. Text rows open
	 * InputForResultActivity with the current value under "hastxt", a length limit and a request
	 * code from 1 to 4 that onActivityResult maps back to the same field.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.string.department_company: {
			intent = new Intent(this, InputForResultActivity.class);
			intent.putExtra("title", getString(R.string.department_company));
			intent.putExtra("wordsType", 0);
			intent.putExtra("limitNum", 20);
			intent.putExtra("hastxt", mConpany.getText().toString());
			startActivityForResult(intent, 1);
			break;
		}

		case R.string.the_department: {
			intent = new Intent(this, InputForResultActivity.class);
			intent.putExtra("title", getString(R.string.the_department));
			intent.putExtra("wordsType", 0);
			intent.putExtra("limitNum", 20);
			intent.putExtra("hastxt", mDepartment.getText().toString());
			startActivityForResult(intent, 2);
			break;
		}
		case R.string.duty: {
			intent = new Intent(this, InputForResultActivity.class);
			intent.putExtra("title", getString(R.string.duty));
			intent.putExtra("wordsType", 0);
			intent.putExtra("limitNum", 10);
			intent.putExtra("hastxt", mDuty.getText().toString());
			startActivityForResult(intent, 3);
			break;
		}
		// Opens the wheel dialog and preselects its range from the row's current text.
		case R.string.duration: {
			InputItemView nameV = (InputItemView)v;
			DurationWheelDialog dialog = showDurationDialog();
			String	str = nameV.getmName();
			// With no text yet, a default range is built from today. Calendar.MONTH counts from
			// zero and only the end part adds one, so with MONTH equal to 4 the default is Y-4 至
			// Y-5.
			if (TextUtils.isEmpty(str)) {
				Calendar ca = Calendar.getInstance();
				str = ca.get(Calendar.YEAR)
						+ "-" + ca.get(Calendar.MONTH);
				str = str + " 至 " +
						ca.get(Calendar.YEAR)
						+ "-" + (ca.get(Calendar.MONTH) + 1);
			}
			// Spaces are removed so that "A 至 B" splits on 至 into exactly two parts; any other
			// shape leaves the dialog's own selection.
			str = str.replace(" ", "");
			if (!TextUtils.isEmpty(str)) {
				String[]s = str.split("至");
				if (s.length == 2) {
					dialog.selectDates(s[0], s[1]);
				}
			}
			break;
		}
		case R.string.job_content: {
			intent = new Intent(this, InputForResultActivity.class);
			intent.putExtra("title", getString(R.string.job_content));
			intent.putExtra("wordsType", 2);
			intent.putExtra("limitNum", 120);
			intent.putExtra("hastxt", mJobContent.getText().toString());
			startActivityForResult(intent, 4);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Chooses the action from the button's current label rather than from isAdd. A freshly opened
	 * edit screen shows delete, a change there turns it into modify, and any other label takes the
	 * add path. Delete asks for confirmation first.
	 */
	@Override
	public void onRightButtonPressed() {
		super.onRightButtonPressed();
		String str = getTitleBar().getRightTextButton().getText().toString();
		if (str.equals(getString(R.string.delete))) {
			CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
			dialog.show();
			dialog.setMessage(R.string.if_sure_delete);
			dialog.setRight_Ocl(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delete();
					dialog.dismiss();

				}
			});
			dialog.setLeft_Ocl(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if (str.equals(getString(R.string.modify))) {
			modify();
		} else {//保存
			add();
		}
	}

	/**
	 * The && chain stops at the first field that fails checkTextView, so at most one field is
	 * reported per press. Start and end times come from mFullJobInfo, not from the views, because
	 * only the duration dialog sets them.
	 */
	private void add() {
		boolean ifComplete = true;
		ifComplete = ifComplete && checkTextView(mConpany, mConpany.getHint().toString());
		ifComplete = ifComplete && checkTextView(mDepartment, mDepartment.getHint().toString());
		ifComplete = ifComplete && checkTextView(mDuty, mDuty.getHint().toString());
		ifComplete = ifComplete && checkTextView(mDuration, mDuration.getHint().toString());
		ifComplete = ifComplete && checkTextView(mJobContent, mJobContent.getHint().toString());
		if (ifComplete) {
			//提交服务器
			showLoading(getString(R.string.loading));
			mFullJobInfo.company = mConpany.getText().toString();
			mFullJobInfo.department = mDepartment.getText().toString();
			mFullJobInfo.duty = mDuty.getText().toString();
			mFullJobInfo.jobContent = mJobContent.getText().toString();

			JSHttp http = new JSHttp();
			http.putToBody("companyName", mFullJobInfo.company);
			http.putToBody("departmentName", mFullJobInfo.department);
			http.putToBody("position", mFullJobInfo.duty);
			http.putToBody("workContent", mFullJobInfo.jobContent);
			http.putToBody("workEndTime", mFullJobInfo.endTime);
			http.putToBody("workStartTime", mFullJobInfo.startTime);
			// On success, returns code 101 with the server's fullJob, finishes, and broadcasts
			// flag 0 with type 1. An exception thrown in the callback, including a failed cast, is
			// swallowed.
			http.post("/personalResume/createFullTimeExperience",
					Resp.FullJobResp.class,
					new JSHttp.PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
							try {
								hideLoading();
								final Resp.FullJobResp resp = (Resp.FullJobResp)response;
								// When success is false, only the loading view is hidden, so the
								// screen stays open for another try.
								if (resp.success) {
									Intent aIntent = new Intent();
									aIntent.putExtra("mode", resp.fullJob);
									AddFullTimeJobActivity.this.setResult(101, aIntent);
									finish();
									aIntent = new Intent("ACTION_ADD_JOB_EXP");
									aIntent.putExtra("mode", resp.fullJob);
									aIntent.putExtra("flag", 0);
									aIntent.putExtra("type", 1);
									sendBroadcast(aIntent);
								}
							} catch(Exception e) {return;}
						}
					});
		}
	}

	/**
	 * Only RESULT_OK results count. Request codes 1 to 4 match those sent in onClick, and the
	 * edited text comes back under "ed_txt".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			mEditted = true;
			switch (requestCode) {
				case 1: {
					if (!isAdd) getTitleBar().setRightButtonText(R.string.modify);
					mConpany.setText(data.getStringExtra("ed_txt"));
					break;
				}
				case 2: {
					if (!isAdd) getTitleBar().setRightButtonText(R.string.modify);
					mDepartment.setText(data.getStringExtra("ed_txt"));
					break;
				}
				case 3: {
					if (!isAdd) getTitleBar().setRightButtonText(R.string.modify);
					mDuty.setText(data.getStringExtra("ed_txt"));
					break;
				}
				case 4: {
					if (!isAdd) getTitleBar().setRightButtonText(R.string.modify);
					mJobContent.setText(data.getStringExtra("ed_txt"));
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Runs the same validation as add. The update also sends the entry id and the current user's
	 * uid. Success returns code 103 with the locally updated mFullJobInfo rather than a server
	 * copy, and broadcasts flag 1.
	 */
	private void modify() {
		boolean ifComplete = true;
		ifComplete = ifComplete && checkTextView(mConpany, mConpany.getHint().toString());
		ifComplete = ifComplete && checkTextView(mDepartment, mDepartment.getHint().toString());
		ifComplete = ifComplete && checkTextView(mDuty, mDuty.getHint().toString());
		ifComplete = ifComplete && checkTextView(mDuration, mDuration.getHint().toString());
		ifComplete = ifComplete && checkTextView(mJobContent, mJobContent.getHint().toString());
		if (ifComplete) {
			showLoading(getString(R.string.loading));
			//发送到服务器
			JSHttp http = new JSHttp();
			mFullJobInfo.company = mConpany.getText().toString();
			mFullJobInfo.department = mDepartment.getText().toString();
			mFullJobInfo.duty = mDuty.getText().toString();
			mFullJobInfo.jobContent = mJobContent.getText().toString();
			http.putToBody("id", mFullJobInfo.id);
			http.putToBody("systemUid", User.getUser().getCurUid());
			http.putToBody("companyName", mFullJobInfo.company);
			http.putToBody("departmentName", mFullJobInfo.department);
			http.putToBody("position", mFullJobInfo.duty);
			http.putToBody("workContent", mFullJobInfo.jobContent);
			http.putToBody("workEndTime", mFullJobInfo.endTime);
			http.putToBody("workStartTime", mFullJobInfo.startTime);
			http.post("/personalResume/updateFullTimeExperience",
					Resp.SimpleResp.class,
					new JSHttp.PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
							try {
								hideLoading();
								final Resp.SimpleResp resp = (Resp.SimpleResp)response;
								if (resp.success) {
									Intent aIntent = new Intent();
									aIntent.putExtra("mode", mFullJobInfo);
									AddFullTimeJobActivity.this.setResult(103, aIntent);
									finish();
									aIntent = new Intent("ACTION_ADD_JOB_EXP");
									aIntent.putExtra("flag", 1);
									aIntent.putExtra("type", 1);
									aIntent.putExtra("mode", mFullJobInfo);
									sendBroadcast(aIntent);
								}
							} catch(Exception e) { return; }
						}
					});
		}
	}

	/**
	 * Reached only from the confirm dialog. Sends the id and uid; on success it returns code 102
	 * with just the id under "mode_id" and broadcasts flag 2 with the same id.
	 */
	final void delete() {
		showLoading(getString(R.string.loading));
		//发送服务器
		JSHttp http = new JSHttp();
		http.putToBody("id", mFullJobInfo.id);
		http.putToBody("systemUid", User.getUser().getCurUid());
		http.post("/personalResume/deleteFullTimeExperience",
				Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
						try {
							hideLoading();
							final Resp.SimpleResp resp = (Resp.SimpleResp)response;
							if (resp.success) {
								Intent aIntent = new Intent();
								aIntent.putExtra("mode_id", mFullJobInfo.id);
								AddFullTimeJobActivity.this.setResult(102, aIntent);
								finish();
								aIntent = new Intent("ACTION_ADD_JOB_EXP");
								aIntent.putExtra("flag", 2);
								aIntent.putExtra("type", 1);
								aIntent.putExtra("mode_id", mFullJobInfo.id);
								sendBroadcast(aIntent);
							}
						} catch(Exception e) { return; }
					}
				});
	}

	/**
	 * Shows the dialog before setting its title, and returns it so onClick can preselect dates.
	 * The callback writes the chosen label into the row and the start and end times into
	 * mFullJobInfo, which add and modify later send.
	 */
	private DurationWheelDialog showDurationDialog() {
		DurationWheelDialog dialog = new DurationWheelDialog(this,R.style.DialogAnimation);
		dialog.setSelectedEndCallBack(new DurationWheelDialog.SelectedEndCallBack(){
			@Override
			public void selectedEnd(String date, long time, long now ){
				if (!isAdd) getTitleBar().setRightButtonText(R.string.modify);
				mDuration.setText(date);
				mFullJobInfo.timeStr = date;
				mFullJobInfo.startTime = time;
				mFullJobInfo.endTime = now;
			}
		});
		dialog.show();
		dialog.setTitle(R.string.duration);
		return dialog;
	}

	/**
	 * Leaves directly when no text field was edited. Otherwise the left dialog button discards the
	 * changes and finishes, and the right one only closes the dialog.
	 */
	@Override
	public void onLeftButtonPressed() {
		if (!mEditted) {
			onBackPressed();
		} else {
			final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
			dialog.show();
			dialog.setMessage(R.string.if_exit_without_save);
			dialog.setLeft_Ocl(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AddFullTimeJobActivity.this.finish();
					dialog.dismiss();

				}
			});
			dialog.setRight_Ocl(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
}
