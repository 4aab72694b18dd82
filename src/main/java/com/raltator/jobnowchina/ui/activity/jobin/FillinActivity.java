/*
 * Lets the user write up to 200 characters and attach photos for a job task, then posts both to
 * the server. onCreate reads the title, job and target employee from the extras, sets up the
 * character counter, and binds an UploadSelectionController to the upload view. Picker results are
 * forwarded to that controller. The right title button opens a one-item confirmation sheet whose
 * item calls submit. submit chooses the endpoint from the title text and finishes with RESULT_OK
 * on success.
 */
package com.raltator.jobnowchina.ui.activity.jobin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;
import com.raltator.jobnowchina.upload.ImagePicker;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.video.StringUtils;

/**
 * 上传任务数据
 */
public class FillinActivity extends BaseActivity implements TextWatcher {
	/**
	 * Sent only when the screen acts as a rejection; it defaults to 0 if the extra is absent.
	 */
	private long targetEmployeeId;

	private UploadSelectionController uploadController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_common);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The title matters beyond display, because submit compares it against the reject
			// string to choose the endpoint.
			setTitle(bundle.containsKey("title") ? bundle.getString("title")
					: "");
			job = bundle.containsKey("job") ? (NetPartTimeJob) bundle
					.getSerializable("job") : null;
			targetEmployeeId = bundle.getLong("targetEmployeeId", 0);
		}
		// submit reads the job and task ids from job, so the screen cannot work without it.
		if (job == null) {
			finish();
		}
		initView();
		getTitleBar().getRightTextButton().setVisibility(View.VISIBLE);
		getTitleBar().getRightTextButton().setText(getString(R.string.confirm));

		// The controller created below holds the picked photos, and submit later reads their URLs
		// from it.
		UploadSelectionView selectionView = (UploadSelectionView) getView(R.id.upload_view);

		// creat upload controller
		uploadController = new UploadSelectionController(this);

		// bind selection view
		uploadController.bindSelectionView(selectionView);

	}

	@Override
	public void onRightButtonPressed() {
		showConfirmDialog();
	}

	private void showConfirmDialog() {
		String[] stringItems = { getString(R.string.confirm) };
		final ActionSheetDialog dialog = new ActionSheetDialog(this,
				stringItems, null);
		dialog.title(getString(R.string.if_submit)).titleTextSize_SP(14.5f)
				.show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// The sheet has one item, so only position 0, the confirm entry, leads to a
				// submit.
				switch (position) {
				case 0:
					submit();
					break;
				default:
					break;
				}
			}
		});
	}

	public final static int CONFIRM = 1;
	/**
	 * Used both as the input length cap and as the denominator of the counter text.
	 */
	private final static int LIM_NUM = 200;
	private final static int LINE_PHOTO_NUMBER = 4;
	private TextView lim;

	private void initView() {
		ed_reason = (EditText) findViewById(R.id.ed_reson);
		lim = (TextView) getView(R.id.input_result_edittext_lenth);
		lim.setText(0 + "/" + LIM_NUM);
		// The length filter keeps the counter from going past 200/200.
		ed_reason.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				LIM_NUM) });
		ed_reason.addTextChangedListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded when the result code is 6 or the request code is one of the three
		// picker codes; any other result is ignored here.
		if (resultCode == 6
				|| requestCode == ImagePicker.REQUEST_GALLERY
				|| requestCode == ImagePicker.REQUEST_CAMERA
				|| requestCode == ImagePicker.REQUEST_CROP) {
			// pass activity result to the controller
			uploadController.onPickerResult(requestCode, resultCode, data);
		}
	}

	private EditText ed_reason;
	private NetPartTimeJob job;

	final void submit() {
		String content = ed_reason.getText().toString();
		// All photo URLs go to the server as a single comma-separated field.
		String photos = StringUtils.join(uploadController.getPhotoUrls(), ",");
		// Text alone or photos alone are enough; only when both are empty does a prompt appear
		// instead of a request.
		if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(photos)) {
			showLoading();

			JSHttp http = new JSHttp();
			http.putToBody("jobId", job.getJobId());
			http.putToBody("taskId", job.getTaskId());
			http.putToBody("content", content);
			http.putToBody("images", photos);
			String url = "/job/task/uploadJobData";
			// When the title equals the reject string, the request goes to the reject endpoint and
			// also carries the employee id; otherwise it uploads task data.
			if (getString(R.string.reject).equals(
					getTitleBar().getTextView().getText().toString())) {
				url = "/job/task/rejectJobFinish";
				http.putToBody("employeeId", targetEmployeeId);
			}
			http.post(url, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
				@Override
				public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
					hideLoading();
					try {
						if (response.success) {
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							toast(response.msg);
						}
					} catch (Exception e) {
					}
				}
			});
		} else {
			toast("请请填写资料或者上传图片！");
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the current length against the cap, for example 37/200 after 37 characters.
		lim.setText(s.length() + "/" + LIM_NUM);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
