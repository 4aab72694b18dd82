/*
 * Checks the me tab of a company account. Three jobs are seeded for it: one with status 4 and two
 * with status 2. The tab's counters must then read 1 in review, 2 in work and 0 closed, and two of
 * its rows must start the talent library and the posted-job list.
 */
package com.raltator.jobnowchina.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.raltator.jobnowchina.AppTestBase;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.widget.BadgeButton;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The me tab of a company (business edition): its job counters and rows. */
public class MeBusinessTest extends AppTestBase {

    static final String MOBILE = "13900000113";
    /**
     * 00086 plus the mobile gives 0008613900000113, the account form that the stub endpoints take
     * as owner.
     */
    static final String ACCOUNT = "00086" + MOBILE;

    @Test
    public void companyMeTabCountsPostedJobs() throws Exception {
        registerUser(MOBILE, "secret88", 2);
        stub("/_stub/me/seed?owner=" + ACCOUNT + "&status=4");
        stub("/_stub/me/seed?owner=" + ACCOUNT + "&status=2");
        stub("/_stub/me/seed?owner=" + ACCOUNT + "&status=2");
        final HomeActivity home = logIn(MOBILE, "secret88");
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor("the me tab's counters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The counter view can be null before the tab's layout exists, so the check tests
                // for null before casting.
                View counter = home.findViewById(R.id.in_work);
                return counter != null && ((BadgeButton) counter).getNumber() == 2;
            }
        });
        assertEquals(1, ((BadgeButton) home.findViewById(R.id.in_review)).getNumber());
        assertEquals(2, ((BadgeButton) home.findViewById(R.id.in_work)).getNumber());
        assertEquals(0, ((BadgeButton) home.findViewById(R.id.closed)).getNumber());

        home.findViewById(R.id.tallent).performClick();
        assertEquals("com.raltator.jobnowchina.ui.activity.setting.PersonLibraryActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.in_work).performClick();
        // getNextStartedActivity consumes each started intent, so this call returns the in-work
        // row's intent and not the one from the talent row.
        Intent posted = shadowOf(home).getNextStartedActivity();
        assertEquals("com.raltator.jobnowchina.ui.activity.postjob.MyPostJobListActivity", posted.getComponent().getClassName());
        assertEquals(2, posted.getIntExtra("type", 0));
    }
}
