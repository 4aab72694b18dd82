/*
 * Lets the user pick tags from a two-level hierarchy: a row of parent tags, a lower pager showing
 * the children of the clicked parent (tags2), and an upper pager showing the chosen tags (tags1).
 * Clicking a parent loads its children once, caches them in the parent's childs list and rebinds
 * the lower pager. Toggling a child adds or removes it in tags1 and exitsids and rebinds the upper
 * pager; removing from the upper pager clears the matching child's selected flag. On confirm,
 * depending on the button label, the chosen tags are either returned as the activity result or
 * posted to the server as a parent/child JSON tree built from the children's isSelected flags.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ViewListPagerAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.PointWidget;
import com.raltator.jobnowchina.ui.widget.TagView;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagActivity extends BaseActivity implements View.OnClickListener {
    TextView mNumber;
    List<View> mTagViews2;
    List<Tag> tags1 = null;
    private List<Tag> tags2 = null;
    private List<View> mTagViews1;
    private ViewPager viewPager1;
    private ViewPager viewPager2;
    private ViewListPagerAdapter mAdapter1;
    private ViewListPagerAdapter mAdapter2;
    private PointWidget pointWdg1;
    private PointWidget pointWdg2;
    /**
     * Number of tags per pager page; also passed to each TagView as its item limit.
     */
    private int pageSize = 12;
    /**
     * Id of the parent tag whose children are shown in the lower pager; the upper pager's removal
     * handler uses it to skip that parent's cached children.
     */
    int currSelectedParentTagId;
    private LinearLayout parentTagLayout;
    /**
     * Extra key under which CustomerTagActivity returns one custom Tag.
     */
    public static final String TAGS_STRING = "tag";
    public static final String DATA = "data";
    public static final String DIY_TAG_STRING = "diy_tag_string";
    public static final String EXTRA = "extra";//备注信息
    //是否需要跳转页面
    public static final String ISINTENT = "isintent";
    public static final String PARENT_TAG_NEED_LOAD = "parent_tag_need_load";
    public static final String HEADERTAG = "headerTag";
    public static final String MAX_SELECT_SIZE = "MAX_SELECT_SIZE";
    /**
     * Selection limit used when the launching intent gives no MAX_SELECT_SIZE.
     */
    private final int default_max_select_size = 20;
    int max_select_size;
    List<Tag> parentTags;//用于标记一级标签所有数据
    private boolean isIntent = false;
    private String extra;
    private Button confirm;
    private Tag headerTag;
    private boolean needInputExtra = false;
    private EditText mExtraInput;
    public static final String NEED_INPUT_EXTRA = "needInputExtra";
    List<Integer> exitsids = new ArrayList<Integer>();//用于标记已选取的数据，当点击多选按钮的时候，对exitsids进行判断
    public static final String TAGS = "tags";
    public static final String CANCUSTOMER = "canCustomer";
    /**
     * Seeds exitsids from the preselected tags so that bindViewPager(0) can mark matching children
     * as selected, then builds the upper pager.
     */
    private void setExistsData() {
        if (AppUtils.sizeOfCollection(tags1) > 0) {
            for (Tag t : tags1) {
                exitsids.add(t.id);
            }
        }
        bindViewPager(1);
    }

    /**
     * Hides the middle view and relabels the button with the confirm string; onRightButtonPressed
     * compares the label against that string to choose between returning the tags and submitting
     * them.
     */
    private void goneIntentView() {
        getView(R.id.text_middle).setVisibility(View.GONE);
        confirm.setText(R.string.confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        Intent it = getIntent();
        parentTags = (List<Tag>) it.getSerializableExtra(PARENT_TAG_NEED_LOAD);
        headerTag = (Tag) it.getSerializableExtra(HEADERTAG);
        isIntent = it.getBooleanExtra(ISINTENT, false);
        needInputExtra = it.getBooleanExtra(NEED_INPUT_EXTRA, false);
        // Preselected tags passed in by the caller; replaced by an empty list below when absent.
        tags1 = (List<Tag>) it.getSerializableExtra("data");

        max_select_size = it.getIntExtra(MAX_SELECT_SIZE, default_max_select_size);
        Logger.d("", " max select size is " + max_select_size);
        String title = it.getStringExtra("title");
        setTitle(title);

        if (needInputExtra) {
            extra = it.getStringExtra(EXTRA);
        }
        if (tags1 == null)
            tags1 = new ArrayList<Tag>();
        tags2 = new ArrayList<Tag>();
        mTagViews1 = new ArrayList<View>();
        mTagViews2 = new ArrayList<View>();
        // initWidget must run before initParentTagView, because the simulated click on the first
        // parent can bind the lower pager at once when that parent's children are already cached.
        initWidget();
        initParentTagView();  //初始化scroll
        mNumber.setText("0/" + max_select_size);

        // The button is looked up before goneIntentView, which sets its text.
        confirm = getButton(R.id.confirm);
        if (!isIntent) {
            goneIntentView();
        }
        mExtraInput = (EditText) findViewById(R.id.extra_edit_text);
        if (needInputExtra) {
            mExtraInput.setVisibility(View.VISIBLE);
            mExtraInput.setText(extra);
        } else {
            mExtraInput.setVisibility(View.GONE);
        }


        setExistsData();
        boolean canCustomer = it.getBooleanExtra(CANCUSTOMER, true);
        if (!canCustomer) {
            getView(R.id.customer).setVisibility(View.GONE);
        }
        // Whether confirming with no tags is allowed; false unless the intent says otherwise.
        mCanEmpty = it.getBooleanExtra(CAN_EMPTY, mCanEmpty);
    }

    private void initWidget() {
        mNumber = (TextView) getView(R.id.number);
        viewPager1 = (ViewPager) findViewById(R.id.view_pager1);
        pointWdg1 = (PointWidget) findViewById(R.id.point1);
        pointWdg1.setPointPadding(10, 0, 0, 0);
        viewPager2 = (ViewPager) findViewById(R.id.view_pager2);
        pointWdg2 = (PointWidget) findViewById(R.id.point2);
        pointWdg2.setPointPadding(10, 0, 0, 0);

        pointWdg1.setPointSize(17, 17);
        pointWdg2.setPointSize(17, 17);

    }

    /**
     * Adds one clickable label per parent tag and clicks the first one, which highlights it and
     * loads its children into the lower pager.
     */
    private void initParentTagView() {
        parentTagLayout = (LinearLayout) getView(R.id.horizontalSc);
        int size = parentTags.size();
        for (int i = 0; i < size; i++) {
            Tag t = parentTags.get(i);
            TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.view_hscroll_item, null);
            tagView.setText(t.name);
            tagView.setTag(t);
            tagView.setOnClickListener(parentTagListener);
            // The click happens before the label is added, so resetHScroll in the handler only
            // sees labels already added.
            if (i == 0) {
                tagView.performClick();
            }
            parentTagLayout.addView(tagView);
        }
    }

    private View.OnClickListener parentTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetHScroll();
            TextView tv = (TextView) v;
            Tag t = (Tag) v.getTag();
            currSelectedParentTagId = t.getId();
            tv.setTextColor(getResources().getColor(R.color.common_red));
            tv.setTextSize(18);
            loadMenu(t, 0);
        }

    };

    /**
     * Restores every parent label to the light colour at 15sp so that only the clicked label keeps
     * the red 18sp style.
     */
    final void resetHScroll() {
        int count = parentTagLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tagView = (TextView) parentTagLayout.getChildAt(i);
            tagView.setTextColor(getResources().getColor(R.color.text_light_color));
            tagView.setTextSize(15);
        }
    }

    @Override
    public void onRightButtonPressed() {
        // An empty selection is refused unless CAN_EMPTY was passed as true.
        if (AppUtils.sizeOfCollection(tags1) == 0 && !mCanEmpty) {
            toast("还未选择标签！");
        } else {
            if (getString(R.string.confirm).equals(confirm.getText().toString())) {
                returnTags();
            } else {
                submit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                onRightButtonPressed();
                break;
            case R.id.customer:
                Intent it = new Intent(this, CustomerTagActivity.class);
                // Request code 1; onActivityResult does not check it and handles any OK result as
                // a custom tag.
                startActivityForResult(it, 1);
                break;
            default:
                break;
        }
    }

    /**
     * When an extra note is required and blank, the input's hint is shown as the message.
     * Otherwise tags1 is returned under TAGS, plus the note under EXTRA only while the input is
     * visible.
     */
    private void returnTags() {
        if (needInputExtra && TextUtils.isEmpty(mExtraInput.getText().toString())) {
            toast(mExtraInput.getHint().toString());
        } else {
            Intent it = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(TAGS, (ArrayList) tags1);
            if (mExtraInput.getVisibility() == View.VISIBLE) {
                bundle.putString(EXTRA, mExtraInput.getText().toString());
            }
            it.putExtras(bundle);
            setResult(RESULT_OK, it);
            finish();
        }
    }


    private boolean mCanEmpty = false;// 是否可以为空提交

    public static final String CAN_EMPTY = "CAN_EMPTY";

    /**
     * Joins the chosen tag names with commas and cuts the trailing comma: for tags named A and B
     * the loop builds "A,B," and the result is "A,B". Null or empty gives "".
     */
    private String getReturnData() {
        List<Tag> tags = tags1;
        String temp = "";
        if (tags == null || tags.size() == 0)
            return temp;
        for (Tag t : tags) {
            temp += t.getName() + ",";
        }
        temp = temp.substring(0, temp.length() - 1);
        return temp;
    }

    /**
     * Rebuilds a pager from its tag list: type 1 binds tags1 to the upper pager with
     * itemListener1, any other type binds tags2 to the lower pager with itemListener2. Each page
     * is a TagView over a sublist of at most pageSize tags, and a new adapter replaces the old one
     * on each call.
     */
    final void bindViewPager(int type) {
        List<Tag> tags;
        List<View> mTagViews1;
        ViewPager viewPager1;
        PointWidget pointWdg1;
        TagView.onItemClickListener itemListener1;
        if (type == 1) {
            tags = tags1;
            mTagViews1 = this.mTagViews1;
            viewPager1 = this.viewPager1;
            pointWdg1 = this.pointWdg1;
            itemListener1 = this.itemListener1;
        } else {
            tags = tags2;
            mTagViews1 = this.mTagViews2;
            viewPager1 = this.viewPager2;
            pointWdg1 = this.pointWdg2;
            itemListener1 = this.itemListener2;
        }
        mTagViews1.clear(); // 消除原有
        int allCount = tags.size();
        // Pages are rounded up: 25 tags with pageSize 12 give 25 / 12 = 2 plus 1 for the
        // remainder, so 3 pages holding tags 0-11, 12-23 and 24.
        int pageCount; // 页数
        if (tags == null) {
            pageCount = 0;
        } else if (allCount % pageSize == 0) {
            pageCount = allCount / pageSize;
        } else {
            pageCount = (allCount / pageSize) + 1;
        }
        // Page dots only show when there is more than one page.
        if (pageCount == 0 || pageCount == 1)
            pointWdg1.setVisibility(View.GONE);
        else
            pointWdg1.setVisibility(View.VISIBLE);

        // With no tags, a single page showing an empty message is used so the pager is never
        // blank.
        if (pageCount == 0) {
            TagView tagViewLayout = (TagView) LayoutInflater.from(this).inflate(
                    R.layout.view_select_tag, null);
            tagViewLayout.setEmptyView("您还没选择标签~", Gravity.CENTER);
            mTagViews1.add(tagViewLayout);
        } else {
            for (int i = 0; i < pageCount; i++) {
                final int indexFrom = i * pageSize;
                int temp = allCount - indexFrom;
                int count = temp > pageSize ? pageSize : temp;
                final int toIndex = indexFrom + count;
                List<Tag> tempTags = tags.subList(indexFrom, toIndex);
                // For the lower pager, children whose id is already chosen are flagged selected on
                // the Tag objects themselves. This also updates the parent's cached childs, which
                // submit later reads. The flag is only ever set here, never cleared.
                if (type == 0) {
                    if (exitsids.size() > 0) {
                        for (int j = 0; j < tempTags.size(); j++) {
                            Tag t = tempTags.get(j);
                            if (exitsids.contains(t.id)) {
                                t.isSelected = true;
                            }
                        }
                    }
                }
                TagView tagViewLayout = (TagView) LayoutInflater.from(this).inflate(
                        R.layout.view_select_tag, null);
                tagViewLayout.setEmptyView("暂无标签", Gravity.CENTER);
                tagViewLayout.setLimitItemCount(pageSize);
                tagViewLayout.setListener(itemListener1);
                tagViewLayout.setDataSource(tempTags);
                tagViewLayout.setType(type);
                mTagViews1.add(tagViewLayout);
            }
        }
        if (type == 1) {
            mAdapter1 = new ViewListPagerAdapter(mTagViews1);
            viewPager1.setAdapter(mAdapter1);
        } else {
            mAdapter2 = new ViewListPagerAdapter(mTagViews1);
            viewPager1.setAdapter(mAdapter2);
        }
        // The page listener keeps the dot indicator in step with the visible page.
        viewPager1.setOffscreenPageLimit(1);
        pointWdg1.setDrawableRes(R.drawable.point_round_selector);
        pointWdg1.setPointCount(mTagViews1.size());
        viewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                pointWdg1.setPoint(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * Handles taps in the upper pager, the chosen tags.
     */
    private TagView.onItemClickListener itemListener1 = new TagView.onItemClickListener() {

        @Override
        public void onCallBack(Tag tag, TagView tagView) {

        }

        // Removes a chosen tag, rebinds the upper pager, then clears the selection wherever that
        // tag appears among children: in the lower pager's TagViews, and in the cached children of
        // the other parents.
        @Override
        public void notifyDataChange(Tag tag) {
            tags1.remove(tag);
            // Boxing to Integer selects remove(Object), so the id value is removed rather than the
            // element at that index.
            exitsids.remove((Integer) tag.id);
            bindViewPager(1);
            if (tag != null) {
                Iterator<View> iterator = mTagViews2.iterator();
                while (iterator.hasNext()) {
                    TagView next = (TagView) iterator.next();
                    List<Tag> sourceData = next.getSourceData();
                    Iterator<Tag> iterator1 = sourceData.iterator();
                    while (iterator1.hasNext()) {
                        Tag next1 = iterator1.next();
                        if (next1.id == tag.id) {//点击删除点
                            next.notifyDataChanger(tag, false);
                            break;
                        }
                    }
                }
                // Without this pass a tag removed here would stay flagged in another parent's
                // cached children and still be sent by submit.
                Iterator<Tag> parentIterator = parentTags.iterator();
                while (parentIterator.hasNext()) {
                    Tag tag1 = parentIterator.next();
                    // children of parents not opened yet are not loaded
                    if (currSelectedParentTagId != tag1.getId() && tag1.childs != null) {
                        List<Tag> sourceData = tag1.childs;
                        Iterator<Tag> iterator1 = sourceData.iterator();
                        while (iterator1.hasNext()) {
                            Tag next1 = iterator1.next();
                            if (next1.id == tag.id) {//点击删除点
                                next1.isSelected = false;
                                break;
                            }
                        }
                    }
                }
                mNumber.setText(tags1.size() + "/" + max_select_size);
            }
        }
    };
    /**
     * Handles taps in the lower pager, the children of the current parent.
     */
    private TagView.onItemClickListener itemListener2 = new TagView.onItemClickListener() {
        @Override
        public void onCallBack(Tag tag, TagView tagView) {
            // Count before the change; the limit check and the log both use it.
            int size = tags1.size();

            // A tap on a selected child removes the chosen tag with the same id and deselects the
            // child in its TagView.
            if (tag.isSelected()) {
                Iterator<Tag> iterator = tags1.iterator();
                while (iterator.hasNext()) {
                    Tag next = iterator.next();
                    if (next.id == tag.id) {//点击删除点
                        tags1.remove(next);
                        exitsids.remove((Integer) next.id);
                        bindViewPager(1);
                        tagView.notifyDataChanger(next, false);
                        break;
                    }
                }
            } else {
                // Adding is refused once the limit is reached: with a limit of 20 and 20 tags
                // chosen, a message is shown and the counter is left unchanged.
                if (size >= max_select_size && !tag.isSelected()) {
                    toast("最多只能添加" + max_select_size + "个标签");
                    return;
                } else {
                    if (!tags1.contains(tag) && size < max_select_size) {
                        // New tags go to the front, so the most recent choice appears on the first
                        // page of the upper pager.
                        tags1.add(0, tag);
                        bindViewPager(1);
                        if (!tag.isSelected()) {
                            tagView.notifyDataChanger(tag, true);
                        }
                    }
                }
            }
            Logger.d("", "sel tag size=" + size);
            mNumber.setText(tags1.size() + "/" + max_select_size);
        }

        @Override
        public void notifyDataChange(Tag tag) {

        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (tags1.size() >= max_select_size) {
                toast("最多只能添加" + max_select_size + "个标签");
                return;
            }
            Tag t = (Tag) data.getSerializableExtra(TAGS_STRING);
            tags1.add(0, t);
            mNumber.setText(tags1.size() + "/" + max_select_size);
            bindViewPager(1);
        }
    }

    /**
     * Shows the children of parent t, using the cached childs when non-empty. Otherwise it
     * requests them with appType 0 for a personal user and 1 otherwise. On success it records the
     * parent id on each child before caching and binding them.
     */
    final void loadMenu(final Tag t, final int type) {
        if (AppUtils.sizeOfCollection(t.childs) > 0) {
            initTags(t, t.childs, type);
            return;
        }
        int param = User.getUser().isPerson() ? 0 : 1;
        JSHttp jsHttp = createJSHttp();
        jsHttp.putToBody("tagId", t.getId());
        jsHttp.putToBody("appType", param);
        jsHttp.post("/enterprise/base/commonTagQuery",
                Resp.NewTagListResp.class, new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                        try {
                            Resp.NewTagListResp resp = (Resp.NewTagListResp) response;
                            if (resp.success) {
                                for (Tag temp : resp.list) {
                                    temp.parentId = t.id;
                                }

                                initTags(t, resp.list, type);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * The list becomes both the lower pager's source and the parent's cache, so later clicks on
     * the same parent skip the request and selection flags survive switching parents.
     */
    final void initTags(Tag parent, List<Tag> list, int type) {
        tags2 = list;
        parent.childs = list;
        bindViewPager(type);
    }


    /**
     * Posts the selection: custom tags go by name in tagNames, since they belong to no parent.
     * Every parent goes into tagList with the selected children among its loaded childs, and
     * parents never opened get an empty list.
     */
    private void submit() {
        showLoading(getString(R.string.loading));
        int length = tags1.size();
        List<String> tagnames = new ArrayList<String>();
        for (int i = 0; i < length; i++) {
            Tag tag = tags1.get(i);
            if (tag.isCustom) {
                tagnames.add(tag.getName());
            }
        }
        JSONArray arr = new JSONArray();
        for (int i = 0; i < parentTags.size(); i++) {
            Tag parentTag = parentTags.get(i);
            JSONArray arr2 = new JSONArray();
            if (parentTag.childs != null) {
                for (int j = 0; j < parentTag.childs.size(); j++) {
                    Tag tag = parentTag.childs.get(j);
                    // Example: parent A with children a1 selected and a2 not, and parent B never
                    // loaded, gives [{tagId A, tagName, tagList [a1]}, {tagId B, tagName, tagList
                    // []}].
                    if (tag.isSelected) {
                        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                        json.put("tagId", tag.id);
                        json.put("tagName", tag.name);
                        arr2.add(json);
                    }
                }
            }
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("tagId", parentTag.id);
            json.put("tagName", parentTag.name);
            json.put("tagList", arr2);
            arr.add(json);
        }
        JSHttp jsHttp = createJSHttp();
        // The industry id comes from the header tag and the location from the app instance;
        // locations is passed through from the launching intent unchanged.
        jsHttp.putToBody("industryId", headerTag.getId());
        jsHttp.putToBody("tagList", arr);
        jsHttp.putToBody("lati", App.getInstance().latitude);
        jsHttp.putToBody("longi", App.getInstance().longitude);
        jsHttp.putToBody("cityCode", App.getInstance().cityName);
        jsHttp.putToBody("locations", getIntent().getSerializableExtra("locations"));
        jsHttp.putToBody("tagNames", tagnames);
        jsHttp.post("/person/personalPublishIntention",
                Resp.HomeJobResp.class, new JSHttp.PostResponseListener() {

                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                        try {
                            // The loading dialog is hidden before the result is checked, so it
                            // closes on both success and failure.
                            hideLoading();
                            if (response.success) {
                                Resp.HomeJobResp resp = (Resp.HomeJobResp) response;
                                // On success the returned jobs are shown in HomePostSuccActivity
                                // and this screen closes; otherwise the server's message is shown
                                // and the user stays here.
                                Intent it = new Intent(TagActivity.this, HomePostSuccActivity.class);
                                it.putExtra("data", (ArrayList) resp.jobs);
                                startActivity(it);
                                finish();
                            } else {
                                toast(response.msg);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
