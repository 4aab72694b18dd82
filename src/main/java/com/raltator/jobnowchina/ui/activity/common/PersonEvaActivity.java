/*
 * Lets the user pick tags from server-loaded pages or type new ones, up to max_select_size, and
 * returns the selection to the caller. onCreate reads the launch extras (type, title, preselected
 * data, id or ids, return flags, extra text) and builds the views. Once the window attaches, load
 * posts to an endpoint chosen by type. TagListListener splits the response into pages of at most
 * 16 children and calls bindViewPager, which puts one TagView per page into the ViewPager. Taps on
 * candidate tags reach onCallBack and are copied into mInputTagView; deletions there come back
 * through notifyDataChange to uncheck the candidate; the title-bar confirm button packs
 * mInputTagView's data into the result.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ViewListPagerAdapter;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.PointWidget;
import com.raltator.jobnowchina.ui.widget.TagView;

import java.util.ArrayList;
import java.util.List;

/*
 * 选择个人评价
 */
public class PersonEvaActivity extends BaseActivity implements TagView.onItemClickListener {
    /**
     * One candidate TagView per pager page, in the same order as tags; it stays null until
     * bindViewPager runs with a non-empty list, and notifyDataChange searches it to uncheck a
     * removed tag.
     */
    private TagView[] cTags;
    private EditText mEvaInput;
    private Button mEvaButton;
    private ViewPager mViewPager;
    TextView mParentTagName;
    PointWidget mPointWidget;
    private List<View> mTagViews;
    private ViewListPagerAdapter mAdapter;
    /**
     * Values 1, 2, 11 and 12 are posted to /common/tags as the body's type, while 1001 and 1002
     * select the two job-category endpoints in load.
     */
    public static final int TYPE_PERSONAL_EVALUATE = 1;//个人评价
    public static final int TYPE_COMPANY_BUSINESS = 2;//公司业务
    public static final int TYPE_EMPLOYEE_EVALUATE = 11;//员工
    public static final int TYPE_EMPLOYER_EVALUATE = 12;//雇主
    public static final int TYPE_JOB_TYPES = 1001;
    public static final int TYPE_JOB_SUBTYPES = 1002;
    /**
     * Cap on selected tags, checked by both appendItem paths and by onCallBack.
     */
    protected int max_select_size = 20;

    /**
     * Holds the tags chosen so far; its source list is what rightButtonClick returns.
     */
    private TagView mInputTagView;
    protected TextView mSelectTxt;
    /**
     * Stays at job subtypes when the intent carries no type extra.
     */
    private int type = TYPE_JOB_SUBTYPES;
    /**
     * Category ids sent as typeIds for TYPE_JOB_SUBTYPES; built from the single id extra when no
     * ids list is given.
     */
    private ArrayList<Integer> ids;
    /**
     * Page sources built by TagListListener: each entry's childs fill one pager page, and its name
     * labels that page.
     */
    List<Tag> tags = null;
    /**
     * Item limit for each candidate TagView, matching the 16-child split used when the response is
     * paged.
     */
    private int pageSize = 16;//每页数量

