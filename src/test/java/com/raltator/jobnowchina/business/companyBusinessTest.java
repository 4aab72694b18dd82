package com.raltator.jobnowchina.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.AppTestBase;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.job.JobVerifyActivity;
import com.raltator.jobnowchina.ui.activity.job.PostQuickJobActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Posting and managing jobs as a company (issues 6 and 7), in the business edition. */
public class companyBusinessTest extends AppTestBase {

    static final String MOBILE = "13900000001";

    /** A company with a complete profile, logged in, on the me tab. */
    HomeActivity company() throws Exception {
        registerUser(MOBILE, "secret88", 2);
        stub("/_stub/company/complete?account=00086" + MOBILE + "&transPwd=x");
        HomeActivity home = logIn(MOBILE, "secret88");
        home.showTab(3);
        idle();
        return home;
    }

    /** Clicks a field that opens InputForResultActivity, types and confirms there. */
    void input(Activity form, int id, String text) throws Exception {
        form.findViewById(id).performClick();
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity in = next(form);
        type(in, R.id.input_text, text);
        confirm(form, request, in);
    }

    /** Presses the title bar's right button of a screen started for a result, and returns its result. */
    void confirm(Activity form, Intent request, Activity in) {
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) in).onRightButtonPressed();
        shadowOf(form).receiveResult(request, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
        idle();
    }

    @Test
    public void postQuickJob() throws Exception {
        HomeActivity home = company();
        home.findViewById(R.id.post_job).performClick();
        PostQuickJobActivity post = next(home);
        input(post, R.id.job_title_name, "搬家帮手");
        ArrayList<Tag> types = new ArrayList<Tag>();
        types.add(new Tag(10009, "搬运"));
        // the type picker (TagActivity, the home area's tag list) answers with one type
        post.findViewById(R.id.job_type_name).performClick();
        assertEquals(com.raltator.jobnowchina.ui.activity.Home.TagActivity.class.getName(),
                shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("tags", types));
        type(post, R.id.job_needperson_name, "2");
        type(post, R.id.job_sallary_name, "150");
        post.findViewById(R.id.work_time_view).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wheel_complete).performClick();
        idle();
        input(post, R.id.job_desc_name, "周六上午搬家");
        post.findViewById(R.id.work_address_view).performClick();
        Intent request = shadowOf(post).peekNextStartedActivityForResult().intent;
        Activity where = next(post);
        where.findViewById(R.id.add).performClick();
        Intent search = shadowOf(where).peekNextStartedActivityForResult().intent;
        final Activity map = next(where);
        final android.widget.ListView pois = (android.widget.ListView) map.findViewById(R.id.poiListView);
        waitFor("places near by", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the map searches a second after its camera settles
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                return pois.getAdapter() != null && pois.getAdapter().getCount() > 0;
            }
        });
        pois.performItemClick(null, 0, 0);
        shadowOf(where).receiveResult(search, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        confirm(post, request, where);
        post.findViewById(R.id.button).performClick();
        JobVerifyActivity verify = waitForNext(post);
        JSONObject job = stub("/_stub/company/job?jobId=1");
        assertEquals("搬家帮手", job.getString("title"));
        assertEquals("300.00", job.getString("deposit"));
        assertEquals(0, job.getIntValue("status"));
    }
}
