/*
 * A generic single-field editor configured entirely through intent extras. onCreate reads the
 * limit, validation pattern and follow-up action into fields, sets the keyboard type and line
 * mode, installs the length filter and counter, and preloads any current value.
 * onRightButtonPressed validates the trimmed text with isValid, may launch a re-post screen, and
 * returns the text as "ed_txt" whenever validation passes. A TextWatcher refreshes the counter on
 * every edit so it matches the field.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.job.PostNetPartTimeJobActivity;
import com.raltator.jobnowchina.util.AccountValidator;

import java.io.Serializable;

/**
 * Enters one text value and returns it as RESULT_OK with the extra "ed_txt".
 * <p>
 * Extras: "title"; "wordsType" 0 one line, 1 a phone number, 2 several lines ("minLines", default
 * 5); "limitNum" the maximum length (none when absent), shown as a counter; "hastxt" the current
 * value; "edhint" the hint, a String or a string resource id; "inputTip" a note under the field;
 * "pattern" a check made on completion: 0 mobile number, 1 email, 5 web address, 6 group name
 * (must not be blank). With "nextAction" = "toPost" and a "job" (NetPartTimeJob), the value is the
 * name of a new de-duplication group: the job is opened for re-posting in that group
 * (PostNetPartTimeJobActivity, network_job_type QUCHONG) before the result is returned.
 */
public class InputForResultActivity extends BaseActivity {

    /**
     * Values for the "pattern" extra; any other value, including the default -1, accepts any text.
     */
    public static final int PATTERN_MOBILE = 0;
    public static final int PATTERN_EMAIL = 1;
    public static final int PATTERN_URL = 5;
    public static final int PATTERN_GROUP_NAME = 6;

    public static final String ACTION_TO_POST = "toPost";

    private EditText mInput;
    private TextView mCount;
    /**
     * 0 means no limit: no length filter, no counter and no truncation of the preset text.
     */
    private int mLimit;
    private int mPattern;
    private String mNextAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_for_result);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(title == null ? "" : title);

        mInput = (EditText) findViewById(R.id.input_text);
        mCount = (TextView) findViewById(R.id.input_count);
        mLimit = intent.getIntExtra("limitNum", 0);
        mPattern = intent.getIntExtra("pattern", -1);
        mNextAction = intent.getStringExtra("nextAction");

        int wordsType = intent.getIntExtra("wordsType", 0);
        // Only the one-line mode picks an email or URL keyboard from "pattern". The phone and
        // multi-line modes ignore it for the keyboard, though isValid still applies it.
        if (wordsType == 1) {
            mInput.setInputType(InputType.TYPE_CLASS_PHONE);
            mInput.setSingleLine(true);
        } else if (wordsType == 2) {
            mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            mInput.setSingleLine(false);
            mInput.setMinLines(intent.getIntExtra("minLines", 5));
        } else {
            mInput.setInputType(mPattern == PATTERN_EMAIL
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    : mPattern == PATTERN_URL
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                    : InputType.TYPE_CLASS_TEXT);
            mInput.setSingleLine(true);
        }
        // The filter caps both typed and pasted text at mLimit characters, and the counter is made
        // visible only here.
        if (mLimit > 0) {
            mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLimit)});
            mCount.setVisibility(View.VISIBLE);
        }

        // Read through get so the hint may be either a resource id (Integer) or any other value,
        // which is shown through toString.
        Object hint = intent.getExtras() == null ? null : intent.getExtras().get("edhint");
        if (hint instanceof Integer) {
            mInput.setHint((Integer) hint);
        } else if (hint != null) {
            mInput.setHint(hint.toString());
        }

        String tip = intent.getStringExtra("inputTip");
        if (!TextUtils.isEmpty(tip)) {
            TextView tipView = (TextView) findViewById(R.id.input_tip);
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
        }

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        String text = intent.getStringExtra("hastxt");
        if (!TextUtils.isEmpty(text)) {
            // setText passes through the length filter too, so without this cut
            // setSelection(text.length()) would point past the end of the field. For example, a
            // 25-character preset with limitNum 20 keeps its first 20 characters.
            if (mLimit > 0 && text.length() > mLimit) {
                text = text.substring(0, mLimit);
            }
            mInput.setText(text);
            mInput.setSelection(text.length());
        }
        // Runs after preloading, so the counter starts at, for example, 20/20 for the cut text or
        // 0/20 for an empty field.
        updateCount();
        mInput.requestFocus();
    }

    private void updateCount() {
        if (mLimit > 0) {
            mCount.setText(mInput.length() + "/" + mLimit);
        }
    }

    @Override
    public void onRightButtonPressed() {
        super.onRightButtonPressed();
        String text = mInput.getText().toString().trim();
        if (!isValid(text)) {
            return;
        }
        // An empty group name never gets this far, because isValid treats toPost the same as
        // PATTERN_GROUP_NAME.
        if (ACTION_TO_POST.equals(mNextAction)) {
            Serializable job = getIntent().getSerializableExtra("job");
            // Without a job nothing is posted, but the result is still returned below.
            if (job != null) {
                // The parent tag is built here from a fixed id and the net job label rather than
                // taken from an extra.
                Tag tag = new Tag();
                tag.id = 10001;
                tag.name = getString(R.string.job_net);
                Intent post = new Intent(this, PostNetPartTimeJobActivity.class);
                post.putExtra("parentTag", tag);
                post.putExtra(PostNetPartTimeJobActivity.NETWORK_JOB_TYPE,
                        PostNetPartTimeJobActivity.QUCHONG_NETWORK_JOB);
                post.putExtra("job", job);
                // The entered text becomes the name of the new group the job is re-posted into.
                post.putExtra("jobGroupName", text);
                post.putExtra("newGroup", true);
                startActivity(post);
            }
        }
        // The result is set whether or not a post screen was started, so the caller always
        // receives the entered text.
        Intent data = new Intent();
        data.putExtra("ed_txt", text);
        setResult(RESULT_OK, data);
        closeKeyboard(mInput);
        finish();
    }

    /** Checks the value against "pattern" (an empty value passes, except for a group name). */
    private boolean isValid(String text) {
        // A group name is rejected only when it is empty; no format check follows.
        if (mPattern == PATTERN_GROUP_NAME || ACTION_TO_POST.equals(mNextAction)) {
            if (TextUtils.isEmpty(text)) {
                toast(R.string.input_group_name_empty);
                return false;
            }
            return true;
        }
        // All other patterns accept an empty value, so the field can be cleared.
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        switch (mPattern) {
            case PATTERN_MOBILE:
                if (!AccountValidator.isMobile(text)) {
                    toast(R.string.input_mobile_invalid);
                    return false;
                }
                break;
            case PATTERN_EMAIL:
                if (!AccountValidator.isEmail(text)) {
                    toast(R.string.input_email_invalid);
                    return false;
                }
                break;
            case PATTERN_URL:
                // Uses the platform's WEB_URL pattern, which must match the whole text rather than
                // just a part of it.
                if (!Patterns.WEB_URL.matcher(text).matches()) {
                    toast(R.string.input_url_invalid);
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