    private String title = "";
    /**
     * Tags already selected when the screen opens, shown in mInputTagView.
     */
    private List<Tag> data = null;
    /**
     * When true, the result's "tag" key holds the tag list instead of a comma-joined string.
     */
    private boolean return_object = false;
    private boolean needInputExtra = false;
    /**指定Target值，决定需要获取哪一个二级标签*/
    private int id = -1;
    private EditText mExtraInput;
    private String extra;
    /**
     * Set by any add or delete so that leftButtonClick asks before discarding.
     */
    protected boolean mModified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_eva);
        // Extras are optional; without a bundle the defaults above stay, so load requests job
        // subtypes with no ids.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type", type);
            title = bundle.containsKey("title") ? bundle.getString("title") : "";
            data = bundle.containsKey("data") ? (List<Tag>) bundle.getSerializable("data") : null;
            id = bundle.containsKey("id") ? bundle.getInt("id") : -1;
            ids = bundle.getIntegerArrayList("ids");
            // For example, an id of 7 with no ids list gives ids [7].
            if (ids == null && id != -1) {
                ids = new ArrayList<Integer>();
                ids.add(id);
            }
            return_object = bundle.containsKey("return_object") ? bundle.getBoolean("return_object") : false;
            needInputExtra = bundle.containsKey("needInputExtra") ? bundle.getBoolean("needInputExtra") : false;
            if (needInputExtra) {
                extra = bundle.containsKey("extra") ? bundle.getString("extra") : "";
            }
        }
        // Created before initView so bindViewPager can add pages to it later.
        mTagViews = new ArrayList<View>();
        initView();
        bindInput();
    }

    private void initView() {
        mInputTagView = (TagView) findViewById(R.id.tagview_eva);
        mInputTagView.setDefaultItemTxtColor(R.color.default_tagview_item_txt);
        mInputTagView.setEmptyView("您还没有选中标签!", Gravity.LEFT);
        mInputTagView.setListener(this);
        // Job types are shown in two columns.
        if (type == TYPE_JOB_TYPES) {
            mInputTagView.setNumColumns(2);
        }
        initInputTagView();
        mSelectTxt = (TextView) findViewById(R.id.txt_tag_num);
        // The counter starts from the preselected count, for example 3 of 20.
        mSelectTxt.setText(getString(R.string.eva_txt_limit, data == null ? 0 : data.size(), max_select_size));

        mEvaInput = (EditText) findViewById(R.id.edt_eva_input);
        mExtraInput = (EditText) findViewById(R.id.extra_edit_text);
        if (needInputExtra) {
            mExtraInput.setVisibility(View.VISIBLE);
            mExtraInput.setText(extra);
        } else {
            mExtraInput.setVisibility(View.GONE);
        }
        mEvaButton = (Button) findViewById(R.id.btn_eva_submit);
        mParentTagName = (TextView) findViewById(R.id.txt_my_tag);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_person_eva);
        mPointWidget = (PointWidget) findViewById(R.id.point_widget_person_eva);
        mPointWidget.setPointPadding(10, 0, 0, 0);
        setTitle(title);

        getTitleBar().getRightTextButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightTextButton().setText("确定");
        getTitleBar().getRightTextButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	rightButtonClick();
            }
        });
        getTitleBar().getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                leftButtonClick();
            }
        });

    }

    /**
     * Blocks confirm while the extra field is required but empty, using its hint as the message.
     * Otherwise it returns RESULT_OK with "tag" (a list or a comma string, per return_object),
     * "tags" always as the list, and "extra" when that field is shown.
     */
    public void rightButtonClick() {
    	if(needInputExtra && TextUtils.isEmpty(mExtraInput.getText().toString())){
    		toast(mExtraInput.getHint().toString());
    	}else{
    		Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (return_object) bundle.putSerializable("tag", (ArrayList<Tag>) getObjReturnData());
            else bundle.putString("tag", getReturnData());
            bundle.putSerializable("tags", (ArrayList<Tag>) getObjReturnData());
            if (mExtraInput.getVisibility() == View.VISIBLE) {
                bundle.putString("extra", mExtraInput.getText().toString());
            }
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
    	}
    	
    }

    private void bindInput() {
        mEvaButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                appendItem();
                mEvaInput.setText("");
                hiddenBord(mEvaInput);
            }

        });
        // Typed tags are cut to five characters.
        mEvaInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });// 默认限制输入5个字符
        mEvaInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    appendItem();
                    mEvaInput.setText("");
                    hiddenBord(mEvaInput);
                }
                // Returning false lets the editor keep its default handling of the action.
                return false;
            }

        });
    }

    /**
     * Runs from TagListListener after tags is set. A null or empty list still yields one page with
     * an empty message, so the pager and dots are not blank. Otherwise each entry becomes a page
     * whose TagView reports clicks to onCallBack. The header starts with the first page's name,
     * and TagPageListener updates it and the dots on each swipe.
     */
    final void bindViewPager() {
        int size = tags == null ? 0 : tags.size();
        if (size == 0) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_select_tag, null);
            TagView tagView = (TagView) view.findViewById(R.id.tagview_select_tag);
            tagView.setEmptyView("暂无标签", Gravity.CENTER);
            mTagViews.add(view);
        } else {
            mParentTagName.setText(tags.get(0).getName());
            cTags = new TagView[size];
            for (int index = 0; index < size; index++) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_select_tag, null);
                TagView tagView = (TagView) view.findViewById(R.id.tagview_select_tag);
                cTags[index] = tagView;
                tagView.setEmptyView("暂无标签", Gravity.CENTER);
                tagView.setLimitItemCount(pageSize);
                tagView.setListener(this);
                tagView.setDataSource(tags.get(index).childs);
                mTagViews.add(view);
            }
        }

        mAdapter = new ViewListPagerAdapter(mTagViews);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(1);
        mPointWidget.setDrawableRes(R.drawable.point_round_selector);
        mPointWidget.setPointCount(mTagViews.size());
        mViewPager.setOnPageChangeListener(new TagPageListener(this));
    }

    private void initInputTagView() {
        if (data != null) {
            mInputTagView.setDataSource(data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        load();
    }

    /**
     * The four evaluation types post their type to the common tag list; job types post no body;
     * job subtypes send typeIds when ids is set. Only TYPE_JOB_TYPES sets the join flag, so its
     * flat list becomes one page source instead of pages per parent.
     */
    private void load() {
        showLoading(getString(R.string.loading));
        String type_url;
        JSHttp http = new JSHttp();
        switch (type) {
            case TYPE_PERSONAL_EVALUATE:
            case TYPE_COMPANY_BUSINESS:
            case TYPE_EMPLOYEE_EVALUATE:
            case TYPE_EMPLOYER_EVALUATE:
                type_url = "/common/tags";
                http.putToBody("type", type);
                break;
            case TYPE_JOB_TYPES:
                type_url = "/personalResume/getJobCategoryList";
                break;
            case TYPE_JOB_SUBTYPES:
                type_url = "/personalResume/getJobCategoryTagTypeList";
                if (ids != null) http.putToBody("typeIds", ids);
                break;
            default:
                type_url = "/common/tags";
                break;
        }

        final boolean _joint = type == TYPE_JOB_TYPES;
        http.post(type_url, Resp.TagListResp.class, new TagListListener(this, _joint));

    }

    /**
     * Adds the typed text as a new tag. The size is read before the append, so when it already
     * equals max_select_size nothing is added and the limit toast shows; with 19 of 20 the tag is
     * added with no toast. Empty input adds nothing but still marks the screen modified.
     */
    final void appendItem() {
        mModified = true;
        String value = mEvaInput.getEditableText().toString();
        mEvaInput.setText("");
        List<Tag> tags = mInputTagView.getSourceData();
        int size = tags.size();
        if (!TextUtils.isEmpty(value) && size < max_select_size) {
            Tag tag = new Tag();
            tag.setName(value);
            mInputTagView.appendItem(tag);
            mSelectTxt.setText(getString(R.string.eva_txt_limit, tags.size(), max_select_size));
        }
        if (size == max_select_size) toast("最多只能添加" + max_select_size + "个标签");
    }

    /**
     * Adds a tag picked from a candidate page. The counter is clamped so it never shows more than
     * max_select_size; for example, 21 tags still read as 20.
     */
    private void appendItem(Tag tag) {
        if (tag != null) {
            mModified = true;
            mInputTagView.appendItem(tag);
            List<Tag> tags = mInputTagView.getSourceData();
            mSelectTxt.setText(getString(R.string.eva_txt_limit, tags == null ? 0 : tags.size() > max_select_size ? max_select_size : tags.size(),
                    max_select_size));
        }

    }

    /**
     * Hides the keyboard only when the input method service reports it active.
     */
    final void hiddenBord(View v) {
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Handles a tap on a candidate tag. A tag whose name matches a selected one, ignoring case, is
     * rejected with a toast before any other check. Otherwise it is appended while below the limit
     * and marked checked in its page through notifyDataChanger(tag, true). At the limit, the toast
     * shows only for tags not already checked.
     */
    @Override
    public void onCallBack(Tag tag, TagView container) {
        List<Tag> checkedTags = mInputTagView.getSourceData();
        int size = checkedTags.size();
        for (Tag check : checkedTags) {
            if (check.name.equalsIgnoreCase(tag.name)) {
                toast("不允许选择重复的标签");
                return;
            }
        }
        if (!checkedTags.contains(tag) && size < max_select_size) {
            appendItem(tag);
            if (!tag.isSelected()) container.notifyDataChanger(tag, true);
        }

        if (size == max_select_size) {
            if (!tag.isSelected()) toast("最多只能添加" + max_select_size + "个标签");
        }

    }

    /** {@inheritDoc}  Deletion callback*/
    @Override
    public void notifyDataChange(Tag tag) {
        // Refreshes the clamped counter, then unchecks the removed tag in the first candidate page
        // whose data contains it and stops there.
        mModified = true;
        List<Tag> tags = mInputTagView.getSourceData();
        Logger.debug("", "tags size = " + tags.size());
        mSelectTxt.setText(getString(R.string.eva_txt_limit, tags == null ? 0 : tags.size() > max_select_size ? max_select_size : tags.size(), max_select_size));
        if (tag != null && cTags != null) {
            for (TagView cTag : cTags) {
                if (cTag.getSourceData().contains(tag)) {
                    cTag.notifyDataChanger(tag, false);
                    return;
                }
            }
        }
    }

    /** combine data*/
    private List<Tag> createList(int page) {
        List<Tag> list = null;
        if (tags == null) return list;
        list = new ArrayList<Tag>();

        int size = tags.size();
        // Takes pageSize items per page: with 40 tags, page 1 gives indexes 16 to 31 and page 2
        // gives 32 to 39; the result is null when tags is unset.
        int lenth = (page + 1) * pageSize;
        lenth = lenth > size ? size : lenth;
        Logger.debug("", "size=" + size + "  lenth=" + lenth + "  " + (page + 1) * pageSize);
        for (int i = page * pageSize; i < lenth; i++) {
            Logger.debug("tag data-->", tags.get(i).getName());
            list.add(tags.get(i));
        }
        return list;
    }

    /**
     * Joins the selected names with commas and drops the trailing comma, so a and b give "a,b"; no
     * selection gives an empty string.
     */
    private String getReturnData() {
        List<Tag> checkedTags = mInputTagView.getSourceData();
        String rtnstring = "";
        if (checkedTags == null || checkedTags.size() == 0) {
            return rtnstring;
        }
        for (Tag t : checkedTags) {
            rtnstring += t.getName() + ",";
        }
        return rtnstring.substring(0, rtnstring.length() - 1);
    }

    /**
     * rightButtonClick casts this list to ArrayList to put it in the bundle.
     */
    protected List<Tag> getObjReturnData() {
        return mInputTagView.getSourceData();
    };

    /**
     * With changes, the dialog's left button cancels and closes the screen; without changes, it
     * cancels at once.
     */
    protected void leftButtonClick() {
        if (mModified) {
            final CommonDialog dialog = showDialog(getString(R.string.abort_changes_tip), getString(R.string.confirm));
            dialog.setLeft_Ocl(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    dialog.dismiss();
                }
            });
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Keeps the dots and the header name in step with the visible page; position indexes tags
     * directly because each entry of tags is one page.
     */
    static class TagPageListener implements ViewPager.OnPageChangeListener {

        final PersonEvaActivity activity;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            activity.mPointWidget.setPoint(position);
            if (activity.tags != null && activity.tags.size() > 0) {
                activity.mParentTagName.setText(activity.tags.get(position).getName());
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        TagPageListener(PersonEvaActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Fills activity.tags from the response and builds the pager. With join, the whole list
     * becomes the children of one unnamed parent. Otherwise a parent with more than 16 children is
     * split into copies sharing its name, id, parentId and type, 16 children each, so 40 children
     * give pages of 16, 16 and 8. On failure the server message is shown, and exceptions are
     * printed.
     */
    static class TagListListener implements JSHttp.PostResponseListener {

        final PersonEvaActivity activity;
        final boolean join;

        @Override
        public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
            // Loading is hidden first so it goes away on failure as well.
            activity.hideLoading();
            try {
                if (response.success) {
                    Resp.TagListResp resp = (Resp.TagListResp) response;
                    activity.tags = new ArrayList<Tag>();
                    if (join) {
                        Tag tag = new Tag();
                        tag.setChilds(resp.tags);
                        activity.tags.add(tag);
                    } else {
                        for (Tag tag : resp.tags) {
                            if (tag.getChilds().size() > 16) {
                                int page = 0;
                                while (page < tag.getChilds().size()) {
                                    Tag tempTag = new Tag();
                                    tempTag.name = tag.name;
                                    tempTag.id = tag.id;
                                    tempTag.parentId = tag.parentId;
                                    tempTag.type = tag.type;
                                    tempTag.childs = new ArrayList<Tag>();
                                    int limit = page + 16;
                                    limit = Math.min(limit, tag.getChilds().size());
                                    for (int i = page; i < limit; i++) {
                                        tempTag.childs.add(tag.getChilds().get(i));
                                    }
                                    activity.tags.add(tempTag);
                                    page += 16;
                                }
                            } else {
                                // Smaller parents are one page as they are.
                                activity.tags.add(tag);
                            }
                        }
                    }
                    activity.bindViewPager();
                } else {
                    activity.toast(response.msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TagListListener(PersonEvaActivity activity, boolean join) {
            this.activity = activity;
            this.join = join;
        }
    }
}
