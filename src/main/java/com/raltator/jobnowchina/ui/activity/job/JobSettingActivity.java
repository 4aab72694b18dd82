/*
 * Lets the poster of a part-time job change its apply settings and reach related screens. onCreate
 * reads the job from the intent. It asks the server for the current open-apply and auto-agree
 * states to set the two switches, and posts each later toggle back to the server.
 * onAttachedToWindow then loads the job detail, which decides whether the appended-job entry or
 * the dedupe-repost entry is shown and sets mDistinctFlag. onClick relies on the values that
 * response stored.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.model.JobGroup;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp.JobDepositResp;
import com.raltator.jobnowchina.model.Resp.JobDetailBResp;
import com.raltator.jobnowchina.model.Resp.SimpleResp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;
import com.raltator.jobnowchina.ui.activity.postjob.LeaveMsgActivity;
import com.raltator.jobnowchina.ui.widget.Switcher;
import com.raltator.jobnowchina.ui.widget.Switcher.OnToggleListener;

/** 
 * 岗位设置：报名开关、自动同意开关、去重重发、追加岗位和关闭岗位入口.
 */
public class JobSettingActivity extends BaseActivity {

	/**
	 * Job passed in under the "job" extra and used by every request and click; if the extra is
	 * absent, the first getJobId call throws a NullPointerException.
	 */
	NetPartTimeJob mJob ;
	
    private final static int STATUS_CLOSED = 6 ; //岗位关闭状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_setting);
		mJob = (NetPartTimeJob) getIntent().getSerializableExtra("job");
		
		JSHttp http = new JSHttp(this);
		http.putToBody("jobId", mJob.getJobId());
		http.post("/job/queryDeposit", JobDepositResp.class, 
			new JSHttp.PostResponseListener() {
				
				@Override
				public void onPostResponse(JSHttp http, ApiResponse response) {
					JobDepositResp depResp = (JobDepositResp) response ;
					Switcher sw = (Switcher) findViewById(R.id.sw_open);
					// Only a value of 1 turns a switch on; any other value leaves it off.
					sw.setOn(depResp.openApply == 1);
					
					Switcher sw1 = (Switcher) findViewById(R.id.sw_auto);
					sw1.setOn(depResp.autoApply == 1);
				}
			});
		
		
		
		View bottomLayout = getView(R.id.bottom) ;
		Switcher sw = (Switcher)getView(R.id.sw_open) ; 
        Switcher sw1 = (Switcher)getView(R.id.sw_auto) ; 
		// For a closed job the bottom area is grayed and masked, both switches swallow their
		// touches so they cannot be flipped, and the close entry is disabled.
		if(mJob.getStatus() == STATUS_CLOSED) {
			AppUtils.setGrayscale(bottomLayout, true);
			findViewById(R.id.mask).setVisibility(View.VISIBLE);
			// Returning true consumes the event before the switch can handle it.
			sw.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			sw1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			findViewById(R.id.closeView).setEnabled(false);
		}
		
