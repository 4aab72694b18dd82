/*
 * Runs the app end to end under Robolectric against a stub server, and checks both the screens and
 * the server's stored tables. Most tests follow the same steps: seed companies, jobs, applications
 * and intents through the /_stub/find endpoints; log a person in; drive the screens by clicks and
 * typed text; then poll /_stub/state. The helpers share two fixed accounts, BOSS as employer and
 * ME as applicant. Reading ME's application through app() or stage() assumes ME got user id 10002,
 * which holds when exactly one account registered before ME. The last tests call the API directly
 * to check the server's refusal rules.
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Finding jobs and taking part in them, from the app's start. */
public class FindTest extends AppTestBase {

    /**
     * Every seeded job is posted by BOSS. The stub keys accounts as "00086" followed by this
     * number, in both the find endpoints and the state's accounts table.
     */
    static final String BOSS = "13900000001";
    /**
     * ME applies for jobs. In most tests ME registers right after BOSS, so its user id is 10002,
     * the id that app() uses in its key.
     */
    static final String ME = "13800000011";

    /** A company with one posted job, and a person with a completed profile; returns the jobId. */
    long seedJob(String title) throws Exception {
        // Same as seedJob(title, ""), so the job carries only an owner and a title and takes
        // whatever defaults the stub gives the other fields.
        return seedJob(title, "");
    }

    /** A job with more of its values (extra: "&key=value..." of /_stub/find/job). */
    long seedJob(String title, String extra) throws Exception {
        // Registers and names the company only when the stub has no such account yet. This lets
        // several seedJob calls in one test share one employer, and lets a test register BOSS
        // itself beforehand to keep its token.
        if (stub("/_stub/state").getJSONObject("accounts").get("00086" + BOSS) == null) {
            // Account type 2 is the employer kind: applicationRules shows the server refusing a
            // sign-up from this account as a company.
            registerUser(BOSS, "secret88", 2);
            stub("/_stub/find/profile?account=00086" + BOSS + "&name=" + enc("快招公司"));
        }
        // extra is appended as it stands, so any non-ASCII value in it must already be passed
        // through enc(), as filterTheSearchByAreaAndSortByPay does for its areas.
        return stub("/_stub/find/job?owner=00086" + BOSS + "&title=" + enc(title) + extra).getLongValue("jobId");
    }

    /**
     * Registers ME as a person, gives it a profile name and logs in. Seed the jobs before calling
     * this so that BOSS registers first and ME ends up as user 10002.
     */
    HomeActivity logInPerson() throws Exception {
        registerUser(ME, "secret88", 1);
        stub("/_stub/find/profile?account=00086" + ME + "&name=" + enc("小明"));
        return logIn(ME, "secret88");
    }

    /**
     * Titles and names are Chinese, so they are percent-encoded from their UTF-8 bytes before
     * going into a stub query string.
     */
    static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Looks up ME's application in the stub's applications table under the key "jobId:10002"; for
     * example, job 7 gives "7:10002". If there is no such row, fastjson returns null.
     */
    JSONObject app(long jobId) throws Exception {
        return stub("/_stub/state").getJSONObject("tables").getJSONObject("applications")
                .getJSONObject(jobId + ":10002");
    }

    /** The person's tab (JobInActivity.TYPE_* 1..5) for the stored application's state. */
    int stage(long jobId) throws Exception {
        // When ME has no application for the job, app() gives null and this line throws. Callers
        // therefore check the stage only once an application has been seeded or submitted.
        String st = app(jobId).getString("state");
        // Each entry holds the states shown on one tab, separated by spaces; the tab's number is
        // its index plus one.
        String[] tabs = {"INVITED APPLIED", "WORKING", "REPORTED", "PAID COMMENTED", "REJECTED EXITED"};
        for (int i = 0; i < tabs.length; i++) {
            // For example, "REPORTED" is in neither entry 0 nor entry 1 but is in entry 2, so this
            // returns 3; "EXITED" returns 5.
            if (java.util.Arrays.asList(tabs[i].split(" ")).contains(st)) return i + 1;
        }
        // 0 means the stored state is one that no tab lists.
        return 0;
    }

    // ---- finding jobs ----

