/*
 * Lets a company user fill in or edit its profile: a logo, photos, name, address, phone, email,
 * website, brief and major businesses. onCreate builds the input rows, and loadData fills them
 * from /enterprise/info/get once the window is attached. Each row click opens an input screen
 * under its own request code, and onActivityResult writes the returned value back and sets
 * isModifyed. The right button leads to submitData, which checks the required fields, posts
 * everything to /enterprise/info/modify and, on success, updates and saves the local User. Picker
 * results are sent to the logo or photo controller according to the decor view's tag.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Company;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.activity.common.PersonEvaActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.InputItemView;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.upload.ImagePicker;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.video.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles its own clicks: every input row and clickable view routes to onClick, which switches on
 * the view id.
 */
public class CompanyCompleteInfoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Starts empty and is replaced by the server's company in loadData; onClick and submitData
	 * read majorBusinesses and other fields from whichever instance is current.
	 */
	Company mCompany = new Company();
	private UploadSelectionController avatarController;
	private UploadSelectionController photoController;
	UploadSelectionView avatarSelView;
	UploadSelectionView photoSelView;
	TextView mName;
	TextView mAddress;
	TextView mContactPhone;
	/**
	 * Set by any accepted picker or input result and cleared only by the discard dialog; while
	 * true, back asks before leaving.
	 */
	boolean isModifyed;
	TextView mEmail;
	TextView mWebSite;
	
	TextView mSelfBrief;
	private LinearLayout part1;
	private ArrayList<String> tags = new ArrayList<String>();
	private ArrayList<Integer> tagIds = new ArrayList<Integer>();
	FlowLayout mSelfComment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_company_info);
		setTitle(R.string.complete_company_info);
		avatarController = new UploadSelectionController(this);
		avatarSelView = (UploadSelectionView) getView(R.id.upload_avatar_view2);
		avatarController.bindSelectionView(avatarSelView);
		photoController = new UploadSelectionController(this);
		photoSelView = (UploadSelectionView) getView(R.id.upload_photo_view);
		photoController.bindSelectionView(photoSelView);
		part1 =(LinearLayout) findViewById(R.id.part1);
		addItemView(R.string.company_name, R.string.must_fill,true);
		addItemView(R.string.company_address, R.string.must_fill,true);
		addItemView(R.string.contact_phone, R.string.must_fill,true);
		addItemView(R.string.company_email, R.string.can_fill, false);
		mSelfComment = (FlowLayout) findViewById(R.id.flowComment);
		mSelfBrief = (TextView)getTextView(R.id.self_brief);
		mWebSite = (TextView)getTextView(R.id.website);
	}
	
	
	/**
	 * Builds one InputItemView, keeps its value TextView in the matching field and appends it to
	 * part1; part1 must already be looked up before the first call.
	 */
	private void addItemView(int nameStr, int hintStr, boolean show){
		InputItemView ipv = new InputItemView(CompanyCompleteInfoActivity.this);
		ipv.setNameHint(hintStr);
		ipv.setTitle(nameStr);
		ipv.setNameColorAndGraviry(Gravity.LEFT);
		ipv.setLineShowOrDidden(show);
		// Any title other than name, address or email is treated as the phone row, so the fourth
		// call with contact_phone lands in the else branch.
		if(nameStr == R.string.company_name){
			mName = ipv.getNameTextView();
		}else if(nameStr == R.string.company_address){
			mAddress = ipv.getNameTextView();
		}else if(nameStr ==  R.string.company_email){
			mEmail = ipv.getNameTextView();
		}else{
			mContactPhone = ipv.getNameTextView();
		}
		
		// The title string id doubles as the view id, which is why onClick can switch on R.string
		// constants.
		ipv.setId(nameStr);
		ipv.setOnClickListener(this);
		User user = User.getUser();
		// For a company whose authentication has passed, the name row loses its arrow and its
		// click listener, so the name can no longer be edited here.
		if(user.isCompnay()){
		if(user.getAuthStatus() == User.AuthStatus.PASSED){
			if(nameStr == R.string.company_name){
				ipv.setArrowShowOrDidden(false);
				ipv.setOnClickListener(null);
				}

			}
		}
		part1.addView(ipv);
	}
	/**
	 * Loading starts here rather than in onCreate, after the rows and selection views exist.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadData();
	}

	void loadData() {
		showLoading(getString(R.string.loading));
		JSHttp jhttp = new JSHttp();
		jhttp.post("/enterprise/info/get",
				Resp.EnterPriseInfoResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jshttp, JSHttp.ApiResponse apiresponse) {
						hideLoading();
						try {
							Resp.EnterPriseInfoResp resp = (Resp.EnterPriseInfoResp) apiresponse;
							// Fields are filled only when the call succeeded and returned a
							// company; otherwise the form keeps its empty state.
							if(resp.success && resp.company != null){
								mCompany = resp.company;
								//logo set
								
								UploadImg item = new UploadImg();
								// The existing logo URL is both the path and the uri, with status
								// 1, so the view shows it as an image that already exists on the
								// server.
								item.paths[0] = mCompany.avatar;
								item.uri = mCompany.avatar;
								item.status = 1;
								
								avatarSelView.fillImage(item);
								fillTextView(mName, mCompany.fullName);
								fillTextView(mAddress, mCompany.address);
								fillTextView(mContactPhone, mCompany.phone);
								fillTextView(mSelfBrief, mCompany.brief);
								fillTextView(mEmail, mCompany.email);
								fillTextView(mWebSite, mCompany.webSite);
								
								mSelfComment.addDisplayAll(mCompany.majorBusinesses, R.color.color_selfcomment_tag);
								// If photos is null, size() throws, the empty catch below stops
								// the filling there and the photo view stays as it was.
								List<String> photo = mCompany.photos;
								int size = photo.size();
								List<UploadImg> uplods = new ArrayList<UploadImg>();
								for (int i = 0; i < size; i++) {
									UploadImg item1 = new UploadImg();
									item1.paths[0] = photo.get(i);
									item1.uri = photo.get(i);
									item1.status = 1;
									uplods.add(item1);
								}
								photoSelView.fillImages(uplods);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Checks, in this order: a logo is present, then name, address and phone are filled, then at
	 * least one major business exists; the first failure shows a toast and returns before any
	 * request is built.
	 */
	@SuppressLint("UseValueOf") void submitData() {
		
		List<String> avatarUrl = avatarController.getPhotoUrls();
		if(avatarUrl.size() == 0){
			toast(R.string.please_upload_logo);
			return;
		}
		
		if(!checkTextView(mName, getString(R.string.company_name_hint)))return;
		
		if(!checkTextView(mAddress, getString(R.string.company_address_hint)))return;
		if(!checkTextView(mContactPhone, getString(R.string.contact_phone)))return;
		// An empty flow layout, or one whose first child is the hint view with id self_hint_id,
		// means no business has been chosen.
		if (mSelfComment.getChildCount() == 0 || mSelfComment.getChildAt(0).getId() == R.id.self_hint_id) {
			toast(R.string.no_major_business);
			return;
		}
		
		JSHttp jhttp = new JSHttp();
		mCompany.fullName  = mName.getText().toString();
		mCompany.address   = mAddress.getText().toString();
		mCompany.phone = mContactPhone.getText().toString();
		mCompany.brief = mSelfBrief.getText().toString();
		
		jhttp.putToBody("logo", avatarUrl.get(0));//这里因为都调的是传一张图片，所以不需要for循环
		jhttp.putToBody("name", mCompany.fullName);
		jhttp.putToBody("address", mCompany.address);
		jhttp.putToBody("introduction", mCompany.brief);
		jhttp.putToBody("phone", mCompany.phone);
		// The business list comes from mCompany, which onActivityResult replaces when the tag
		// picker returns.
		jhttp.putToBody("busunessScope", mCompany.getMajorBusinessString());
		// Email and website are optional and are sent only when the user entered text.
		if(!TextUtils.isEmpty(mEmail.getText())){
			jhttp.putToBody("email", mEmail.getText().toString());
		}
		if(!TextUtils.isEmpty(mWebSite.getText())){
			jhttp.putToBody("webSiteUrl", mWebSite.getText().toString());
		}
		// Photo URLs are sent as one comma-separated string, e.g. two photos become "u1,u2".
		jhttp.putToBody("images", StringUtils.join(photoController.getPhotoUrls(), ","));
		showLoading(getString(R.string.loading));
		jhttp.post("/enterprise/info/modify",
				Resp.CompanyCompleteInfoResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jshttp, JSHttp.ApiResponse apiresponse) {
						hideLoading();
						if(apiresponse.success){
							//保存数据到本地
							User user = User.getUser();
							// The local user takes the first logo URL as its avatar and is marked
							// as having complete info before the screen closes.
							user.avatar  = avatarUrl.get(0);
							user.hasCompleteInfo = true;
							user.save();
							finish();
						}else{
							toast(apiresponse.msg);
						}
					}
				});
	}

	/**
	 * Wraps setText so that an exception, e.g. from a null view, is ignored and the caller carries
	 * on with the next field.
	 */
	void fillTextView(TextView tv, CharSequence seq) {
		try {
			tv.setText(seq);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// Request codes 0–6 set here must match the cases in onActivityResult: 0 name, 1 address,
		// 2 phone, 3 brief, 4 businesses, 5 website, 6 email. "hastxt" passes the current value so
		// the input screen opens prefilled.
		switch (v.getId()) {
		case R.string.company_name:
			Intent companyName = new Intent(this, InputForResultActivity.class);
			companyName.putExtra("title", getString(R.string.company_name));
			companyName.putExtra("wordsType", 0);
			companyName.putExtra("limitNum", 20);
			companyName.putExtra("hastxt", mName.getText().toString());
			startActivityForResult(companyName, 0);
			break;
		case R.string.company_address:
			Intent companyAddr = new Intent(this, InputForResultActivity.class);
			companyAddr.putExtra("title", getString(R.string.company_address));
			companyAddr.putExtra("wordsType", 2);
			companyAddr.putExtra("limitNum", 60);
			companyAddr.putExtra("hastxt", mAddress.getText().toString());
			startActivityForResult(companyAddr, 1);
			break;

		case R.string.contact_phone:
			Intent contactPhone = new Intent(this, InputForResultActivity.class);
			contactPhone.putExtra("title", getString(R.string.contact_phone));
			// The phone input sets no length limit; it passes a hint resource through "edhint"
			// instead.
			contactPhone.putExtra("wordsType", 1);
			contactPhone.putExtra("edhint", R.string.input_photo_hint);
			contactPhone.putExtra("hastxt", mContactPhone.getText().toString());
			startActivityForResult(contactPhone, 2);
			break;
		case R.id.self_brief_view:
			Intent selfBrief = new Intent(this,
					InputForResultActivity.class);
			selfBrief.putExtra("title",
					getString(R.string.company_brief));
			selfBrief.putExtra("wordsType", 2);
			selfBrief.putExtra("limitNum", 120);
			selfBrief.putExtra("hastxt", mSelfBrief.getText().toString());
			startActivityForResult(selfBrief, 3);
			break;

		case R.id.major_business_view:
			Intent mb = new Intent(this, PersonEvaActivity.class);
			mb.putExtra("type", 2);
			mb.putExtra("title", getString(R.string.major_business));
			// The current businesses are wrapped as Tag objects so the picker can show them
			// already chosen.
			ArrayList<Tag> mTjs = new ArrayList<Tag>();
			for (int i = 0; i < mCompany.majorBusinesses.size(); i++) {
				Tag item = new Tag();
				item.name = mCompany.majorBusinesses.get(i);
				mTjs.add(item);
			}
			mb.putExtra("data", mTjs);
			startActivityForResult(mb, 4);
			break;
		case R.id.website_view:
			Intent website = new Intent(this, InputForResultActivity.class);
			website.putExtra("title",getString(R.string.company_website));
			website.putExtra("wordsType", 0);
			website.putExtra("limitNum", 30);
			website.putExtra("pattern", 5);
			website.putExtra("hastxt", mWebSite.getText().toString());
			startActivityForResult(website, 5);
			break;
		case R.string.company_email:
			Intent companyEmail = new Intent(this, InputForResultActivity.class);
			companyEmail.putExtra("title", getString(R.string.company_email));
			companyEmail.putExtra("wordsType", 0);
			companyEmail.putExtra("limitNum", 30);
			companyEmail.putExtra("pattern", 1);
			companyEmail.putExtra("hastxt", mEmail.getText().toString());
			startActivityForResult(companyEmail, 6);
			break;
		default:
			break;
		}
	}

	/**
	 * Shown when some logo or photo is not yet uploaded; confirming submits anyway, while
	 * cancelling only closes the dialog.
	 */
	private void show() {
		final CommonDialog dialog = new CommonDialog(
				CompanyCompleteInfoActivity.this, R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage(R.string.sure_with_img);
		dialog.setLeft_Ocl(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRight_Ocl(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				submitData();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 6 or a gallery, camera or crop request counts as an image result; the return
		// below keeps these away from the text cases.
		if (resultCode == 6
				|| requestCode == ImagePicker.REQUEST_GALLERY
				|| requestCode == ImagePicker.REQUEST_CAMERA
				|| requestCode == ImagePicker.REQUEST_CROP) {
			if (resultCode == 6 || resultCode == RESULT_OK) {
				// The decor view's tag holds the id of the selection view the picker was opened
				// for, and it must be an Integer; it decides which controller gets the result.
				int resId = (Integer) getWindow().getDecorView().getTag();
				if (resId == R.id.upload_avatar_view2) {
					avatarController.onPickerResult(requestCode, resultCode,
							data);
				}
				if (resId == R.id.upload_photo_view) {
					photoController.onPickerResult(requestCode, resultCode,
							data);
				}
				isModifyed = true;
			}
			return;
		}
		if (resultCode == RESULT_OK) {
			// An OK result without data is ignored and does not set isModifyed.
			if (data == null) {
				return;
			}
			String txt = data.getStringExtra("ed_txt");
			isModifyed = true;
			switch (requestCode) {
			case 0:
				mName.setText(txt);
				break;

			case 1:
				mAddress.setText(txt);
				break;
			case 2:
				mContactPhone.setText(txt);
				break;
			case 3:
				mSelfBrief.setText(txt);
				break;
			case 4:
				// The picker returns the chosen businesses as one comma-joined "tag" string, e.g.
				// "A,B" becomes [A, B]; an empty string gives a list with one empty entry.
				String businesses = data.getStringExtra("tag");
				String busS[] = businesses.split(",");
				mCompany.majorBusinesses = new ArrayList<String>
				(Arrays.asList(busS) );
				mSelfComment.addDisplayAll(mCompany.majorBusinesses, R.color.color_selfcomment_tag);
				break;
			case 5:
				mWebSite.setText(txt);
				break;
			case 6:
				mEmail.setText(txt);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The base handler runs first; submission then waits for confirmation if the logo or any photo
	 * is still uploading.
	 */
	@Override
	public void onRightButtonPressed() {
		super.onRightButtonPressed();
		boolean hasUnuploadedPhoto = !photoSelView.isAllUploaded();
		boolean hasUnuploadedLogo = !avatarSelView.isAllUploaded();
		boolean hasUnupload = hasUnuploadedPhoto || hasUnuploadedLogo;
		if (hasUnupload) {
			show();
		} else {
			submitData();
		}
	}

	@Override
	public void onBackPressed() {
		if (isModifyed) {
			showIfSave();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Confirming clears isModifyed before calling onBackPressed again, so the second call goes
	 * straight to the default back handling and the screen closes without asking twice.
	 */
	private void showIfSave() {
		final CommonDialog dialog = new CommonDialog(
				CompanyCompleteInfoActivity.this, R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage(R.string.if_give_up_edit);
		dialog.setLeft_Ocl(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRight_Ocl(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isModifyed = false;
				onBackPressed();
			}
		});
	}
}
