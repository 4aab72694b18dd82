/*
 * Builds the main tab screen and keeps the live instance in a static field, so other code can
 * reach it through getInstance. onCreate wires a FragmentTabHost with four tabs in a fixed order,
 * and those positions are the indices showTab takes; it also hooks the centre button to
 * HomeMenuDialog. An ACTION_USER_STATE_INVALID broadcast leads to showLoginExpired. That method
 * shows a dialog on whatever activity is on top of ActivityStack and, when the user confirms,
 * clears every screen but this one and opens login above it.
 */
package com.raltator.jobnowchina.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.activity.setting.PersonalCenterActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.ChatListActivity;
import com.raltator.jobnowchina.ui.fragment.HomePersonalFragment;
import com.raltator.jobnowchina.ui.fragment.JobTabFragment;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.HomeMenuDialog;
import com.raltator.jobnowchina.ui.widget.TabItemView;
import com.raltator.jobnowchina.util.ActivityStack;

/**
 * The main screen: a tab bar over the home feed, messages, jobs and the me tab, with the centre
 * "+" button that opens HomeMenuDialog (post a job intent, my intents). Login and
 * registration open it, and screens that go home keep it with
 * ActivityStack.finishActivitiesExcept(HomeActivity.class, ...).
 */
public class HomeActivity extends TabBarActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance. A
     * newer HomeActivity created before an older one is destroyed therefore keeps its reference.
     * It is null while no HomeActivity exists.
     */
    private static HomeActivity sInstance;

    /**
     * May return null before the first onCreate or after onDestroy, so callers must check.
     */
    public static HomeActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.activity_home);
        // Must run before any addTab call, because addTab reads tabHost() for both the tab widget
        // and the new tab spec.
        setupTabHost((FragmentTabHost) findViewById(android.R.id.tabhost), R.id.realtabcontent);
        // The order of these calls fixes the indices showTab uses: home 0, message 1, job 2, me 3.
        addTab("home", R.string.tab_home, HomePersonalFragment.class);
        addTab("message", R.string.tab_message, ChatListActivity.MessageFragment.class);
        addTab("job", R.string.tab_job, JobTabFragment.class);
        addTab("me", R.string.tab_me, PersonalCenterActivity.PersonalCenterFragment.class);
        findViewById(R.id.home_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HomeMenuDialog(HomeActivity.this).show();
            }
        });

        // Resp broadcasts this when the server answers that the login has expired (error 100001).
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showLoginExpired();
            }
        }, new IntentFilter("ACTION_USER_STATE_INVALID"));
    }

    /**
     * Inflates the TabItemView against the tab widget without attaching it (false), because
     * tabHost().addTab attaches the indicator itself. The title is a string resource id.
     */
    private void addTab(String tag, int title, Class<? extends Fragment> fragment) {
        TabItemView item = (TabItemView) getLayoutInflater().inflate(R.layout.view_home_tab,
                tabHost().getTabWidget(), false);
        item.getTextView().setText(title);
        tabHost().addTab(tabHost().newTabSpec(tag).setIndicator(item), fragment, null);
    }

    /** Selects a tab: 0 home, 1 messages, 2 jobs, 3 me. */
    public void showTab(int index) {
        setSelectedTabIndex(index);
    }

    /**
     * Tells the user on the top screen that the login has expired; confirming returns to the
     * login screen on top of this one.
     */
    void showLoginExpired() {
        Activity top = ActivityStack.getInstance().getTopActivity();
        // The dialog needs a window to show in, so it uses the topmost tracked activity and falls
        // back to this one when the stack reports none.
        final CommonDialog dialog = new CommonDialog(top != null ? top : this);
        dialog.show();
        dialog.setMessage(R.string.login_expired);
        dialog.setLeft_btn(false);
        dialog.setRight_btn(R.string.relogin);
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passing HomeActivity.class keeps this screen alive, so the LoginActivity started
                // next sits directly above it.
                ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, null);
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
