/*
 * Full-screen recorder that captures a video in segments into one MediaObject and returns the
 * composed file to the caller. The preview is sized to a 4:3 frame, and a RecordHandler receives
 * the refresh, auto-stop and hide-focus messages this activity schedules. onRecordStart and
 * onRecordStop bracket each segment and keep the progress bar, delete button and camera switcher
 * in step. Deleting a segment takes two taps. The next button appears once MIN_DURATION is reached
 * and starts compose. onComposeFinished returns the output path with result code 2.
 */
package com.raltator.jobnowchina.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class MediaRecorderActivity extends BaseActivity implements
		View.OnClickListener, VideoRecorder.ComposeListener, VideoRecorder.RecordListener,
		VideoRecorder.PreviewListener {

	/**
	 * Milliseconds: recording auto-stops at 20 s in total, and compose is offered from 10 s.
	 */
	public static final int MAX_DURATION = 20000;
	public static final int MIN_DURATION = 10000;

	/** Views */
	private SurfaceView previewSurface;
	private CheckBox switcherCheckBox;
	ImageView nextButton;
	ImageView focusView;
	ProgressView progressView;// 拍摄进度
	private CheckedTextView deleteCheckBox;
	private ImageView recordButton;//拍摄按钮
	private RelativeLayout bottomLayout;
	private RelativeLayout cameraLayout;

	/** Listeners */
	private View.OnTouchListener previewTouchListener;
	private View.OnTouchListener bottomTouchListener;

	/** Objects */
	VideoRecorder recorder;
	MediaObject mediaObject;
	/**
	 * False from the start of onCreate until the views are built.
	 */
	boolean initialized;
	/**
	 * Volatile so reads from threads other than the UI thread see the latest value.
	 */
	volatile boolean recording;
	/**
	 * When set, onPause and onComposeFinished leave the preview running; each clears the flag
	 * afterwards.
	 */
	private volatile boolean stoppedForResult;
	private Handler handler;
	protected ProgressDialog progressDialog;

	/** Animations */
	private Animation focusAnimation;

	/** Variables */
	boolean needsRefresh;
	private int screenWidth;
	private int focusSize;
	int blackColor;
	int pressedColor;

	static final int MSG_REFRESH = 0;

	static final int MSG_STOP_RECORD = 1;

	static final int MSG_HIDE_FOCUS = 2;// 隐藏聚集按钮

	/**
	 * The touch listeners and handler hold this activity and exist before any lifecycle callback
	 * runs.
	 */
	public MediaRecorderActivity() {
		previewTouchListener = new PreviewTouchListener(this);
		bottomTouchListener = new BottomTouchListener(this);
		handler = new RecordHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initialized = false;
		super.onCreate(savedInstanceState);
		if (DeviceCapabilities.hasNavigationBar())
			// NavigationBar available
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);// 隐藏虚拟按键

		initDimensions();
		initViews();
		initialized = true;
	}

	/** 初始化长宽 */
	private void initDimensions() {

		screenWidth = DeviceCapabilities.getScreenWidth(this);
		// 64 dp in pixels, e.g. 192 px at density 3; focusAt uses it to place the marker.
		focusSize = DensityUtils.dpToPx(this, 64);
		blackColor = getResources().getColor(android.R.color.black);
		pressedColor = getResources().getColor(R.color.camera_bottom_press_bg);
	}

	private void initViews() {
		setContentView(R.layout.activity_media_recorder);

		previewSurface = (SurfaceView) findViewById(R.id.record_preview);// 预览
		switcherCheckBox = (CheckBox) findViewById(R.id.record_camera_switcher);// 设备是否支持前置摄像头
		nextButton = (ImageView) findViewById(R.id.title_next);// 下一步

		focusView = (ImageView) findViewById(R.id.record_focusing);
		progressView = (ProgressView) findViewById(R.id.record_progress);// 显示拍摄进度
		deleteCheckBox = (CheckedTextView) findViewById(R.id.record_delete);// 单个拍摄片段删除按钮
		recordButton = (ImageView) findViewById(R.id.record_controller);// 拍摄按钮
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);// 拍摄按钮所在layout
		cameraLayout = (RelativeLayout) findViewById(R.id.camera_layout);// 摄像机layout，均为4:3，预览
		// Tap-to-focus is wired only on devices reporting a menu key.
		if (DeviceCapabilities.hasMenuKey())
			previewSurface.setOnTouchListener(previewTouchListener);// 根据当前设备的手机菜单键是否存在而定是否添加触摸监听

		nextButton.setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);

		deleteCheckBox.setOnClickListener(this);
		bottomLayout.setOnTouchListener(bottomTouchListener);

		if (VideoRecorder.supportsCameraSwitch()) // 前后摄像头
			switcherCheckBox.setOnClickListener(this);
		else
			switcherCheckBox.setVisibility(View.GONE);

		// If the focus image cannot be decoded, the marker stays blank rather than the screen
		// crashing.
		try {
			focusView.setImageResource(R.drawable.video_focus);// 视频的焦点图片
		} catch (OutOfMemoryError ex) {
		}
		progressView.setMaxDuration(MAX_DURATION);// 设置拍摄最大时间,可统一修改
		adjustPreviewLayout();
	}

	private void adjustPreviewLayout() {
		final int width = DeviceCapabilities.getScreenWidth(this);
		final View previewLayout = getView(R.id.camera_layout);// 预览layout

		final View placeHolderView = getView(R.id.view2);
		// e.g. a 1080 px wide screen gives a 1440 px tall preview.
		final int height = width * 4 / 3;// 4:3的比例，屏幕宽度定成4:3比例
		FrameLayout.LayoutParams prevParams = (FrameLayout.LayoutParams) previewLayout
				.getLayoutParams();// 加载layout
		prevParams.height = height;
		prevParams.width = width;

		previewLayout.setLayoutParams(prevParams);

		FrameLayout.LayoutParams placeHolderParams = (FrameLayout.LayoutParams) placeHolderView
				.getLayoutParams();// 加载layout
		// e.g. 1440 px minus 50 dp (150 px at density 3) sets the placeholder's top margin to 1290
		// px.
		placeHolderParams.topMargin = height - DisplayUtils
				.dpToPx(50);// 底部的layout距离上面的摄像头layout有50dp
	}

	private void startRecorder() {// 开启摄像机
		// Runs on the first onResume. The current time in milliseconds is both the MediaObject key
		// and the last part of its output path, so each recorder writes to a new location. The
		// surface holder must be set before startPreview.
		recorder = new DefaultVideoRecorder();
		needsRefresh = true;
		recorder.setRecordListener(this);// 设置监听
		recorder.setComposeListener(this);
		// The save directory is created if missing, before the MediaObject points into it.
		File file = new File(VideoPathManager.getVideoDir());//创建保存目录
		if(!FileUtils.exists(file)){
			file.mkdirs();
		}
		String key = String.valueOf(System.currentTimeMillis());
		mediaObject = recorder.createMediaObject(key,VideoPathManager.getVideoDir()+key);
		
		recorder.setSurfaceHolder(previewSurface.getHolder());// 设置摄像机surfaceView的预览
		recorder.startPreview();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Later resumes keep the recorder and its segments; only the preview is restarted and the
		// progress bar rebound.
		if (recorder == null)
			startRecorder();
		else {
			recorder.startPreview();
			progressView.setData(mediaObject);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen ends any segment in progress and cancels the pending auto-stop.
		onRecordStop();
		if (!stoppedForResult && recorder != null)
			recorder.stopPreview();
		stoppedForResult = false;
	}

	/**
	 * Turns a touch into a camera focus area and shows the animated marker there. The area is the
	 * touch ellipse's bounding box, clamped to at most 1000 on the right and bottom and at least 0
	 * on the left, with weight 1000. Returns false, with the marker hidden, when the clamped box
	 * is empty.
	 */
	@SuppressLint("NewApi")
	@TargetApi(14)
	boolean focusAt(MotionEvent event) {
		focusView.setVisibility(View.GONE);
		// 聚焦
		float x = event.getX();
		float y = event.getY();

		float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

		Rect touchRect = new Rect((int) (x - touchMajor / 2),
				(int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
				(int) (y + touchMinor / 2));
		if (touchRect.right > 1000) {
			touchRect.right = 1000;
		}
		if (touchRect.bottom > 1000) {
			touchRect.bottom = 1000;
		}
		if (touchRect.left < 0) {
			touchRect.left = 0;
		}
		if (touchRect.right < 0) {
			touchRect.right = 0;
		}
		if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
			ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
			areas.add(new Camera.Area(touchRect, 1000));
			if (!recorder.focus(new FocusCallback(this), areas))
				focusView.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusView
					.getLayoutParams();

			// Marker placement: with focusSize 192, screenWidth 1080 and left 1000, x starts at
			// 904 and is pulled back to 888 so the marker stays on screen; y is only capped at
			// screenWidth minus focusSize.
			x = touchRect.left - (focusSize / 2);
			y = touchRect.top - (focusSize / 2);

			if (x < 0)
				x = 0;
			else if (focusSize + x > screenWidth)
				x = screenWidth - focusSize;
			if (focusSize + y > screenWidth)
				y = screenWidth - focusSize;

			params.leftMargin = (int) x;
			params.topMargin = (int) y;
			focusView.setLayoutParams(params);
			focusView.setVisibility(View.VISIBLE);

			if (focusAnimation == null)
				focusAnimation = AnimationUtils.loadAnimation(this,
						R.anim.record_focus);
			focusView.startAnimation(focusAnimation);
			// MSG_HIDE_FOCUS asks the handler to hide the marker 3.5 s later.
			handler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 3500);
			return true;
		}

		return false;
	}

	final void onRecordStart() {
		if (recorder != null) {
			// A null result means no segment started, so no state, timer or control changes.
			if (recorder.startRecording() == null)
				return;

			if (recorder instanceof DefaultVideoRecorder) {
				switcherCheckBox.setVisibility(View.GONE);
			}
			
			// Binding here makes the progress bar draw the segment being added.
			progressView.setData(mediaObject);
		}
		needsRefresh = true;
		recording = true;
		recordButton.setImageResource(R.drawable.record_controller_press);
		if (handler != null) {
			handler.removeMessages(MSG_REFRESH);// 发送刷新进度消息
			handler.sendEmptyMessage(MSG_REFRESH);

			handler.removeMessages(MSG_STOP_RECORD);// 取消固定时间暂停消息
			// The auto-stop fires after whatever time is left in the 20 s budget: with 12000 ms
			// already recorded it fires 8000 ms from now.
			handler.sendEmptyMessageDelayed(MSG_STOP_RECORD,
					MAX_DURATION - mediaObject.getDuration());
		}

		// While a segment records, deleting and camera switching are blocked.
		deleteCheckBox.setVisibility(View.GONE);
		switcherCheckBox.setEnabled(false);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Also called from onPause and onComposeFinished, so it must tolerate no active segment. It
	 * ends with updateControls so the next and delete buttons match the new total.
	 */
	final void onRecordStop() {
		recording = false;
		recordButton.setImageResource(R.drawable.record_controller_normal);
		if (recorder != null)
			recorder.stopRecording();
		deleteCheckBox.setVisibility(View.VISIBLE);
		switcherCheckBox.setEnabled(true);// 是否支持前置摄像头
		handler.removeMessages(MSG_STOP_RECORD);

		updateControls();
	}

	@Override
	public void onClick(final View view) {
		final int viewId = view.getId();

		// Any click cancels the pending auto-stop.
		if (handler.hasMessages(MSG_STOP_RECORD))
			handler.removeMessages(MSG_STOP_RECORD);

		// A click on anything but delete clears a pending removal mark, so the two delete taps
		// must be consecutive.
		if (viewId != R.id.record_delete && mediaObject != null) {
			final MediaObject.MediaPart mediaPart = mediaObject.getCurrentPart();// 当前拍摄片段
			if (mediaPart != null && mediaPart.remove) {
				mediaPart.remove = false;
				deleteCheckBox.setChecked(false);
				if (progressView != null)
					progressView.invalidate();
			}
		}

		switch (viewId) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.title_next:
			// The result arrives through onComposeStart, then onComposeFinished or
			// onComposeFailed.
			recorder.compose();
			break;
		case R.id.record_delete:
				// The first tap marks the latest segment, which ProgressView draws in the delete
				// colour; the second tap removes it and clears the mark.
				if (mediaObject != null) {
					final MediaObject.MediaPart mediaPart = mediaObject
							.getCurrentPart();// 拍摄最新拍摄片段
					if (mediaPart != null)
						if (mediaPart.remove) {
							needsRefresh = true;
							mediaPart.remove = false;
							mediaObject.removePart(mediaPart, true);
							deleteCheckBox.setChecked(false);
						} else {
							mediaPart.remove = true;
							deleteCheckBox.setChecked(true);
						}

					if (progressView != null)
						progressView.invalidate();

					updateControls();
				}
			break;

		case R.id.record_camera_switcher:
			if (recorder != null)
				recorder.switchCamera();
			break;
		}
	}

	/**
	 * Clears a pending removal mark on the latest segment without deleting it; returns true only
	 * when a mark was cleared.
	 */
	final boolean undoDeletePart() {
		if (mediaObject != null) {
			final MediaObject.MediaPart mediaPart = mediaObject.getCurrentPart();
			if (mediaPart != null && mediaPart.remove) {
				mediaPart.remove = false;
				deleteCheckBox.setChecked(false);
				if (progressView != null)
					progressView.invalidate();
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets control visibility from the total recorded length and returns that length, or 0 when
	 * finishing or when no MediaObject exists. Below MIN_DURATION the next button is hidden: 9500
	 * ms hides it and 10000 ms shows it.
	 */
	private int updateControls() {
		final int duration;
		if (isFinishing() || this.mediaObject == null)
			duration = 0;
		else {
			duration = this.mediaObject.getDuration();

			if (duration < MIN_DURATION) {
				// With nothing recorded, the camera switcher returns and delete is hidden because
				// there is no segment to remove.
				if (duration == 0) {
					switcherCheckBox.setVisibility(View.VISIBLE);
					deleteCheckBox.setVisibility(View.GONE);
				}

				if (nextButton.getVisibility() != View.INVISIBLE)
					nextButton.setVisibility(View.INVISIBLE);
			} else if (duration >= MIN_DURATION) {
				if (nextButton.getVisibility() != View.VISIBLE)
					nextButton.setVisibility(View.VISIBLE);
			}
		}

		return duration;
	}



	@Override
	public void onComposeStart() {
		showProgressDialog("", "合并视频...");
	}

	@Override
	public void onComposeProgress(int progress) {

	}

	@Override
	public void onComposeFinished() {
		dismissProgressDialog();
		System.out.println(mediaObject.getOutputTempVideoPath());
		onRecordStop();
		if (!stoppedForResult && recorder != null)
			recorder.stopPreview();
		stoppedForResult = false;
		Intent intent = new Intent();
		intent.putExtra("path", mediaObject.getOutputTempVideoPath());
		setResult(2 ,intent);
		finish();
	}

	@Override
	public void onComposeFailed() {
		// The segments are kept and the screen stays open.
		dismissProgressDialog();
		Toast.makeText(this, "合成失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRecordStatus(int timeMillis, int percent) {

	}

	@Override
	public void onRecordError(int code, String msg) {

	}

	@Override
	public void onPreviewReady() {

	}
	
	public ProgressDialog showProgressDialog(String title, String message) {
		return showProgressDialog(title, message, -1);
	}

	/**
	 * The dialog is built once and reused. The theme applies only when the dialog is created and
	 * only if positive, so the -1 passed by the two-argument overload selects the default. An
	 * empty title leaves any earlier title unchanged.
	 */
	public ProgressDialog showProgressDialog(String title, String message,
			int theme) {
		if (progressDialog == null) {
			if (theme > 0)
				progressDialog = new ProgressDialog(this, theme);
			else
				progressDialog = new ProgressDialog(this);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(true);
		}
		if (!StringUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
		return progressDialog;
	}

	public void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	@Override
	protected void onStop() {
		super.onStop();
		dismissProgressDialog();
		// Clearing the reference makes the next showProgressDialog build a fresh dialog.
		progressDialog = null;
	}
}
