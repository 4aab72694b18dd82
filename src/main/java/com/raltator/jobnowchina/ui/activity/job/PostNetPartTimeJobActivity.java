/*
 * Lets a poster create, edit, append to, or re-post as de-duplicated an online part-time job.
 * onCreate takes the mode, the job and its group from saved state or the launching intent. It then
 * either builds a fresh job with a nationwide address and loads company details, or loads an
 * existing job from the server, and fillData pushes it into the widgets. Field taps open editor
 * activities under fixed request codes, and onActivityResult writes their answers back into the
 * views and the shared netPartTimeJob. submit validates the form, copies the widgets into that
 * model, picks an endpoint from isModify and the mode, and posts it; onSaveInstanceState copies
 * the widgets into the model so a restore can refill them.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.view.ViewHelper;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.PreferenceUtil;
import com.raltator.jobnowchina.http.InstanceCallback;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.JobGroup;
import com.raltator.jobnowchina.model.LocationAddress;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.TagActivity;
import com.raltator.jobnowchina.ui.activity.common.CitySelectorActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.fragment.AgreementFragment;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.FirstPostJobDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.RangeSeekBar;
import com.raltator.jobnowchina.ui.widget.SegmentBar;
import com.raltator.jobnowchina.ui.widget.Switcher;
import com.raltator.jobnowchina.ui.widget.TagView;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.upload.ImagePicker;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.video.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * onSubmit and onTermClick take a single View, the signature layout onClick handlers use. All
 * other clicks go through onClick.
 */
