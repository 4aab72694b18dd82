/*
 * Displays a job group's announcement text and a numbered list of notice steps, each of which may
 * have a grid of images. onCreate reads the job id, group id and announcement from the launching
 * Intent and shows the text. It also registers a receiver for "announcement" broadcasts that
 * replaces both the stored announcement and the text on screen. Each onResume posts the job id to
 * /chat/getNoticeSteps, stores a successful reply in notices, and fillData then rebuilds the step
 * rows from that list. When the Intent carries canEdit, a title-bar button opens
 * EditGroupNoticeActivity with the current ids and the latest announcement.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ImageGridAdapter;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.GroupNotice;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.ImageDetailActivity;
import com.raltator.jobnowchina.ui.widget.JGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a job group's announcement and its numbered notice steps. The steps are fetched again on
 * every resume, so they reflect changes made in EditGroupNoticeActivity.
 */
public class GroupChatNoticeActivity extends BaseActivity{

	private LinearLayout ll_container;
	List<GroupNotice> notices;
	/**
	 * This is the only body field of the notice-step request. If the Intent has no "jobId" extra,
	 * a fixed long constant is used instead.
	 */
	long jobId = 0;
	long groupId; // 群id
	/**
	 * The broadcast receiver keeps this current, so the edit button forwards the latest text
	 * rather than the text the screen was opened with.
	 */
	String announcement;
	BroadcastReceiver announcementReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_group_notice);
		jobId = getIntent().getLongExtra("jobId", 6080560284227862529l);
		groupId = getIntent().getLongExtra("groupId", 0);
		announcement = getIntent().getStringExtra("announcement");
		setTitle(getString(R.string.group_need_known));
		
		initView();
		
		// The action string matches the extra key that onReceive reads. A receiver registered this
		// way runs on the main thread, so it can set the TextView directly.
		IntentFilter filter = new IntentFilter("announcement");
		announcementReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				announcement = intent.getStringExtra("announcement");
				getTextView(R.id.tv_notice).setText(announcement);
			}
		};
		registerReceiver(announcementReceiver, filter);
		
		// The extra defaults to false, so without it no edit button is added and the screen stays
		// read-only.
		boolean canEdit = getIntent().getBooleanExtra("canEdit", false);
		Logger.error(" canEdit " ,  canEdit + "");
		if(canEdit)
		{
			getTitleBar().setRightButtonText("编辑");
			getTitleBar().getRightTextButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupChatNoticeActivity.this , EditGroupNoticeActivity.class);
					intent.putExtra("jobId", jobId);
					intent.putExtra("groupId", groupId);
					intent.putExtra("announcement", announcement);
					startActivity(intent);
				}
			});
		}
	}
	
	private void initView() {
		ll_container = (LinearLayout) findViewById(R.id.ll_group_container);
		TextView tv_notice = getTextView(R.id.tv_notice);
		tv_notice.setText(getIntent().getStringExtra("announcement"));
	}

	/**
	 * The container is cleared first, so the reload on every resume replaces rows instead of
	 * stacking duplicates. A null or empty list leaves the container empty.
	 */
	final void fillData() {
		ll_container.removeAllViews();
		if (notices == null || notices.size() == 0)
			return;
		int length = notices.size();
		for (int i = 0; i < length; i++) {
			GroupNotice notice = notices.get(i);
			View view = getLayoutInflater().inflate(R.layout.view_gruop_notice,
					null);
			TextView tv_step = (TextView) view.findViewById(R.id.tv_step);
			// Step labels are 1-based list positions, so the third notice is labelled 3.
			tv_step.setText(String.valueOf(i + 1));
			TextView tv_contant = (TextView) view.findViewById(R.id.tv_contant);
			tv_contant.setText(notice.getNotice());
			JGridView ll_imgs = (JGridView) view
					.findViewById(R.id.ll_imgs);
			String imgs = notice.getImgs();
			if(!TextUtils.isEmpty(imgs))
			{
				// imgs is comma-separated, so "a.jpg,b.jpg" becomes two grid cells. An empty or
				// null string skips the grid entirely.
				String[] imgsArray = imgs.split("\\,");
				final List<String> imgsList = Arrays.asList(imgsArray);
				ll_imgs.setVisibility(View.VISIBLE);
				ImageGridAdapter adapter = new ImageGridAdapter<String>(this);
				ll_imgs.setAdapter(adapter);
				ll_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						 // The fixed-size list is copied into an ArrayList so it can go through
						 // putExtra as a Serializable. position is the tapped cell, which the
						 // viewer opens first.
						 ArrayList<String> images = new ArrayList<String>();
						 for (String item : imgsList) {
							 images.add(item);
						 }
						 startActivity(new Intent(GroupChatNoticeActivity.this, ImageDetailActivity.class)
						 .putExtra(ImageDetailActivity.URLS, images).putExtra(ImageDetailActivity.INDEX, position));
						
					}
				});
				adapter.add(imgsList);
				adapter.reload();
			}
				

			// Every row is full width with a 15dp gap above it, the first row included.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = DisplayUtils.dpToPx(15);
			ll_container.addView(view, params);
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		JSHttp jsHttp = new JSHttp();
		jsHttp.putToBody("jobId", jobId);
		jsHttp.post("/chat/getNoticeSteps", Resp.GroupNoticeResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
						hideLoading();
						// If an exception occurs while handling the reply, the rows already shown
						// stay as they were.
						try {
							final Resp.GroupNoticeResp r = (Resp.GroupNoticeResp) response;
							if (r.success) {
								notices = r.notices;
								fillData();
							} else {
								toast(response.msg);
							}
						} catch (Exception e) {
						}

					}
				});
	}
}
