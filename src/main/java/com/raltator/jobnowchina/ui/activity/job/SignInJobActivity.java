/*
 * Lets a user apply for a job. The user can type an optional reason of up to 80 characters, with a
 * live counter, attach photos through UploadSelectionController, and must tick the agreement
 * checkbox before the submit button is enabled. On submit, applyJob first checks that the user's
 * profile is complete. If it is, it posts the job and employer ids from the intent, together with
 * the text and photo URLs. After a successful post, the job detail screen opens, the activity
 * stack is closed down to HomeActivity, and the personal page reloads.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Resp.SimpleResp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.jobin.JobInDetailActivity;
import com.raltator.jobnowchina.ui.fragment.AgreementFragment;
import com.raltator.jobnowchina.ui.fragment.HomePersonalFragment;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.upload.ImagePicker;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.ClickDebouncer;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.video.StringUtils;

/**
 * 报名工作
 */

public class SignInJobActivity extends BaseActivity implements TextWatcher {
	private EditText ed_reason;
	private UploadSelectionController uploadController;
	/**
	 * Maximum length of the reason text, used both by the input filter and by the counter.
	 */
	private static final int LIM_NUM = 80;
	private TextView lim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_job);
		setTitle("报名工作");
		initView();
		// A click on the submit button goes through ClickDebouncer before applyJob runs.
		ClickDebouncer.onClick(findViewById(R.id.btn_ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						applyJob();
					}
				});
		UploadSelectionView uploadSelectionView = (UploadSelectionView) getView(R.id.upload_view);
		uploadController = new UploadSelectionController(this);
		uploadController.bindSelectionView(uploadSelectionView);
	}

	private void initView() {
		ed_reason = (EditText) findViewById(R.id.ed_reson);
		final Button btn_ok = (Button) getView(R.id.btn_ok);
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The submit button stays enabled only while the agreement box is ticked.
				btn_ok.setEnabled(isChecked);
			}
		});

		// 文本显示：
		String instr = getString(R.string.gojobnow_agreement_tip2);
		SpannableString spannableString = new SpannableString(instr);
		// Underlines and colors red the tip text from character 8 to the end. The string must be
		// at least 8 characters long, or setSpan throws.
		spannableString.setSpan(new UnderlineSpan(), 8, instr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.common_red)), 8, instr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		checkBox.setText(spannableString);
		lim = (TextView) getView(R.id.input_result_edittext_lenth);
		lim.setText("0/" + LIM_NUM);
		// The length filter stops input at 80 characters, so the counter can show at most "80/80".
		ed_reason.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				LIM_NUM) });
		ed_reason.addTextChangedListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the image picker's gallery, camera and crop requests, and any result with
		// code 6, go to the upload controller, which stores the chosen photos.
		if (resultCode == 6
				|| requestCode == ImagePicker.REQUEST_GALLERY
				|| requestCode == ImagePicker.REQUEST_CAMERA
				|| requestCode == ImagePicker.REQUEST_CROP) {
			uploadController.onPickerResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 用户报名兼职
	 */
	final void applyJob() {
		// An incomplete profile blocks the application. The dialog's left button sends the user to
		// the profile screen instead.
		if (!User.getUser().hasCompleteInfo) {
			final CommonDialog dialog = showAlert(R.string.alert_info_title);
			dialog.setLeft_Ocl(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					HomePersonalFragment.getInstance().startProfileActivity();
				}
			});
		} else {
			// The loading indicator stays up until the response arrives. hideLoading is the first
			// statement in the callback, so it runs before the response is cast.
			showLoading(getString(R.string.loading));
			JSHttp jsHttp = createJSHttp();
			jsHttp.putToBody("jobId", getIntent().getStringExtra("jobId"));
			jsHttp.putToBody("employerId",
					getIntent().getStringExtra("employerId"));
			jsHttp.putToBody("content", ed_reason.getText().toString());
			// The uploaded photo URLs are sent as one comma-separated string; for example, two
			// URLs become one value with a single comma between them.
			jsHttp.putToBody("images",
					StringUtils.join(uploadController.getPhotoUrls(), ","));
			jsHttp.post("/job/apply/applyJob", SimpleResp.class,
					new PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http,
								ApiResponse response) {
							try {
								hideLoading();
								SimpleResp res = (SimpleResp) response;
								if (res.success) {
									Intent intent = new Intent(
											SignInJobActivity.this,
											JobInDetailActivity.class);
									// Passes on the job object that this screen received, so the
									// detail screen shows the same job.
									intent.putExtra("job",
											getIntent().getSerializableExtra(
													"job"));
									startActivity(intent);
									ActivityStack
											.getInstance()
											.finishActivitiesExcept(
													HomeActivity.class, null);
									// Reloads the personal page so it shows the new application.
									HomePersonalFragment.getInstance()
											.loadData(false);
								} else {
									toast(res.msg);
								}
							} catch (Exception e) {
								// A failed cast or any other error in handling the response is
								// only logged.
								Logger.error("", e.getMessage());
							}
						}
					});
		}
	}

	/**
	 * Builds a two-button dialog whose right button dismisses it. The caller gets the dialog back
	 * to attach the left button's action.
	 */
	private CommonDialog showAlert(int resId) {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.show();
		dialog.setMessage(resId);
		dialog.setLeft_btn(R.string.alert_left_str);
		dialog.setLeft_color(R.color.common_red);
		dialog.setRight_btn(R.string.cancel);
		dialog.setRight_Ocl(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Has the public View-argument signature that a layout's onClick attribute needs. It lays the
	 * agreement page over the whole content area.
	 */
	public void onTermClick(View v) {
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_bottom, R.anim.fade_in)
				.add(android.R.id.content,
						new AgreementFragment().url(Constant.URL_AGREEMTN_APPLY_JOB))
				.commit();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counter shows the current length over the limit; for example, 12 typed characters show
		// "12/80".
		lim.setText(s.length() + "/" + LIM_NUM);
	}
}
