/*
 * Lets the user record a video introduction, preview it, upload it and store its URL in the
 * resume. On attach, loadVideoUrl fetches any existing video URL; if there is one it is kept in
 * mUrls, isModify is set, and a thumbnail is drawn off the UI thread. Recording through
 * MediaRecorderActivity sets path, and the right button (after a dialog when not on wifi) runs
 * upload, which posts resume progress and, if a video was recorded, hands it to UploadManager2
 * with this activity as listener. afterLoad then saves or modifies the URL depending on isModify,
 * and a successful save, or the progress post when nothing was recorded, leaves through goPage.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.Resp.SimpleResp;
import com.raltator.jobnowchina.model.Resp.VideoResp;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.Login.RegisterSuccessActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.ProgressImageView;
import com.raltator.jobnowchina.upload.ClouldUtils;
import com.raltator.jobnowchina.upload.UploadManager2;
import com.raltator.jobnowchina.upload.UploadProgressListener;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.NetworkUtils;
import com.raltator.jobnowchina.video.MediaRecorderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

 public class VedioIntroduceActivity extends BaseActivity implements OnClickListener,
		UploadProgressListener {

	ImageView thumbnail;
	ImageView play;
	ProgressImageView progress;
	/**
	 * Local file path of the latest recording, set only in onActivityResult; while it is empty,
	 * upload skips the file upload.
	 */
	private String path;
	/**
	 * First URL returned by the upload; it is posted to the save or modify endpoint and handed
	 * back by goPage when opened from the edit screen.
	 */
	private String videoUrl;
	private boolean fromEdit;
	/**
	 * Video URLs already stored on the server; the thumbnail task tags the thumbnail with the
	 * first entry.
	 */
	List<String > mUrls = new ArrayList<String>();
	/**
	 * Set when the server already holds a video URL, so afterLoad calls the modify endpoint
	 * instead of the create one.
	 */
	boolean isModify;
	// sample video address, not used
	String url = "http://video-host.example/user_video/sample.3gp";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_vedio_introduce);
		setTitle(R.string.vedio_introduce);
		fromEdit = getIntent().getBooleanExtra("from_edit", false);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		thumbnail = (ImageView)findViewById(R.id.thumbnail);
		play  = (ImageView)findViewById(R.id.action);
		progress = (ProgressImageView)findViewById(R.id.progress);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs after onCreate, so the views the response fills have already been looked up in
		// init.
		loadVideoUrl();
	}
	
	 /**
	  * 加载视频缩略图
	  * @param urls
	  */
	 final void loadVideoThumbnail(String[] urls){
	    	// Frames are grabbed at 100x100 in the background; only the first one is shown,
	    	// rounded with a 20dp radius, and its tag comes from mUrls.get(0), so the urls passed
	    	// in are expected to line up with mUrls.
	    	new AsyncTask<String, Void, Bitmap[]>(){

				@Override
				protected Bitmap[] doInBackground(String... params) {
					final int size = params.length;
					final Bitmap[] actuals = new Bitmap[size];
					try {
						for(int i = 0; i < size;i++){
							// If a grab throws, the loop stops and the remaining entries stay
							// null, but the full-length array is still returned.
							actuals[i] = AppUtils.getVideoFrame(params[i], 100, 100);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return actuals;
				}

				@Override
				protected void onPostExecute(Bitmap[] result) {
					super.onPostExecute(result);
					// An empty array means the server had no video, so the thumbnail and play icon
					// stay as they were.
					if(result.length > 0){
						thumbnail.setImageBitmap(AppUtils.toRoundedBitmap(result[0], DisplayUtils.dpToPx(20f)));
						thumbnail.setTag(mUrls.get(0));
						thumbnail.setOnClickListener(VedioIntroduceActivity.this);
						play.setVisibility(View.VISIBLE);
					}
					
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

				}
	    	}.execute(urls);
	    
	 }	
	
	
	@Override
	public void onClick(View v) {
		// ImageView clicks are routed by tag: a non-empty String is a path or URL to play, and an
		// UploadImg is a failed upload to send again; any other view opens the recorder with
		// request code 1.
		if(v instanceof ImageView){
			if(v.getTag() instanceof String && !TextUtils.isEmpty(v.getTag().toString())){
				String video = (String) v.getTag();
				// Only addresses containing "http:" on a non-wifi connection go through the
				// confirmation dialog; local file URIs from a fresh recording play at once.
				if(video.contains("http:") && !NetworkUtils.isWifiConnected(VedioIntroduceActivity.this)){
					show(video);
					return;
				}
				Intent intent = new Intent(this,VideoPlayerActivity.class);
				intent.putExtra("path",video);
				startActivity(intent);
				
			}else if(v.getTag() instanceof UploadImg){
				// The UploadImg tag is set in onError, so tapping after a failure passes the same
				// item back to UploadManager2.
				UploadManager2.getInstance(this).uploadPhoto2((UploadImg)v.getTag());
			}
			return;
		}
		Intent recorder = new Intent(this,MediaRecorderActivity.class);
		startActivityForResult(recorder,1);
	}
	
	/**
	  * 显示不在wifi网络下，访问网络
	  */
	private void show(final String video) {
		// The right button plays the video after confirmation; the left one only closes the
		// dialog.
		final CommonDialog mDialog = new CommonDialog(VedioIntroduceActivity.this, R.style.CommonDialogStyle);
		mDialog.show();
		mDialog.setMessage(R.string.continue_without_wifi);
		mDialog.setLeft_Ocl(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				mDialog.dismiss();
				
			}
		});
		mDialog.setRight_Ocl(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				mDialog.dismiss();
				Intent intent = new Intent(VedioIntroduceActivity.this,VideoPlayerActivity.class);
				intent.putExtra("path",video);
				startActivity(intent);
				
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 matches the recorder request in onClick; result code 2 carries the recorded file
		// under "path".
		if(requestCode == 1 && resultCode == 2){
			path = data.getStringExtra("path");
			getButton(R.id.take_vedio).setText(R.string.take_vedio_again);
			final File vedio = new File(path);
			// Unlike server URLs, the frame for a local recording is grabbed synchronously on the
			// UI thread.
			final Bitmap actuals = AppUtils.getVideoFrame(Uri.fromFile(vedio).toString(),100, 100);
			thumbnail.setImageBitmap(actuals);
			thumbnail.setTag(Uri.fromFile(vedio).toString());
			thumbnail.setOnClickListener(VedioIntroduceActivity.this);
			play.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set only when upload runs with no recorded path, so the success handler in submitProgress
	 * calls goPage itself; with a recording, leaving waits for the URL save instead.
	 */
	boolean isUpload = false;
	/**
	 * 开始上传视频
	 */
	final void upload(){
		if(TextUtils.isEmpty(path)){
			isUpload = true;
			submitProgress();
			return;
		}
		// The progress post is sent before the file upload starts, and neither waits for the
		// other.
		submitProgress();
		final File vedio = new File(path);
		final UploadImg up = new UploadImg();
		up.format = ".mp4";
		up.file = vedio;
		up.uri = path;
		up.prefix = "user_video/";
		up.imgRes = 123;
		up.uri = Uri.fromFile(vedio).toString();
		up.status = 3;
		// The listener is set before uploadVideo2 so that beforeLoad, onProgress and the
		// completion callbacks reach this activity.
		UploadManager2.getInstance(this).setListener(this);
		UploadManager2.getInstance(this).uploadVideo2(up);
	}

	@Override
	public void beforeLoad(UploadImg img) {
		final File vedio = new File(path);
		// Play is hidden and the progress ring shown, and the thumbnail is tagged with the raw
		// path so a tap during the upload plays the local file.
		play.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		final Bitmap actuals = AppUtils.getVideoFrame(Uri.fromFile(vedio).toString(), 100, 100);
		thumbnail.setImageBitmap(actuals);
		thumbnail.setTag(path);
		thumbnail.setOnClickListener(VedioIntroduceActivity.this);
		
	}

	@Override
	public void afterLoad(String[] urls,UploadImg image) {
		// Only the first returned URL is used; it becomes the tag of both views, so later taps
		// stream the uploaded copy.
		videoUrl = urls[0];
		// 保存或修改视频url
		if(isModify){
			modifyVidoUrl();
		}else{
			saveVidoUrl();
		}
		play.setVisibility(View.VISIBLE);
		play.setImageResource(R.drawable.play_big);
		play.setTag(urls[0]);
		thumbnail.setTag(urls[0]);
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onError(UploadImg img) {
		play.setVisibility(View.VISIBLE);
		play.setImageResource(R.drawable.play_reupload);
		// Both views get the failed UploadImg as tag so that a tap is routed to the retry branch
		// of onClick.
		thumbnail.setTag(img);
		play.setTag(img);
		progress.setVisibility(View.GONE);
		toast(R.string.upload_fail);
		
	}

	@Override
	public void onCancel(final int imgRes) {
		play.setVisibility(View.VISIBLE);
		// An Integer tag matches neither branch of onClick, so after a cancel a tap on play starts
		// nothing.
		play.setTag(11);
		play.setImageResource(R.drawable.play_reupload);
		progress.setVisibility(View.GONE);
		
	}

	@Override
	public void onProgress(final float progress) {
		// The view update is posted with runOnUiThread, and the field is qualified with the
		// activity because the parameter shadows it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VedioIntroduceActivity.this.progress.setProgress(progress);
			}
		});
	}
	
	/**
	  * 显示是否使用wifi
	  */
	private void show() {
		// Same wifi prompt as show(String), but confirming starts the upload.
		final CommonDialog mDialog = new CommonDialog(VedioIntroduceActivity.this, R.style.CommonDialogStyle);
		mDialog.show();
		mDialog.setMessage(R.string.continue_without_wifi);
		mDialog.setLeft_Ocl(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				mDialog.dismiss();
				
			}
		});
		mDialog.setRight_Ocl(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				mDialog.dismiss();
				upload();
				
			}
		});
		
	}
	
	/**
	 * 加载视频
	 */
	private void loadVideoUrl(){
		final JSHttp server = new JSHttp();
		final String url = "/personalResume/getPersonalResumeBasicInfo";
		server.post(url, VideoResp.class, new PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp server, ApiResponse response) {
				try {
					final VideoResp resp = (VideoResp) response;
					if (resp.success) {
						if(resp.video != null && !TextUtils.isEmpty(resp.video.personalVidioUrl)){
							// The stored URL is passed through ClouldUtils.getVideoVariantUrl
							// before use; the thumbnail task still runs when mUrls is empty and
							// then draws nothing.
							mUrls.add(ClouldUtils.getVideoVariantUrl(resp.video.personalVidioUrl));
							isModify = true;
						}
						String[] mStrs = new String[mUrls.size()];
						mStrs = mUrls.toArray(mStrs);
						loadVideoThumbnail(mStrs);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	} 
	
	/**
	 * 保存视频
	 */
	private void saveVidoUrl(){
		final JSHttp server = new JSHttp();
		final String url = "/personalResume/createPersonalResumeBasicInfo";
		server.putToBody("personalVidioUrl", videoUrl);
		Logger.debug("", videoUrl);
		server.post(url, SimpleResp.class, new PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp server, ApiResponse response) {
				try {
					final SimpleResp resp = (SimpleResp) response;
					// On success the screen is left through goPage before the toast appears.
					if (resp.success) {
						goPage();
						toast(R.string.upload_success);
						
					} else {
						toast(response.msg);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 修改视频
	 */
	private void modifyVidoUrl(){
		final JSHttp server = new JSHttp();
		final String url = "/personalResume/modifyPersonalResumeBasicInfo";
		server.putToBody("personalVidioUrl", videoUrl);
		Logger.debug("", videoUrl);
		server.post(url, SimpleResp.class, new PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp server, ApiResponse response) {
				try {
					final SimpleResp resp = (SimpleResp) response;
					if (resp.success) {
						goPage();
						toast(R.string.upload_success);
						
					} else {
						toast(response.msg);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	 @Override
     public void onRightButtonPressed() {
		 super.onRightButtonPressed();
		 // The right title-bar button submits; without wifi the user must confirm in show() first.
		 if(!NetworkUtils.isWifiConnected(this)){
			 show();
		 } else{
			 upload();
		 }
     }

	 /**
	  * 提交进度
	  */
	private void submitProgress(){
		final JSHttp server = new JSHttp();
		final String url = "/personalResume/savePersonalResumeProgress";
		// The value 4 is posted and, on success, also written into the locally saved User.
		server.putToBody("progress", 4);
		server.post(url, SimpleResp.class, new PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp server, ApiResponse response) {
				try {
					final SimpleResp resp = (SimpleResp) response;
					if (resp.success) {
						final User user = User.getUser();
						user.resumeProgress = 4;
						user.save();
						if(isUpload){
							goPage();
						}
					} else {
						toast(response.msg);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	final void goPage(){
		// The exit route is chosen in order: needRec opens RegisterSuccessActivity with flag 3; a
		// non-zero App pageIndex returns to QuickJobDetailActivity with CLEAR_TOP and SINGLE_TOP;
		// fromEdit returns RESULT_OK carrying videoUrl; otherwise every activity except
		// HomeActivity is finished and back is pressed.
		if(getIntent().getBooleanExtra("needRec", false)){
			Intent intent = new Intent(this, RegisterSuccessActivity.class);
			intent.putExtra("flag", 3);
			startActivity(intent);
			finish();
		}else if(App.getInstance().pageIndex != 0){
			Intent intent = new Intent(this, QuickJobDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}else if(fromEdit){
			// This Intent is only passed to setResult for the caller to read videoUrl from, and is
			// never started.
			Intent intent = new Intent(this, EditResumeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("videoUrl", videoUrl);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else{
			ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, null);
			onBackPressed();
		}
	}
}
