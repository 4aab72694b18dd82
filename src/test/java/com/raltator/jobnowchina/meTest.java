package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.widget.BadgeButton;
import com.raltator.jobnowchina.ui.widget.ListCellView;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The me tab and what it leads to: settings, notices, privacy, passwords, feedback, points (issue 13). */
public class meTest extends AppTestBase {

    static final String MOBILE = "13900000013";
    static final String ACCOUNT = "00086" + MOBILE;

    /** Logs in from the app's start and opens the me tab; waits until its counters arrive. */
    protected HomeActivity openMeTab() throws Exception {
        final HomeActivity home = logIn(MOBILE, "secret88");
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // what a tap on the tab does (Robolectric's TabHost keeps no tab widget to tap)
        tabs.setCurrentTab(3);
        idle();
        waitFor("the me tab's counters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View name = home.findViewById(R.id.layout_logined);
                return name != null && name.getVisibility() == View.VISIBLE;
            }
        });
        return home;
    }

    @Test
    public void meTabShowsCountersAndLeadsOn() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        stub("/_stub/me/seed?person=" + ACCOUNT + "&type=1");
        stub("/_stub/me/seed?person=" + ACCOUNT + "&type=1");
        stub("/_stub/me/seed?person=" + ACCOUNT + "&type=3");
        HomeActivity home = openMeTab();

        assertEquals(MOBILE, ((TextView) home.findViewById(R.id.mobile)).getText().toString());
        assertEquals(2, ((BadgeButton) home.findViewById(R.id.person_in_apply)).getNumber());
        assertEquals(1, ((BadgeButton) home.findViewById(R.id.person_being_pay)).getNumber());
        assertEquals("未认证", ((ListCellView) home.findViewById(R.id.auth)).getTextView().getText().toString());

        home.findViewById(R.id.wallet).performClick();
        assertStarted(home, "wallet.WalletActivity");
        home.findViewById(R.id.score).performClick();
        assertStarted(home, "score.ScoreActivity");
        home.findViewById(R.id.auth).performClick();
        assertStarted(home, "resume.PersonalCompleteInfoActivity");
        // a badge opens the jobs tab
        home.findViewById(R.id.person_being_pay).performClick();
        idle();
        assertEquals(2, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    static void assertStarted(Activity from, String classSuffix) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + classSuffix, next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith(classSuffix));
    }
}
