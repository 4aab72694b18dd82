/*
 * Collects a quick on-site job in a form, checks it and sends it to the server to be created or
 * updated. onCreate reads the extras and binds the views. It then either copies an existing job
 * into the form or seeds the contact fields for a new one, and loads the categories when none was
 * given. Each row opens a picker, dialog or input screen, and onActivityResult writes the returned
 * value into the views or into the shared fields (types, addresses, hide, workTime). submit checks
 * the fields in order, copies them into job, posts them and returns the saved job; mEdited decides
 * whether Back asks first.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Company;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.LocationAddress;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.TagActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.fragment.AgreementFragment;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.DayWheelDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.RangeSeekBar;
import com.raltator.jobnowchina.ui.widget.SegmentBar;
import com.raltator.jobnowchina.ui.widget.Switcher;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.upload.ImagePicker;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.video.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for posting or editing a quick job: an on-site job at one or more addresses, starting at a
 * chosen time (the twin of PostNetPartTimeJobActivity for local jobs).
 * <p>
 * Extras: "parentTag" (Tag) the job category picked on the home menu; or "job" (NetPartTimeJob)
 * with "is_modify" true to edit a posted job; with neither, the categories are loaded and the
 * category follows the job types picked. A new job is created with /job/quickJob/create and then
 * opened in JobVerifyActivity (deposit and publication); an edited one is saved with
 * /job/quickJob/update. Either way the result is RESULT_OK with the saved job under "job".
 */
