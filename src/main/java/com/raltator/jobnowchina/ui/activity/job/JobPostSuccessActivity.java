/*
 * Confirmation screen after a job is posted. The left button, the right button and the back key
 * all return home by finishing every activity except HomeActivity and then this one.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.os.Bundle;
import android.view.KeyEvent;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.util.ActivityStack;

/**
 * 发布工作成功
 */
public class JobPostSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_job_success);
        setTitle(R.string.post_job_success);
    }

    @Override
    public void onRightButtonPressed() {
        goToHomePage();
    }

    @Override
    public void onLeftButtonPressed() {
        goToHomePage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToHomePage();
            // Returning true consumes the back key, so the default back handling does not run as
            // well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToHomePage() {
        ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, null);
        // Finished explicitly after the stack call, so this screen closes too.
        finish();
    }
}
