/*
 * Lets the user pick job-intent tags for a resume from two lists: top-level categories on the left
 * and the selected category's sub-tags on the right. Categories are fetched when the window
 * attaches. Picking a category loads its sub-tags, which are cached in that category's child list
 * after the first fetch and pre-marked from the resume passed in. Tapping a sub-tag opens
 * TagActivity for a result, and the returned tags replace that sub-tag's selections and are posted
 * at once. The right title button requires at least one selection, saves progress 3 and moves on;
 * in edit mode that button is hidden and back returns the selected names instead.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Resume;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.TagActivity;
import com.raltator.jobnowchina.ui.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditResumeIntentActivity extends BaseActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the top-level categories; its selected row decides which category loadSubTags caches
	 * into and which industry id saveSelctedTags sends.
	 */
	protected CategoryAdapter<Tag> mCategoryAdapter;
	protected IntentAdapter<Tag> mAdapter;
	
	/**
	 * The sub-tag tapped last; it stays null until the first tap, so onActivityResult checks it
	 * before applying a result.
	 */
	protected Tag mCurrIntent;
	/**
	 * Never null after initView; its intentTags tree supplies the preselected tags when sub-tags
	 * are fetched.
	 */
	protected Resume mResume;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	ListView mListView;
	ListView mCategoryListView;
	/**
	 * True when opened to edit an existing resume: the right button is hidden and back returns the
	 * selected names through editBack.
	 */
	protected boolean isEdit;
	/** 传入的简历 */
	public final static String RESUME="RESUME";
	protected void initView() {
		setContentView(R.layout.activity_edit_resume_intent);
		setTitle(R.string.job_intent);
		
		mCategoryListView = (ListView) findViewById(R.id.category);
		mCategoryAdapter = new CategoryAdapter<Tag>(this);
		mCategoryListView.setAdapter(mCategoryAdapter);
		
		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The row must be selected before loadSubTags runs, because loadSubTags reads the
				// cache from the selected item, not from the id it is given.
				mCategoryAdapter.selectRow(pos);
				Tag tag = mCategoryAdapter.getItem(pos);
				
				loadSubTags(tag.id);
			}
		});
		
		
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new IntentAdapter<Tag>(getApplicationContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		isEdit=getIntent().getBooleanExtra("isEdit", false);
		if(isEdit){
			getTitleBar().getRightTextButton().setVisibility(View.GONE);
		}
		// A missing extra leaves an empty Resume, so the preselection lookup searches its
		// intentTags (not a null Resume).
		mResume=(Resume) getIntent().getSerializableExtra(RESUME);
		if(mResume==null){
			mResume=new Resume();
		}
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Categories are requested each time the window attaches, after initView has built both
		// adapters.
		loadCategorylist();
	}
/**读取主分类*/
	protected void loadCategorylist() {
		// A tagId of -1 asks this query for the top-level categories; the same endpoint with a
		// real id returns that tag's children.
		final JSHttp jsh = new JSHttp().putToBody("tagId", "-1").putToBody("appType", 0);;
		jsh.post("/enterprise/base/commonTagQuery", Resp.NewTagListResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				if(!response.success){
					toast(R.string.network_err);
				}else{
					Resp.NewTagListResp r = (Resp.NewTagListResp) response;
					// The category list is replaced, not merged, and the first category's sub-tags
					// are loaded right away so the right list is never empty after a successful
					// load.
					mCategoryAdapter.removeAll();
					mCategoryAdapter.add(r.list);
					mCategoryAdapter.reload();
					if(r.list.size() > 0){
						Tag t = r.list.get(0);
						loadSubTags(t.id);
					}

				}
			}
		});
	}
