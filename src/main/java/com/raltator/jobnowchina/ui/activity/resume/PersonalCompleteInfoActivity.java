/*
 * Profile-completion screen. When it attaches to the window, it fetches the current user's person
 * record from /person/info/get. It fills the avatar view, the photo upload view and the text rows
 * from that record, and keeps the Person in mPerson as the working copy. Taps on rows and named
 * views open wheel dialogs or child activities, and their results come back through
 * onActivityResult, which updates the views and mPerson and sets isModifyed. The title's right
 * button checks the required fields in order and posts them to /person/info/modify; if any image
 * is still uploading, it asks for confirmation first.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.LocationAddress;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Login.RegisterSuccessActivity;
import com.raltator.jobnowchina.ui.activity.common.Checker;
import com.raltator.jobnowchina.ui.activity.common.CitySelectorActivity;
import com.raltator.jobnowchina.ui.activity.common.InputForResultActivity;
import com.raltator.jobnowchina.ui.activity.common.PersonEvaActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.InputItemView;
import com.raltator.jobnowchina.ui.widget.TimeWheelDialog;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.ui.widget.WheelDialog;
import com.raltator.jobnowchina.upload.ImagePicker;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.video.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener, so every row built by addItemView and every named view
 * goes through the one onClick switch, keyed on view id.
 */
