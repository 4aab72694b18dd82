/*
 * Hosts the fragment that uploads the business licence and keeps a reference to it so activity
 * results can be forwarded. onCreate adds the fragment. In onActivityResult, super lets the
 * framework deliver results the fragment requested itself, and the remaining plain request codes
 * are then handed to the fragment as well.
 */
package com.raltator.jobnowchina.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.fragment.BusAuthFragment;

/**
 * Enterprise authentication, step 1: hosts BusAuthFragment, where the business licence is
 * uploaded. The fragment then opens AuthOptActivity for the enterprise data and, when that
 * succeeds, closes this screen with RESULT_OK.
 */
public class AuthOptUploadActivity extends BaseActivity {

    BusAuthFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitle(getString(R.string.auth_opt_upload_title));
        // Kept in a field because the results of pickers started by this activity must be
        // forwarded to this fragment.
        fragment = new BusAuthFragment();
        addFragment(R.id.fragment_container, fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image pickers are started from this activity, so their results arrive here and are
        // passed on to the fragment's upload controller. Results of requests the fragment made
        // itself (the upper 16 bits set) were already delivered to it by the super call.
        if ((requestCode & 0xffff0000) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