public class PostQuickJobActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; when true, submit uses the update URL and sends the job
     * id.
     */
    public static final String IS_MODIFY = "is_modify";

    /**
     * Request codes for the screens opened from onClick. onActivityResult tests ImagePicker's
     * request codes first, so these values must stay distinct from them, or the result goes to the
     * upload controller instead.
     */
    static final int REQUEST_TITLE = 1;
    static final int REQUEST_TYPES = 2;
    static final int REQUEST_CONTACT = 5;
    static final int REQUEST_PHONE = 6;
    static final int REQUEST_DESC = 7;
    static final int REQUEST_ADDRESS = 8;

    /** Category of the job; sent as type/typeName. */
    Tag parentTag;
    /** Root categories, loaded only when no category was given. */
    List<Tag> rootTags;
    /**
     * The job being built or edited. Its setters are filled step by step: types in onTypesPicked,
     * the description when its input returns, everything else in submit. It is what the result
     * carries when the server returns no job with a positive id.
     */
    NetPartTimeJob job;
    boolean isModify;
    /** Cleared by a successful save, so Back then leaves without asking. */
    boolean mEdited = true;

    /**
     * Types currently chosen; handed to TagActivity as the preselection, and checked by submit
     * together with the job's stored work-type text.
     */
    ArrayList<Tag> mSelectedTypes = new ArrayList<Tag>();
    /** The work addresses as SelectLocAddressActivity returns them. */
    List<LocationAddress> addresses = new ArrayList<LocationAddress>();
    /** 1 hides the address from applicants until they are accepted, 2 shows it. */
    int hide = 2;
    /** Start of work in milliseconds; 0 while not chosen. */
    long workTime;

    TextView mJobTitle;
    FlowLayout mJobTypeFlowLayout;
    EditText mNeedPerson;
    EditText mSallary;
    TextView mWorkTime;
    TextView mAddress;
    TextView mJobContact;
    TextView mJobPhone;
    TextView mJobDesc;
    /**
     * Gender choice, age range and auto-accept switch; submit reads them into gender,
     * minAge/maxAge and approveApply.
     */
    SegmentBar segmentBar;
    RangeSeekBar seekBar;
    Switcher switcher;
    ImageView cImageView;
    Button submitBtn;
    /**
     * Photo grid; the controller bound to it in initViews receives the picker results and supplies
     * the photo URLs that submit sends.
     */
    UploadSelectionView selectionView;
    UploadSelectionController uploadController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_quick_job);

        Intent intent = getIntent();
        isModify = intent.getBooleanExtra(IS_MODIFY, false);
        job = (NetPartTimeJob) intent.getSerializableExtra("job");
        parentTag = (Tag) intent.getSerializableExtra("parentTag");

        // Views must be bound before fillData or the defaults below, since both write into them.
        initViews();

        // An edited job fills the whole form; otherwise a blank job is created and only the
        // contact name and phone are seeded.
        if (job != null) {
            fillData();
        } else {
            job = new NetPartTimeJob();
            // The contact defaults to the poster.
            User user = User.getUser();
            // Name priority is authenticated name, then full name, then nickname; an empty one
            // falls through to the next.
            String name = !TextUtils.isEmpty(user.authedName) ? user.authedName
                    : !TextUtils.isEmpty(user.fullName) ? user.fullName : user.nickname;
            mJobContact.setText(name);
            mJobPhone.setText(user.simpleAccount());
            // For a company, the profile request may replace these defaults when it answers.
            if (user.isCompnay()) {
                loadInfo();
            }
        }
        // Runs after fillData, which may already have set parentTag from the job's own type id, so
        // an edited job with a numeric type skips the category load.
        if (parentTag == null) {
            loadRootTags();
        }
        // Title is the edit title when editing; otherwise the category's name if it has one, else
        // the generic post title.
        setTitle(isModify ? getString(R.string.modify_quick_job)
                : parentTag != null && !TextUtils.isEmpty(parentTag.getName())
                ? parentTag.getName() : getString(R.string.post_quick_job));
    }

    /**
     * Binds every row and registers this activity as the click handler of each tappable one;
     * onClick dispatches on the view id.
     */
    private void initViews() {
        mJobTitle = getTextView(R.id.job_title_name);
        mJobTitle.setOnClickListener(this);
        mJobTypeFlowLayout = (FlowLayout) findViewById(R.id.job_type_flowlayout);
        mJobTypeFlowLayout.setOnClickListener(this);
        findViewById(R.id.job_type_name).setOnClickListener(this);
        findViewById(R.id.work_type_view).setOnClickListener(this);
        mNeedPerson = getTextField(R.id.job_needperson_name);
        mSallary = getTextField(R.id.job_sallary_name);
        mWorkTime = getTextView(R.id.work_time);
        findViewById(R.id.work_time_view).setOnClickListener(this);
        mAddress = getTextView(R.id.work_address);
        findViewById(R.id.work_address_view).setOnClickListener(this);
        mJobContact = getTextView(R.id.contact_name);
        mJobContact.setOnClickListener(this);
        mJobPhone = getTextView(R.id.phone);
        mJobPhone.setOnClickListener(this);
        mJobDesc = getTextView(R.id.job_desc_name);
        mJobDesc.setOnClickListener(this);
        segmentBar = (SegmentBar) getView(R.id.segment_bar);
        seekBar = (RangeSeekBar) getView(R.id.seek_bar);
        switcher = (Switcher) getView(R.id.sw_open);
        // Auto-accept starts on and the agreement box starts ticked, so a fresh form has its
        // submit button usable.
        switcher.setOn(true);
        cImageView = getImageView(R.id.c_image);
        cImageView.setSelected(true);
        cImageView.setOnClickListener(this);
        findViewById(R.id.agree_text).setOnClickListener(this);
        findViewById(R.id.question).setOnClickListener(this);
        submitBtn = getButton(R.id.button);
        submitBtn.setOnClickListener(this);

        selectionView = (UploadSelectionView) getView(R.id.upload_view);
        // The controller belongs to this activity and the photo view; onActivityResult hands
        // picker results to it.
        uploadController = new UploadSelectionController(this);
        uploadController.bindSelectionView(selectionView);
    }

    /** Copies the job being edited into the form. */
    final void fillData() {
        mJobTitle.setText(job.getTitle());
        // The tag row shows job.typeTagList as stored, regardless of whether the id parsing below
        // succeeds.
        mJobTypeFlowLayout.addDisplayAll(job.typeTagList, R.color.color_selfcomment_tag);
        mSelectedTypes.clear();
        // Rebuilds the selection from the two parallel comma lists. Example: ids "3,7" with names
        // "Waiter,Cook" gives two tags. If the lists differ in length, e.g. ids "3" with names
        // "Waiter,Helper", no type is preselected at all.
        if (!TextUtils.isEmpty(job.getWorkTypeId()) && !TextUtils.isEmpty(job.getWorkTypeStr())) {
            String[] ids = job.getWorkTypeId().split("\\,");
            String[] names = job.getWorkTypeStr().split("\\,");
            if (ids.length == names.length) {
                for (int i = 0; i < ids.length; i++) {
                    try {
                        mSelectedTypes.add(new Tag(Integer.parseInt(ids[i].trim()), names[i]));
                    } catch (NumberFormatException e) {
                        // a custom type has no id
                    }
                }
            }
        }
        // The job's own type replaces any category passed in; a non-numeric id leaves parentTag as
        // it was.
        if (!TextUtils.isEmpty(job.getTypeId()) && !TextUtils.isEmpty(job.getType())) {
            try {
                parentTag = new Tag(Integer.parseInt(job.getTypeId()), job.getType());
            } catch (NumberFormatException e) {
                // keeps the category passed in, if any
            }
        }
        // Zero or negative counts and salaries leave the field empty, so its hint shows.
        if (job.getNeedPersons() > 0) {
            mNeedPerson.setText(String.valueOf(job.getNeedPersons()));
        }
        if (job.getSallary() > 0) {
            mSallary.setText(String.valueOf(job.getSallary()));
        }
        // submit sends this field, so a start time the user does not touch is sent unchanged.
        workTime = job.getWorkTimeLong();
        if (workTime > 0) {
            mWorkTime.setText(AppUtils.formatTime(workTime, "yyyy-MM-dd HH:mm"));
        }
        // Any stored value other than 1 becomes 2.
        hide = job.getHide() == 1 ? 1 : 2;
        List<LocationAddress> list = null;
        // Addresses are stored as JSON text; text that fails to parse is treated like no addresses
        // rather than stopping the form.
        if (!TextUtils.isEmpty(job.getLocAddressListText())) {
            try {
                list = JSON.parseArray(job.getLocAddressListText(), LocationAddress.class);
            } catch (Exception e) {
                list = null;
            }
        }
        addresses = list != null ? list : new ArrayList<LocationAddress>();
        displayAddress();
        mJobContact.setText(job.getContact());
        mJobPhone.setText(job.getContactPhone());
        mJobDesc.setText(job.getDesc());
        segmentBar.setSelectedIndex(job.getGender());
        int maxAge = job.getMaxAge();
        // A stored maxAge of 0 means no upper limit and puts the slider at its maximum; submit
        // maps the maximum back to 0. Example: maxAge 0 shows DEFAULT_MAXIMUM, and leaving it
        // there sends 0 again.
        seekBar.setSelectedMaxValue(maxAge == 0 ? RangeSeekBar.DEFAULT_MAXIMUM.intValue() : maxAge);
        seekBar.setSelectedMinValue(job.getMinAge());
        // approveApply 1 turns auto-accept on and any other value turns it off, overriding the
        // default set in initViews.
        switcher.setOn(job.getApproveApply() == 1);

        // Each stored photo URL becomes an UploadImg whose path and uri are both that URL, so
        // photos already on the job appear in the grid.
        List<UploadImg> images = new ArrayList<UploadImg>();
        if (job.photoList != null) {
            for (String url : job.photoList) {
                UploadImg img = new UploadImg();
                img.paths[0] = url;
                img.uri = url;
                img.status = 1;
                images.add(img);
            }
        }
        selectionView.fillImages(images);
    }

    /**
     * A company's new job starts with the contact, phone and work places of its profile, as a new
     * net job does.
     */
    void loadInfo() {
        // The reply is applied only on success with a company present. Contact and phone are
        // replaced only by non-empty profile values, overwriting whatever the fields hold when the
        // reply arrives.
        createJSHttp().post("/enterprise/info/get", Resp.EnterPriseInfoResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                if (!response.success) {
                    return;
                }
                Company company = ((Resp.EnterPriseInfoResp) response).company;
                if (company == null) {
                    return;
                }
                if (!TextUtils.isEmpty(company.contact)) {
                    mJobContact.setText(company.contact);
                }
                if (!TextUtils.isEmpty(company.phone)) {
                    mJobPhone.setText(company.phone);
                }
                // Profile addresses are taken only while none are set, so places picked before the
                // reply arrives are kept. They are copied into a new list, not shared with the
                // company object.
                if ((addresses == null || addresses.isEmpty()) && company.addressList != null
                        && !company.addressList.isEmpty()) {
                    addresses = new ArrayList<LocationAddress>(company.addressList);
                    displayAddress();
                }
            }
        });
    }

    /** The job categories of the home menu, to offer when no category was given. */
    private void loadRootTags() {
        JSHttp http = createJSHttp();
        http.putToBody("tagId", -1);
        // appType is 0 for a personal account and 1 otherwise.
        http.putToBody("appType", User.getUser().isPerson() ? 0 : 1);
        http.post(Constant.URL_COMMONTAGQUERY, Resp.NewTagListResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                // On failure rootTags stays null, and the type row requests the categories again
                // on its next tap.
                if (response.success) {
                    rootTags = ((Resp.NewTagListResp) response).list;
                }
            }
        });
    }

    /**
     * An empty list clears the row. If the first entry is all-city, only the all-city tip shows,
     * whatever follows it; otherwise the addresses are shown one per line.
     */
    private void displayAddress() {
        if (addresses == null || addresses.isEmpty()) {
            mAddress.setText("");
        } else if (addresses.get(0).isallCity()) {
            mAddress.setText(R.string.all_city_tip);
        } else {
            List<String> names = new ArrayList<String>();
            for (LocationAddress a : addresses) {
                names.add(a.address);
            }
            mAddress.setText(StringUtils.join(names, "\n"));
        }
    }

    @Override
    public void onClick(View v) {
        // Moves focus to focus_view on every tap, so the headcount and salary fields lose it
        // before another screen or dialog opens.
        findViewById(R.id.focus_view).requestFocus();
        Intent intent;
        switch (v.getId()) {
            case R.id.job_title_name:
                intent = new Intent(this, InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.job_title));
                intent.putExtra("wordsType", 0);
                intent.putExtra("limitNum", 30);
                // hastxt pre-fills the input with the current text; cancelling returns no
                // RESULT_OK, so the row keeps its value.
                intent.putExtra("hastxt", mJobTitle.getText().toString());
                startActivityForResult(intent, REQUEST_TITLE);
                break;
            case R.id.work_type_view:
            case R.id.job_type_flowlayout:
            case R.id.job_type_name: {
                // TagActivity is offered the given category alone, or every loaded root when none
                // was given.
                ArrayList<Tag> parents = new ArrayList<Tag>();
                if (parentTag != null) {
                    parents.add(parentTag);
                } else if (rootTags != null) {
                    parents.addAll(rootTags);
                }
                // When the roots are not loaded yet or failed to load, a loading toast shows and a
                // new request starts. The picker opens only on a later tap, once rootTags is set.
                if (parents.isEmpty()) {
                    toast(R.string.loading);
                    loadRootTags();
                    break;
                }
                intent = new Intent(this, TagActivity.class);
                intent.putExtra("title", getString(R.string.job_type));
                intent.putExtra("data", mSelectedTypes);
                // At most three types can be picked.
                intent.putExtra(TagActivity.MAX_SELECT_SIZE, 3);
                intent.putExtra(TagActivity.PARENT_TAG_NEED_LOAD, parents);
                startActivityForResult(intent, REQUEST_TYPES);
                break;
            }
            case R.id.work_time_view: {
                // The dialog opens on the current start when one is chosen; the callback stores
                // the millisecond value for submit and shows the formatted text.
                DayWheelDialog dialog = new DayWheelDialog(this, R.style.DialogAnimation,
                        workTime > 0 ? AppUtils.formatTime(workTime, "yyyy-MM-dd HH:mm") : null);
                dialog.setTimeSelectedEndCallBack(new DayWheelDialog.TimeSelectedEndCallBack() {
                    @Override
                    public void timeSelectedEnd(String time, long date) {
                        workTime = date;
                        mWorkTime.setText(time);
                    }
                });
                dialog.show();
                dialog.setTitle(R.string.job_time);
                break;
            }
            case R.id.work_address_view:
                intent = new Intent(this, SelectLocAddressActivity.class);
                // The current hide flag and, when present, the addresses as JSON go in, so the
                // picker starts from them.
                intent.putExtra("hide", hide);
                if (addresses != null && !addresses.isEmpty()) {
                    intent.putExtra("data", JSON.toJSONString(addresses));
                }
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.contact_name:
                intent = new Intent(this, InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.contact));
                intent.putExtra("wordsType", 0);
                intent.putExtra("limitNum", 30);
                intent.putExtra("hastxt", mJobContact.getText().toString());
                startActivityForResult(intent, REQUEST_CONTACT);
                break;
            case R.id.phone:
                intent = new Intent(this, InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.contact_phone));
                intent.putExtra("wordsType", 1);
                intent.putExtra("pattern", 0);
                intent.putExtra("hastxt", mJobPhone.getText().toString());
                startActivityForResult(intent, REQUEST_PHONE);
                break;
            case R.id.job_desc_name:
                intent = new Intent(this, InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.job_desc));
                intent.putExtra("edhint", getString(R.string.job_desc_hint));
                intent.putExtra("hastxt", mJobDesc.getText().toString());
                intent.putExtra("limitNum", 1000);
                intent.putExtra("wordsType", 2);
                intent.putExtra("minLines", 10);
                startActivityForResult(intent, REQUEST_DESC);
                break;
            case R.id.question: {
                // Opens the explanation page of auto-accept; no result is expected.
                Html5Activity.Params params = new Html5Activity.Params();
                params.url = Constant.URL_JOB_AUTO_AGREEN_DESC;
                params.title = getString(R.string.auto_accept_application);
                intent = new Intent(this, Html5Activity.class);
                intent.putExtra("Params", params);
                startActivity(intent);
                break;
            }
            case R.id.c_image:
            case R.id.agree_text:
                // Ticking or unticking the agreement also enables or disables submit, keeping the
                // two in step.
                cImageView.setSelected(!cImageView.isSelected());
                submitBtn.setEnabled(cImageView.isSelected());
                break;
            case R.id.button:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Upload results are routed before the RESULT_OK check: any result code of 6, or any
        // ImagePicker request code, goes to the upload controller whatever else it carries.
        if (resultCode == 6
                || requestCode == ImagePicker.REQUEST_GALLERY
                || requestCode == ImagePicker.REQUEST_CAMERA
                || requestCode == ImagePicker.REQUEST_CROP) {
            uploadController.onPickerResult(requestCode, resultCode, data);
            return;
        }
        // Cancelled screens and empty results leave the form as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Text inputs return their text under ed_txt; the type and address results use their own
        // extras.
        String msg = data.getStringExtra("ed_txt");
        switch (requestCode) {
            case REQUEST_TITLE:
                mJobTitle.setText(msg);
                break;
            case REQUEST_TYPES:
                onTypesPicked((ArrayList<Tag>) data.getSerializableExtra(TagActivity.TAGS));
                break;
            case REQUEST_CONTACT:
                mJobContact.setText(msg);
                break;
            case REQUEST_PHONE:
                mJobPhone.setText(msg);
                break;
            case REQUEST_DESC:
                // The description is also put into job at once; submit sets it again from the
                // view.
                job.setDesc(msg);
                mJobDesc.setText(msg);
                break;
            case REQUEST_ADDRESS:
                // A missing hide extra means 2. An empty data text clears the addresses.
                hide = data.getIntExtra("hide", 2);
                String text = data.getStringExtra("data");
                List<LocationAddress> list = TextUtils.isEmpty(text) ? null
                        : JSON.parseArray(text, LocationAddress.class);
                addresses = list != null ? list : new ArrayList<LocationAddress>();
                displayAddress();
                break;
            default:
                break;
        }
    }

    /**
     * Standard types are sent with their ids; custom ones by name only, after the standard ones
     * (as PostNetPartTimeJobActivity sends them).
     */
    final void onTypesPicked(List<Tag> list) {
        // A null list, such as a result without the tags extra, keeps the current selection.
        if (list == null) {
            return;
        }
        mSelectedTypes.clear();
        mSelectedTypes.addAll(list);
        List<String> names = new ArrayList<String>();
        List<String> std = new ArrayList<String>();
        List<String> custom = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        // Example: picks [Waiter id 3, custom Helper, Cook id 7] give workTypeStr
        // "Waiter,Cook,Helper" and workTypeId "3,7", while the tag row keeps the pick order
        // Waiter, Helper, Cook.
        for (Tag t : list) {
            names.add(t.getName());
            if (t.isCustom) {
                custom.add(t.getName());
            } else {
                std.add(t.getName());
                ids.add(String.valueOf(t.getId()));
                // Without a category given, it is the one the picked types were loaded under.
                if (parentTag == null && rootTags != null) {
                    // The first standard type whose parentId matches a root decides. Later types
                    // do not change it, and a category that is already set is never replaced here.
                    for (Tag root : rootTags) {
                        if (root.id == t.parentId) {
                            parentTag = root;
                            break;
                        }
                    }
                }
            }
        }
        std.addAll(custom);
        job.setWorkTypeStr(StringUtils.join(std, ","));
        job.setWorkTypeId(StringUtils.join(ids, ","));
        job.typeTagList = new ArrayList<String>(names);
        mJobTypeFlowLayout.removeAllViews();
        mJobTypeFlowLayout.addDisplayAll(names, R.color.color_selfcomment_tag);
    }

    private void submit() {
        // Checks run in form order; the first failure shows its message and stops. Nothing is
        // written to job until all checks pass.
        if (!checkTextView(mJobTitle, getString(R.string.job_title_hint))) {
            return;
        }
        // A type passes either as a current pick or as the stored work-type text of the job being
        // edited.
        if (mSelectedTypes.isEmpty() && TextUtils.isEmpty(job.getWorkTypeStr())) {
            toast(R.string.job_type_hint);
            return;
        }
        // A category is also required. Without one given, it comes from the picked types' roots or
        // from the edited job's type id.
        if (parentTag == null) {
            toast(R.string.job_type_hint);
            return;
        }
        if (!checkTextField(mNeedPerson, mNeedPerson.getHint().toString())
                || !checkTextField(mSallary, mSallary.getHint().toString())) {
            return;
        }
        int needPersons;
        double salary;
        try {
            // Both numbers are trimmed. Text that does not parse, such as "1.5" for the headcount,
            // shows the number error.
            needPersons = Integer.parseInt(mNeedPerson.getText().toString().trim());
            salary = Double.parseDouble(mSallary.getText().toString().trim());
        } catch (NumberFormatException e) {
            toast(R.string.quick_job_number_error);
            return;
        }
        if (needPersons <= 0) {
            toast(mNeedPerson.getHint().toString());
            return;
        }
        // Salary must lie between 0.1 and 100000 inclusive: 0.05 and 100001 are refused, while 0.1
        // and 100000 pass.
        if (salary < 0.1 || salary > 100000) {
            toast("请输入不超过10万且大于0.1元的金额");
            return;
        }
        if (workTime <= 0) {
            toast(R.string.quick_job_time_hint);
            return;
        }
        if (addresses == null || addresses.isEmpty()) {
            toast(R.string.quick_job_address_hint);
            return;
        }
        if (!checkTextView(mJobContact, "请填写联系人") || !checkTextView(mJobPhone, "请填写联系电话")) {
            return;
        }
        if (TextUtils.isEmpty(mJobDesc.getText().toString())) {
            toast(R.string.job_desc_hint);
            return;
        }
        // An unticked agreement stops without a message; the toggle in onClick also disables the
        // button in that state.
        if (!cImageView.isSelected()) {
            return;
        }

        // Copies the form into job. The request body below is then read back from job, so the
        // returned job and the body agree.
        job.setTitle(mJobTitle.getText().toString());
        job.setNeedPersons(needPersons);
        job.setSallary(salary);
        job.setWorkTimeLong(workTime);
        job.setContact(mJobContact.getText().toString());
        job.setContactPhone(mJobPhone.getText().toString());
        job.setDesc(mJobDesc.getText().toString());
        job.setHide(hide);
        // Addresses are kept in job as JSON text, but the body below sends the list itself.
        job.setLocAddressListText(JSON.toJSONString(addresses));
        job.photoList = new ArrayList<String>(uploadController.getPhotoUrls());
        job.setPhotosText(StringUtils.join(job.photoList, ","));
        job.setGender(segmentBar.getSelectedIndex());
        job.setMinAge(seekBar.getSelectedMinValue().intValue());
        int maxValue = seekBar.getSelectedMaxValue().intValue();
        // The slider's maximum means no limit and is sent as 0.
        job.setMaxAge(maxValue == RangeSeekBar.DEFAULT_MAXIMUM.intValue() ? 0 : maxValue);
        job.setApproveApply(switcher.getOn() ? 1 : 0);

        JSHttp http = createJSHttp();
        // Create is the default; an edit switches to the update URL and adds the job id.
        String url = Constant.URL_QUICKJOB_CREATE;
        if (isModify) {
            url = Constant.URL_QUICKJOB_UPDATE;
            http.putToBody("id", String.valueOf(job.getJobId()));
        }
        http.putToBody("type", parentTag.getId());
        http.putToBody("typeName", parentTag.getName());
        http.putToBody("title", job.getTitle());
        http.putToBody("workType", job.getWorkTypeStr());
        http.putToBody("workTypeId", job.getWorkTypeId());
        http.putToBody("number", job.getNeedPersons());
        http.putToBody("salary", job.getSallary());
        http.putToBody("startTime", job.getWorkTimeLong());
        http.putToBody("addressList", addresses);
        http.putToBody("hide", job.getHide());
        http.putToBody("contactPeople", job.getContact());
        http.putToBody("contactMobile", job.getContactPhone());
        http.putToBody("content", job.getDesc());
        http.putToBody("images", job.getPhotosText());
        http.putToBody("gender", job.getGender());
        http.putToBody("minAge", job.getMinAge());
        http.putToBody("maxAge", job.getMaxAge());
        http.putToBody("approveApply", job.getApproveApply());

        showLoading(getString(R.string.loading));
        // hideLoading runs first in the reply, for success and failure alike, to match
        // showLoading.
        http.post(url, Resp.JobDetailResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                // On failure the server's message shows and the form stays open, still marked as
                // edited.
                if (!response.success) {
                    toast(response.msg);
                    return;
                }
                mEdited = false;
                Resp.JobDetailResp resp = (Resp.JobDetailResp) response;
                // The server's job is returned only when it has a positive id; otherwise the
                // locally filled job is.
                NetPartTimeJob saved = resp.job != null && resp.job.getJobId() > 0 ? resp.job : job;
                Intent data = new Intent();
                data.putExtra("job", saved);
                setResult(RESULT_OK, data);
                toast(isModify ? R.string.modify_success : R.string.post_success);
                if (!isModify) {
                    // A new job still has its deposit to pay and its publication ahead.
                    Intent verify = new Intent(PostQuickJobActivity.this, JobVerifyActivity.class);
                    verify.putExtra("job", saved);
                    verify.putExtra("isFromPost", true);
                    startActivity(verify);
                }
                // finish runs in both cases; for a new job the verify screen has already been
                // started, so it takes this screen's place.
                finish();
            }
        });
    }

    /**
     * Shows the publishing agreement as a fragment over the whole content area, sliding in from
     * the bottom; it is added without a back-stack entry.
     */
    public void onTermClick(View v) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.fade_in)
                .add(android.R.id.content,
                        new AgreementFragment().url(Constant.URL_AGREEMTN_PUBLISH_JOB)).commit();
    }

    @Override
    public void onBackPressed() {
        // mEdited starts true, so even an untouched form asks before leaving.
        if (mEdited) {
            final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
            dialog.show();
            dialog.setLeft_btn(R.string.cancel);
            dialog.setRight_btn(R.string.confirm);
            dialog.setTip(getString(R.string.quit_post_job_tip));
            // Confirm closes the dialog and finishes without saving; cancel only closes the
            // dialog.
            dialog.setRight_Ocl(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                    finish();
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
}
