/*
 * Home screen that sends the user to profile, authorization, job posting and resume screens
 * according to the current User state. It also handles login and logout from the title bar's right
 * button and the options menu. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, keeps the right button's login/logout text in step with User.isLogined().
 */
package com.raltator.jobnowchina.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthIntroActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthStatusActivity;
import com.raltator.jobnowchina.ui.activity.job.PostNetPartTimeJobActivity;
import com.raltator.jobnowchina.ui.activity.job.PostQuickJobActivity;
import com.raltator.jobnowchina.ui.activity.resume.CompanyCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.resume.EducationActivity;
import com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity;

public class MainActivity extends BaseActivity {

    /**
     * Created and registered in onCreate and unregistered in onDestroy; the same instance must
     * reach both calls.
     */
    private BroadcastReceiver mUserStateReceiver;

    /**
     * Runs whenever the window attaches, not only on first creation, so a logged-out user is sent
     * to LoginActivity each time; MainActivity stays beneath it on the back stack.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!User.isLogined()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Chooses the next screen by the clicked view's id; an id not listed here does nothing.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_main_complete:
                // Picks the company or personal profile form from the logged-in user's account
                // kind.
                if (User.getUser().isCompnay()) {   // 公司
                    startActivity(new Intent(this, CompanyCompleteInfoActivity.class));
                } else {   // 个人
                    startActivity(new Intent(this, PersonalCompleteInfoActivity.class));
                }
                break;
            case R.id.btn_main_auth:
                // A user who has started authorization sees its status (sign 0); anyone else,
                // with no status or none, the intro screen.
                if (User.getUser().getAuthStatus() != User.AuthStatus.NONE) {
                    Intent intentAuth = new Intent(this, AuthStatusActivity.class);
                    intentAuth.putExtra("sign", 0);
                    startActivity(intentAuth);
                } else {
                    startActivity(new Intent(this, AuthIntroActivity.class));
                }
                break;
            case R.id.btn_main_quickjob:
                startActivity(new Intent(this, PostQuickJobActivity.class));
                break;
            case R.id.btn_main_netparttime:
                startActivity(new Intent(this, PostNetPartTimeJobActivity.class));
                break;
            case R.id.btn_main_resume:
                startActivity(new Intent(this, EducationActivity.class));

                break;
        }
    }

    /**
     * An empty body, so no exit transition work is done for this screen.
     */
    @Override
    public void overrideExitTransition() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // INVISIBLE hides the left button but keeps its space in the title bar layout.
        getTitleBar().getLeftButton().setVisibility(View.INVISIBLE);

        // The receiver fires only for broadcasts sent with exactly this action string.
        IntentFilter u = new IntentFilter("ACTION_USER_STATE_CHANGE");
        // refresh the title bar whenever the login state changes
        mUserStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                onUserStateChanged();
            }
        };

        registerReceiver(mUserStateReceiver, u);
        // No broadcast has arrived yet, so this call sets the right button text for the state at
        // creation.
        onUserStateChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; keeping the receiver past destruction
        // would leak it.
        unregisterReceiver(mUserStateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; the new intent is not read or stored.
        Logger.debug("MainActviy", "================= onNewIntent =================");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings is consumed here without any action.
            return true;
        } else if (id == R.id.action_logout) {
            // After logout the method falls through to the superclass result instead of returning
            // true.
            User.logout();
            startActivity(new Intent(this, LoginActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRightButtonPressed() {
        // Both branches open LoginActivity; only a logged-in user is logged out first.
        if (User.isLogined()) {
            User.logout();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Updates the button text at once rather than waiting for a state broadcast.
        onUserStateChanged();
    }

    protected void onUserStateChanged() {
        if (User.isLogined()) {
            getTitleBar().setRightButtonText(R.string.menu_logout);
        } else {
            getTitleBar().setRightButtonText(R.string.menu_login);
        }
    }

}
