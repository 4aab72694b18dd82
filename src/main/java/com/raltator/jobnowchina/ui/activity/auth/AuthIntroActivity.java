/*
 * Offers the authentication routes that fit the current user. A company sees both buttons, with
 * the person button relabelled; anyone else sees only the person button. Each button starts its
 * flow for a result under its own request code. onActivityResult closes this screen once either
 * flow reports RESULT_OK, so finishing authentication also skips back past this introduction.
 */
package com.raltator.jobnowchina.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

/**
 * Explains authentication and leads into it. A person goes to real-name authentication
 * (AuthPersonActivity). A company chooses between enterprise authentication with its business
 * licence (AuthOptUploadActivity, then AuthOptActivity) and authenticating as a person
 * (AuthPersonActivity posts to the enterprise authAsPerson endpoint). A chosen screen that returns
 * RESULT_OK closes this one too.
 */
public class AuthIntroActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult recognise its own flows; any other code, or a
     * cancelled result, leaves the screen open.
     */
    static final int REQ_AUTH_PERSON = 1;
    static final int REQ_AUTH_ENTERPRISE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_intro);
        setTitle(R.string.auth_intro_title);

        Button person = (Button) findViewById(R.id.auth_person);
        Button enterprise = (Button) findViewById(R.id.auth_enterprise);
        person.setOnClickListener(this);
        enterprise.setOnClickListener(this);
        // Only companies get the enterprise option; GONE also removes the button from the layout
        // for everyone else.
        if (User.getUser().isCompnay()) {
            enterprise.setVisibility(View.VISIBLE);
            person.setText(R.string.auth_intro_as_person);
        } else {
            enterprise.setVisibility(View.GONE);
            person.setText(R.string.auth_intro_person);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_person:
                startActivityForResult(new Intent(this, AuthPersonActivity.class), REQ_AUTH_PERSON);
                break;
            case R.id.auth_enterprise:
                startActivityForResult(new Intent(this, AuthOptUploadActivity.class), REQ_AUTH_ENTERPRISE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && (requestCode == REQ_AUTH_PERSON || requestCode == REQ_AUTH_ENTERPRISE)) {
            finish();
        }
    }
}