/**读取子分类*/
	protected void loadSubTags(int id) {
		// Cached children mean an earlier fetch succeeded; an empty server reply leaves the cache
		// empty, so that category is fetched again next time.
		final Tag tag = mCategoryAdapter.getSelectedItem();
		if(tag.getChilds().size() > 0){
			mAdapter.removeAll();
			mAdapter.add(tag.getChilds());
			mAdapter.reload();
		}else{
		
			showLoading();
			JSHttp jsh = new JSHttp().putToBody("tagId", id).putToBody("appType", 0);
			jsh.post("/enterprise/base/commonTagQuery", Resp.NewTagListResp.class, new JSHttp.PostResponseListener() {
				
				@Override
				public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
					if(!response.success){
						toast(R.string.network_err);
						hideLoading();
					}else{
						Resp.NewTagListResp r = (Resp.NewTagListResp) response;
						//设置已选标签到请求结果
						for(Tag t:r.list){
							Tag sel=isItemInPreselections(t, mResume.intentTags);
							if(sel!=null){
								t.getSelectedTags().addAll(sel.getChilds());
							}
						}
						
						mAdapter.removeAll();
						mAdapter.add(r.list);
						mAdapter.reload();
						
						// Caches the fetched tags on the category so switching back to it needs no
						// request.
						tag.getChilds().clear();
						tag.getChilds().addAll(r.list);//将第一次读取到的数据缓存
						hideLoading();
					}
				}
			});
		}

	}
	
	/**
	 * Builds one JSON object per selected tag; for example, tag id 12 named A becomes
	 * {"tagName":"A","tagId":"12","tagList":[]}. It posts this array with the selected category as
	 * industryid and the current sub-tag as typeId. Only a failure is shown, as a toast.
	 */
	protected void saveSelctedTags(){
		JSONArray arr = new JSONArray();
		
		for (int i = 0; i < mCurrIntent.selectedTags.size(); i++) {
			Tag t = mCurrIntent.selectedTags.get(i);
			JSONObject job = new JSONObject();
			job.put("tagName", t.name);
			job.put("tagId", String.valueOf(t.id));
			//二级标签，没有三级标签则为空列表
			job.put("tagList", new ArrayList<JSONObject>());
			arr.add(job);
		}
		
		showLoading();
		JSHttp jsh = new JSHttp();
		jsh.putToBody("industryid", mCategoryAdapter.getSelectedItem().getId());
		jsh.putToBody("typeId", mCurrIntent.getId());
		jsh.putToBody("tagList", arr);
		jsh.post("/personalResume/saveResumeTags", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
			
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				hideLoading();
				if(!response.success){
					toast(response.msg);
				}
			}
		});
	}
	/**判断已选中的标签是否存在tags中*/
	protected Tag isItemInPreselections(Tag tag,List<Tag> tags){
		for(Tag item:tags){
			Tag returnTag =null;
			if(item.getId()==tag.getId()){
				returnTag=item;
			}else{
				returnTag=isItemInPreselections(tag, item.getChilds());
			}
			if(returnTag!=null){
				return returnTag;
			}
		}
		return null;
	}
	
	/**
	 * Renders each category as a centred text row; the selected row is white and the others use
	 * the view background colour.
	 */
	private class CategoryAdapter<T> extends BaseListAdapter<T>{

		public CategoryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tag item=(Tag) getItem(position);
			
			if(convertView == null){
				convertView = LayoutInflater.from(mContext.get()).inflate(android.R.layout.simple_list_item_1, null);
			}
			TextView tv = (TextView) convertView;
			tv.setTextSize(13);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(EditResumeIntentActivity.this.getResources().getColor(R.color.common_text));
			tv.setText(item.name);
			tv.setCompoundDrawables(null, null, EditResumeIntentActivity.this.getResources().getDrawable(R.drawable.icon_checked_red), null);
			convertView.setBackgroundColor(mSelectedRow == position ? Color.WHITE : EditResumeIntentActivity.this.getResources().getColor(R.color.view_bg));
			
			return convertView;
		}
		
		/**
		 * Starts at 0 to match the first category that loadCategorylist loads by default.
		 * getSelectedItem needs this index to be valid in the current list.
		 */
		private int mSelectedRow = 0;
		public void selectRow(int position){
			mSelectedRow = position;
			reload();
		}
		
		public int getSelectedRow(){
			return mSelectedRow;
		}
		
		public T getSelectedItem(){
			return getList().get(mSelectedRow);
		}
	}
	

	/**
	 * Each row shows the sub-tag name, a check mark and the names of its selected child tags in a
	 * flow layout.
	 */
	private class IntentAdapter<T> extends BaseListAdapter<T> {
	
		public IntentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_edit_resume_intent_item, null);
				vh.mSelect = (ImageView)convertView.findViewById(R.id.select);
				vh.mName = (TextView) convertView.findViewById(R.id.text_name);
				vh.mFlowLayout = (FlowLayout) convertView.findViewById(R.id.flowlayout);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			Tag tag = (Tag)getItem(position);
			vh.mName.setText(tag.name);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) vh.mSelect.getLayoutParams();			
			// The check mark is hidden by collapsing its width to 0 rather than changing its
			// visibility; requestLayout applies the new width.
			lp.width = tag.isSelected ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
			vh.mSelect.requestLayout();
			
			List<String> tags = new ArrayList<String>();
			for (Tag t : tag.selectedTags) {
				tags.add(t.name);
			}
			
			vh.mFlowLayout.addDisplayAll(tags, R.color.blue);
			
			return convertView;
		}
		
		@Override
		public void reload() {
			super.reload();
		}
		
		class ViewHolder {
			ImageView mSelect;
			TextView mName;
			FlowLayout mFlowLayout;
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Records the tapped sub-tag so the result can be applied to it. TagActivity receives it
		// as the only parent, its current selections as data and CAN_EMPTY so that clearing every
		// tag is allowed.
		mCurrIntent = mAdapter.getItem(position);
		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(mCurrIntent);
		Intent intent = new Intent(getApplicationContext(), TagActivity.class);
		intent.putExtra("parent_tag_need_load", tags);
		intent.putExtra("title", mCurrIntent.name);
		intent.putExtra("data", (ArrayList<Tag>)mCurrIntent.selectedTags);
		intent.putExtra("CAN_EMPTY", true);
		startActivityForResult(intent, 0x4);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==0x4 && resultCode==RESULT_OK && mCurrIntent!=null){
			// The returned list replaces the selections entirely, the row is redrawn and the new
			// set is posted straight away.
			ArrayList<Tag> tags = (ArrayList<Tag>) data.getSerializableExtra("tags"); 
			mCurrIntent.selectedTags.clear();
			mCurrIntent.selectedTags.addAll(tags);
			mAdapter.reload();
			saveSelctedTags();
		}
	}
	
	protected void loadSelectedTags(ArrayList<Integer> ids) {
		if(ids.size() == 0){
			return;
		}
	}

	
	@Override
	public void onRightButtonPressed() {
		super.onRightButtonPressed();
		// Scans every category's cached children. Categories never opened have no cached children
		// and count as unselected. The break only leaves the inner loop, but the flag stays true.
		boolean flag=false;
	    Iterator<Tag> it=mCategoryAdapter.getList().iterator();
		while (it.hasNext()) {
			Tag parentTag=it.next();
			List<Tag> tags=parentTag.getChilds();
			for (Tag tag : tags) {
				if(tag.getSelectedTags().size()>0){
					flag=true;
					break;
				}
			}
		}
		if(!flag){
			toast(R.string.no_select_intent);
		}else{
			// The progress post is asynchronous; the next screen opens without waiting for its
			// reply.
			submitProgress();
			jump();
		}
	}
	
	private void jump(){
		Intent intent=new Intent(this,VedioIntroduceActivity.class);
		// Forwards the caller's needRec flag, defaulting to false, to the next screen.
		intent.putExtra("needRec", getIntent().getBooleanExtra("needRec", false));
		startActivity(intent);
	}

	private void submitProgress(){
		JSHttp jsHttp=new JSHttp();
		jsHttp.putToBody("progress", 3);
		jsHttp.post("/personalResume/savePersonalResumeProgress", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
			
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				// On success the locally stored user's resume progress is set to 3 as well. On
				// failure the message is shown, and any exception in handling is ignored.
				try {
					Resp.SimpleResp resp=(Resp.SimpleResp) response;
					if(resp.success){
						User user=User.getUser();
						user.resumeProgress=3;
						user.save();
					}else{
						toast(response.msg);
					}
				} catch (Exception e) {
							
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		if(isEdit){
			editBack();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns, under "selected" with RESULT_OK, the names of rows in the right list whose
	 * isSelected is true. Only the category shown at the time is included.
	 */
	private void editBack(){
	
		Intent data=new Intent();
		IntentAdapter<Tag> adapter = (IntentAdapter<Tag>) mListView.getAdapter();
		List<Tag> ls = adapter.getList();
		List<String> tagNames=new ArrayList<String>();
		for(int i=0; i<ls.size(); i++){
			Tag t = ls.get(i);
 			if(t.isSelected){
 				tagNames.add(t.name);
			}
		}
		data.putExtra("selected", (ArrayList<String> )tagNames);	
		setResult(RESULT_OK, data);
	    finish();
	    overrideExitTransition();
	}
}
