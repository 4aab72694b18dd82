/*
 * Collects a star rating and a set of tags for one job task and posts them to the server as a
 * comment. onCreate reads the job, task, target user and comment source from the intent extras and
 * shows the star row. The right title button runs submit. submit checks that a rating and at least
 * one tag are set, flattens the tag list through getTags into two comma-separated strings and
 * posts everything. On success it returns RESULT_OK and closes.
 */
package com.raltator.jobnowchina.ui.activity.jobin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.common.PersonEvaActivity;
import com.raltator.jobnowchina.ui.widget.RatingView;

import java.util.List;

public class EvaActivity extends PersonEvaActivity {

	/**
	 * Each id defaults to 0 when the launching intent lacks that extra, and is sent to the server
	 * as read.
	 */
	private long jobId, taskId, targetUid;
	private int commentSrc;
	private RatingView ratingView;
	private LinearLayout linearLayout;
	private String extendsTags = "";
	private String tagIds = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		linearLayout = (LinearLayout) findViewById(R.id.ll_star);
		ratingView = (RatingView) findViewById(R.id.ratingview);
		linearLayout.setVisibility(View.VISIBLE);
		// max_select_size comes from the parent screen; the counter below starts at 0 of this 9.
		max_select_size = 9;
		setTitle("评价");
		mSelectTxt.setText(getString(R.string.eva_txt_limit, 0, max_select_size));
		
		Intent intent = getIntent();
		jobId = intent.getLongExtra("jobId", 0);
		taskId = intent.getLongExtra("taskId", 0);
		targetUid = intent.getLongExtra("targetUid", 0);
		commentSrc = intent.getIntExtra("commentSrc", 0); 
	}
	
	@Override
	public void rightButtonClick() {
		submit();
	}
	
	public final static int CONFIRM = 1;
	
	private void submit()
	{
		// Because of the int cast, any rate whose integer part is 0 counts as no rating, and the
		// same truncated value is later sent as score.
		if ((int)ratingView.getRate()==0) {
			toast("请选择评价星级");
			return;
		}
		// Must run before the emptiness check, because it is what fills tagIds and extendsTags.
		getTags();
		if (TextUtils.isEmpty(tagIds) && TextUtils.isEmpty(extendsTags)) {
			toast("请选择评价标签");
			return;
		}
		
		showLoading(getString(R.string.loading));
		
		JSHttp http = new JSHttp();
		http.putToBody("jobId", jobId);
		http.putToBody("taskId", taskId);
		// The target user's id travels under the key userUId.
		http.putToBody("userUId", targetUid);
		http.putToBody("tagIds", tagIds);
		http.putToBody("score", (int)ratingView.getRate());
		http.putToBody("extendsTags", extendsTags);
		http.putToBody("commentSrc", commentSrc);
		
		http.post("/job/comment/commentTask", Resp.SimpleResp.class, new JSHttp.PostResponseListener(){
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				hideLoading();
				try {
					if(response.success){
						setResult(Activity.RESULT_OK);
						toast("评论成功");
						finish();
					}else{
						toast(response.msg);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * Tags with a positive id are sent by id; all others are sent by name as extension tags. For
	 * example, tags with ids 3 and 7 plus a tag named x with id 0 give tagIds "3,7" and
	 * extendsTags "x".
	 */
	private void getTags(){
	    // rebuild from scratch so a repeated submit does not duplicate tags
	    tagIds = "";
	    extendsTags = "";
	    List<Tag> recommendPeoples=getObjReturnData();//获得所有的数据
	    int len = recommendPeoples.size();
	    for (int i = 0; i < len; i++){    
        	Tag object=recommendPeoples.get(i);
        	if (object.id > 0) {
        		tagIds+=object.id+",";
			}else{
				extendsTags+=object.name+",";
			}
	    }
	    
	    // Drops the trailing comma left by the loop; an empty string stays empty.
	    if (tagIds.length()>0) {
	    	tagIds = tagIds.substring(0, tagIds.length()-1);
		}
	    if (extendsTags.length()>0) {
	    	extendsTags = extendsTags.substring(0, extendsTags.length()-1);
		}
	}
	
}
