/*
 * Shows the job categories fetched from the server as a list, marks which ones already have chosen
 * tags, and lets the user pick tags per category through PersonEvaActivity. Once the view is
 * attached, the category list loads, then the saved tags of the categories the server flags as
 * selected. Tapping a row stores it in currJobCategory, which later callbacks and onActivityResult
 * read. Returned tags are saved to the server and shown at once. The right button needs at least
 * one selected category before it records resume progress 3 and moves on; in edit mode, back
 * returns the selected names instead.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.JobCategory;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.PersonEvaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增/编辑意向
 */
public class JobIntent2Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView mListView;
    /**
     * Holds the JobCategory rows; its reload puts categories with tags ahead of those without.
     */
    protected IntentAdapter<JobCategory> mAdapter;
    /**
     * The category tapped last; the async callbacks and onActivityResult act on whichever row this
     * points to when they run.
     */
    protected JobCategory currJobCategory;
    /**
     * Tags returned by the picker for currJobCategory; null until the first result arrives.
     */
    protected ArrayList<Tag> tags;

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);
        initView();
    }

    /**
     * Read from the "isEdit" extra; when true the right button is hidden and back returns the
     * selection to the caller.
     */
    protected boolean isEdit;//是否需要承载编辑

    protected void initView() {
        setContentView(R.layout.activity_job_intent2);
        setTitle(R.string.job_intent);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new IntentAdapter<>(getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit)
            getTitleBar().getRightTextButton().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The category request runs here, so each attach to a window starts a new fetch whose
        // result is added to the adapter.
        loadCategorylist();
    }

    private void loadCategorylist() {
        JSHttp http = new JSHttp();
        http.post("/personalResume/getJobCategoryList", Resp.JobCategoryListResp.class, new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        try {
                            // A failed cast or any other exception is swallowed, so the list just
                            // stays as it was.
                            Resp.JobCategoryListResp r = (Resp.JobCategoryListResp) resp;
                            if (r.success) {
                                mAdapter.add(r.allJobCategorys);
                                mAdapter.reload();
                                // Only categories the server marks isSelected are passed on for
                                // their tag names.
                                ArrayList<Integer> selecteds = new ArrayList<>();
                                for (JobCategory jc : r.allJobCategorys) {
                                    if (jc.isSelected) {
                                        selecteds.add(jc.id);
                                    }
                                }
                                loadSelectedTags(selecteds);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
        );
    }

    //加载已保存的标签
    protected void loadSelectedTags(ArrayList<Integer> ids) {
        // With no selected categories no request is made, and rows keep the selectedTags they
        // arrived with.
        if (ids.size() != 0) {
            JSHttp http = new JSHttp();
            http.putToBody("typeIds", ids);
            http.post("/personalResume/getSelectedTagList", Resp.SelectedTagsResp.class,
                    new JSHttp.PostResponseListener() {
                        @Override
                        public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                            if (resp.success) {
                                Resp.SelectedTagsResp sts = (Resp.SelectedTagsResp) resp;
                                // Each returned Tag is a parent whose id matches a category id;
                                // its childs replace that category's selectedTags. For example,
                                // Tag 7 with childs A and B sets category 7 to [A, B]. Tags with
                                // no matching category are ignored.
                                for (Tag t : sts.tags) {
                                    for (JobCategory jc : mAdapter.getList()) {
                                        if (jc.id == t.id) {
                                            jc.selectedTags.clear();
                                            jc.selectedTags.addAll(t.childs);
                                            break;
                                        }
                                    }
                                }
                                mAdapter.reload();
                            }
                        }
                    }
            );
        }
    }

    //加载单个类别，已选中的评价
    protected void loadSelectedTags(int categoryId) {
        // Fetches the tags already saved for one category, then opens the picker with them in the
        // "data" extra.
        JSHttp http = new JSHttp();
        http.putToBody("id", categoryId);
        http.post("/personalResume/getJobCategorySelectedTagList", Resp.TagListResp.class,
                new JSHttp.PostResponseListener() {
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        try {
                            Resp.TagListResp r = (Resp.TagListResp) resp;
                            if (r.success) {
                                Intent intent = new Intent(getApplicationContext(),
                                        PersonEvaActivity.class);
                                // The extras come from currJobCategory at response time, not from
                                // the categoryId argument.
                                intent.putExtra("id", currJobCategory.id);
                                intent.putExtra("title", currJobCategory.name);
                                intent.putExtra("return_object", true);
                                intent.putExtra("data", (ArrayList) r.tags);
                                // Request code 4 routes the picker's result to onActivityResult.
                                startActivityForResult(intent, 4);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    protected void saveSelctedTags() {
        // A null list becomes an empty one, so an empty tagList is sent for the category.
        if (tags == null)
            tags = new ArrayList<Tag>();
        showLoading(getString(R.string.loading));
        // Each tag is sent as an object with id and type turned into strings, plus its name.
        com.alibaba.fastjson.JSONArray keywordArray = new com.alibaba.fastjson.JSONArray();
        for (int index = 0; index < tags.size(); index++) {
            Tag tag = tags.get(index);
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            obj.put("id", String.valueOf(tag.id));
            obj.put("type", String.valueOf(tag.type));
            obj.put("name", tag.name);
            keywordArray.add(obj);
        }
        JSHttp http = new JSHttp();
        http.putToBody("tagList", keywordArray);
        http.putToBody("jobCategoryId",currJobCategory.id);
        // Captured before the request, so on success the category counts as selected only if at
        // least one tag was saved.
        final boolean hasTags = tags.size()>0;

        http.post("/personalResume/saveJobCategorySelectedTagList", Resp.JobCategoryListResp.class,
                new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        // The loading indicator is hidden whatever the response was.
                        hideLoading();
                        try {
                            Resp.JobCategoryListResp r = (Resp.JobCategoryListResp) resp;
                            if (r.success) {
                                currJobCategory.isSelected = hasTags;
                                mAdapter.reload();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    public void onRightButtonPressed() {
        super.onRightButtonPressed();
        boolean has = false;
        // Looks for any row marked isSelected; it stops at the first one.
        for (int i = 0, size = mAdapter.getCount(); i < size; i++) {
            JobCategory jc = mAdapter.getItem(i);
            if (jc.isSelected) {
                has = true;
                break;
            }
        }
        if (!has) {
            toast(R.string.no_select_intent);
        } else {
            // Progress is posted and the next screen opened at the same moment, without waiting
            // for the response.
            submitProgress();
            startActivity(new Intent(this, VedioIntroduceActivity.class));
        }
    }

    private void submitProgress() {
        JSHttp http = new JSHttp();
        // Stage 3 is sent; on success the same value is written into the locally saved User.
        http.putToBody("progress", 3);
        http.post("/personalResume/savePersonalResumeProgress",
                Resp.SimpleResp.class,
                new JSHttp.PostResponseListener() {

                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                        try {
                            Resp.SimpleResp sr = (Resp.SimpleResp) resp;
                            if (sr.success) {// 完善简历进度更新
                                User user = User.getUser();
                                user.resumeProgress = 3;
                                user.save();
                            } else {
                                toast(resp.msg);
                            }
                        } catch (Exception e) {
                        }
                    }

                }
        );
    }

    @Override
    public void onBackPressed() {
        // In edit mode back finishes with the selection as the result instead of the default back.
        if (isEdit)
            editBack();
        else
            super.onBackPressed();
    }

    private void editBack() {
        Intent intent = new Intent();
        List<JobCategory> jobs = mAdapter.getList();
        // Names of all selected categories are returned in the "selected" extra with RESULT_OK.
        ArrayList<String> selected = new ArrayList<String>();
        for (int index = 0; index < jobs.size(); index++) {
            JobCategory jobCategory = jobs.get(index);
            if (jobCategory.isSelected) {
                selected.add(jobCategory.name);
            }
        }
        intent.putExtra("selected", selected);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JobCategory job = mAdapter.getItem(position);
        currJobCategory = job;
        // An already selected category first fetches its saved tags and opens the picker from that
        // callback; otherwise the picker opens at once with type 1002 and no preset tags.
        if (job.isSelected) {
            loadSelectedTags(currJobCategory.id);
        } else {
            Intent intent = new Intent(this, PersonEvaActivity.class);
            intent.putExtra("id", currJobCategory.id);
            intent.putExtra("title", currJobCategory.name);
            intent.putExtra("return_object", true);
            intent.putExtra("type", 1002);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the tag picker (request 4) are handled.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            if (tags != null)
                tags.clear();
            // The "tag" extra replaces the previous list, which is cleared first.
            tags = (ArrayList<Tag>) data.getSerializableExtra("tag");
            // The save request is sent first, then the row's tags are updated and re-sorted
            // locally without waiting for the server reply.
            saveSelctedTags();
            currJobCategory.selectedTags.clear();
            currJobCategory.selectedTags.addAll(tags);
            mAdapter.reload();
        }
    }

    /**
     * List adapter for JobCategory rows that draws the select mark and joined tag names, and
     * reorders rows on reload.
     */
    class IntentAdapter<T> extends BaseListAdapter<T> {

        public IntentAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // A new row is inflated only when there is no recycled view; its child views are
                // cached in a ViewHolder stored as the view's tag.
                convertView = mInflater.inflate(R.layout.view_job_intent2_item, null);
                holder.mSelect = (ImageView) convertView.findViewById(R.id.select);
                holder.mName = (TextView) convertView.findViewById(R.id.text_name);
                holder.mText = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JobCategory job = (JobCategory) getItem(position);
            holder.mName.setText(job.name);
            ViewGroup.MarginLayoutParams mMp = (ViewGroup.MarginLayoutParams) holder.mSelect.getLayoutParams();
            // The select icon is shown or hidden through its width: WRAP_CONTENT when selected, 0
            // otherwise; requestLayout makes the change take effect.
            mMp.width = job.isSelected ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            holder.mSelect.requestLayout();
            String left = "";
            // Tag names are joined with "|" and the trailing separator is cut off, so [A, B] shows
            // "A|B" and no tags shows "".
            for (Tag t : job.selectedTags) {
                left += t.name + "|";
            }
            holder.mText.setText(left.length() != 0 ? left.substring(0, left.length() - 1) : left);
            return convertView;
        }

        /* 已评价的评分优先排在前面 */
        @Override
        public void reload() {
            // Splits the rows in place, keeping their order within each group: rows with any
            // selectedTags go first. For example, X(0 tags), Y(2), Z(1) becomes Y, Z, X. The split
            // uses selectedTags, not isSelected.
            List<JobCategory> list = (List<JobCategory>) getList();
            List<JobCategory> list1 = new ArrayList<JobCategory>();
            List<JobCategory> list2 = new ArrayList<JobCategory>();
            for (JobCategory j : list) {
                if (j.selectedTags.size()==0)
                    list2.add(j);
                else
                    list1.add(j);
            }
            list.clear();
            list.addAll(list1);
            list.addAll(list2);
            // The base reload runs only after the backing list has been reordered.
            super.reload();
        }

        /**
         * Caches a row's select icon, name and tag-summary views so a recycled row needs no new
         * findViewById calls.
         */
        class ViewHolder {
            ImageView mSelect;
            TextView mName;
            TextView mText;
        }
    }

}
