/*
 * Collects a person's real name, ID number and one uploaded ID photo, checks them, and posts a
 * personal authentication request. The activity only hosts the fragment, passes activity results
 * down to it (and from there to the upload controller) and catches Back with a confirm dialog. The
 * fragment picks one of two endpoints by User.isBusinessVersion(). On success it opens
 * AuthStatusActivity, marks the saved user as CREATED and has ActivityStack finish activities
 * other than HomeActivity.
 */
package com.raltator.jobnowchina.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.util.AccountValidator;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.DisplayUtils;

public class AuthPersonActivity extends BaseActivity {
	/**
	 * Created in onCreate and used by onActivityResult, so results that arrive before onCreate
	 * would find it null.
	 */
	AuthPersonFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		
		fragment = new AuthPersonFragment();
		setTitle(getString(R.string.auth_info_title));
		// The fragment's views, and with them the upload controller, exist only after this
		// fragment is added.
		addFragment(R.id.fragment_container, fragment);
	}

	/**
	 * Results are forwarded so the fragment can hand image-picker results to its
	 * UploadSelectionController.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
	}
	
	public static class AuthPersonFragment extends ActivityFragment implements View.OnClickListener {

		private static final String TAG = AuthPersonActivity.class.getSimpleName();
		private EditText mRealName;
		/**
		 * Ids follow the layout: txt_input_item_name2 holds the ID number, not a second name.
		 */
		private EditText mIDNo = null;
		private UploadSelectionView uploadSelectionView;
		private UploadSelectionController uploadController;

		@Override
		protected int getLayoutId() {
			return R.layout.activity_auth_person;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			initView();
			return view;
		}
		
		private void initView() {
			mRealName = (EditText) findViewById(R.id.txt_input_item_name);
			mIDNo = (EditText) findViewById(R.id.txt_input_item_name2);
			uploadSelectionView = (UploadSelectionView) getView(R.id.upload_view_p);
	        // The view width is the screen width less a 30dp margin, and the height keeps a fixed
	        // 476:668 ratio; with a 1080px screen and a 90px margin, screenW is 990 and height is
	        // 990*476/668 = 705.
	        int screenW = DisplayUtils.getScreenSize(getActivity())[0] - DisplayUtils.dpToPx(30.0F);
	        int height = screenW * 476 / 668;
	        uploadSelectionView.setPerSize(screenW, height);
	        // The controller must be bound to the view before submit(), which reads its photo
	        // URLs.
	        uploadController = new UploadSelectionController(getActivity());
			uploadController.bindSelectionView(uploadSelectionView);
			
			findViewById(R.id.btn_auth).setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_auth:
				submit();
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Lets the controller take the picked image, upload it and update the selection view's
			// tag.
			uploadController.onPickerResult(requestCode, resultCode, data);
		}
		
		/**
		 * Checks run in order, and the first failure shows a toast and returns: name, then ID
		 * format, then photo state. Only then is loading shown and the request sent.
		 */
		private void submit() {
			String realName = mRealName.getText().toString();
			if (TextUtils.isEmpty(realName)) {
				toast("真实姓名不能为空!");
				return;
			}
			
			String IDNo = mIDNo.getText().toString();
			if (TextUtils.isEmpty(IDNo) || !AccountValidator.isValidIdNumber(IDNo)) {
				toast("身份证号码格式不正确，请重新输入!");
				return;
			}

			// The first child's tag holds the UploadImg state; a null tag means no photo was
			// chosen.
			View view = uploadSelectionView.getChildAt(0);
			Object tag = view.getTag();
			if (tag == null) {
				toast("请先上传证件照!");
				return;
			} else {
				try {
					UploadImg img = (UploadImg) tag;
					// Status 3 and status 2 each block submission with their own message; any
					// other status goes on to submit.
					if (img.status == 3) {
						toast("证件照上传中,请稍等!");
						return;
					} else if (img.status == 2) {
						toast("证件照上传失败,请重新上传!");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			showLoading(getString(R.string.loading));
			JSHttp http = new JSHttp();
			// Business builds post to the enterprise endpoint with person* keys. Other builds post
			// to the person endpoint with gender fixed to 1 and a single-space reason.
			if (User.isBusinessVersion()) {
				http.putToBody("personName", realName);
				http.putToBody("personIdNumber", IDNo);
				// Only the first photo URL is sent.
				http.putToBody("personImage", uploadController.getPhotoUrls().get(0));
				
				http.post("/enterprise/authentication/authAsPerson", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
					
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
						result(resp);
					}
				});
				
			} else {
				http.putToBody("name", realName);
				http.putToBody("gender", Integer.valueOf(1));
				http.putToBody("idNumber", IDNo);
				http.putToBody("image", uploadController.getPhotoUrls().get(0));
				http.putToBody("reason", " ");
				
				http.post("/person/authentication/modify", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
					
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
						result(resp);
					}
				});
			}
		}	

		/**
		 * Both endpoints report here. On failure the server message is toasted and the form stays
		 * open for another try.
		 */
		final void result(JSHttp.ApiResponse resp) {
			hideLoading();
			if (resp.success) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AuthStatusActivity.class);
				// Request code 901 comes back through the activity's onActivityResult.
				startActivityForResult(intent, 901);
				User u = User.getUser();
				// The local user is set to CREATED and saved without another fetch from the
				// server.
				u.hasAuthorized = "CREATED";
				u.save();
				
				ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, null);
			} else {
				toast(resp.msg);
			}
		}
		
		@Override
		public boolean onBackPressed() {
			return super.onBackPressed();
		}
	}

	/**
	 * Back is always consumed here and shows a dialog. The left button only closes it, and the
	 * right button returns RESULT_OK and finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			final CommonDialog mDialog = new CommonDialog(AuthPersonActivity.this, R.style.CommonDialogStyle);
			mDialog.show();
			mDialog.setMessage(R.string.auth_tips_message);
			mDialog.setLeft_Ocl(new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.setRight_Ocl(new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					AuthPersonActivity.this.setResult(RESULT_OK);
					AuthPersonActivity.this.finish();
				}
			});
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
