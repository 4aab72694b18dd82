/*
 * Sets up the chat detail screen. It takes clicks as the listener, but onClick has no cases yet,
 * so every click is ignored.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

/**
 * Shows the chat detail layout under the chat detail title.
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        // The title is set after the content view, using a string resource.
        setTitle(R.string.title_chat_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
