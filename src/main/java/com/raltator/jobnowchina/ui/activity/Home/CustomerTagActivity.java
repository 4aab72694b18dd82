/*
 * Collects one custom tag name and returns it as a Tag result. onCreate caps the input at
 * MAX_LENGTH characters and keeps a live character count. onRightButtonPressed cleans the text,
 * then either toasts a hint for an empty name or returns the tag and finishes.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

/**
 * Lets the user type a tag of their own when the offered ones do not fit (TagActivity's
 * "customer" button). The title bar's right text returns RESULT_OK with the new Tag under "tag"
 * (TagActivity.TAGS_STRING): the typed name, isCustom true and no id, since the server has none
 * for it. Extra "type" (optional) is copied into the tag's type.
 */
public class CustomerTagActivity extends BaseActivity {

    /** Longest tag name accepted: tags are shown four to a row. */
    public static final int MAX_LENGTH = 8;

    EditText mInput;
    TextView mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tag);
        setTitle(R.string.custom_tag_title);
        mInput = (EditText) findViewById(R.id.tag_input);
        mCount = (TextView) findViewById(R.id.tag_count);
        // The filter stops both typing and pasting past 8 characters, so the counter never goes
        // above 8/8.
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        mCount.setText("0/" + MAX_LENGTH);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw characters, spaces and commas included, although these may be
                // removed when the tag is saved.
                mCount.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
    }

    @Override
    public void onRightButtonPressed() {
        // For example, " web,dev " trims to "web,dev" and then loses the comma, giving "webdev".
        // Input made only of commas or spaces ends up empty.
        String name = mInput.getText().toString().trim();
        // Commas separate tags wherever tags travel as text, so a name cannot hold one.
        name = name.replace(",", "").replace("，", "");
        if (TextUtils.isEmpty(name)) {
            // The screen stays open on an empty name, so the user can type again.
            toast(R.string.custom_tag_hint);
            return;
        }
        Tag tag = new Tag();
        tag.setName(name);
        tag.isCustom = true;
        // Marked as selected. Its id stays 0, since no server tag exists for it.
        tag.isSelected = true;
        tag.type = getIntent().getIntExtra("type", 0);
        Intent data = new Intent();
        data.putExtra(TagActivity.TAGS_STRING, tag);
        setResult(RESULT_OK, data);
        closeKeyboard(mInput);
        finish();
    }
}
