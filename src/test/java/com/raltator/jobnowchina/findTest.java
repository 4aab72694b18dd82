package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Finding jobs and taking part in them, from the app's start (issues 4 and 5). */
public class findTest extends AppTestBase {

    static final String BOSS = "13900000001";
    static final String ME = "13800000011";

    /** A company with one posted job, and a person with a completed profile; returns the jobId. */
    long seedJob(String title) throws Exception {
        if (stub("/_stub/state").getJSONObject("accounts").get("00086" + BOSS) == null) {
            registerUser(BOSS, "secret88", 2);
            stub("/_stub/find/profile?account=00086" + BOSS + "&name=" + enc("快招公司"));
        }
        return stub("/_stub/find/job?owner=00086" + BOSS + "&title=" + enc(title)).getLongValue("jobId");
    }

    HomeActivity logInPerson() throws Exception {
        registerUser(ME, "secret88", 1);
        stub("/_stub/find/profile?account=00086" + ME + "&name=" + enc("小明"));
        return logIn(ME, "secret88");
    }

    static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** Waits until a visible text of the screen equals text. */
    void waitForText(final Activity a, final String text) throws Exception {
        waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).contains(text);
            }
        });
    }

    /** Clicks the nearest clickable parent of the visible text view showing text. */
    void clickText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\"", v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    JSONObject app(long jobId) throws Exception {
        return stub("/_stub/state").getJSONObject("tables").getJSONObject("applications")
                .getJSONObject(jobId + ":10002");
    }

    // ---- issue 4 ----

    @Test
    public void homeFeedOpensAJobAndLikesIt() throws Exception {
        long jobId = seedJob("发传单");
        HomeActivity home = logInPerson();
        waitForText(home, "发传单");
        clickText(home, "发传单");
        final QuickJobDetailActivity detail = next(home);
        assertEquals(jobId, detail.getIntent().getLongExtra("jobId", 0));
        waitForText(detail, "快招公司");
        assertTrue(texts(detail).contains("发传单"));
        detail.findViewById(R.id.good).performClick();
        waitFor("the like stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stub("/_stub/state").getJSONObject("tables").getJSONObject("jobs")
                        .getJSONObject(String.valueOf(detail.getIntent().getLongExtra("jobId", 0)))
                        .getJSONArray("_likes").size() == 1;
            }
        });
        assertEquals("1", ((TextView) detail.findViewById(R.id.good)).getText().toString());
    }
}