    @Test
    public void homeFeedOpensAJobAndLikesIt() throws Exception {
        // Seeding first makes BOSS the first account registered.
        long jobId = seedJob("发传单");
        // A second person registers before ME here, so ME does not get id 10002 in this test, and
        // app() cannot be used in it.
        registerUser("13800000099", "secret88", 1);
        stub("/_stub/find/profile?account=0008613800000099&name=" + enc("老王"));
        // Gives the job one signed-up person, whose name the enrolled list must show near the end
        // of the test.
        stub("/_stub/find/app?jobId=" + jobId + "&account=0008613800000099&state=1");
        HomeActivity home = logInPerson();
        waitForText(home, "发传单");
        // the banner shows its pictures (wide ones, from the image host)
        final View banner = home.findViewById(R.id.top);
        // The banner's pictures load asynchronously, so the test polls until widePicture finds a
        // loaded bitmap under the banner view.
        waitFor("the banner's picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return widePicture(banner);
            }
        });
        clickText(home, "发传单");
        final QuickJobDetailActivity detail = next(home);
        // The feed passes the clicked job to the detail screen as the long extra "jobId".
        assertEquals(jobId, detail.getIntent().getLongExtra("jobId", 0));
        waitForText(detail, "快招公司");
        assertTrue(texts(detail).contains("发传单"));
        // The like is saved on the server. The wait polls the job's row until its _likes array
        // holds exactly one entry, and only then reads the count on the button.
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
        // share it, and who signed up
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) detail).onRightButtonPressed();
        assertEquals("发传单", com.umeng.socialize.ShareAction.getLastOpened().getTitle());
        assertTrue(com.umeng.socialize.ShareAction.getLastOpened().getTargetUrl().endsWith(String.valueOf(jobId)));
        // Picking the first entry of the share dialog must end with the share-success toast.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享成功", lastToast());
        detail.findViewById(R.id.enrolled_view).performClick();
        waitForText(next(detail), "老王");
        // its place on the map
        detail.findViewById(R.id.address_view).performClick();
        Activity place = next(detail);
        com.amap.api.maps.model.LatLng at = map(place).getMapScreenMarkers().get(0).getPosition();
        assertEquals(22.3, at.latitude, 1e-6);
        assertEquals(114.17, at.longitude, 1e-6);
    }

    @Test
    public void reportAJobFromItsDetail() throws Exception {
        final long jobId = seedJob("发传单");
        // openJob logs ME in and returns only after the company name shows, so the detail has
        // finished loading.
        QuickJobDetailActivity detail = openJob("发传单");
        detail.findViewById(R.id.illegal).performClick();
        // The first item of the sheet opened by the report button leads to the list of reasons.
        pickSheetItem(0);
        final Activity reasons = next(detail);
        final android.view.ViewGroup rows = (android.view.ViewGroup) reasons.findViewById(R.id.content);
        // The reason rows arrive asynchronously, and more than one child means they are in.
        waitFor("the reasons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 1;
            }
        });
        // Clicks the row at index 3; the report checked below must then carry typeId 4.
        rows.getChildAt(3).performClick();
        reasons.findViewById(R.id.next).performClick();
        Activity describe = next(reasons);
        type(describe, R.id.input_result_edittext, "要先交押金");
        describe.findViewById(R.id.submit).performClick();
        waitForToast(describe.getString(R.string.illegal_report_success));
        // The stub lists the stored reports, and this one is the first and only report in the
        // test.
        JSONObject r = stub("/_stub/chat/reports").getJSONArray("reports").getJSONObject(0);
        assertEquals(jobId, r.getLongValue("objectId"));
        assertEquals(4, r.getIntValue("typeId"));
        assertEquals("要先交押金", r.getString("content"));
    }

    /** Whether an image view under v shows a picture more than twice as wide as it is high. */
    static boolean widePicture(View v) {
        // Only bitmap drawables are measured. For example, a 750×300 bitmap counts as wide (750 >
        // 600), while 600×300 does not.
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap();
            return b.getWidth() > 2 * b.getHeight();
        }
        // Searches the children depth-first and stops at the first match, so a single wide picture
        // anywhere under v is enough.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (widePicture(((android.view.ViewGroup) v).getChildAt(i))) return true;
            }
        }
        // Reached by a view that is neither an image with a wide bitmap nor a group holding one.
        return false;
    }

    /** The person logs in and opens the job from the home feed; returns its detail once loaded. */
    QuickJobDetailActivity openJob(String title) throws Exception {
        // Logs ME in, so the job must already be seeded for its title to appear in the feed.
        HomeActivity home = logInPerson();
        waitForText(home, title);
        clickText(home, title);
        QuickJobDetailActivity detail = next(home);
        // The company name shows only once the detail has been fetched, so this text is the sign
        // that loading is done.
        waitForText(detail, "快招公司");
        return detail;
    }

    /** Picks the item of the action sheet showing now. */
    void pickSheetItem(int position) {
        // The sheet is taken to be the dialog opened most recently, so call this straight after
        // the click that shows it.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = (android.widget.ListView) d.findViewById(R.id.action_sheet_list);
        // If the list has not yet laid out a row at that position, null is passed as the row view.
        // The position also serves as the item id.
        list.performItemClick(list.getChildCount() > position ? list.getChildAt(position) : null,
                position, position);
        // Runs the queued work of the click, such as its request and the next dialog, before the
        // caller goes on.
        idle();
    }

    /** Waits until the job's action row shows the button labelled text, and clicks it. */
    void clickAction(final Activity a, final String text) throws Exception {
        // The action row fills in only after the application's state has loaded, so clicking at
        // once could find no such label.
        waitForText(a, text);
        clickText(a, text);
    }

    // ---- taking part in jobs ----

    @Test
    public void applyForAJobThenCancel() throws Exception {
        final long jobId = seedJob("发传单");
        QuickJobDetailActivity detail = openJob("发传单");
        // Signing up needs a reason in the text field and the agreement checkbox ticked before
        // pressing OK.
        detail.findViewById(R.id.enroll_view).performClick();
        Activity sign = next(detail);
        type(sign, R.id.ed_reson, "周末有空");
        ((android.widget.CheckBox) sign.findViewById(R.id.checkbox)).setChecked(true);
        sign.findViewById(R.id.btn_ok).performClick();
        // A successful sign-up opens the application's own screen, which waitForNext waits for.
        final Activity jobIn = waitForNext(sign);
        assertTrue(jobIn instanceof com.raltator.jobnowchina.ui.activity.jobin.JobInDetailActivity);
        // Stage 1 means the stored state is INVITED or APPLIED.
        assertEquals(1, stage(jobId));
        assertEquals("周末有空", app(jobId).getString("content"));

        clickAction(jobIn, context().getString(R.string.cancel_apply));
        // The first item of the confirmation sheet confirms the cancel.
        pickSheetItem(0);
        // A cancelled application is kept but moves to tab 5 (REJECTED or EXITED), and only after
        // that does the screen close.
        waitFor("the application cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stage(jobId) == 5;
            }
        });
        waitForFinish("the screen closed", jobIn);
    }

    @Test
    public void anApplicationIsAmongTheCompanysApplicants() throws Exception {
        // Registers the company here to keep its token for api(); seedJob then finds the account
        // and does not register it again.
        String boss = registerUser(BOSS, "secret88", 2);
        stub("/_stub/find/profile?account=00086" + BOSS + "&name=" + enc("快招公司"));
        final long jobId = seedJob("发传单");
        QuickJobDetailActivity detail = openJob("发传单");
        detail.findViewById(R.id.enroll_view).performClick();
        Activity sign = next(detail);
        ((android.widget.CheckBox) sign.findViewById(R.id.checkbox)).setChecked(true);
        sign.findViewById(R.id.btn_ok).performClick();
        waitForNext(sign);
        // the company's applicants tab (JobManagerActivity, status 0) lists the person
        JSONObject q = new JSONObject();
        q.put("jobId", jobId);
        q.put("status", 0);
        // Asks as the company, with status 0, the filter of the applicants tab. The person appears
        // once, under their profile name, with action "00".
        com.alibaba.fastjson.JSONArray rows = api("/job/queryParticipantList", q, boss).getJSONArray("data");
        assertEquals(1, rows.size());
        assertEquals("小明", rows.getJSONObject(0).getString("nickName"));
        assertEquals("00", rows.getJSONObject(0).getString("action"));
    }

    /** From home, the jobs tab (tab 2) showing the joined jobs. */
    Activity openJobsTab(HomeActivity home) {
        ((com.raltator.jobnowchina.ui.activity.HomeActivity) home).showTab(2);
        // showTab switches to the jobs tab; idle lets its first load start.
        idle();
        return home;
    }

    /**
     * ME's application to the job (seedApp's state and extra), opened from the jobs tab after
     * picking the tab labelled tab (0 keeps the first).
     */
    Activity joinedJob(long jobId, String title, int state, String extra, int tab) throws Exception {
        // The application is seeded before logging in, so the jobs tab already has it when it
        // first loads.
        registerUser(ME, "secret88", 1);
        seedApp(jobId, state, extra);
        HomeActivity home = logIn(ME, "secret88");
        openJobsTab(home);
        // tab is a string resource id naming the tab to open, and 0 stays on the first. For
        // example, R.string.state_working switches to the working tab before the title is looked
        // for.
        if (tab != 0) {
            clickText(home, context().getString(tab));
        }
        waitForText(home, title);
        clickText(home, title);
        return next(home);
    }

    void seedApp(long jobId, int state, String extra) throws Exception {
        // extra is appended as it stands, for example "&approve=1" or "&invite=1".
        stub("/_stub/find/app?jobId=" + jobId + "&account=00086" + ME + "&state=" + state + extra);
    }

    @Test
    public void jobsTabShowsJoinedJobsByState() throws Exception {
        // The two jobs are seeded in different states, so they land on different tabs: state 1 on
        // the first tab, state 2 only on the working tab.
        long a = seedJob("发传单");
        long b = seedJob("搬家");
        registerUser(ME, "secret88", 1);
        seedApp(a, 1, "");
        seedApp(b, 2, "");
        HomeActivity home = logIn(ME, "secret88");
        openJobsTab(home);
        waitForText(home, "发传单");
        // The working job must not show on the first tab.
        assertTrue(!texts(home).contains("搬家"));
        clickText(home, context().getString(R.string.state_working));
        waitForText(home, "搬家");
    }

    @Test
    public void joinAnApprovedJobThenFinishIt() throws Exception {
        final long a = seedJob("发传单");
        // State 1 with approve=1 means the employer has taken the person on, so the join button is
        // offered; confirming it moves the stage to 2.
        Activity detail = joinedJob(a, "发传单", 1, "&approve=1", 0);
        clickAction(detail, context().getString(R.string.joinin));
        pickSheetItem(0);
        waitForState(a, 2);
        waitFor("the finish panel", visible(detail, R.id.finish));
        ((com.raltator.jobnowchina.ui.activity.jobin.JobInDetailActivity) detail).onFinish(null);
        com.raltator.jobnowchina.ui.widget.CommonDialog d = (com.raltator.jobnowchina.ui.widget.CommonDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(d, "确认完成");
        waitForState(a, 3);
        // The application's history records each step, and its third entry must be the finish.
        assertEquals("finish", app(a).getJSONArray("history").getJSONObject(2).getString("action"));
    }

    @Test
    public void uploadTheWorkDoneThenDropOut() throws Exception {
        final long a = seedJob("发传单");
        // Seeded in state 2 and opened from the working tab, so the finish panel is shown.
        Activity detail = joinedJob(a, "发传单", 2, "", R.string.state_working);
        waitFor("the finish panel", visible(detail, R.id.finish));
        clickText(detail, context().getString(R.string.title_fiilin));
        final Activity fill = next(detail);
        type(fill, R.id.ed_reson, "发完了500张");
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) fill).onRightButtonPressed();
        pickSheetItem(0);
        // The wait needs both the uploaded data on the server and the fill-in screen closing.
        waitFor("the work stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return app(a).getJSONArray("data") != null && fill.isFinishing();
            }
        });
        assertEquals("发完了500张", app(a).getJSONArray("data").getJSONObject(0).getString("content"));
        // then drop out of it: the title bar's menu, "退出工作"
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) detail).onRightButtonPressed();
        pickSheetItem(1);
        waitForState(a, 5);
        // Dropping out is recorded as the third history entry and moves the stage to 5.
        assertEquals("dropOut", app(a).getJSONArray("history").getJSONObject(2).getString("action"));
    }

    void clickText(android.app.Dialog d, String text) {
        // Searches the dialog's whole view tree for the text and fails with a message naming the
        // text when it is absent.
        View v = find(d.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\"", v != null);
        v.performClick();
        idle();
    }

    /**
     * Builds a poll condition for waitFor that checks the view's visibility again on every call,
     * not once.
     */
    Callable<Boolean> visible(final Activity a, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Polls stage() until it reaches state; for example, 5 after a refusal or a drop-out.
     */
    void waitForState(final long jobId, final int state) throws Exception {
        waitFor("state " + state, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stage(jobId) == state;
            }
        });
    }

    /** From home (logged in as ME), the detail of the job in the feed with this title. */
    QuickJobDetailActivity openFromFeed(HomeActivity home, String title) throws Exception {
        waitForText(home, title);
        clickText(home, title);
        QuickJobDetailActivity detail = next(home);
        // Waits for the sign-up button rather than a company name, so this also works for jobs
        // posted by a person.
        waitFor("the job loaded", visible(detail, R.id.enroll_view));
        return detail;
    }

    @Test
    public void companyPageListsItsJobs() throws Exception {
        // Both jobs belong to BOSS, so the company page reached from the first job must list the
        // second.
        seedJob("发传单");
        final long other = seedJob("搬家");
        QuickJobDetailActivity detail = openFromFeed(logInPerson(), "发传单");
        waitForText(detail, "快招公司");
        detail.findViewById(R.id.ll_user).performClick();
        Activity company = next(detail);
        assertTrue(company instanceof com.raltator.jobnowchina.ui.activity.Home.CompanyDetailActivity);
        waitForText(company, "搬家");
        assertTrue(texts(company).contains("快招公司"));
        clickText(company, "搬家");
        // Clicking a job on the company page opens its detail with that job's id.
        assertEquals(other, next(company).getIntent().getLongExtra("jobId", 0));
    }

    @Test
    public void personPageAddsAFriendAndListsTheirJobs() throws Exception {
        // Here the poster is a person (type 1) registered before ME, so the poster row opens a
        // person page.
        registerUser("13800000099", "secret88", 1);
        stub("/_stub/find/profile?account=0008613800000099&name=" + enc("老王") + "&gender=1");
        stub("/_stub/find/job?owner=0008613800000099&title=" + enc("遛狗"));
        QuickJobDetailActivity detail = openFromFeed(logInPerson(), "遛狗");
        waitForText(detail, "老王");
        detail.findViewById(R.id.ll_user).performClick();
        final Activity person = next(detail);
        assertTrue(person instanceof com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity);
        waitForText(person, "老王");
        waitForText(person, context().getString(R.string.add_friend));
        person.findViewById(R.id.btn_send).performClick();
        waitFor("the request sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !person.findViewById(R.id.btn_send).isEnabled();
            }
        });
        // The friend request is row "1" of the friends table. ME registered second (10002) and
        // asks 老王, who registered first (10001); status 1 means asked but not yet accepted.
        JSONObject asked = stub("/_stub/state").getJSONObject("tables").getJSONObject("friends").getJSONObject("1");
        assertEquals(10002, asked.getIntValue("_from"));
        assertEquals(10001, asked.getIntValue("_to"));
        assertEquals(1, asked.getIntValue("status"));
        // The person page's posts entry lists the jobs that person posted.
        person.findViewById(R.id.ll_post).performClick();
        waitForText(next(person), "遛狗");
    }

    @Test
    public void searchJobsKeepsTheHistory() throws Exception {
        seedJob("发传单");
        seedJob("搬家");
        HomeActivity home = logInPerson();
        // Waits for the second job so that the feed has loaded before the search starts.
        waitForText(home, "搬家");
        home.findViewById(R.id.home_search).performClick();
        android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.tv_search)).setText("传单");
        // The dialog's first action button starts the search with the typed keyword, which reaches
        // the list screen as the "keyword" extra.
        search.findViewById(R.id.actionButton0).performClick();
        Activity list = next(home);
        assertEquals("传单", list.getIntent().getStringExtra("keyword"));
        waitForText(list, "发传单");
        assertTrue(!texts(list).contains("搬家"));
        // Each row shows the job's distance from the current place.
        assertTrue("about 1.8 km from here", texts(list).contains("1.8km"));
        // Reopening the search dialog shows the history. Only SearchHistory items are collected,
        // so any other adapter items are skipped.
        list.findViewById(R.id.fl_search).performClick();
        search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView history = (android.widget.ListView) search.findViewById(R.id.ListView);
        java.util.List<String> kept = new java.util.ArrayList<String>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            Object item = history.getAdapter().getItem(i);
            if (item instanceof com.raltator.jobnowchina.model.SearchHistory) {
                kept.add(((com.raltator.jobnowchina.model.SearchHistory) item).getTitle());
            }
        }
        // Exactly one entry is kept: the keyword searched above.
        assertEquals(java.util.Arrays.asList("传单"), kept);
    }

    @Test
    public void changeBatchShowsTheNextJobs() throws Exception {
        // Jobs are seeded oldest first, so "工作11" is the newest.
        for (int i = 1; i <= 11; i++) {
            seedJob("工作" + i);
        }
        HomeActivity home = logInPerson();
        waitForText(home, "工作11");                   // the newest ten
        // The refresh area asks for the next batch of jobs.
        home.findViewById(R.id.refresh_area).performClick();
        waitForText(home, "工作1");                    // then the one left
        // The new batch replaces the old one instead of adding to it.
        assertTrue(!texts(home).contains("工作11"));
    }

    @Test
    public void pickACityAndTheFeedFollows() throws Exception {
        seedJob("发传单");
        // This job is in the city picked below, passed as its city code; the feed must switch to
        // it.
        stub("/_stub/find/job?owner=00086" + BOSS + "&title=" + enc("外滩导游") + "&city=021");
        HomeActivity home = logInPerson();
        waitForText(home, "发传单");
        pickCity(home, "上海");
        waitFor("the Shanghai feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // home() reads the current instance on each poll, so the check follows whichever
                // home screen is showing after the city switch.
                return texts(home()).contains("外滩导游") && !texts(home()).contains("发传单");
            }
        });
    }

    /** The home's city button, the city picked and the switch confirmed. */
    void pickCity(HomeActivity home, String city) throws Exception {
        home.findViewById(R.id.tv_local).performClick();
        // The started intent is peeked before next() takes the activity, because receiveResult
        // needs that exact intent.
        Intent asked = shadowOf(home).peekNextStartedActivity();
        Activity loc = next(home);
        waitForText(loc, city);
        clickText(loc, city);
        // Clicking a city finishes the picker, which has set its result.
        assertTrue(loc.isFinishing());
        // The result is handed back to home explicitly here, so that home gets the picked city.
        shadowOf(home).receiveResult(asked, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
        idle();
        // Home then asks to confirm the switch of city.
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), context().getString(R.string.confirm));
        waitForText(home, city);
    }

    @Test
    public void filterTheSearchByAreaAndSortByPay() throws Exception {
        // Three jobs in one city: two in one area paying 150 and 80, one in another paying 120.
        // The area filter drops "派传单", and sorting by pay puts 150 ahead of 80.
        seedJob("传单回收", "&city=0755&salary=150&area=" + enc("南山区"));
        seedJob("发传单", "&city=0755&salary=80&area=" + enc("南山区"));
        seedJob("派传单", "&city=0755&salary=120&area=" + enc("福田区"));
        HomeActivity home = logInPerson();
        pickCity(home, "深圳");
        home.findViewById(R.id.home_search).performClick();
        android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.tv_search)).setText("传单");
        search.findViewById(R.id.actionButton0).performClick();
        final Activity list = next(home);
        // Waiting for the job in the other area shows that all three loaded before any filter was
        // applied.
        waitForText(list, "派传单");
        // the areas the city's jobs are in: one picked, the others' jobs go
        list.findViewById(R.id.ll_filter_item1).performClick();
        waitForText(list, "南山区");
        clickText(list, "南山区");
        waitFor("the jobs in 南山区", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("发传单") && !texts(list).contains("派传单");
            }
        });
        // best paid first, the newest no longer
        list.findViewById(R.id.ll_filter_item2).performClick();
        waitForText(list, context().getString(R.string.widget_filter_sort_salary));
        clickText(list, context().getString(R.string.widget_filter_sort_salary));
        waitFor("the best paid first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                java.util.List<String> shown = texts(list);
                // indexOf returns -1 for a missing row, so the job must be present and must come
                // before the lower-paid one.
                return shown.indexOf("传单回收") >= 0 && shown.indexOf("传单回收") < shown.indexOf("发传单");
            }
        });
    }

    /**
     * The home screen current at the time of the call, read through HomeActivity.getInstance().
     */
    HomeActivity home() {
        return HomeActivity.getInstance();
    }

    /** Waits until the dialog shows text, and clicks it. */
    void clickInDialog(final android.app.Dialog d, final String text) throws Exception {
        // The dialog's content may still be loading, so the test waits until the text is present.
        waitFor("\"" + text + "\" in the dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(d.getWindow().getDecorView()).contains(text);
            }
        });
        View v = find(d.getWindow().getDecorView(), text);
        // Climbs from the text view to the nearest ancestor with a click listener, but stops at a
        // direct child of an AdapterView, since list rows take item clicks instead.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // For a row, the list works out its position and id so that its item-click listener
            // runs as for a real tap.
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    @Test
    public void publishAJobIntentFromThePlusMenu() throws Exception {
        seedJob("派发传单");
        HomeActivity home = logInPerson();
        // The plus menu opens a dialog whose promotion entry starts adding a job intent.
        home.findViewById(R.id.home_menu).performClick();
        idle();
        clickInDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "促销");
        Activity add = next(home);
        // Picks the work type; "add" then opens the place search.
        clickAction(add, "发传单");
        add.findViewById(R.id.add).performClick();
        // Peeked before next() so that the place result can be delivered back to this screen
        // below.
        Intent asked = shadowOf(add).peekNextStartedActivity();
        final Activity where = next(add);
        ((com.raltator.jobnowchina.ui.widget.SearchTextField) where.findViewById(R.id.search_field)).getEdit().setText("旺角站");
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) where).onRightButtonPressed();
        waitFor("places found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.ListView l = (android.widget.ListView) where.findViewById(R.id.poiListView);
                return l.getAdapter() != null && l.getAdapter().getCount() > 0;
            }
        });
        android.widget.ListView pois = (android.widget.ListView) where.findViewById(R.id.poiListView);
        // Picking the first place finishes the screen with that place as its result.
        pois.performItemClick(null, 0, 0);
        idle();
        // Hands the picked place back to the add screen, which needs it before "next" can move on.
        shadowOf(add).receiveResult(asked, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        idle();
        add.findViewById(R.id.next).performClick();
        Activity tags = next(add);
        clickAction(tags, "能说会道");
        tags.findViewById(R.id.confirm).performClick();
        Activity done = waitForNext(tags);
        waitForText(done, "派发传单");
        // The intent is read from the find_intents table under id 301, which the tests take to be
        // the id of the first intent stored.
        JSONObject intent = stub("/_stub/state").getJSONObject("tables").getJSONObject("find_intents").getJSONObject("301");
        assertEquals("发传单", intent.getString("intentWorkType"));
        assertEquals("能说会道", intent.getString("intentWorkDesc"));
    }

    static JSONObject intentAt(String place) {
        // The body for publishing an intent: one work-type tag and one location with its address
        // and coordinates.
        JSONObject type = new JSONObject();
        type.put("tagId", 201);
        type.put("tagName", "发传单");
        JSONObject loc = new JSONObject();
        loc.put("address", place);
        loc.put("lati", 22.31);
        loc.put("longi", 114.17);
        JSONObject body = new JSONObject();
        body.put("industryId", 2);
        body.put("tagList", java.util.Collections.singletonList(type));
        body.put("locations", java.util.Collections.singletonList(loc));
        return body;
    }

    /** Publishes a job intent as TagActivity does (its answer is an array, which api() does not take). */
    static void publish(JSONObject body, String token) throws Exception {
        // The token travels in header.parameters.token and the body sits beside it, so the request
        // is built here rather than through api().
        JSONObject request = JSONObject.parseObject("{\"header\":{\"parameters\":{\"token\":\"" + token + "\"}}}");
        request.put("body", body);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://api.recruitapp.example/api/person/personalPublishIntention").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(request.toJSONString().getBytes("UTF-8"));
        // The "\\A" delimiter makes the whole answer one token, so next() reads all of it.
        String answer = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // A status of 1 in businessStatus means the server accepted the intent.
        assertEquals(1, JSONObject.parseObject(answer).getJSONObject("businessStatus").getIntValue("status"));
    }

    @Test
    public void manageMyJobIntents() throws Exception {
        // registerUser returns the token that publish needs.
        String token = registerUser(ME, "secret88", 1);
        // Published in this order, the two intents get ids 301 and 302.
        publish(intentAt("旺角站"), token);
        publish(intentAt("佐敦站"), token);
        // Expires intent 301 so that the manage menu offers to activate it again.
        stub("/_stub/find/intent_expire?id=301");
        HomeActivity home = logIn(ME, "secret88");
        home.findViewById(R.id.home_menu).performClick();
        idle();
        final android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // op2 of the same menu dialog lists my intents, so menu is reused for the clicks below.
        menu.findViewById(R.id.op2).performClick();
        idle();
        clickInDialog(menu, "旺角站");
        pickSheetItem(0);                              // 重新激活
        // Allows one second of slack between the test's clock and the time the stub records.
        final long before = System.currentTimeMillis() - 1000;
        waitFor("the intent active again", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stub("/_stub/state").getJSONObject("tables").getJSONObject("find_intents")
                        .getJSONObject("301").getLongValue("_since") > before;
            }
        });
        clickInDialog(menu, "佐敦站");
        pickSheetItem(0);                              // 删除 (an active intent has no re-activate)
        waitFor("the intent deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The deletion must remove row 302 on the server and its place from the dialog.
                return !stub("/_stub/state").getJSONObject("tables").getJSONObject("find_intents").containsKey("302")
                        && !texts(menu.getWindow().getDecorView()).contains("佐敦站");
            }
        });
    }

    /** Touches the map view of the screen at the point: a tap, or a long press. */
    void touchMap(Activity a, android.graphics.Point p, boolean longPress) {
        // The map's own view inside the fragment in map_container, which takes the raw touches.
        View map = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.map_container).getView();
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        if (longPress) {
            // Moving the main looper on by a second between down and up turns the touch into a
            // long press; without it the touch is a tap.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        long u = android.os.SystemClock.uptimeMillis();
        // Both events share the down time t, so they count as one gesture.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    @Test
    public void nearbyMapOpensAJobAndPinsAWish() throws Exception {
        final long jobId = seedJob("发传单", "&lat=22.3165&lon=114.1722");   // by the default place
        HomeActivity home = logInPerson();
        home.findViewById(R.id.rl_nearby).performClick();
        final com.raltator.jobnowchina.ui.activity.Home.PersonalNearbyActivity nearby = next(home);
        waitFor("the job's marker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marker(nearby, jobId) != null;
            }
        });
        com.amap.api.maps.AMap map = map(nearby);
        // Taps the job marker's point on screen, which must start the job's detail with its id.
        touchMap(nearby, map.getProjection().toScreenLocation(marker(nearby, jobId).getPosition()), false);
        assertEquals(jobId, shadowOf(nearby).getNextStartedActivity().getLongExtra("jobId", 0));

        // A long press at (100, 100) offers to pin a wish at that point.
        touchMap(nearby, new android.graphics.Point(100, 100), true);
        waitFor("the long-press dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.txt_map_long_sure) != null;
            }
        });
        // Confirming the long-press prompt opens the dialog where the wish text is entered.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_map_long_sure).performClick();
        idle();
        android.app.Dialog release = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) release.findViewById(R.id.edt_release_job)).setText("周末想做促销");
        release.findViewById(R.id.release_job_sure).performClick();
        // find_wishes may be missing until the first wish is stored, hence the null check.
        waitFor("the wish pinned", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject w = stub("/_stub/state").getJSONObject("tables").getJSONObject("find_wishes");
                return w != null && w.toString().contains("周末想做促销");
            }
        });
        // my wishes (the title bar's right button): a long press deletes one
        nearby.onRightButtonPressed();
        waitFor("my wishes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d.findViewById(R.id.listview_job_intent) != null
                        && ((android.widget.ListView) d.findViewById(R.id.listview_job_intent)).getAdapter().getCount() == 1;
            }
        });
        android.widget.ListView mine = (android.widget.ListView) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(R.id.listview_job_intent);
        // Calls the long-click listener directly, with no row view, for the first wish.
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
        idle();
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), context().getString(R.string.delete));
        waitFor("the wish deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject w = stub("/_stub/state").getJSONObject("tables").getJSONObject("find_wishes");
                // The wish is gone once the table is empty.
                return w.isEmpty();
            }
        });
    }

    @Test
    public void nearbyClustersAndOthersWishes() throws Exception {
        // Two jobs at the same point form one cluster of type 1 holding two jobs.
        seedJob("发传单", "&lat=22.3165&lon=114.1722");
        // a job with a deposit, as every job a company posts has
        final long moving = seedJob("搬家", "&lat=22.3165&lon=114.1722&deposit=500.00");
        String wang = registerUser("13800000099", "secret88", 1);
        stub("/_stub/find/profile?account=0008613800000099&name=" + enc("老王"));
        JSONObject wish = JSONObject.parseObject("{\"address\":\"旺角站\",\"addressLat\":22.319,"
                + "\"addressLon\":114.176,\"description\":\"想做家政\",\"cityCode\":\"1852\"}");
        // Another person pins a wish through the API, so ME's map shows someone else's wish
        // marker.
        api("/person/JobIntents/add", wish, wang);
        HomeActivity home = logInPerson();
        home.findViewById(R.id.rl_nearby).performClick();
        final com.raltator.jobnowchina.ui.activity.Home.PersonalNearbyActivity nearby = next(home);
        waitFor("the markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the single-wish marker and the two-job cluster.
                return wishMarker(nearby) != null && marker(nearby, 1, 2) != null;
            }
        });
        // Tapping another person's wish opens that person's page, which shows the wish text.
        touchMap(nearby, map(nearby).getProjection().toScreenLocation(wishMarker(nearby).getPosition()), false);
        Activity person = next(nearby);
        assertTrue(person instanceof com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity);
        waitForText(person, "老王");
        assertTrue(texts(person).contains("想做家政"));

        // Tapping a cluster lists its jobs in a dialog, and picking one starts that job's detail.
        touchMap(nearby, map(nearby).getProjection().toScreenLocation(marker(nearby, 1, 2).getPosition()), false);
        clickInDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "搬家");
        assertEquals(moving, shadowOf(nearby).getNextStartedActivity().getLongExtra("jobId", 0));
    }

    /** The marker of a single wish (it carries the JobIntent itself). */
    static com.amap.api.maps.model.Marker wishMarker(Activity a) {
        // The first marker carrying a JobIntent, or null while none is on the map.
        for (com.amap.api.maps.model.Marker m : map(a).getMapScreenMarkers()) {
            if (m.getObject() instanceof com.raltator.jobnowchina.model.JobIntent) return m;
        }
        return null;
    }

    /** The marker of a cluster of this type (1 jobs, 2 people, 3 wishes) and size. */
    static com.amap.api.maps.model.Marker marker(Activity a, int type, int count) {
        // Matches both the type and the size of the cluster, so a one-job cluster does not stand
        // in for a two-job one.
        for (com.amap.api.maps.model.Marker m : map(a).getMapScreenMarkers()) {
            Object o = m.getObject();
            if (o instanceof com.raltator.jobnowchina.model.MarkerClusterModel) {
                com.raltator.jobnowchina.model.MarkerClusterModel c = (com.raltator.jobnowchina.model.MarkerClusterModel) o;
                if (c.type == type && c.count == count) return m;
            }
        }
        return null;
    }

    /**
     * Both the nearby screen and the job's place screen keep their map in a SupportMapFragment in
     * map_container.
     */
    static com.amap.api.maps.AMap map(Activity a) {
        return ((com.amap.api.maps.SupportMapFragment) ((android.support.v4.app.FragmentActivity) a)
                .getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
    }

    /** The map marker of the job (a one-job cluster). */
    static com.amap.api.maps.model.Marker marker(com.raltator.jobnowchina.ui.activity.Home.PersonalNearbyActivity a, long jobId) {
        // A single job is drawn as a cluster with count 1 that holds the job itself.
        for (com.amap.api.maps.model.Marker m : map(a).getMapScreenMarkers()) {
            Object o = m.getObject();
            if (o instanceof com.raltator.jobnowchina.model.MarkerClusterModel) {
                com.raltator.jobnowchina.model.MarkerClusterModel c = (com.raltator.jobnowchina.model.MarkerClusterModel) o;
                if (c.count == 1 && c.job != null && c.job.id == jobId) return m;
            }
        }
        return null;
    }

    @Test
    public void answerTheEmployersInvitations() throws Exception {
        long a = seedJob("发传单");
        long b = seedJob("搬家");
        registerUser(ME, "secret88", 1);
        // invite=1 seeds both applications as the employer's invitations, which offer agree and
        // refuse.
        seedApp(a, 1, "&invite=1");
        seedApp(b, 1, "&invite=1");
        HomeActivity home = logIn(ME, "secret88");
        openJobsTab(home);
        waitForText(home, "发传单");
        clickText(home, "发传单");
        Activity first = next(home);
        clickAction(first, context().getString(R.string.agree));
        // Agreeing moves the first job to stage 2.
        waitForState(a, 2);
        // Home is still reachable after opening the first job, so the second job is opened from
        // the same list.
        clickText(home, "搬家");
        Activity second = next(home);
        clickAction(second, context().getString(R.string.refuse));
        waitForState(b, 5);
        // Refusing is recorded as the second history entry and moves the job to stage 5.
        assertEquals("reject", app(b).getJSONArray("history").getJSONObject(1).getString("action"));
    }

    @Test
    public void rateTheEmployerAfterTheJob() throws Exception {
        final long a = seedJob("发传单");
        // State 4 puts the application on the finished tab, where rating is offered.
        Activity detail = joinedJob(a, "发传单", 4, "", R.string.finished);
        clickAction(detail, context().getString(R.string.eva));
        final Activity eva = next(detail);
        // a finger slid on past the last star gives five stars, not more
        com.raltator.jobnowchina.ui.widget.RatingView stars = eva.findViewById(R.id.ratingview);
        // The finger goes down at (2, 2) and then moves 100 pixels past the right edge, yet the
        // rate must stay at five.
        long t = android.os.SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, stars.getWidth() + 100, 2, 0));
        assertEquals(5, (int) stars.getRate());
        // The rate is set to 4 directly, and that value is the one expected in the stored rating.
        stars.setRate(4);
        type(eva, R.id.edt_eva_input, "准时发薪");
        eva.findViewById(R.id.btn_eva_submit).performClick();
        ((com.raltator.jobnowchina.ui.activity.jobin.EvaActivity) eva).rightButtonClick();
        // The wait needs both the rated flag on the application and the rating screen closing.
        waitFor("the rating stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return app(a).getBooleanValue("rated") && eva.isFinishing();
            }
        });
        assertEquals(4, app(a).getJSONObject("rating").getIntValue("score"));
        // The typed text is stored as the first tag of the rating.
        assertEquals("准时发薪", app(a).getJSONObject("rating").getJSONArray("tags").getString(0));
    }

    // ---- the rules these jobs rest on ----

    static JSONObject job(long jobId) {
        // The body that every job action below takes: just the job's id.
        JSONObject b = new JSONObject();
        b.put("jobId", jobId);
        return b;
    }

    /**
     * api() reports a refusal as an AssertionError whose message ends with the server's text. A
     * matching message passes; a call that succeeds fails the test.
     */
    static void refused(String path, JSONObject body, String token, String msg) throws Exception {
        try {
            api(path, body, token);
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(msg));
            return;
        }
        throw new AssertionError(path + " was not refused");
    }

    @Test
    public void applicationRules() throws Exception {
        String boss = registerUser(BOSS, "secret88", 2);
        // These titles are ASCII, so they skip enc(). The job with number=1 has a single place,
        // filled below by a person already at stage 2.
        long jobId = stub("/_stub/find/job?owner=00086" + BOSS + "&title=x").getLongValue("jobId");
        long full = stub("/_stub/find/job?owner=00086" + BOSS + "&title=y&number=1").getLongValue("jobId");
        String me = registerUser(ME, "secret88", 1);
        registerUser("13800000099", "secret88", 1);
        stub("/_stub/find/app?jobId=" + full + "&account=0008613800000099&state=2");
        // The steps depend on their order: each success sets up the refusal that follows. A
        // company account cannot sign up, and a full job refuses a person.
        refused("/job/apply/applyJob", job(jobId), boss, "企业账号不能报名");
        refused("/job/apply/applyJob", job(full), me, "报名人数已满");
        api("/job/apply/applyJob", job(jobId), me);
        // A second sign-up while the first stands is refused.
        refused("/job/apply/applyJob", job(jobId), me, "你已经报名了");
        refused("/job/apply/joinJob", job(jobId), me, "雇主还没有通过你的报名");
        // Finishing or rating before working gets the generic "state does not allow this" refusal.
        refused("/job/task/finishJobTask", job(jobId), me, "当前状态不能进行此操作");
        refused("/job/comment/commentTask", job(jobId), me, "当前状态不能进行此操作");
        api("/job/apply/cancelApply", job(jobId), me);
        // Once cancelled, a second cancel gets the generic state refusal.
        refused("/job/apply/cancelApply", job(jobId), me, "当前状态不能进行此操作");
        api("/job/apply/applyJob", job(jobId), me);            // cancelled: may sign up again
        // Re-seeding with approve=1 takes the person on, so that giving up applies.
        stub("/_stub/find/app?jobId=" + jobId + "&account=00086" + ME + "&state=1&approve=1");
        api("/job/apply/giveUpJob", job(jobId), me);          // taken on, but gives it up
        // After giving up, joining is refused.
        refused("/job/apply/joinJob", job(jobId), me, "当前状态不能进行此操作");
        api("/job/jobClickLike", job(jobId), me);
        refused("/job/jobClickLike", job(jobId), me, "已经点过赞了");
        // Only the first like counts.
        assertEquals(1, api("/job/getJobDetail", job(jobId), me).getIntValue("clickLikeCount"));
    }

    @Test
    public void intentAndFriendRules() throws Exception {
        String me = registerUser(ME, "secret88", 1);
        String other = registerUser("13800000099", "secret88", 1);
        publish(intentAt("旺角站"), me);
        JSONObject intent = JSONObject.parseObject("{\"id\":301}");
        // A freshly published intent is active, so activating it is refused.
        refused("/person/personalIntentionActivation", intent, me, "该意向已是激活状态");
        // Another user cannot touch my intent: the server answers as if it did not exist.
        refused("/person/personalIntentionDelete", intent, other, "意向不存在");
        stub("/_stub/find/intent_expire?id=301");
        api("/person/personalIntentionActivation", intent, me);
        JSONObject wish = JSONObject.parseObject("{\"address\":\"x\",\"addressLat\":22.3,\"addressLon\":114.1,\"description\":\"y\"}");
        // The wish's id comes from the add answer and is sent as the only field of the delete
        // body.
        JSONObject pinned = JSONObject.parseObject("{\"id\":" + api("/person/JobIntents/add", wish, me).getLongValue("id") + "}");
        refused("/person/JobIntents/del", pinned, other, "意向不存在");
        api("/person/JobIntents/del", pinned, me);

        // In this test ME registered first, so ME is 10001 and the other person is 10002.
        JSONObject mine = JSONObject.parseObject("{\"id\":10001}");
        JSONObject theirs = JSONObject.parseObject("{\"id\":10002}");
        refused("/friend/apply", mine, me, "不能加自己为好友");
        // Asking for the status with oneself gives -1.
        assertEquals(-1, api("/friend/status", mine, me).getIntValue("status"));
        api("/friend/apply", mine, other);
        assertEquals(4, api("/friend/status", theirs, me).getIntValue("status"));   // they asked me
        // From the other person's side, 1 means they have asked.
        assertEquals(1, api("/friend/status", mine, other).getIntValue("status"));
        api("/friend/apply", theirs, me);                                      // both asked: friends
        // Once both have asked, the status is 2.
        assertEquals(2, api("/friend/status", mine, other).getIntValue("status"));
        refused("/friend/apply", theirs, me, "已经是好友了");
    }

    @Test
    public void aFullJobCannotBeJoinedFromItsDetail() throws Exception {
        registerUser(BOSS, "secret88", 2);
        // The job has one place, and the seeded application at stage 2 fills it.
        long jobId = stub("/_stub/find/job?owner=00086" + BOSS + "&title=" + enc("发传单") + "&number=1").getLongValue("jobId");
        registerUser("13800000099", "secret88", 1);
        stub("/_stub/find/app?jobId=" + jobId + "&account=0008613800000099&state=2");
        QuickJobDetailActivity detail = openFromFeed(logInPerson(), "发传单");
        // The detail shows the full notice and disables the sign-up button.
        waitForText(detail, context().getString(R.string.enroll_full));
        assertTrue(!detail.findViewById(R.id.enroll_view).isEnabled());
    }
}
