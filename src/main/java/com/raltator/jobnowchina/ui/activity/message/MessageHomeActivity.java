/*
 * Displays the message home layout, with no logic beyond setting the content view.
 */
package com.raltator.jobnowchina.ui.activity.message;

import android.os.Bundle;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class MessageHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_home);
    }

}