public class PostNetPartTimeJobActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Toggle image whose selected state gates submitBtn, both in the two text watchers and in the
     * c_image click. onCreate starts it selected.
     */
    private ImageView cImageView;
    TextView mJobPhone;
    /**
     * These values are held in mNetworkJobType. onCreate, refreshBar, onClick and submit branch on
     * COMMON, QUCHONG and ZHUIJIA; a missing extra or saved value falls back to COMMON.
     */
    public static final int COMMON_NETWORK_JOB = 1;//普通网络兼职
    public static final int QUCHONG_NETWORK_JOB = 2;//去重网络兼职
    public static final int ZHUIJIA_NETWORK_JOB = 3;//追加网络兼职
    public static final int NEW_LIKE_QUCHONG_NETWORK_JOB = 4;//去重网络兼职
    /**
     * Used both as intent extra keys and as saved-state keys, so a restore reads the same names
     * the launcher wrote.
     */
    public static final String NETWORK_JOB_TYPE = "network_job_type";
    public static final String IS_MODIFY = "is_modify";


    private int mNetworkJobType;
    private FlowLayout flowCity;
    private FlowLayout flowPro;
    private RangeSeekBar seekBar;
    private SegmentBar segmentBar;
    private Switcher switcher;

    private Button submitBtn;

    private UploadSelectionView selectionView;
    private UploadSelectionController uploadController;


    View mMore;
    // Data
    boolean mEdited = true;

    /**
     * Form model shared by fillData, displayCity, loadInfo, onActivityResult, onSaveInstanceState
     * and submit. Title, counts, contact and photos are copied into it from the widgets only at
     * save and submit time.
     */
    NetPartTimeJob netPartTimeJob;

    /**
     * When true, submit posts to the update endpoint with the job id instead of choosing by mode.
     */
    boolean isModify;

    private View mMoreView;
    EditText mSallary;
    EditText mNeedPerson;

    private TextView mJobTitle;
    private FlowLayout mJobTypeFlowLayout;
    TextView mJobContact;
    private TextView mJobDesc;

    /**
     * Job category. It sets the screen title, is sent as type and typeName, and is handed to
     * TagActivity so that screen can load its child tags. A fresh post with none passed gets id
     * 10001.
     */
    Tag parentTag;

    /**
     * Work-type tags currently chosen. They are handed to TagActivity as the preselection,
     * replaced on request code 2, and rebuilt by fillData from the model's id and name strings.
     */
    ArrayList<Tag> mSelectedTypes = new ArrayList<Tag>();

    ScrollView scrollView;
    /**
     * Scroll offset saved when the more section expands, and scrolled back to when it collapses.
     */
    int top;
    TagView mTagView;
    /**
     * Upper bounds enforced by the two text watchers. onCreate raises maxNeedPersons to 5000 for
     * accounts that are not persons.
     */
    int maxNeedPersons = 10;
    int maxMoney = 100000;
    private JobGroup mJobGroup;
    private String mJobGroupName;
    /**
     * True when onCreate restored from a bundle. fillData then rebuilds typeTagList and photoList
     * from the comma-joined text fields that onSaveInstanceState wrote.
     */
    private boolean fromSaveState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_net_parttime_job);

        // Restored state takes priority over the intent, read under the same keys, so a recreated
        // screen keeps the mode and job it had rather than the original extras.
        if (savedInstanceState != null) {
            fromSaveState = true;
            mNetworkJobType = savedInstanceState.getInt(NETWORK_JOB_TYPE, COMMON_NETWORK_JOB);
            isModify = savedInstanceState.getBoolean(IS_MODIFY, false);
            netPartTimeJob = (NetPartTimeJob) savedInstanceState.getSerializable("job");
            mJobGroup = (JobGroup) savedInstanceState.getSerializable("jobGroup");
            mJobGroupName = savedInstanceState.getString("jobGroupName");
            parentTag = (Tag) savedInstanceState.getSerializable("parentTag");
        } else {
            fromSaveState = false;
            mNetworkJobType = getIntent().getIntExtra(NETWORK_JOB_TYPE, COMMON_NETWORK_JOB);
            isModify = getIntent().getBooleanExtra(IS_MODIFY, false);
            netPartTimeJob = (NetPartTimeJob) getIntent().getSerializableExtra("job");
            mJobGroup = (JobGroup) getIntent().getSerializableExtra("jobGroup");
            mJobGroupName = getIntent().getStringExtra("jobGroupName");
            parentTag = (Tag) getIntent().getSerializableExtra("parentTag");
        }

        initViews();
        // Title rule: with a category passed, an additional job gets a fixed title and hides the
        // more toggle, a de-duplicated re-post gets its own title, and any other mode uses the
        // category name. Without a category the generic post title is used.
        if (parentTag != null) {
            if (mNetworkJobType == ZHUIJIA_NETWORK_JOB) {
                setTitle("追加工作编辑");
                getView(R.id.more).setVisibility(View.GONE);
            } else {
                if (mNetworkJobType == QUCHONG_NETWORK_JOB) {
                    setTitle("去重重发");
                } else {
                    setTitle(parentTag.getName());
                }
            }
        } else {
            setTitle(R.string.post_net_parttime_job);
        }

        // Runs while netPartTimeJob may still be null, so a fresh post preselects 不限. An existing
        // job preselects its comma-separated identity names.
        initIdentityTag();

        // Neither a job nor a group was passed, so this is a new post. It gets one nationwide
        // address (code "0000"), shown at once, which loadInfo may then replace with the company's
        // addresses and contact.
        if (netPartTimeJob == null && mJobGroup == null) {
            netPartTimeJob = new NetPartTimeJob();
            LocationAddress address1 = new LocationAddress();
            address1.cityCode = "0000";
            address1.addressDetail = getString(R.string.all_country);
            address1.address = getString(R.string.all_country);
            netPartTimeJob.setLocAddressListText("["+JSONObject.toJSONString(address1)+"]");

            ArrayList<LocationAddress> list = new ArrayList<LocationAddress>();
            list.add(address1);
            displayCity(list);

            if (parentTag ==null){
                parentTag = new Tag();
                parentTag.id = 10001;
                parentTag.name = getString(R.string.job_net);
            }
            loadInfo();

        } else if (!fromSaveState) {
            if (mNetworkJobType == ZHUIJIA_NETWORK_JOB) {
                fillData();
                loadInfo();
            } else if (mNetworkJobType == QUCHONG_NETWORK_JOB) {
                if (!TextUtils.isEmpty(mJobGroupName)) {
                    loadJob(netPartTimeJob.getJobId());
                } else {
                    loadJob(mJobGroup.corrJobId);
                }
            } else if (netPartTimeJob.getJobId() > 0L) {
                loadJob(netPartTimeJob.getJobId());
            }
        } else {
            // Restored from a bundle: the saved model is shown directly, with no network call.
            fillData();
        }

        // Listeners are added after the synchronous fillData calls above, so the setText calls
        // made there do not run them.
        mNeedPerson.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or a literal "0" disables submit. "00" parses to 0 and is disabled by the
                // num == 0 branch below.
                if (TextUtils.isEmpty(s.toString()) || s.toString().equals("0")) {
                    submitBtn.setEnabled(false);
                } else {
                    int num;
                    try {
                        num = Integer.valueOf(s.toString());
                    } catch (Exception ex) {
                        // Unparseable input is overwritten with the maximum. The replace fires
                        // afterTextChanged again, and that second pass sets submit.
                        s.replace(0, s.length(), String.valueOf(maxNeedPersons));
                        return;
                    }
                    // For example, with maxNeedPersons 10, typing 12 becomes "10" and a toast
                    // appears; the re-triggered pass then sets submit.
                    if (num > maxNeedPersons) {
                        s.replace(0, s.length(), String.valueOf(maxNeedPersons));
                        toast("最多" + maxNeedPersons + "人");
                    } else if (num == 0) {
                        submitBtn.setEnabled(false);
                    } else {
                        // Submit turns on only if the toggle image is still selected.
                        submitBtn.setEnabled(cImageView.isSelected());
                    }
                }
            }
        });
        // Same scheme as the person count, but parsed as a float. For example, 150000 is rewritten
        // to "100000" with a toast, and "0.0" disables submit. Values such as 0.05 pass here and
        // are rejected later by submit's 0.1 floor.
        mSallary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString()) || s.toString().equals("0")) {
                    submitBtn.setEnabled(false);
                } else {
                    float num;
                    try {
                        num = Float.valueOf(s.toString());
                    } catch (Exception ex) {
                        s.replace(0, s.length(), String.valueOf(maxMoney));
                        return;
                    }
                    if (num > maxMoney) {
                        s.replace(0, s.length(), String.valueOf(maxMoney));
                        toast("最多" + maxMoney + "元");
                    } else if (num == 0) {
                        submitBtn.setEnabled(false);
                    } else {
                        submitBtn.setEnabled(cImageView.isSelected());
                    }
                }
            }
        });

        // The toggle starts selected, so valid numbers enable submit by default.
        cImageView.setSelected(true);
        if (!User.getUser().isPerson()) {
            maxNeedPersons = 5000;
        }

        refreshBar();
    }


    /**
     * Shows the top banner only for non-common modes. An additional job names its parent job's
     * title, and a re-post names the group, preferring the passed group name over mJobGroup's.
     */
    private void refreshBar() {
        if (mNetworkJobType != COMMON_NETWORK_JOB) {
            getView(R.id.job_title_view).setVisibility(View.VISIBLE);
            if (mNetworkJobType == ZHUIJIA_NETWORK_JOB) {
                getTextView(R.id.top_tip).setText("本工作是 [ " + netPartTimeJob.getTitle() + " ] 的追加工作");
            } else if (mNetworkJobType == QUCHONG_NETWORK_JOB) {
                String name = TextUtils.isEmpty(mJobGroupName) ? mJobGroup.groupName : mJobGroupName;
                getTextView(R.id.top_tip).setText("查看 [ " + name + " ] 工作组去重关系");
            }
        }

    }


    /**
     * Selected tags are built by name only, with no ids, from the comma-split identity text. An
     * empty identity preselects nothing, and TagView receives them alongside the full list from
     * getIdentityTags.
     */
    private void initIdentityTag() {
        List<Tag> selectedTags = new ArrayList<Tag>();
        if (netPartTimeJob != null) {
            String identity = netPartTimeJob.getIdentity();
            if (!TextUtils.isEmpty(identity)) {
                String[] split = identity.split(",");
                for (String t : split) {
                    Tag tag = new Tag();
                    tag.setName(t);
                    selectedTags.add(tag);
                }
            }
        } else {
            Tag t = new Tag();
            t.setName("不限");
            selectedTags.add(t);
        }
        mTagView.setDataSource(getIdentityTags(), selectedTags);
    }


    /**
     * Fetches one job's details. cancel() is called on the instance before the body is set. On a
     * response carrying a job, it replaces the model, stores it under the intent's job extra, and
     * refills the widgets. A failure only shows the error message.
     */
    private void loadJob(final long jobId) {
        JSHttp instance = createJSHttp();
        instance.cancel();
        instance.putToBody("jobId", jobId);
        instance.post("/job/getJobDetail", Resp.JobDetailResp.class, new InstanceCallback<Resp.JobDetailResp>() {
            @Override
            public void onSuccess(Resp.JobDetailResp jobDetailResp) {
                hideLoading();
                if (jobDetailResp != null && jobDetailResp.job != null) {
                    netPartTimeJob = jobDetailResp.job;
                    getIntent().putExtra("job", netPartTimeJob);
                    fillData();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                toast(t.getMessage());
            }
        });
    }

    /**
     * Fetches the company profile. When a company comes back, its address list becomes the job's
     * address JSON and its contact fills the contact field. displayCity runs after every
     * successful response, redrawing whatever address text the model then holds. A failure leaves
     * the defaults untouched.
     */
    void loadInfo() {
        createJSHttp().post("/enterprise/info/get", Resp.EnterPriseInfoResp.class, new InstanceCallback<Resp.EnterPriseInfoResp>() {
            @Override
            public void onSuccess(Resp.EnterPriseInfoResp enterPriseInfoResp) {
                hideLoading();
                if (enterPriseInfoResp != null && enterPriseInfoResp.company != null) {
                    hideLoading();
                    netPartTimeJob.setLocAddressListText(JSONArray.toJSONString(enterPriseInfoResp.company.addressList));
                    netPartTimeJob.setContact(enterPriseInfoResp.company.contact);
                    mJobContact.setText(netPartTimeJob.getContact());
                }
                displayCity(JSONArray.parseArray(netPartTimeJob.getLocAddressListText(), LocationAddress.class));
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Pushes the model into every widget. loadJob, onCreate and restore call it after
     * netPartTimeJob is set.
     */
    final void fillData() {
        segmentBar.setSelectedIndex(netPartTimeJob.getGender());
        int maxAge = netPartTimeJob.getMaxAge();
        // A stored max age of 0 means no upper limit and maps to the seek bar's default maximum.
        // onSaveInstanceState and submit map that maximum back to 0; for example, 0 is shown as
        // DEFAULT_MAXIMUM and later sent as 0.
        if (maxAge == 0) {
            maxAge = RangeSeekBar.DEFAULT_MAXIMUM.intValue();
        }
        seekBar.setSelectedMaxValue(maxAge);
        seekBar.setSelectedMinValue(netPartTimeJob.getMinAge());
        // approveApply 1 turns the auto-approve switcher on; any other value turns it off.
        switcher.setOn(netPartTimeJob.getApproveApply() == 1);

        mJobTitle.setText(netPartTimeJob.getTitle());

        if (fromSaveState) {
            String workTypeStr = netPartTimeJob.getWorkTypeStr();
            if (!TextUtils.isEmpty(workTypeStr)) {
                String split[] = workTypeStr.split(",");
                netPartTimeJob.typeTagList = new ArrayList<String>(Arrays.asList(split));
            }

            String photosText = netPartTimeJob.getPhotosText();
            if (!TextUtils.isEmpty(photosText)) {
                String[] split = photosText.split(",");
                netPartTimeJob.photoList = new ArrayList<String>(Arrays.asList(split));
            }

        }

        mJobTypeFlowLayout.addDisplayAll(netPartTimeJob.typeTagList,
                R.color.color_selfcomment_tag);
        mNeedPerson.setText(String.valueOf(netPartTimeJob.getNeedPersons()));
        mSallary.setText(String.valueOf(netPartTimeJob.getSallary()));
        // Reloads the address list that the city picker and displayCity use. A missing or empty
        // list falls back to the same nationwide default a new post gets.
        citys = JSON
                .parseArray(netPartTimeJob.getLocAddressListText(), LocationAddress.class);
        if (citys == null || citys.size() == 0) {
            LocationAddress address1 = new LocationAddress();
            address1.cityCode = "0000";
            address1.addressDetail = getString(R.string.all_country);
            address1.address = getString(R.string.all_country);
            netPartTimeJob.setLocAddressListText("["+JSONObject.toJSONString(address1)+"]");

            ArrayList<LocationAddress> list = new ArrayList<LocationAddress>();
            list.add(address1);
            displayCity(list);
        } else {
            displayCity(citys);
        }
        mJobContact.setText(netPartTimeJob.getContact());
        mJobPhone.setText(netPartTimeJob.getContactPhone());
        mJobDesc.setText(netPartTimeJob.getDesc());

        List<String> photoList = netPartTimeJob.photoList;

        // Each photo URL becomes an already-uploaded entry (status 1) whose path and uri are both
        // the URL, so the selection view shows existing photos.
        int size = photoList.size();
        List<UploadImg> selectiones = new ArrayList<UploadImg>();
        for (int i = 0; i < size; i++) {
            UploadImg img = new UploadImg();
            img.paths[0] = photoList.get(i);
            img.uri = photoList.get(i);
            img.status = 1;
            selectiones.add(img);
        }

        selectionView.fillImages(selectiones);
        mSelectedTypes.clear();

        // Pairs ids and names by position. For example, "3,7" with "A,B" gives Tag(3,A) and
        // Tag(7,B). When the counts differ, as when custom names were appended without ids on
        // request code 2, nothing is preselected.
        if (!TextUtils.isEmpty(netPartTimeJob.getWorkTypeId())
                && !TextUtils.isEmpty(netPartTimeJob.getWorkTypeStr())) {
            String[] ids = netPartTimeJob.getWorkTypeId().split("\\,");
            String[] names = netPartTimeJob.getWorkTypeStr().split("\\,");
            if (ids.length == names.length) {
                for (int i = 0; i < ids.length; i++) {
                    Logger.debug("", "Tag name=" + names[i]);
                    mSelectedTypes.add(new Tag(Integer.parseInt(ids[i]), names[i]));
                }
            }
        }
        // The job's own category, when it has both an id and a name, replaces the one passed in.
        if (!TextUtils.isEmpty(netPartTimeJob.getTypeId())
                && !TextUtils.isEmpty(netPartTimeJob.getType())) {
            parentTag = new Tag(Integer.valueOf(netPartTimeJob.getTypeId()),
                    netPartTimeJob.getType());
        }
    }

    /**
     * Looks up and wires the widgets. The auto-approve switcher starts on, and the upload
     * controller is bound to the selection view so photo picks land there.
     */
    private void initViews() {

        cImageView = (ImageView) getView(R.id.c_image);

        submitBtn = getButton(R.id.button);
        switcher = (Switcher) getView(R.id.sw_open);
        switcher.setOn(true);

        flowCity = (FlowLayout) getView(R.id.flow_city);
        flowPro = (FlowLayout) getView(R.id.flow_pro);

        seekBar = (RangeSeekBar) getView(R.id.seek_bar);
        segmentBar = (SegmentBar) getView(R.id.segment_bar);
        mMoreView = getView(R.id.more_view);
        mMore = getView(R.id.more);
        scrollView = (ScrollView) getView(R.id.scrollView);

        selectionView = (UploadSelectionView) getView(R.id.upload_view);
        uploadController = new UploadSelectionController(this);
        uploadController.bindSelectionView(selectionView);

        mJobTypeFlowLayout = (FlowLayout) findViewById(R.id.job_type_flowlayout);
        mJobTypeFlowLayout.setOnClickListener(this);

        mSallary = getTextField(R.id.job_sallary_name);
        mNeedPerson = getTextField(R.id.job_needperson_name);


        findViewById(R.id.job_type_name).setOnClickListener(this);

        mJobTitle = getTextView(R.id.job_title_name);
        mJobTitle.setOnClickListener(this);

        mJobContact = getTextView(R.id.contact_name);

        mJobPhone = getTextView(R.id.phone);

        mJobDesc = getTextView(R.id.job_desc_name);
        mJobDesc.setOnClickListener(this);

        submitBtn = getButton(R.id.button);

        TextView mTextView40 = getTextView(R.id.textView40);
        mTextView40.setTextColor(getResources().getColor(R.color.common_red));

        // Identity tag picker. Add opens AddTagActivity, whose answer arrives in onActivityResult
        // under REQUEST_ADD_TAG.
        mTagView = (TagView) getView(R.id.tagview_select_tag);
        mTagView.setType(0);
        mTagView.setListener(new TagView.Listener() {
            @Override
            public void onAddTagClick(View view) {
                Intent intent = new Intent(PostNetPartTimeJobActivity.this, AddTagActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, TagView.REQUEST_ADD_TAG);
            }

            @Override
            public void onEditClick(View view) {
                // When the edit view is already selected, the picker reloads with
                // setDataSourceAll. Otherwise it reloads keeping the current selections. The
                // selected state then flips, so taps alternate between the two.
                if (view.isSelected()) {
                    mTagView.setDataSourceAll(getIdentityTags());
                } else {
                    List<Tag> selectedTags = mTagView.getSelectedTagsArr();
                    mTagView.setDataSource(getIdentityTags(), selectedTags);
                }
                view.setSelected(!view.isSelected());
            }
        });

    }

    /**
     * Returns a new list on each call with five fixed identities, ids 1 to 5. initIdentityTag
     * matches against them by name only.
     */
    private List<Tag> getIdentityTags() {
        List<Tag> tags = new ArrayList<Tag>();

        Tag tag = new Tag();
        tag.setName("在校学生");
        tag.setId(1);
        tags.add(tag);

        tag = new Tag();
        tag.setName("上班族");
        tag.setId(2);
        tags.add(tag);

        tag = new Tag();
        tag.setName("家庭主妇");
        tag.setId(3);
        tags.add(tag);

        tag = new Tag();
        tag.setName("自由职业");
        tag.setId(4);
        tags.add(tag);

        tag = new Tag();
        tag.setName("不限");
        tag.setId(5);
        tags.add(tag);

        return tags;
    }

    /**
     * Shows or hides the city, province and divider views together. displayCity hides them for a
     * nationwide or empty address list.
     */
    private void visibleCityArea(boolean b) {
        if (!b) {
            getView(R.id.city_view).setVisibility(View.GONE);
            getView(R.id.pro_view).setVisibility(View.GONE);
            getView(R.id.dash).setVisibility(View.GONE);
        } else {
            getView(R.id.dash).setVisibility(View.VISIBLE);
            getView(R.id.city_view).setVisibility(View.VISIBLE);
            getView(R.id.pro_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first-post dialog is shown once. The preference flag is cleared right after showing, so
     * later openings skip it.
     */
    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        if (PreferenceUtil.getBoolean("first_post_job", true)) {
            showFirstDialog();
            PreferenceUtil.putBoolean("first_post_job", false);
        }

    }

    private void showFirstDialog() {
        FirstPostJobDialog firstPostJobDialog = new FirstPostJobDialog(this);
        firstPostJobDialog.show();
    }

    /**
     * Builds a rounded rectangle with 4dp corners. Both gradient stops are the same color, so it
     * fills solid.
     */
    private GradientDrawable getGradientDrawable(int color) {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TR_BL, new int[]{color,
                color});
        gd.setCornerRadius(DisplayUtils.dpToPx(4.0F));
        return gd;
    }

    /**
     * Focus moves to focus_view before any branch runs, so an edited text field loses focus first.
     */
    @Override
    public void onClick(View v) {

        findViewById(R.id.focus_view).requestFocus();

        switch (v.getId()) {
            case R.id.job_title_view:
                // Opens the parent job's detail page for an additional job. For a re-post it opens
                // the duplicate list, passing whichever of group and job are present.
                if (mNetworkJobType == ZHUIJIA_NETWORK_JOB) {
                    Intent intent = new Intent(PostNetPartTimeJobActivity.this, QuickJobDetailActivity.class);
                    intent.putExtra("jobId", netPartTimeJob.getJobId());
                    startActivity(intent);
                } else if (mNetworkJobType == QUCHONG_NETWORK_JOB) {
                    Intent intent = new Intent(PostNetPartTimeJobActivity.this, WipeRepeatListActivity.class);
                    if (mJobGroup != null) {
                        intent.putExtra("jobGroup", mJobGroup);
                    }
                    if (netPartTimeJob != null) {
                        intent.putExtra("job", netPartTimeJob);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.question:
                Html5Activity.Params params = new Html5Activity.Params();
                params.url = Constant.URL_JOB_AUTO_AGREEN_DESC;
                params.title = getString(R.string.auto_accept_application);
                Intent intent = new Intent(this, Html5Activity.class);
                intent.putExtra("Params", params);
                startActivity(intent);
                break;
            // Title editor on request code 1: at most 30 characters, prefilled with the current
            // title.
            case R.id.job_title_name: {
                intent = new Intent(PostNetPartTimeJobActivity.this,
                        InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.job_title));
                intent.putExtra("wordsType", 0);
                intent.putExtra("limitNum", 30);
                intent.putExtra("hastxt", mJobTitle.getText().toString());
                startActivityForResult(intent, 1);
            }
            break;

            // Work-type picker on request code 2. It allows at most 3 tags, starts from
            // mSelectedTypes, and passes the category so its children can be loaded.
            case R.id.work_type_view:
            case R.id.job_type_flowlayout:
            case R.id.job_type_name: {
                intent = new Intent(PostNetPartTimeJobActivity.this,
                        TagActivity.class);
                intent.putExtra("title", getString(R.string.job_type));
                intent.putExtra("data", mSelectedTypes);
                intent.putExtra("MAX_SELECT_SIZE", 3);
                ArrayList<Tag> needloadTags = new ArrayList<Tag>();
                needloadTags.add(parentTag);
                intent.putExtra("parent_tag_need_load", needloadTags);
                startActivityForResult(intent, 2);
            }
            break;
            case R.id.contact_name:
                intent = new Intent(PostNetPartTimeJobActivity.this,
                        InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.contact));
                intent.putExtra("wordsType", 0);
                intent.putExtra("limitNum", 30);
                intent.putExtra("hastxt", mJobContact.getText().toString());
                startActivityForResult(intent, 5);
                break;
            // Phone editor on request code 6, using words type 1 and pattern 0 rather than the
            // plain text settings of the contact field.
            case R.id.phone:
                intent = new Intent(PostNetPartTimeJobActivity.this,
                        InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.contact_phone));
                intent.putExtra("wordsType", 1);
                intent.putExtra("pattern", 0);
                intent.putExtra("hastxt", mJobPhone.getText().toString());
                startActivityForResult(intent, 6);
                break;
            case R.id.job_desc_name:
                intent = new Intent(PostNetPartTimeJobActivity.this,
                        InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.job_desc));
                intent.putExtra("edhint", "请填写您的工作内容~");
                intent.putExtra("hastxt", mJobDesc.getText().toString());
                intent.putExtra("limitNum", 1000);
                intent.putExtra("wordsType", 2);
                intent.putExtra("minLines", 10);
                startActivityForResult(intent, 7);
                break;
            // Collapsing posts a scroll back to the offset saved on expand, which runs after the
            // layout has changed. Expanding rotates the arrow to 180, saves the offset, and
            // scrolls 200px further down.
            case R.id.more:
                if (mMoreView.isShown()) {
                    ViewHelper.setRotation(getView(R.id.arrow), 0);
                    mMoreView.setVisibility(View.GONE);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, top);
                        }
                    });
                } else {
                    ViewHelper.setRotation(getView(R.id.arrow), 180);
                    top = scrollView.getScrollY();
                    mMoreView.setVisibility(View.VISIBLE);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollBy(0, 200);
                        }
                    });
                }
                break;
            case R.id.loc_city:
                intent = new Intent(this, CitySelectorActivity.class);
                // The picker always gets a list; it is empty when no addresses have been set yet.
                if (citys == null) {
                    citys = new ArrayList<LocationAddress>();
                }
                intent.putExtra("HAS_SELECTED", (ArrayList<LocationAddress>) citys);
                intent.putExtra("NEED_HEADER", true);
                startActivityForResult(intent, 12);
                break;
            // Toggling also sets submit to match, without rechecking the number fields. submit
            // still validates every field before posting.
            case R.id.c_image:
            case R.id.textView30:
                cImageView.setSelected(!cImageView.isSelected());
                submitBtn.setEnabled(cImageView.isSelected());
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 6, or any ImagePicker request code, goes to the upload controller and
        // stops here.
        if (resultCode == 6
                || requestCode == ImagePicker.REQUEST_GALLERY
                || requestCode == ImagePicker.REQUEST_CAMERA
                || requestCode == ImagePicker.REQUEST_CROP) {
            uploadController.onPickerResult(requestCode, resultCode, data);
            return;
        }

        // Request codes: 1 title, 2 job types, 5 contact, 6 phone, 7 description, 12 cities (each
        // sent by onClick), and TagView.REQUEST_ADD_TAG for an added identity tag.
        if (resultCode == RESULT_OK && data != null) {

            String msg = data.getStringExtra("ed_txt");
            switch (requestCode) {
                case 1:
                    mJobTitle.setText(msg);
                    break;
                case 2:
                    // Standard tags contribute names and ids, custom tags names only, and custom
                    // names go after the standard ones. For example, A(id 3), custom B and C(id 7)
                    // give workTypeStr "A,C,B" and workTypeId "3,7". The flow layout shows all
                    // names in their selection order.
                    ArrayList<Tag> list = (ArrayList<Tag>) data.getSerializableExtra("tags");
                    mSelectedTypes.clear();
                    mSelectedTypes.addAll(list);
                    String tagStr = "";
                    String tagIds = "";
                    String tagCustomStr = "";
                    List<String> tagStrs = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        Tag tmptag = list.get(i);
                        tagStrs.add(tmptag.getName());
                        if (tmptag.isCustom) {
                            tagCustomStr += tmptag.getName() + ",";
                        } else {
                            tagStr += tmptag.getName() + ",";
                            tagIds += tmptag.getId() + ",";
                        }
                    }
                    if (tagCustomStr.length() > 0) {
                        tagCustomStr = tagCustomStr.substring(0, tagCustomStr.length() - 1);
                    }
                    if (tagStr.length() > 0) {
                        if (tagCustomStr.length() > 0) {
                            tagStr = tagStr + tagCustomStr;
                        } else {
                            tagStr = tagStr.substring(0, tagStr.length() - 1);
                        }
                    } else {
                        tagStr = tagStr + tagCustomStr;
                    }
                    if (tagIds.length() > 0) {
                        tagIds = tagIds.substring(0, tagIds.length() - 1);
                    }
                    netPartTimeJob.setWorkTypeStr(tagStr);
                    netPartTimeJob.setWorkTypeId(tagIds);
                    mJobTypeFlowLayout.addDisplayAll(tagStrs,
                            R.color.color_selfcomment_tag);
                    break;
                case 5:
                    mJobContact.setText(msg);
                    break;
                case 6:
                    mJobPhone.setText(msg);
                    break;
                case 7:
                    // The description is written to the model at once, because onSaveInstanceState
                    // keeps the model's description rather than reading the view.
                    netPartTimeJob.setDesc(msg);
                    mJobDesc.setText(msg);
                    break;
                case 12:
                    // The picker's list replaces citys, and displayCity writes it into the model's
                    // address JSON.
                    citys = (List<LocationAddress>) data.getSerializableExtra("DATA");
                    displayCity(citys);
                    break;
                case TagView.REQUEST_ADD_TAG: {
                    // An identity of the poster's own (AddTagActivity), shown selected.
                    Tag added = (Tag) data.getSerializableExtra("tag");
                    if (added != null) {
                        added.setIsSelected(true);
                        mTagView.appendItem(added);
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Addresses currently chosen. fillData or a picker result sets them, and they are handed back
     * to the picker as the preselection.
     */
    private List<LocationAddress> citys;

    /**
     * The first entry decides the layout: if it is the nationwide entry, only the all-country
     * label shows. Otherwise every city is shown and each province once, deduplicated by the
     * city's address field. The list is written back to the model only when it is non-empty; an
     * empty list just hides the area.
     */
    private void displayCity(List<LocationAddress> location) {
        flowCity.removeAllViews();
        flowPro.removeAllViews();
        boolean show = false;
        if (location.size() > 0) {
            LocationAddress locationAddress = location.get(0);
            boolean allcity = locationAddress.isallCity();
            show = !allcity;
            if (show) {
                findViewById(R.id.all_city_text).setVisibility(View.GONE);
                List<String> differPro = new ArrayList<String>();
                for (LocationAddress city : location) {
                    flowCity.displayText(city.getCityText());
                    if (!differPro.contains(city.address)) {
                        flowPro.displayText(city.getProvinceText());
                        differPro.add(city.address);
                    }
                }
            } else {
                findViewById(R.id.all_city_text).setVisibility(View.VISIBLE);
            }

            netPartTimeJob.setLocAddressListText(JSONArray.toJSONString(location));
        }
        visibleCityArea(show);
    }

    /**
     * Copies every widget into the model before it is serialized, so fillData can rebuild the form
     * from it. Empty number fields become 0, a default maximum age becomes 0, and photo URLs are
     * joined with commas into photosText.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        System.out.println(" ==================onSaveInstanceState==================  ");
        outState.putBoolean(IS_MODIFY, isModify);
        outState.putInt(NETWORK_JOB_TYPE, mNetworkJobType);
        outState.putSerializable("jobGroup", mJobGroup);
        outState.putSerializable("parentTag", parentTag);
        outState.putString("jobGroupName", mJobGroupName);
        netPartTimeJob.setApproveApply(switcher.getOn() ? 1 : 0);
        netPartTimeJob.setIdentity(mTagView.getSelectedTagsText());
        netPartTimeJob.setMinAge(seekBar.getSelectedMinValue().intValue());
        netPartTimeJob.setMaxAge(seekBar.getSelectedMaxValue().intValue() == RangeSeekBar.DEFAULT_MAXIMUM.intValue() ? 0 : seekBar.getSelectedMaxValue().intValue());
        netPartTimeJob.setGender(segmentBar.getSelectedIndex());
        netPartTimeJob.setTitle(mJobTitle.getText().toString());
        netPartTimeJob.setDesc(netPartTimeJob.getDesc());
        String s1 = mNeedPerson.getText().toString();
        String s2 = mSallary.getText().toString();
        netPartTimeJob.setNeedPersons(TextUtils.isEmpty(s1) ? 0 : Integer.parseInt(s1));
        netPartTimeJob.setSallary(TextUtils.isEmpty(s2) ? 0 : Double.parseDouble(s2));
        netPartTimeJob.setContact(mJobContact.getText().toString());
        netPartTimeJob.setContactPhone(mJobPhone.getText().toString());
        netPartTimeJob.photoList = (ArrayList<String>) uploadController.getPhotoUrls();
        String str = StringUtils.join(netPartTimeJob.photoList, ",");
        netPartTimeJob.setPhotosText(str);
        outState.putSerializable("job", netPartTimeJob);
        super.onSaveInstanceState(outState);
    }

    /**
     * Checks run in order and stop at the first failure: title, then work type, then person count,
     * salary, contact and phone (each using its hint or a fixed message), then the description.
     * Last comes a salary floor, where 0.05 passes the watcher but fails here.
     */
    private void submit() {
        boolean check = checkTextView(mJobTitle, getString(R.string.job_title_hint));
        if (check) {
            // An empty flow layout, or one whose first child is the job_type_name view, counts as
            // no type chosen.
            check = mJobTypeFlowLayout.getChildCount() != 0 && mJobTypeFlowLayout.getChildAt(0).getId() != R.id.job_type_name;
            if (!check) {
                toast(R.string.job_type_hint);
                return;
            }
            check = checkTextField(mNeedPerson, mNeedPerson.getHint().toString());
            check = check && checkTextField(mSallary, mSallary.getHint().toString());
            check = check && checkTextView(mJobContact, "请填写联系人");
            check = check && checkTextView(mJobPhone, "请填写联系电话");
            if (check) {
                if (TextUtils.isEmpty(mJobDesc.getText().toString())) {
                    check = false;
                    toast(R.string.job_desc_hint);
                } else if (Float.parseFloat(mSallary.getText().toString()) < 0.1f) {
                    toast("请输入不超过10万且大于0.1元的金额");
                    check = false;
                }
            }
        } else {
            return;
        }

        if (!check) {
            return;
        }
        // Only after validation passes are the widget values parsed and copied into the model, so
        // the parse calls below see fields already checked as filled.
        showLoading(getString(R.string.loading));

        netPartTimeJob.setTitle(mJobTitle.getText().toString());

        netPartTimeJob.setNeedPersons(Integer.parseInt(mNeedPerson.getText()
                .toString()));
        netPartTimeJob.setSallary(Double.parseDouble(mSallary.getText().toString()));

        netPartTimeJob.setContact(mJobContact.getText().toString());
        netPartTimeJob.setContactPhone(mJobPhone.getText().toString());

        netPartTimeJob.photoList = (ArrayList<String>) uploadController.getPhotoUrls();
        String str = StringUtils.join(netPartTimeJob.photoList, ",");
        netPartTimeJob.setPhotosText(str);

        // create
        String url = "/job/networkJob/create";
        JSHttp instance = createJSHttp();
        if (isModify) {
            url = "/job/networkJob/update";
            instance.putToBody("id", String.valueOf(netPartTimeJob.getJobId()));
        } else {
            if (mNetworkJobType == ZHUIJIA_NETWORK_JOB) {
                url = "/job/networkJob/additionalNetworkJob";
                instance.putToBody("additionalJobId", netPartTimeJob.getJobId());
            } else if (mNetworkJobType == QUCHONG_NETWORK_JOB) {
                boolean newGroup = getIntent().getBooleanExtra("newGroup", false);
                if (newGroup) {
                    instance.putToBody("id", String.valueOf(netPartTimeJob.getJobId()));
                }
                instance.putToBody("groupName", TextUtils.isEmpty(mJobGroupName) ? mJobGroup.groupName : mJobGroupName);
                if (mJobGroup != null) {
                    instance.putToBody("groupNo", mJobGroup.groupNo);
                }
                url = "/job/networkJob/distinctNetworkJob";
            }
        }

        // Sent as a list object parsed from the job's address JSON text, which matches what is shown.
        instance.putToBody("addressList", JSONArray.parseArray(netPartTimeJob.getLocAddressListText(), LocationAddress.class));
        instance.putToBody("title", netPartTimeJob.getTitle());
        instance.putToBody("workType", netPartTimeJob.getType());
        instance.putToBody("content", netPartTimeJob.getDesc());
        instance.putToBody("contentTag", netPartTimeJob.getDescTag());
        instance.putToBody("contentTagId", netPartTimeJob.getContentTagId());
        instance.putToBody("salary", netPartTimeJob.getSallary());
        // startTime is always sent as 1.
        instance.putToBody("startTime", 1);
        instance.putToBody("contactPeople", netPartTimeJob.getContact());
        instance.putToBody("contactMobile", netPartTimeJob.getContactPhone());
        instance.putToBody("number", netPartTimeJob.getNeedPersons());
        instance.putToBody("images", netPartTimeJob.getPhotosText());
        instance.putToBody("hide", netPartTimeJob.getHide());
        instance.putToBody("workType", netPartTimeJob.getWorkTypeStr());
        instance.putToBody("workTypeId", netPartTimeJob.getWorkTypeId());

        instance.putToBody("diyTag", netPartTimeJob.getDiyTag());

        // 任务类型
        instance.putToBody("typeName", parentTag.getName());
        instance.putToBody("type", parentTag.getId());

        // Gender is stored back in the model as well as sent.
        int selectedIndex = segmentBar.getSelectedIndex();
        netPartTimeJob.setGender(selectedIndex);
        instance.putToBody("gender", selectedIndex);

        instance.putToBody("minAge", seekBar.getSelectedMinValue().intValue());

        int maxValue = seekBar.getSelectedMaxValue().intValue();
        // The default maximum is sent as 0, meaning no upper age, matching fillData's reading.
        instance.putToBody("maxAge", maxValue == RangeSeekBar.DEFAULT_MAXIMUM.intValue() ? 0 : maxValue);

        instance.putToBody("identity", mTagView.getSelectedTagsText());

        instance.putToBody("approveApply", switcher.getOn() ? 1 : 0);

        // This only changes the local model.
        netPartTimeJob.setWorkType(2);

        instance.post(url,
                Resp.JobDetailResp.class,
                new InstanceCallback<Resp.JobDetailResp>() {

                    // Leaving is marked clean. A returned job and its status are given to the
                    // caller with RESULT_OK, and the screen finishes whether or not a job came
                    // back. A failure only hides the loading indicator and keeps the form open.
                    @Override
                    public void onSuccess(
                            Resp.JobDetailResp instance) {
                        hideLoading();
                        mEdited = false;

                        Intent data = new Intent();
                        if (instance != null && instance.job != null) {
                            data.putExtra("job", instance.job);
                            data.putExtra("status", instance.job.getStatus());
                            setResult(RESULT_OK, data);
                            toast(R.string.post_success);
                        }
                        finish();

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        hideLoading();
                    }
                });
    }

    public void onSubmit(View v) {
        submit();
    }

    /**
     * While mEdited is true, Back asks for confirmation and confirming finishes the screen. It
     * only becomes false in a successful submit response, which finishes the screen anyway.
     */
    @Override
    public void onBackPressed() {
        if (mEdited) {
            final CommonDialog dialog = new CommonDialog(this,
                    R.style.CommonDialogStyle);
            dialog.show();
            dialog.setLeft_btn(R.string.cancel);
            dialog.setRight_btn(R.string.confirm);
            dialog.setTip(getString(R.string.quit_post_job_tip));
            dialog.setRight_Ocl(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    finish();
                    dialog.cancel();

                }
            });
            dialog.setLeft_Ocl(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    dialog.cancel();
                }
            });
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Shows the publishing agreement as a fragment added over the activity's content view, sliding
     * in from the bottom.
     */
    public void onTermClick(View v) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.fade_in)
                .add(android.R.id.content,
                        new AgreementFragment().url(Constant.URL_AGREEMTN_PUBLISH_JOB)).commit();
    }
}
