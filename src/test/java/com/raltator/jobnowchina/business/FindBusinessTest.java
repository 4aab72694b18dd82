/*
 * Checks that a company sees its own job in the feed and can open its detail screen, where the
 * sign-up button is hidden. A company account is registered, and a job owned by it is seeded
 * through the stub endpoints. After login the test waits for the job title, taps its row and
 * follows the activity that the tap starts.
 */
package com.raltator.jobnowchina.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.AppTestBase;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.HomeActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The business edition: a company finds its own job in the feed and sees its detail. */
public class FindBusinessTest extends AppTestBase {

    @Test
    public void companySeesItsJobThroughTheBusinessDetail() throws Exception {
        registerUser("13900000001", "secret88", 2);
        // The owner is the mobile number with 00086 in front, the account form the stub endpoints
        // take. The title is URL-encoded because it is non-ASCII text placed in a query string.
        final long jobId = stub("/_stub/find/job?owner=0008613900000001&title="
                + java.net.URLEncoder.encode("发传单", "UTF-8")).getLongValue("jobId");
        final HomeActivity home = logIn("13900000001", "secret88");
        waitFor("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(home).contains("发传单");
            }
        });
        View row = find(home.getWindow().getDecorView(), "发传单");
        // The matched view is the title text, but the click handler sits on one of its ancestors,
        // so the loop climbs to the nearest view that has a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        final Activity detail = next(home);
        assertEquals(jobId, detail.getIntent().getLongExtra("jobId", 0));
        waitFor("the detail (getJobDetailForB)", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(((TextView) detail.findViewById(R.id.read_times)).getText().toString());
            }
        });
        // its own job: no sign-up button in the business edition
        assertTrue(detail.findViewById(R.id.enroll_view).getVisibility() == View.GONE);
    }
}