		// Each toggle sends the new state as applySwitch 1 or 0; the response is not used.
		sw.setOnToggleListener(new OnToggleListener() {
			
			@Override
			public void onToggle(boolean on) {
				JSHttp http = createJSHttp() ;
				http.putToBody("jobId", mJob.getJobId());
				http.putToBody("applySwitch", on ? 1 : 0);
				http.post("/job/openApply", SimpleResp.class, new JSHttp.PostResponseListener() {
					
					@Override
					public void onPostResponse(JSHttp http,
							ApiResponse response) {
					}
				});
			}
		});
        // Same request body as the open switch, but sent to the auto-agree endpoint.
        sw1.setOnToggleListener(new OnToggleListener() {
			@Override
			public void onToggle(boolean on) {
				JSHttp http = createJSHttp() ;
				http.putToBody("jobId", mJob.getJobId());
				http.putToBody("applySwitch", on ? 1 : 0);
				http.post("/job/openSelfAgree", SimpleResp.class, new JSHttp.PostResponseListener() {
 					@Override
					public void onPostResponse(JSHttp http,
							ApiResponse response) {
					}
				});
			}
		});
	}
	/**
	 * Stays -1 until the detail response arrives; 1 means no dedupe history yet, 0 means history
	 * exists. While it is -1, a click on the dedupe entry does nothing.
	 */
	int mDistinctFlag = -1;  //去重
	/**
	 * Set from the detail response and opened by the appended-job entry.
	 */
	NetPartTimeJob addtionalJob;  //追加岗位
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Loading is hidden in the callback whatever the result; on failure neither entry is made
		// visible.
		showLoading() ;
		JSHttp http = new JSHttp(this);
		http.putToBody("jobId", mJob.getJobId());
		http.post("/job/getJobDetailForB", JobDetailBResp.class, 
			new JSHttp.PostResponseListener() {
				@Override
				public void onPostResponse(JSHttp jsHttp, ApiResponse resp) {
					hideLoading() ;
					if(resp.success) {
						JobDetailBResp jobRsp = (JobDetailBResp) resp ;
						//追加岗位
						addtionalJob = jobRsp.addtionalJob;
						// An appended job takes precedence: the dedupe entry is not shown and
						// mDistinctFlag stays -1.
						if (addtionalJob!=null) {
							View addJobView = getView(R.id.zhuijia) ;
							addJobView.setVisibility(View.VISIBLE);
							TextView addJobViewText = getTextView(R.id.zhuijia_text) ;
							addJobViewText.setText("查看已追加的工作");
						} else {
							// An empty distinct list means no dedupe history, so the entry offers
							// a dedupe repost; otherwise it offers to view the history.
							if (AppUtils.isCollectionEmpty(jobRsp.distinctList)) {
								mDistinctFlag  = 1;
								View repeatView = getView(R.id.chongfa) ;
								repeatView.setVisibility(View.VISIBLE);
								TextView repeatViewText = getTextView(R.id.quchong_text) ;
								repeatViewText.setText("去重重发");
							}else{
								mDistinctFlag = 0;
								View repeatView = getView(R.id.chongfa) ;
								repeatView.setVisibility(View.VISIBLE);
								TextView repeatViewText = getTextView(R.id.quchong_text) ;
								repeatViewText.setText("查看去重历史");
								// Group number and name are copied into mJob so the history click
								// can build a JobGroup from them.
								mJob.groupNo = jobRsp.job.groupNo;
								mJob.groupName = jobRsp.job.groupName;
							}
						}
					}
				}
		});
	}
	
	/**
	 * Dispatches by view id; any other id is ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.msgView: {
			Intent j = new Intent(this, LeaveMsgActivity.class) ;
			j.putExtra("jobId", mJob.getJobId());
			startActivity(j);
			break;
		}
		case R.id.chongfa:{
			// Flag 1 opens the group-title input screen with request code 5. The screen is
			// prefilled with the job title, limited to 30 characters, and given the job for the
			// next step.
			if (mDistinctFlag == 1) {
				Intent intent = new Intent(App.getInstance(), InputForResultActivity.class);
				intent.putExtra("title", "去重工作组");
				intent.putExtra("limitNum", 30);
				intent.putExtra("hastxt", mJob.getTitle());
				intent.putExtra("edhint", "请输入去重组的标题");
				intent.putExtra("inputTip", "*创建去重工作需先创建工作组");
				intent.putExtra("nextAction", "toPost");
				intent.putExtra("job", mJob);
				startActivityForResult(intent, 5);
			}else if (mDistinctFlag == 0) {
				// Flag 0 opens the history list for the group copied from the detail response,
				// with ISFROMEDIT set to false.
				JobGroup mJobGroup = new JobGroup() ;
				mJobGroup.groupName = mJob.groupName ;
				mJobGroup.groupNo = mJob.groupNo ;
				Intent intent = new Intent(this, WipeRepeatListActivity.class);
				//岗位组信息
				intent.putExtra("jobGroup", mJobGroup);
				//是否是岗位Activity 点击的
				intent.putExtra("ISFROMEDIT", false) ;
				startActivity(intent);
			}
			break;
		}
		case R.id.zhuijia: {
			Intent intent = new Intent(this, JobManagerActivity.class) ;
			// The code makes this entry visible only when the detail response carried an appended
			// job.
			intent.putExtra("job", addtionalJob);
			startActivity(intent);
			break ;
		}
		case R.id.closeView: {
			Intent i = new Intent(this, CloseJobActivity.class) ;
			// Only the job id is passed; the closing itself happens in CloseJobActivity.
			i.putExtra("jobId", mJob.getJobId());
			startActivity(i);
			break;
		}
		}
	}
}