public class PersonalCompleteInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as an empty Person, so the handlers have an object before the load returns. A
     * successful load replaces it with the server record, and dialogs and results then update it
     * in place.
     */
    Person mPerson = new Person();
    private TextView mMobile;
    TextView mBirthday;
    TextView mGender;
    EditText mName;
    TextView mRole;
    TextView mBrief;
    TextView mNick;
    TextView mAuthStatus;
    FlowLayout mSelfComment;
    TextView mCity;

    /**
     * Birthday as epoch milliseconds, parsed from the yyyy-MM-dd text. The birthday dialog sets
     * it, submitData parses it again, and only this number is sent, never the text.
     */
    long pBirthday;

    /**
     * City selection passed to CitySelectorActivity as HAS_SELECTED and replaced by that screen's
     * result list. loadData seeds it from the saved province and city.
     */
    List<LocationAddress> addresses = new ArrayList<>();

    UploadSelectionView photoSelView;
    UploadSelectionView avatarSelView;
    /**
     * Each controller drives one upload view. onActivityResult routes picker results to the
     * controller whose view id matches the Integer tag on the decor view.
     */
    private UploadSelectionController photoController;
    private UploadSelectionController avatarController;
    LinearLayout part1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_personal_info);
        setTitle(R.string.complete_personal_info);

        // Controllers are bound before loadData fills images and before any picker result can
        // arrive; both of those reach the views through these bindings.
        avatarController = new UploadSelectionController(this);
        avatarSelView = (UploadSelectionView) getView(R.id.upload_avatar_view2);
        avatarController.bindSelectionView(avatarSelView);

        photoController = new UploadSelectionController(this);
        photoSelView = (UploadSelectionView) getView(R.id.upload_photo_view);
        photoController.bindSelectionView(photoSelView);
        // Focus goes to a placeholder view so that the name EditText does not take the initial
        // focus when the screen opens.
        getView(R.id.focus_view).requestFocus();
        getView(R.id.focus_view).requestFocusFromTouch();

        mAuthStatus = (TextView) getView(R.id.auth_status);

        mName = (EditText) getView(R.id.name);
        // part1 has to be found before the addItemView calls below, because each call appends its
        // row to it.
        part1 = (LinearLayout) findViewById(R.id.part1);
        // Rows appear in call order. The third argument is passed to setLineShowOrDidden and
        // controls the row's line.
        addItemView(R.string.gender, R.string.gender_hint, true);
        addItemView(R.string.birthday, R.string.birthday_hint, true);
        addItemView(R.string.loc_city, R.string.must_fill, true);
        addItemView(R.string.select_role, R.string.must_fill, false);
        mBrief = getTextView(R.id.self_brief);
        mNick = getTextView(R.id.nick);
        mSelfComment = (FlowLayout) findViewById(R.id.flowComment);

    }

    /**
     * Builds one InputItemView row and stores its value TextView in the field that matches the
     * title resource. The title resource id doubles as the view id so onClick can tell rows apart.
     * For example, addItemView(R.string.gender, ...) keeps the row's text view in mGender and
     * gives the row id R.string.gender.
     */
    private void addItemView(int nameResId, int hintResId, boolean isNecessory) {
        InputItemView item = new InputItemView(this);
        item.setNameHint(hintResId);
        item.setTitle(nameResId);
        item.setNameColorAndGraviry(Gravity.LEFT);
        item.setLineShowOrDidden(isNecessory);
        if (nameResId == R.string.mobile) {
            mMobile = item.getNameTextView();
        } else if (nameResId == R.string.gender) {
            mGender = item.getNameTextView();
        } else if (nameResId == R.string.birthday) {
            mBirthday = item.getNameTextView();
        } else if (nameResId == R.string.loc_city) {
            mCity = item.getNameTextView();
        } else if (nameResId == R.string.select_role) {
            mRole = item.getNameTextView();
        }
        // A string resource id works as a view id here because onClick only compares ids; it just
        // has to differ from the R.id values in the same switch.
        item.setId(nameResId);
        item.setOnClickListener(this);
        part1.addView(item);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadData();
    }

    /**
     * Posts the current user's systemUid. On a successful reply that carries a person, it replaces
     * mPerson and fills every view from it. An exception inside the handler is caught and only
     * printed, so whatever views were filled before it keep their values.
     */
    void loadData() {
        showLoading(getString(R.string.loading));
        JSHttp http = new JSHttp();
        http.putToBody("systemUid", User.getUser().getCurUid());
        http.post("/person/info/get", Resp.PersonInfoResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                hideLoading();
                try {
                    Resp.PersonInfoResp userresp = (Resp.PersonInfoResp) resp;
                    // An unsuccessful reply, or one without a person, leaves the form empty and
                    // mPerson as the blank default.
                    if (userresp.success && userresp.person != null) {
                        mPerson = userresp.person;
                        if (!TextUtils.isEmpty(mPerson.avatar)) {
                            // A saved avatar URL is wrapped as an UploadImg with status 1, with
                            // path and uri both set to the URL, so the view shows it as an
                            // existing image.
                            UploadImg img = new UploadImg();
                            img.paths[0] = mPerson.avatar;
                            img.uri = mPerson.avatar;
                            img.status = 1;
                            avatarSelView.fillImage(img);
                        }
                        fillTextView(mName, mPerson.fullName);
                        // getGender yields a string resource id, so the visible label is resolved
                        // here rather than the stored code being shown.
                        fillTextView(mGender, getString(mPerson.getGender()));

                        fillTextView(mBirthday, mPerson.birthday);
                        fillTextView(mBrief, mPerson.introduction);
                        fillTextView(mNick, mPerson.nickName);
                        if (!TextUtils.isEmpty(mPerson.city) && !TextUtils.isEmpty(mPerson.city)) {
                            // Province goes into address and city into addressDetail, the same
                            // layout the CITY result is read back with in onActivityResult.
                            LocationAddress locationAddress = new LocationAddress();
                            locationAddress.address = mPerson.province;
                            locationAddress.addressDetail = mPerson.city;
                            addresses.add(locationAddress);
                        }
                        fillTextView(mCity, mPerson.city);
                        fillTextView(mRole, mPerson.identity);
                        // 自我评介
                        if (mPerson.evaluations != null && mPerson.evaluations.size() > 0) {
                            mSelfComment.addDisplayAll(mPerson.evaluations, R.color.color_selfcomment_tag);
                        }
                        // 照片
                        List<String> photos = mPerson.photos;
                        int photoLen = photos.size();
                        List<UploadImg> data = new ArrayList<UploadImg>();
                        for (int i = 0; i < photoLen; i++) {
                            UploadImg img = new UploadImg();
                            img.paths[0] = photos.get(i);
                            img.uri = photos.get(i);
                            img.status = 1;
                            data.add(img);
                        }
                        photoSelView.fillImages(data);

                        // Authentication status arrives as a text label. Only the verified label
                        // disables the name field; the in-progress label and any other value just
                        // set the status text.
                        if (mPerson.authInfo.equals("已认证")) {
                            mAuthStatus.setText(R.string.authed);
                            part1.requestDisallowInterceptTouchEvent(false);
                            mName.setEnabled(false);
                        } else if (mPerson.authInfo.equals("认证中")) {
                            mAuthStatus.setText("认证中");
                        } else {
                            mAuthStatus.setText("未认证");
                        }
                        // Focus returns to the placeholder after filling, since filling mName
                        // moves its selection.
                        getView(R.id.focus_view).requestFocus();
                        getView(R.id.focus_view).requestFocusFromTouch();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Runs the required checks with short-circuit &&, so it stops at the first empty field and
     * shows that field's message. The order is nickname, name, gender, birthday, city, role. Name,
     * gender and birthday reuse each view's hint as the message. Only when every check passes does
     * it copy view text into mPerson and post the update.
     */
    @SuppressLint("UseValueOf")
    void submitData() {
        if (checkTextView(mNick, "请填写昵称")
                && checkTextView(mName, mName.getHint().toString())
                && checkTextView(mGender, mGender.getHint().toString())
                && checkTextView(mBirthday, mBirthday.getHint().toString())
                && checkTextView(mCity, "请填写所在城市")
                && checkTextView(mRole, "请选择身份")) {
            JSHttp http = new JSHttp();
            mPerson.fullName = mName.getText().toString();
            mPerson.nickName = mNick.getText().toString();
            mPerson.birthday = mBirthday.getText().toString();
            List<String> avatars = avatarController.getPhotoUrls();
            // An empty avatar list sends an empty string, not a missing field.
            mPerson.avatar = avatars.size() > 0 ? avatars.get(0) : "";
            mPerson.introduction = mBrief.getText().toString();
            mPerson.identity = mRole.getText().toString();
            // The birthday text must parse as yyyy-MM-dd. For example, the dialog's default
            // 1990-01-01 becomes a Date whose getTime() value is sent as birthday.
            Date dt = AppUtils.parseDate(mPerson.birthday, "yyyy-MM-dd");
            pBirthday = dt.getTime();
            http.putToBody("avatar", mPerson.avatar);
            http.putToBody("nickName", mPerson.nickName);
            http.putToBody("name", mPerson.fullName);
            // Gender is sent as the stored code ("1" or "2" from the gender dialog), not the
            // label. Province and city also come from mPerson, which the CITY result sets, not
            // from mCity's text.
            http.putToBody("gender", mPerson.gender);
            http.putToBody("birthday", pBirthday);
            http.putToBody("evaluation", mPerson.getEvaluationsString());
            http.putToBody("introduction", mPerson.introduction);
            // Gallery photo URLs are sent as one comma-joined string, e.g. two URLs become
            // "u1,u2".
            http.putToBody("images", StringUtils.join(photoController.getPhotoUrls(), ","));
            http.putToBody("identity", mPerson.identity);
            http.putToBody("province", mPerson.province);
            http.putToBody("cityName", mPerson.city);


            showLoading(getString(R.string.loading));
            http.post("/person/info/modify", Resp.PersonCompleteInfoResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp http, JSHttp.ApiResponse resp) {
                    hideLoading();
                    // On success, the local user is marked complete and saved before the next
                    // screen is chosen.
                    if (resp.success) {
                        User user = User.getUser();
                        user.hasCompleteInfo = true;
                        user.save();
                        boolean need = getIntent().getBooleanExtra("needRec", false);
                        // RegisterSuccessActivity opens when the caller passed needRec, or when
                        // this is the first personal profile fill and the resume is not yet
                        // complete. On success the screen finishes either way.
                        if (need || (Checker.isFirstFillPersonalProfile() && !Checker.isCompleteResume())) {
                            Intent intent = new Intent(PersonalCompleteInfoActivity.this, RegisterSuccessActivity.class);
                            intent.putExtra("flag", 2);
                            intent.putExtra("needRec", need);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // On failure the form stays open with the server's message.
                        toast(resp.msg);
                    }
                }
            });
        }

    }

    void fillTextField(EditText et, CharSequence text) {
        try {
            et.setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the text and, for an EditText, moves the cursor to the end. Any exception, such as a
     * null value reaching length(), is swallowed, so one missing server field does not stop
     * loadData from filling the rest.
     */
    void fillTextView(TextView et, CharSequence text) {
        try {
            et.setText(text);
            if (et instanceof EditText) {
                ((EditText) et).setSelection(text.length());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rows from addItemView carry string resource ids, while the name, nickname, brief and
     * self-comment views use layout ids. Text fields open InputForResultActivity with a title, a
     * wordsType, a limit and the current text, and each uses its own request code so
     * onActivityResult knows which view gets the returned ed_txt.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.string.gender:
                showGenderDialog();
                break;
            case R.string.birthday:
                showBirthdayDialog();
                break;
            case R.string.loc_city:
                intent = new Intent(this, CitySelectorActivity.class);
                // The current selection is passed so the selector can mark it, and IS_SINGLE
                // requests a single city.
                intent.putExtra("HAS_SELECTED", (ArrayList<? extends Serializable>) addresses);
                intent.putExtra("IS_SINGLE", true);
                startActivityForResult(intent, CITY);
                break;
            case R.string.select_role:
                showRoleDialog();
                break;
            case R.string.mobile:
                intent = new Intent(this, InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.mobile));
                intent.putExtra("wordsType", 1);
                intent.putExtra("pattern", 0);
                intent.putExtra("hastxt", mMobile.getText().toString());
                startActivityForResult(intent, MOBILE);
                break;
            case R.id.self_comment:
                intent = new Intent(this, PersonEvaActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("title", getString(R.string.self_comment));
                // Current evaluations are wrapped as Tag objects for PersonEvaActivity. Its result
                // comes back as one comma-joined string under "tag".
                ArrayList<Tag> list = new ArrayList<Tag>();
                for (int i = 0; i < mPerson.evaluations.size(); i++) {
                    Tag tag = new Tag();
                    tag.name = mPerson.evaluations.get(i);
                    list.add(tag);
                }
                intent.putExtra("data", list);
                startActivityForResult(intent, SELF_COMMENT);
                break;
            case R.id.name_view:
                intent = new Intent(this, InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.name));
                intent.putExtra("wordsType", 0);
                // Character limits differ per field: 6 for name, 10 for nickname and 20 for the
                // brief.
                intent.putExtra("limitNum", 6);
                intent.putExtra("hastxt", mName.getText().toString());
                startActivityForResult(intent, NAME);
                break;
            case R.id.nick_view:
                intent = new Intent(this, InputForResultActivity.class);
                intent.putExtra("title", "昵称");
                intent.putExtra("wordsType", 0);
                intent.putExtra("limitNum", 10);
                intent.putExtra("hastxt", mNick.getText().toString());
                startActivityForResult(intent, NICKNAME);
                break;
            case R.id.self_brief_view:
                intent = new Intent(this, InputForResultActivity.class);
                intent.putExtra("title", getString(R.string.self_brief));
                intent.putExtra("wordsType", 2);
                intent.putExtra("limitNum", 20);
                intent.putExtra("hastxt", mBrief.getText().toString());
                startActivityForResult(intent, SELF_BRIEF);
                break;
        }
    }

    /**
     * Confirmation used when images are still uploading. The right button dismisses and submits
     * anyway; the left button only dismisses.
     */
    private void show() {
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setMessage(R.string.sure_with_img);
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRight_Ocl(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                submitData();
            }
        });
    }

    /**
     * Request codes, each tying one child screen's result back to the view it fills.
     */
    private static final int NAME = 0;
    private static final int SELF_BRIEF = 1;
    private static final int SELF_COMMENT = 2;

    private static final int MOBILE = 10;
    private static final int NICKNAME = 11;
    private static final int CITY = 12;
    /**
     * Set whenever onActivityResult takes a picker result or any RESULT_OK result. onBackPressed
     * reads it to decide whether to confirm leaving.
     */
    boolean isModifyed;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results, and any result with resultCode 6, are handled first and return early, so
        // they never reach the text switch below.
        if (resultCode == 6 || requestCode == ImagePicker.REQUEST_GALLERY
                || requestCode == ImagePicker.REQUEST_CAMERA || requestCode == ImagePicker.REQUEST_CROP) {
            // The Integer tag on the decor view names the upload view that started the pick. It is
            // unboxed here, so a tag must be present whenever this branch runs.
            int id = (Integer) getWindow().getDecorView().getTag();
            if (id == R.id.upload_avatar_view2) {
                avatarController.onPickerResult(requestCode, resultCode, data);
            }
            if (id == R.id.upload_photo_view) {
                photoController.onPickerResult(requestCode, resultCode, data);
            }
            isModifyed = true;
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            isModifyed = true;
            String txt = "";
            switch (requestCode) {
                case NAME:
                    txt = data.getStringExtra("ed_txt");
                    mName.setText(txt);
                    break;
                case NICKNAME:
                    txt = data.getStringExtra("ed_txt");
                    mNick.setText(txt);
                    break;
                case MOBILE:
                    txt = data.getStringExtra("ed_txt");
                    mMobile.setText(txt);
                    break;
                case SELF_BRIEF:
                    txt = data.getStringExtra("ed_txt");
                    mBrief.setText(txt);
                    break;
                case SELF_COMMENT:
                    // The returned tag string is split on commas into a new evaluations list that
                    // replaces the old one; for example, "a,b" gives [a, b], which is then
                    // displayed.
                    String str = data.getStringExtra("tag");
                    String[] stringArray = str.split(",");
                    mPerson.evaluations = new ArrayList<String>(Arrays.asList(stringArray));
                    mSelfComment.addDisplayAll(mPerson.evaluations, R.color.color_selfcomment_tag);

                    break;

                case CITY:
                    // The selector returns its whole selection list, but only the first entry is
                    // used. An empty list clears the city text, city and province.
                    addresses = (List<LocationAddress>) data.getSerializableExtra("DATA");
                    if (addresses.size() > 0) {
                        LocationAddress address = addresses.get(0);
                        mPerson.city = address.addressDetail;
                        mPerson.province = address.address;
                        mCity.setText(address.addressDetail);
                    } else {
                        mCity.setText("");
                        mPerson.city = "";
                        mPerson.province = "";
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Wheel positions start at 0 while gender codes start at 1, so position 0 stores "1" and
     * position 1 stores "2". The wheel opens at the stored code minus one, or at position 1 when
     * no gender is set; for example, a stored "2" opens at position 1.
     */
    private void showGenderDialog() {

        String[] items = new String[]{
                getString(R.string.gender_male), getString(R.string.gender_female)
        };
        WheelDialog dialog = new WheelDialog(this, R.style.DialogAnimation, items, TextUtils.isEmpty(mPerson.gender) ? 1 : Integer.parseInt(mPerson.gender) - 1);
        dialog.setSelectedEndCallBack(new WheelDialog.SelectedEndCallBack() {
            @Override
            public void selectedEnd(String text, int position) {
                mGender.setText(text);
                mPerson.gender = String.valueOf(position + 1);
            }
        });
        dialog.show();
        dialog.setTitle(R.string.gender);
    }

    /**
     * Opens at the saved birthday, or at 1990-01-01 when none is set. The chosen text is shown and
     * also parsed into pBirthday as milliseconds.
     */
    private void showBirthdayDialog() {
        TimeWheelDialog dialog = new TimeWheelDialog(this, R.style.DialogAnimation, TextUtils.isEmpty(mPerson.birthday) ? "1990-01-01" : mPerson.birthday);
        dialog.setTimeSelectedEndCallBack(new TimeWheelDialog.TimeSelectedEndCallBack() {
            @Override
            public void timeSelectedEnd(String text, int position) {
                mBirthday.setText(text);
                Date dt = AppUtils.parseDate(text, "yyyy-MM-dd");
                pBirthday = dt.getTime();
            }
        });
        dialog.show();
        dialog.setTitle(R.string.birthday);
    }

    /**
     * Offers five fixed role labels and opens at index 1. Only the chosen label is written to
     * mRole; submitData later copies it into mPerson.identity.
     */
    private void showRoleDialog() {
        String[] items = new String[]{
                "在校学生", "上班族", "家庭主妇", "自由职业", "不限"
        };
        WheelDialog dialog = new WheelDialog(this, R.style.DialogAnimation, items, 1);
        dialog.setSelectedEndCallBack(new WheelDialog.SelectedEndCallBack() {
            @Override
            public void selectedEnd(String text, int position) {
                mRole.setText(text);
            }
        });
        dialog.show();
        dialog.setTitle(R.string.select_role);
    }

    /**
     * Submits straight away when both upload views report all images uploaded; otherwise it asks
     * through show() first.
     */
    @Override
    public void onRightButtonPressed() {
        super.onRightButtonPressed();
        boolean isUploading = !(photoSelView.isAllUploaded() && avatarSelView.isAllUploaded());
        if (isUploading) {
            show();
        } else {
            submitData();
        }
    }

    /**
     * With unsaved changes, back goes through a confirmation dialog instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (isModifyed) {
            showIfSave();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Confirming clears isModifyed before calling onBackPressed again, so the second call takes
     * the plain back path instead of reopening this dialog.
     */
    private void showIfSave() {
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setMessage(R.string.if_give_up_edit);
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRight_Ocl(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                isModifyed = false;
                onBackPressed();
            }
        });
    }

}
