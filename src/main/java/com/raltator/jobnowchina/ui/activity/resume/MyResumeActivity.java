/*
 * Shows a resume fetched from the server for the user id in the "uid" extra, or for id 0 when the
 * extra is absent. onCreate hides the edit button and the scroll container and builds the image
 * gallery; loading begins once the window attaches. load posts the id, keeps the returned Resume
 * in mResume and calls layout, which fills the header, tag rows and section lists, reveals the
 * content and hides the loading indicator. The urls list is shared by the gallery adapter and the
 * image detail launch. Coming back from the edit screen with request code 3 runs load and layout
 * again.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ImageGalleryAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Cert;
import com.raltator.jobnowchina.model.Education;
import com.raltator.jobnowchina.model.FullJobInfo;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.PartTimeJobInfo;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Resume;
import com.raltator.jobnowchina.model.SpaceItemDecoration;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.ImageDetailActivity;
import com.raltator.jobnowchina.ui.fragment.JobPlatformsFragment;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.upload.ClouldUtils;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyResumeActivity extends BaseActivity {

	URLImageView avatar;
	TextView vip;
	TextView auth;
	TextView title;

	ImageGalleryAdapter mAdapter;
	RecyclerView mRecyclerView;
	Resume mResume;

	/**
	 * Zero means the caller passed no "uid" extra; the value is still sent as "id" to the server.
	 * In layout, zero lets the edit button appear, while a positive id instead sets the title to
	 * the resume owner's name.
	 */
	private long uid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_resume);
		title = (TextView) getView(R.id.actionTitleView);
		title.setText(R.string.title_activity_my_resume);
		avatar = (URLImageView) findViewById(R.id.avatar);
		vip = (TextView) getView(R.id.vip);
		auth = (TextView) getView(R.id.auth);
		mResume = new Resume();
		uid = getIntent().getLongExtra("uid", 0);
		if (uid > 0) {
			findViewById(R.id.edit_resume).setVisibility(View.GONE);
		}
		// Both the edit button and the scroll view stay hidden until layout has filled them in;
		// layout shows the edit button only when uid is 0.
		findViewById(R.id.edit_resume).setVisibility(View.GONE);
		findViewById(R.id.scroll).setVisibility(View.GONE);

		initRecyclerView();
	}
	
	private void initRecyclerView()
	{
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		// 列表项的装饰器
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(2.0F)));
		// The adapter is given the same urls list object that layout clears and refills, so layout
		// must call notifyDataSetChanged afterwards; the field initializer runs before onCreate,
		// so the list already exists here.
		mAdapter = new ImageGalleryAdapter(this, urls);
		mAdapter.setOnItemClickListener(new ImageGalleryAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(MyResumeActivity.this, ImageDetailActivity.class);
				// The extra carries the full gallery list plus the tapped position, and the cast
				// to ArrayList makes it a Serializable extra.
				intent.putExtra("URLS", (ArrayList)urls);
				intent.putExtra("INDEX", position);
				MyResumeActivity.this.startActivity(intent);
			}

		});
		mRecyclerView.setAdapter(mAdapter);

	}

	/**
	 * The first load is started here, after the window is attached, with a loading indicator that
	 * layout hides as its last step.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		showLoading(getString(R.string.loading));
		load();
	}

	private void load() {
		JSHttp http = new JSHttp();
		http.putToBody("id", uid);
		http.post("/personalResume/getPersonalResumeAllInfo",
				Resp.ResumeAllInfoResp.class, new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp jshttp, JSHttp.ApiResponse resp) {
						try {
							Resp.ResumeAllInfoResp pResp = (Resp.ResumeAllInfoResp) resp;
							// On success hideLoading is left to the end of layout; on failure it
							// is called at once.
							if (pResp.success) {
								mResume = pResp.resume;
								layout();
							} else {
								hideLoading();
								// Only these three error codes show the server message and leave
								// the screen; any other failure leaves the content hidden.
								if (pResp.errorCode == 300092
										|| pResp.errorCode == 400004
										|| pResp.errorCode == 300091) {
									toast(pResp.msg);
									onBackPressed();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Only the first path is read; a 100 by 100 frame is extracted off the main thread, then set
	 * on the avatar view with the play icon shown. This happens in onPostExecute, after layout has
	 * already called setUrlString on the same view.
	 */
	private void loadVideoThumbnail(String... path) {
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				return AppUtils.getVideoFrame(params[0], 100, 100);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				avatar.setImageBitmap(result);
				findViewById(R.id.video_play_icon).setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}
		}.execute(path);
	}

	List<String> urls = new ArrayList<>();

	protected void layout() {
		vip.setVisibility(View.VISIBLE);
		vip.setText("VIP " + mResume.vip);
		auth.setVisibility(mResume.isAuthed ? View.VISIBLE : View.GONE);
		urls.clear();
		urls.addAll(mResume.images);
		// Each gallery cell gets one fifth of the screen width minus 30dp, using integer division:
		// on a 1080-pixel-wide screen where 30dp is 90px, (1080 - 90) / 5 = 198px.
		mAdapter.imageSize = (DisplayUtils.getScreenSize(this)[0] - DisplayUtils.dpToPx(30.0F)) / 5;
		mAdapter.notifyDataSetChanged();
		// The gallery row disappears entirely when the resume has no images.
		mRecyclerView.setVisibility(urls.size() > 0 ? View.VISIBLE : View.GONE);
		mRecyclerView.setHorizontalFadingEdgeEnabled(true);
		mRecyclerView.setFadingEdgeLength(DisplayUtils.dpToPx(3.0F));
		if (uid > 0) {
			title.setText(mResume.name + "的简历");
		}
		if (!TextUtils.isEmpty(mResume.videoUrl)) {
			loadVideoThumbnail(ClouldUtils.getVideoVariantUrl(mResume.videoUrl));
		}
		avatar.setUrlString(mResume.avatar);
		if (TextUtils.isEmpty(mResume.lastLocation)) {
			getTextView(R.id.address).setVisibility(View.GONE);
		} else {
			getTextView(R.id.address).setVisibility(View.VISIBLE);
			getTextView(R.id.address).setText(mResume.lastLocation);
		}

		getTextView(R.id.name).setText(mResume.name);
		getTextView(R.id.gender).setText(mResume.gender);
		getTextView(R.id.age).setText(getString(R.string.x_age, mResume.age));
		getTextView(R.id.mobile).setText(
				DisplayUtils.formatMobileNo(mResume.mobileNo));
		getTextView(R.id.intro).setText(mResume.introduction);

		FlowLayout tags = (FlowLayout) findViewById(R.id.intro_tag);
		String[] tagsArr = getResources().getStringArray(R.array.bank);
		List<String> tagsList = Arrays.asList(tagsArr);
		// Only the self-comment row is hidden when empty; the intents and skills rows below are
		// filled without that check.
		if (AppUtils.isCollectionEmpty(mResume.selfCommentList)) {
			tags.setVisibility(View.GONE);
		} else {
			tags.setVisibility(View.VISIBLE);
			tags.addDisplayAll(mResume.selfCommentList, R.color.color_orange_text);
		}
		tags = (FlowLayout) findViewById(R.id.textView1);
		tags.addDisplayAll(mResume.intents, R.color.color_orange_text);

		tags = (FlowLayout) findViewById(R.id.advantage);
		tags.addDisplayAll(mResume.skills, R.color.color_orange_text);

		LayoutInflater inflater = getLayoutInflater();
		// 工作经历
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.job_experience);
		viewGroup.removeAllViews();
		if (mResume.fullTimeJobs.size() > 0 || mResume.partTimeJobs.size() > 0) {
			findViewById(R.id.job_exp_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.job_exp_view).setVisibility(View.VISIBLE);
			// Full-time and part-time entries share a cap of 10 rows, full-time first. With 7
			// full-time and 6 part-time jobs, count is 7, then min(10 - 7, 6) = 3 part-time rows,
			// giving 10; with 12 full-time jobs no part-time rows are shown.
			int count = mResume.fullTimeJobs.size() > 10 ? 10
					: mResume.fullTimeJobs.size();
			for (int i = 0; i < count; i++) {
				FullJobInfo info = mResume.fullTimeJobs.get(i);
				View v = inflater.inflate(R.layout.view_full_job_exp, null);
				((TextView) v.findViewById(R.id.title)).setText(info.company);
				((TextView) v.findViewById(R.id.department))
						.setText(info.department);
				((TextView) v.findViewById(R.id.duty)).setText(info.duty);
				((TextView) v.findViewById(R.id.time)).setText(info.timeStr);
				((TextView) v.findViewById(R.id.content)).setText(info.jobContent);
				viewGroup.addView(v);
			}
			count = Math.min(10 - count, mResume.partTimeJobs.size());
			for (int i = 0; i < count; i++) {
				PartTimeJobInfo info = mResume.partTimeJobs.get(i);
				View v = inflater.inflate(R.layout.view_job_exp, null);
				((TextView) v.findViewById(R.id.title)).setText(info.company);
				((TextView) v.findViewById(R.id.time)).setText(info.timeStr);
				((TextView) v.findViewById(R.id.content))
						.setText(info.jobContent);
				viewGroup.addView(v);
			}
			// The divider line inside the last added row is hidden so the section does not end
			// with a separator.
			if (viewGroup.getChildCount() > 0) {
				viewGroup.getChildAt(viewGroup.getChildCount() - 1)
						.findViewById(R.id.line).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.job_exp_divider).setVisibility(View.GONE);
			findViewById(R.id.job_exp_view).setVisibility(View.GONE);
		}

		// 兼职平台
		viewGroup = (ViewGroup) findViewById(R.id.job_platform);
		viewGroup.removeAllViews();
		if (mResume.platforms.size() > 0) {
			findViewById(R.id.platform_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.platform_view).setVisibility(View.VISIBLE);
			int count = mResume.platforms.size();
			for (int i = 0; i < count; i++) {
				NetPartTimeJob info = mResume.platforms.get(i);
				View v = inflater.inflate(R.layout.view_job_platform, null);
				TextView v1 = (TextView) v.findViewById(R.id.title);
				// Without an enterprise name, both the title and the "di" view of that row are
				// hidden, leaving the platform title.
				if (TextUtils.isEmpty(info.getEnterpriseName())) {
					v1.setVisibility(View.GONE);
					v.findViewById(R.id.di).setVisibility(View.GONE);
				} else {
					v1.setText(info.getEnterpriseName());
				}
				((TextView) v.findViewById(R.id.title2)).setText(info.getTitle());
				((TextView) v.findViewById(R.id.time)).setText(AppUtils
						.formatTime(info.getUpdateTime(), "yyyy-MM"));
				((TextView) v.findViewById(R.id.content))
						.setText((info.role == 1 ? "个人" : "企业") + "评价:");
				tags = (FlowLayout) v.findViewById(R.id.textView1);
				tags.addDisplayAll(info.descTagList, R.color.color_orange_text);
				// When the tag list has size 0, both the tag row and its label are hidden, so no
				// empty label is shown.
				if (AppUtils.sizeOfCollection(info.descTagList) == 0) {
					v.findViewById(R.id.textView1).setVisibility(View.GONE);
					v.findViewById(R.id.content).setVisibility(View.GONE);
				}

				// The last platform row hides its separator line, as in the job section.
				if (i == mResume.platforms.size() - 1) {
					v.findViewById(R.id.line).setVisibility(View.GONE);
				}
				viewGroup.addView(v);
			}
		} else {
			findViewById(R.id.platform_divider).setVisibility(View.GONE);
			findViewById(R.id.platform_view).setVisibility(View.GONE);
		}

		// 教育经历
		viewGroup = (ViewGroup) findViewById(R.id.edu_experience);
		viewGroup.removeAllViews();
		if (mResume.educations.size() > 0) {
			findViewById(R.id.adu_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.adu_view).setVisibility(View.VISIBLE);
			// At most 8 education entries are shown; certificates below are capped at 10.
			int count = mResume.educations.size() > 8 ? 8 : mResume.educations
					.size();
			for (int i = 0; i < count; i++) {
				Education info = mResume.educations.get(i);
				View v = inflater.inflate(R.layout.view_edu_exp, null);
				((TextView) v.findViewById(R.id.title)).setText(info.school);
				((TextView) v.findViewById(R.id.title2)).setText(info.education
						+ "  " + info.professional);
				((TextView) v.findViewById(R.id.time)).setText(info.duration);

				viewGroup.addView(v);
			}
		} else {
			findViewById(R.id.adu_divider).setVisibility(View.GONE);
			findViewById(R.id.adu_view).setVisibility(View.GONE);
		}

		if (mResume.certs.size() > 0) {
			findViewById(R.id.cer_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.cer_view).setVisibility(View.VISIBLE);
			// The certificate container is cleared only on this branch; when there are no
			// certificates, the surrounding cer_view is hidden instead.
			viewGroup = (ViewGroup) findViewById(R.id.edu_cert);
			viewGroup.removeAllViews();
			int count = mResume.certs.size() > 10 ? 10 : mResume.certs.size();
			for (int i = 0; i < count; i++) {
				Cert info = mResume.certs.get(i);
				View v = inflater.inflate(R.layout.view_edu_cert, null);
				((TextView) v.findViewById(R.id.title)).setText(info.name);
				((TextView) v.findViewById(R.id.time)).setText(info.timeStr);
				viewGroup.addView(v);
			}
		} else {
			findViewById(R.id.cer_divider).setVisibility(View.GONE);
			findViewById(R.id.cer_view).setVisibility(View.GONE);
		}

		if (uid == 0) {
			findViewById(R.id.edit_resume).setVisibility(View.VISIBLE);
		}
		// The content is revealed only after every section is filled, then the loading indicator
		// set in onAttachedToWindow is removed.
		findViewById(R.id.scroll).setVisibility(View.VISIBLE);

		hideLoading();
	}

	public void onClick(View view) {
		// Dispatches by view id: back, edit, play the video, or open the intent list.
		switch (view.getId()) {
		case R.id.actionButton1:
			onBackPressed();
			break;
		case R.id.edit_resume: {
			Intent intent = new Intent(this, EditResumeActivity.class);
			intent.putExtra("resume", mResume);
			// The whole resume goes to the editor; request code 3 is what onActivityResult checks
			// to reload.
			startActivityForResult(intent, 3);
		}
			break;
		case R.id.avatar_view: {
			// Without an available network a confirm dialog is shown first; otherwise the video
			// opens at once, and only when a video URL exists.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				show();
			} else {
				if (!TextUtils.isEmpty(mResume.videoUrl)) {
					Intent intent = new Intent(this, VideoPlayerActivity.class);
					intent.putExtra("path",ClouldUtils.getVideoVariantUrl(mResume.videoUrl));
					startActivity(intent);
				}
			}
			break;
		}
		case R.id.intent_view: {
			Intent intent = new Intent(this, ResumeIntentListActivity.class);
			intent.putExtra("tags", (ArrayList) mResume.intentTags);
			startActivity(intent);
			break;
		}
		}
	}

	/**
	 * The left button only dismisses; the right one plays the video variant URL, if there is one,
	 * then dismisses.
	 */
	private void show() {
		final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage(R.string.continue_without_wifi);
		dialog.setLeft_Ocl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRight_Ocl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mResume.videoUrl)) {
					Intent intent = new Intent(MyResumeActivity.this, VideoPlayerActivity.class);
					intent.putExtra("path",ClouldUtils.getVideoVariantUrl(mResume.videoUrl));
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
	}

	// -----------------打开外部兼职平台" 兼职平台页面"-----------------//
	public void onPlatformsClick(View view) {
		// The fragment replaces everything under android.R.id.content and receives the same uid;
		// the transaction is committed without a back stack entry.
		JobPlatformsFragment fragment = new JobPlatformsFragment();
		fragment.showBack(true);
		fragment.uid = uid;
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out)
				.replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload depends only on the request code, so it runs whatever result code the editor
		// returns.
		if (requestCode == 3) {
			load();
		}
	}

}
