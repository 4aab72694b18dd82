/*
 * Drives the company side of the business edition end to end in Robolectric: a company is
 * registered, given a trade password and logged in, then jobs are posted through the forms or the
 * API, moved through review, deposit and publishing with /_stub endpoints, and run from the staff,
 * settings and network-job screens. Helpers build on one another: company() sets the token that
 * postJob, publishedJob, reportedWork and the direct api calls use, so it runs first in every
 * test. Screens follow one pattern: click, open the started activity, act there, hand its result
 * back with receiveResult, then check state through the stubs.
 */
package com.raltator.jobnowchina.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.AppTestBase;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.job.JobVerifyActivity;
import com.raltator.jobnowchina.ui.activity.job.PostQuickJobActivity;
import com.raltator.jobnowchina.ui.activity.postjob.MyPostJobListActivity;
import com.raltator.jobnowchina.ui.fragment.PostedJobsFragment;
import com.raltator.jobnowchina.ui.fragment.StaffListFragment;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Posting and managing jobs as a company, in the business edition. */
public class CompanyBusinessTest extends AppTestBase {

    /**
     * Accounts are written "00086" + MOBILE; that same string is the salt for the trade password
     * in company(), payment() and sendStaffReport, so all three must agree.
     */
    static final String MOBILE = "13900000001";

    /**
     * Company token set by company() and read by every helper and direct API call; it is null
     * until company() runs.
     */
    String token;

    /** A company with a complete profile, logged in, on the me tab. */
    HomeActivity company() throws Exception {
        // Account kind 2 registers the company; hunters and applicants register with 1.
        token = registerUser(MOBILE, "secret88", 2);
        // Completes the company profile and sets its trade password to 654321, encrypted with the
        // account; the pay dialog, payment() and the close screen all rely on that value.
        stub("/_stub/company/complete?account=00086" + MOBILE + "&transPwd="
                + java.net.URLEncoder.encode(com.raltator.jobnowchina.util.DisplayUtils.encryptPassword("00086" + MOBILE, "654321"), "UTF-8"));
        HomeActivity home = logIn(MOBILE, "secret88");
        home.showTab(3);
        // Pending main-looper work runs before the me tab is returned, so callers can click its
        // entries at once.
        idle();
        return home;
    }

    /** Clicks a field that opens InputForResultActivity, types and confirms there. */
    void input(Activity form, int id, String text) throws Exception {
        form.findViewById(id).performClick();
        // peek, unlike get, leaves the started request queued, so next(form) can still open it and
        // receiveResult can be matched to it.
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity in = next(form);
        type(in, R.id.input_text, text);
        confirm(form, request, in);
    }

    /** Presses the title bar's right button of a screen started for a result, and returns its result. */
    void confirm(Activity form, Intent request, Activity in) {
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) in).onRightButtonPressed();
        // The result code and intent are whatever the input screen set when its right button was
        // pressed; idle then lets the form apply that result.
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
        // One tag, id and name, is handed back under "tags" as if the user had picked it in the
        // type picker.
        types.add(new Tag(10009, "搬运"));
        // the type picker (TagActivity, the home area's tag list) answers with one type
        post.findViewById(R.id.job_type_name).performClick();
        // The first assertion checks which screen the click started; the for-result entry is then
        // answered without opening that screen.
        assertEquals(com.raltator.jobnowchina.ui.activity.Home.TagActivity.class.getName(),
                shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("tags", types));
        type(post, R.id.job_needperson_name, "2");
        type(post, R.id.job_sallary_name, "150");
        post.findViewById(R.id.work_time_view).performClick();
        // The wheel dialog is completed with its preset selection, which is enough to fill the
        // work time.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wheel_complete).performClick();
        idle();
        input(post, R.id.job_desc_name, "周六上午搬家");
        // no place of work yet: refused on the form
        post.findViewById(R.id.button).performClick();
        // With no place of work the button only shows the address hint as a toast and starts
        // nothing, as the next assertion checks.
        assertEquals(post.getString(R.string.quick_job_address_hint), lastToast());
        assertTrue(shadowOf(post).peekNextStartedActivity() == null);
        post.findViewById(R.id.work_address_view).performClick();
        // Picking a place goes two screens deep: the address list starts a map search, and each
        // result is handed back one level up.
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
        // The first place near by is picked; the map's result goes to the address screen, then
        // confirm hands that screen's result to the form.
        pois.performItemClick(null, 0, 0);
        shadowOf(where).receiveResult(search, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        confirm(post, request, where);
        post.findViewById(R.id.button).performClick();
        JobVerifyActivity verify = waitForNext(post);
        // The company's first job is read at id 1, so this relies on the fresh setup giving the
        // first posted job that id.
        JSONObject job = stub("/_stub/company/job?jobId=1");
        assertEquals("搬家帮手", job.getString("title"));
        // A deposit of 300.00 equals the 2 people times the salary of 150 typed above; status 0 is
        // what a job just posted reads.
        assertEquals("300.00", job.getString("deposit"));
        assertEquals(0, job.getIntValue("status"));
    }

    /** The "+" button, then the menu's network job entry: NetWorkJobMenuActivity. */
    Activity networkMenu(HomeActivity home) throws Exception {
        // The plus button shows the home menu as a dialog; its network job entry opens the network
        // job menu screen.
        home.findViewById(R.id.home_menu).performClick();
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.intent_netjob).performClick();
        return next(home);
    }

    @Test
    public void postANetworkJobFromThePlusMenu() throws Exception {
        HomeActivity home = company();
        Activity menu = networkMenu(home);
        // The menu screen uses the same id intent_netjob for its own entry, which opens the
        // posting form.
        menu.findViewById(R.id.intent_netjob).performClick();
        final Activity post = next(menu);
        // the contact comes from the company's details
        waitFor("the company's contact", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form fills the contact name from the company's details in the background, so
                // this waits for non-empty text.
                return ((android.widget.TextView) post.findViewById(R.id.contact_name)).getText().length() > 0;
            }
        });
        input(post, R.id.job_title_name, "问卷调查员");
        // the types are the network job's (tag 10001), picked in TagActivity
        post.findViewById(R.id.job_type_name).performClick();
        Intent request = shadowOf(post).peekNextStartedActivityForResult().intent;
        final Activity types = next(post);
        waitForText(types, "问卷调查");
        // The type list loads in the background, so the wait comes before the click; confirm then
        // sets the picker's result.
        clickText(types, "问卷调查");
        types.findViewById(R.id.confirm).performClick();
        // handed back parcelled, as the system does: the list is a copy of the one sent
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shadowOf(types).getResultIntent().writeToParcel(parcel, 0);
        // The parcel is rewound to its start, so createFromParcel reads what writeToParcel has
        // just written.
        parcel.setDataPosition(0);
        shadowOf(post).receiveResult(request, shadowOf(types).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
        type(post, R.id.job_needperson_name, "10");
        // the terms unticked, the form cannot be sent, whatever is typed after
        post.findViewById(R.id.c_image).performClick();
        type(post, R.id.job_sallary_name, "5");
        assertFalse(post.findViewById(R.id.button).isEnabled());
        post.findViewById(R.id.c_image).performClick();
        input(post, R.id.phone, MOBILE);
        // an identity of the company's own, added to the identities asked for (under "more")
        post.findViewById(R.id.more).performClick();
        // The add-identity entry, found by its label text, opens the identity input screen for a
        // result.
        clickText(post, post.getString(R.string.tag_add));
        request = shadowOf(post).peekNextStartedActivityForResult().intent;
        Activity identity = next(post);
        type(identity, R.id.tag_input, "宝妈");
        confirm(post, request, identity);
        // no description yet: refused on the form
        post.findViewById(R.id.button).performClick();
        // With the identity added but no description, sending only shows the description hint as a
        // toast.
        assertEquals(post.getString(R.string.job_desc_hint), lastToast());
        input(post, R.id.job_desc_name, "填写一份问卷");
        post.findViewById(R.id.button).performClick();
        waitForFinish("the job posted", post);
        // As the company's first job it is read at id 1; a deposit of 50.00 equals the 10 people
        // at a salary of 5.
        JSONObject job = job(1);
        assertEquals("问卷调查员", job.getString("title"));
        assertEquals("10001", job.getString("type"));
        assertEquals("问卷调查", job.getString("workType"));
        assertEquals("50.00", job.getString("deposit"));
        // The identities asked for keep the preset 不限 and append the one typed, joined by a comma.
        assertEquals("不限,宝妈", job.getString("identity"));
        // the company finds it among its jobs in review
        android.widget.ListView list = postedList(home, MyPostJobListActivity.TYPE_IN_REVIEW);
        // postedList opens the company's posted jobs on the in-review tab, so a just-posted job is
        // expected there.
        assertTrue(texts(list).contains("问卷调查员"));
    }

    /** A quick job the company posted through the API; returns its id. */
    long postJob(String title) throws Exception {
        // Only the fields a quick job needs: 2 people at a salary of 100, figures that the ledger,
        // pay dialog and closing screen checks later depend on.
        JSONObject b = new JSONObject();
        b.put("title", title);
        b.put("type", 10008);
        b.put("typeName", "帮忙");
        b.put("number", 2);
        b.put("salary", 100);
        b.put("content", "内容");
        // The new job's id comes back in the create response.
        return api("/job/quickJob/create", b, token).getLongValue("id");
    }

    /** Me tab -> my posted jobs, on the tab of the given state; returns the list once loaded. */
    android.widget.ListView postedList(HomeActivity home, final int type) throws Exception {
        home.findViewById(R.id.my_job).performClick();
        // next(home) opens the posted-jobs screen that the my_job click started; posted then
        // switches it to the requested tab.
        return posted(next(home), type);
    }

    /** The posted-jobs tab of the state in the screen's MyPostJobListFragment, once loaded. */
    android.widget.ListView posted(android.support.v4.app.FragmentActivity screen, final int type) throws Exception {
        // The tab is chosen through the fragment's static instance; idle then lets that tab's
        // fragment attach before it is searched for.
        MyPostJobListActivity.MyPostJobListFragment.getInstance().selectType(type);
        idle();
        PostedJobsFragment tab = null;
        // The last PostedJobsFragment whose type field matches wins; if none matches, tab stays
        // null, so the tab must exist before this runs.
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PostedJobsFragment && ((PostedJobsFragment) f).type == type) {
                tab = (PostedJobsFragment) f;
            }
        }
        final android.widget.ListView view = (android.widget.ListView) tab.getView().findViewById(R.id.listView);
        waitFor("the posted jobs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the adapter is awaited, not rows, so callers that need rows wait or check
                // the count themselves.
                return view.getAdapter() != null;
            }
        });
        return view;
    }

    /** Clicks the list's row for the adapter position, as a tap would. */
    static void clickRow(android.widget.ListView list, int position) {
        // Adapter positions skip header rows: with one header, position 0 becomes list position 1.
        int p = position + list.getHeaderViewsCount();
        list.measure(0, 0);
        // Measuring and laying out at 1080 by 1920 creates the row children; without it getChildAt
        // would find no view to pass.
        list.layout(0, 0, 1080, 1920);
        // The child index is the list position less the first visible position, and the row id is
        // the adapter's own, as a real tap would pass them.
        list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
    }

    @Test
    public void postedJobsByState() throws Exception {
        HomeActivity home = company();
        // Two jobs, of which only the second passes review through the stub, so the to-publish tab
        // should list exactly one.
        long reviewing = postJob("审核中的工作");
        long passed = postJob("待发布的工作");
        stub("/_stub/company/review?jobId=" + passed);
        // the jobs tab shows the posted side in the business edition
        home.showTab(2);
        idle();
        android.widget.ListView list = posted(home, MyPostJobListActivity.TYPE_TO_PUBLISH);
        // The adapter count includes header and footer views, so they are subtracted to count
        // jobs: one row means the job still in review is not there.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        clickRow(list, 0);
        // The started intent is read without opening the screen; its "job" extra must carry the id
        // of the job that passed.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(JobVerifyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(passed, ((com.raltator.jobnowchina.model.NetPartTimeJob) opened.getSerializableExtra("job")).getJobId());
    }

    /** Picks the first entry of the action sheet on screen. */
    void pickSheet() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The sheet's items are rows of action_sheet_list; position 0 is the first entry, and idle
        // runs the work it triggers.
        android.widget.ListView items = (android.widget.ListView) d.findViewById(R.id.action_sheet_list);
        items.performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void reviewAndPublish() throws Exception {
        HomeActivity home = company();
        final long id = postJob("待发布的工作");
        stub("/_stub/company/review?jobId=" + id);
        android.widget.ListView list = postedList(home, MyPostJobListActivity.TYPE_TO_PUBLISH);
        clickRow(list, 0);
        // The list's context is the posted-jobs screen, which is the activity that started the
        // verify screen.
        final JobVerifyActivity verify = next((Activity) list.getContext());
        final android.widget.Button later = (android.widget.Button) verify.findViewById(R.id.cancel_post);
        waitFor("the review records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The later button shows once the review records have loaded, so the texts below
                // are read only after that.
                return later.getVisibility() == android.view.View.VISIBLE;
            }
        });
        assertTrue(texts(verify).contains("审核通过"));
        // A passed job with no deposit paid labels that button with the no-pay text.
        assertEquals(verify.getString(R.string.no_pay), later.getText().toString());
        // publishing before the deposit step is refused by the server
        JSONObject b = new JSONObject();
        b.put("jobId", id);
        try {
            api("/job/activate", b, token);
            org.junit.Assert.fail("activated before the deposit step");
        } catch (AssertionError expected) {
        }
        // no deposit now: the release button appears
        later.performClick();
        // The sheet's first entry confirms going on without a deposit.
        pickSheet();
        waitFor("the release step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verify.findViewById(R.id.post_now).getVisibility() == android.view.View.VISIBLE;
            }
        });
        // The stub's record must read status 7 once no deposit is chosen, before anything is
        // published.
        assertEquals(7, stub("/_stub/company/job?jobId=" + id).getIntValue("status"));
        verify.findViewById(R.id.post_now).performClick();
        // Confirming post_now publishes the job and opens the recommendations; status 5 is what
        // the published job reads, the same value inviteRecommendedHunters gives its job.
        pickSheet();
        final Activity recommend = waitForNext(verify);
        assertEquals(com.raltator.jobnowchina.ui.activity.workpartner.RecommendPersonListActivity.class, recommend.getClass());
        assertEquals(5, stub("/_stub/company/job?jobId=" + id).getIntValue("status"));
    }

    /**
     * Fixed birth time in milliseconds, shared by hunter() and the age check so both use the same
     * value.
     */
    static final long BIRTHDAY = 631152000000L;

    /** A person born on BIRTHDAY who wants jobs of the type (resume intention), last seen at the place. */
    static void hunter(String mobile, String name, String typeName, double lat, double lon) throws Exception {
        // A person account, kind 1, that gets a profile, a resume intention and a location, in
        // that order.
        String t = registerUser(mobile, "secret88", 1);
        JSONObject p = new JSONObject();
        p.put("nickName", name);
        p.put("name", name);
        p.put("gender", "1");
        p.put("birthday", BIRTHDAY);
        api("/person/info/modify", p, t);
        JSONObject intent = new JSONObject();
        intent.put("industryid", 1);
        // The type id is the name's hashCode, so hunters given the same type name always share an
        // id.
        intent.put("typeId", typeName.hashCode());
        intent.put("typeName", typeName);
        api("/personalResume/saveResumeTags", intent, t);
        JSONObject login = new JSONObject();
        login.put("loginId", "00086" + mobile);
        login.put("password", com.raltator.jobnowchina.util.DisplayUtils.encryptPassword("00086" + mobile, "secret88"));
        login.put("latitude", lat);
        login.put("longitude", lon);
        // Logging in again with the coordinates stores where the person was last seen, which the
        // ordering by distance uses.
        api("/user/login", login, null);
    }

    @Test
    public void inviteRecommendedHunters() throws Exception {
        HomeActivity home = company();
        // 李雷 and 韩梅 want 帮忙, the type name postJob sends, while 王五 wants another type, so two
        // hunters are expected.
        hunter("13800000012", "韩梅", "帮忙", 22.5, 114.17);
        hunter("13800000011", "李雷", "帮忙", 22.31, 114.17);
        hunter("13800000013", "王五", "洗碗工", 22.3, 114.17);
        // The job passes review and is published with no deposit through the API, without the
        // verify screen.
        final long id = publishedJob("发传单");
        JSONObject b = new JSONObject();
        b.put("jobId", id);
        com.raltator.jobnowchina.model.NetPartTimeJob job = new com.raltator.jobnowchina.model.NetPartTimeJob();
        job.setJobId(id);
        // A local job object carrying the published id and status 5 stands for what the verify
        // screen passes to the recommendations.
        job.setStatus(5);
        // JobVerifyActivity opens the recommendations with the job it published
        final Activity recommend = start(new Intent(home, com.raltator.jobnowchina.ui.activity.workpartner.RecommendPersonListActivity.class).putExtra("job", job));
        final android.widget.ListView hunters = (android.widget.ListView) recommend.findViewById(R.id.listView);
        waitFor("the hunters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hunters.getAdapter().getCount() == 2;
            }
        });
        // those who want this type of job, nearest first, with their age
        hunters.measure(0, 0);
        // Rows must be laid out for texts() to read them; 李雷 at latitude 22.31 must come before 韩梅
        // at 22.5.
        hunters.layout(0, 0, 1080, 1920);
        java.util.List<String> rows = texts(hunters);
        assertTrue(rows.toString(), rows.indexOf("李雷") >= 0 && rows.indexOf("李雷") < rows.indexOf("韩梅"));
        // The row shows the gender, a full-width space and the age; the gender 1 set in hunter()
        // reads 男.
        assertTrue(rows.contains("男　" + com.raltator.jobnowchina.util.AppUtils.getAgeFromBirthTime(BIRTHDAY)));
        // Row 0, the first hunter listed, is selected before the one-click invite and its sheet
        // confirmation.
        hunters.performItemClick(null, 0, 0);
        recommend.findViewById(R.id.one_invite).performClick();
        pickSheet();
        waitForToast(recommend.getString(R.string.invite_success));
        // on to the job's manager, and its invitations
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) recommend).onRightButtonPressed();
        // The title button of the recommendations leads to the job's manager screen.
        JobManagerActivity m = next(recommend);
        m.findViewById(R.id.job_invite).performClick();
        final Activity invitations = next(m);
        waitFor("the invitations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The invitations screen must list the invited hunter together with the inviting
                // state.
                return texts(invitations).contains("李雷") && texts(invitations).contains("邀请中");
            }
        });
        // 李雷 is no longer recommended, and inviting him again is refused
        assertEquals(1, api("/job/invite/jobHunterList", b, token).getJSONArray("data").size());
        // 李雷's uid is taken from the stub by his account, to be sent in the uid list of a second
        // invitation.
        b.put("employeeUidList", java.util.Collections.singletonList(stub("/_stub/company/complete?account=0008613800000011").getLongValue("uid")));
        try {
            api("/job/invite/inviteEmployees", b, token);
            org.junit.Assert.fail("invited twice");
        } catch (AssertionError expected) {
        }
    }

    /** A quick job of the company that passed review and is published without deposit. */
    long publishedJob(String title) throws Exception {
        // Review through the stub, then the no-deposit step, then activation: activation comes
        // last, as in the UI path.
        long id = postJob(title);
        stub("/_stub/company/review?jobId=" + id);
        JSONObject b = new JSONObject();
        b.put("jobId", id);
        api("/job/noDepositProcess", b, token);
        api("/job/activate", b, token);
        return id;
    }

    /** A person account that applied to the job; returns its uid. */
    long applicant(long jobId, String mobile, String name) throws Exception {
        registerUser(mobile, "secret88", 1);
        // The stub creates the application and returns the applicant's uid; the name is
        // URL-encoded because it is Chinese.
        return stub("/_stub/company/apply?jobId=" + jobId + "&account=00086" + mobile + "&name=" + java.net.URLEncoder.encode(name, "UTF-8")).getLongValue("uid");
    }

    /** Me tab -> my posted jobs, working tab -> the job's first row: its manager screen. */
    JobManagerActivity manager(HomeActivity home) throws Exception {
        // The working tab's first row is opened, so the company should have a single job being
        // worked on.
        android.widget.ListView list = postedList(home, MyPostJobListActivity.TYPE_IN_WORK);
        clickRow(list, 0);
        return next((Activity) list.getContext());
    }

    /** The view of the manager's tab for the status, once its staff list has loaded. */
    android.view.View staff(JobManagerActivity m, int status) throws Exception {
        // The last StaffListFragment whose "status" argument matches is used; the tab must exist,
        // or tab stays null.
        StaffListFragment tab = null;
        for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof StaffListFragment && f.getArguments().getInt("status") == status) {
                tab = (StaffListFragment) f;
            }
        }
        final android.widget.ListView view = (android.widget.ListView) tab.getView().findViewById(R.id.listView);
        waitFor("the staff list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until at least one staff row exists beyond the header and footer views.
                return view.getAdapter() != null && view.getAdapter().getCount() > view.getHeaderViewsCount() + view.getFooterViewsCount();
            }
        });
        return tab.getView();
    }

    @Test
    public void agreeToApplicantsInBatch() throws Exception {
        HomeActivity home = company();
        long job = publishedJob("发传单");
        long li = applicant(job, "13800000011", "李雷");
        long han = applicant(job, "13800000012", "韩梅");
        JobManagerActivity m = manager(home);
        android.view.View page = staff(m, StaffListFragment.STATUS_IN_APPLY);
        android.widget.ListView list = (android.widget.ListView) page.findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(texts(list).contains("李雷"));
        page.findViewById(R.id.batch_action).performClick();
        // pick only 韩梅, then agree and confirm
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        page.findViewById(R.id.agree_action).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor("韩梅 hired", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "WORKING".equals(stub("/_stub/company/application?jobId=" + job + "&uid=" + han).getString("state"));
            }
        });
        assertEquals("APPLIED", stub("/_stub/company/application?jobId=" + job + "&uid=" + li).getString("state"));
    }

    /** The button of the staff screen's action row that carries the label. */
    static android.view.View action(Activity a, int label) {
        // The action row's buttons carry their label's resource id as an Integer tag; the first
        // visible one with that tag is returned, or null if none.
        android.view.ViewGroup row = (android.view.ViewGroup) a.findViewById(R.id.action_layout);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (Integer.valueOf(label).equals(row.getChildAt(i).getTag()) && row.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
                return row.getChildAt(i);
            }
        }
        return null;
    }

    String state(long job, long uid) throws Exception {
        // The application's state, such as APPLIED, WORKING, PAID or COMMENTED, as the stub
        // reports it.
        return stub("/_stub/company/application?jobId=" + job + "&uid=" + uid).getString("state");
    }

    /** Waits until the person's application to the job is in the state. */
    void waitForState(String what, final long job, final long uid, final String state) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return state.equals(state(job, uid));
            }
        });
    }

    /**
     * The job manager's staff tab (pager page, StaffListFragment status), then the first person's
     * screen once it shows the button.
     */
    Activity staffMember(JobManagerActivity m, int page, int status, final int button) throws Exception {
        ((android.support.v4.view.ViewPager) m.findViewById(R.id.moretab_viewPager)).setCurrentItem(page);
        // The pager page is switched and idled first, so that page's staff fragment exists when
        // staff() looks for it.
        idle();
        android.widget.ListView list = (android.widget.ListView) staff(m, status).findViewById(R.id.listView);
        // The first staff row opens that person's screen; the wait below holds until the requested
        // action button is visible there.
        clickRow(list, 0);
        final Activity member = next(m);
        waitFor("the button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return action(member, button) != null;
            }
        });
        return member;
    }

    @Test
    public void manageOneStaffMember() throws Exception {
        HomeActivity home = company();
        final long job = publishedJob("发传单");
        final long li = applicant(job, "13800000011", "李雷");
        // Page 0 of the manager's pager is the applying staff tab.
        final Activity member = staffMember(manager(home), 0, StaffListFragment.STATUS_IN_APPLY, R.string.agree);
        // the agree confirmation agrees
        action(member, R.string.agree).performClick();
        pickSheet();
        // The application must reach WORKING, then the agree button must leave the person's
        // screen.
        waitForState("李雷 hired", job, li, "WORKING");
        waitFor("the working menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return action(member, R.string.agree) == null;
            }
        });
        // the title menu: add to the talent pool, then force the exit
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) member).onRightButtonPressed();
        // The title menu's first entry adds the person to the talent pool.
        pickSheet();
        waitForToast(member.getString(R.string.added_to_talentpool));
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) member).onRightButtonPressed();
        // This time the second entry, index 1, is the forced exit, followed by the confirmation
        // dialog's sure button.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.ListView) d.findViewById(R.id.action_sheet_list)).performItemClick(null, 1, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitForState("李雷 out", job, li, "EXITED");
    }

    @Test
    public void refuseConfirmationRefuses() throws Exception {
        HomeActivity home = company();
        final long job = publishedJob("发传单");
        final long li = applicant(job, "13800000011", "李雷");
        final Activity member = staffMember(manager(home), 0, StaffListFragment.STATUS_IN_APPLY, R.string.refuse);
        action(member, R.string.refuse).performClick();
        pickSheet();
        // The sheet's first entry confirms the refusal, which leaves the application REJECTED.
        waitForState("李雷 refused", job, li, "REJECTED");
        // a refused applicant can no longer be hired
        JSONObject b = new JSONObject();
        b.put("jobId", job);
        b.put("systemIds", String.valueOf(li));
        try {
            api("/job/apply/batchApprove", b, token);
            org.junit.Assert.fail("hired a refused applicant");
        } catch (AssertionError expected) {
        }
    }

    @Test
    public void talentPool() throws Exception {
        HomeActivity home = company();
        long li = applicant(publishedJob("发传单"), "13800000012", "李雷");
        JSONObject b = new JSONObject();
        // The pool is keyed by the person's uid, sent as systemId.
        b.put("systemId", li);
        api("/job/talentPool/addToTalentPool", b, token);
        // The tallent entry on the me tab opens the talent pool list.
        home.findViewById(R.id.tallent).performClick();
        Activity pool = next(home);
        final android.widget.ListView list = (android.widget.ListView) pool.findViewById(R.id.listView);
        waitFor("the pool", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("李雷");
            }
        });
        // a row opens the person's profile
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // A row opens the person's profile screen, checked by the started intent's class without
        // opening it.
        Intent profile = shadowOf(pool).getNextStartedActivity();
        assertEquals(com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity.class.getName(), profile.getComponent().getClassName());
        // a long press removes them
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        pickSheet();
        waitFor("the pool emptied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(list).contains("李雷");
            }
        });
        // removing someone not in the pool is refused
        try {
            api("/job/talentPool/delToTalentPool", b, token);
            org.junit.Assert.fail("removed twice");
        } catch (AssertionError expected) {
        }
    }

    /** The job published with its deposit paid, 李雷 hired on it and his work reported: his uid. */
    long reportedWork(long job) throws Exception {
        // The deposit is paid through the stub and the job activated, instead of the no-deposit
        // step.
        stub("/_stub/company/review?jobId=" + job);
        stub("/_stub/company/deposit?jobId=" + job);
        JSONObject b = new JSONObject();
        b.put("jobId", job);
        api("/job/activate", b, token);
        final long li = applicant(job, "13800000011", "李雷");
        b.put("systemIds", String.valueOf(li));
        // 李雷 is hired through the API, then his finished work is reported through the stub so he
        // shows on the to-pay tab.
        api("/job/apply/batchApprove", b, token);
        stub("/_stub/company/report?jobId=" + job + "&uid=" + li);
        return li;
    }

    /** The body that pays the staff member's wage from the job's deposit. */
    static JSONObject payment(long job, long uid) {
        JSONObject b = new JSONObject();
        b.put("jobId", job);
        b.put("employeeIds", String.valueOf(uid));
        // The encrypted trade password must match the one set in company(), so it uses the same
        // account string and 654321.
        b.put("tradePassword", com.raltator.jobnowchina.util.DisplayUtils.encryptPassword("00086" + MOBILE, "654321"));
        return b;
    }

    @Test
    public void payWageFromDepositAndSeeTheLedger() throws Exception {
        HomeActivity home = company();
        final long job = postJob("发传单");
        final long li = reportedWork(job);

        JobManagerActivity m = manager(home);
        // Page 2 of the pager is the to-pay tab; the person's screen is used once its jiesuan
        // button shows.
        final Activity member = staffMember(m, 2, StaffListFragment.STATUS_TO_PAY, R.string.jiesuan);
        action(member, R.string.jiesuan).performClick();
        waitFor("the pay dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.batch_pay_password) != null;
            }
        });
        android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The amount shown ends with 100.0, the salary postJob sends.
        assertTrue(((android.widget.TextView) pay.findViewById(R.id.batch_pay_amount)).getText().toString().endsWith("100.0"));
        ((android.widget.EditText) pay.findViewById(R.id.batch_pay_password)).setText("654321");
        pay.findViewById(R.id.batch_pay_sure).performClick();
        // Entering the trade password 654321 and confirming must leave the application PAID.
        waitForState("李雷 paid", job, li, "PAID");
        // the deposit ledger of the job
        m.findViewById(R.id.job_deposit).performClick();
        final Activity ledger = next(m);
        waitFor("the ledger", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(ledger).contains("李雷") && texts(ledger).contains("￥100.00");
            }
        });
        // Besides the 100.00 wage the ledger shows 200.00, which matches postJob's 2 people at 100
        // each.
        assertTrue(texts(ledger).contains("￥200.00"));
        // a paid wage is not paid twice
        try {
            api("/job/fund/payForJob", payment(job, li), token);
            org.junit.Assert.fail("paid twice");
        } catch (AssertionError expected) {
        }
    }

    @Test
    public void rateAPaidStaffMember() throws Exception {
        HomeActivity home = company();
        final long job = postJob("发传单");
        final long li = reportedWork(job);
        // The wage is paid through the API, so the person moves on to the to-comment tab on page
        // 3.
        api("/job/fund/payForJob", payment(job, li), token);
        JobManagerActivity m = manager(home);
        Activity member = staffMember(m, 3, StaffListFragment.STATUS_TO_COMMENT, R.string.comment);
        action(member, R.string.comment).performClick();
        Activity eva = next(member);
        ((com.raltator.jobnowchina.ui.widget.RatingView) eva.findViewById(R.id.ratingview)).setRate(5);
        type(eva, R.id.edt_eva_input, "做事认真");
        eva.findViewById(R.id.btn_eva_submit).performClick();
        ((com.raltator.jobnowchina.ui.activity.jobin.EvaActivity) eva).rightButtonClick();
        // After the comment is submitted the application reads COMMENTED with a staffRating score
        // of 5.
        waitForState("李雷 rated", job, li, "COMMENTED");
        assertEquals(5, stub("/_stub/company/application?jobId=" + job + "&uid=" + li).getJSONObject("staffRating").getIntValue("score"));
        // the rated tab lists him
        ((android.support.v4.view.ViewPager) m.findViewById(R.id.moretab_viewPager)).setCurrentItem(4);
        // Page 4 is the rated tab; the list is laid out so its rows can be read.
        idle();
        android.widget.ListView rated = (android.widget.ListView) staff(m, StaffListFragment.STATUS_COMMENTTED).findViewById(R.id.listView);
        rated.measure(0, 0);
        rated.layout(0, 0, 1080, 1920);
        assertTrue(texts(rated).contains("李雷"));
    }

    /** A touch on the view, as a finger down and up. */
    static void touch(android.view.View v) {
        // A down and an up event at point (1, 1), with times 0 and no meta state, so the view's
        // own touch handling runs instead of a click listener.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    JSONObject job(long id) throws Exception {
        // The stub's full record of the job, used for status, deposit, group and other fields.
        return stub("/_stub/company/job?jobId=" + id);
    }

    @Test
    public void jobSettingsAndMessage() throws Exception {
        HomeActivity home = company();
        final long job = publishedJob("发传单");
        JobManagerActivity m = manager(home);
        // The manager's title button opens the job settings screen.
        m.onRightButtonPressed();
        final Activity settings = next(m);
        final com.raltator.jobnowchina.ui.widget.Switcher open = (com.raltator.jobnowchina.ui.widget.Switcher) settings.findViewById(R.id.sw_open);
        waitFor("the settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The open switch reads on once the settings have loaded, because applications are
                // open on a newly published job.
                return open.getOn();
            }
        });
        // Touching the two switches must close applications and turn auto-agree on, which the
        // stub's record should show as 0 and 1.
        touch(open);
        touch(settings.findViewById(R.id.sw_auto));
        waitFor("applications closed and auto-agree on", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return job(job).getIntValue("openApply") == 0 && job(job).getIntValue("autoAgree") == 1;
            }
        });
        // the message to applicants
        settings.findViewById(R.id.msgView).performClick();
        final Activity msg = next(settings);
        type(msg, R.id.ed_reson, "请准时到场");
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) msg).onRightButtonPressed();
        waitForFinish("the message saved", msg);
        // The screen is opened again with the job id and should load the saved message into the
        // same field.
        final Activity again = start(new Intent(settings, msg.getClass()).putExtra("jobId", job));
        waitFor("the message shown again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请准时到场".equals(((android.widget.TextView) again.findViewById(R.id.ed_reson)).getText().toString());
            }
        });
    }

    @Test
    public void closeJob() throws Exception {
        HomeActivity home = company();
        final long job = publishedJob("发传单");
        // One applicant is pending when the job is closed, so closing should leave that
        // application REJECTED.
        final long li = applicant(job, "13800000011", "李雷");
        JobManagerActivity m = manager(home);
        m.onRightButtonPressed();
        Activity settings = next(m);
        settings.findViewById(R.id.closeView).performClick();
        final Activity close = next(settings);
        waitFor("the job's figures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The close screen's figures include the 2 people postJob asks for, followed by
                // the person unit.
                return texts(close).contains("2" + close.getString(R.string.person));
            }
        });
        close.findViewById(R.id.next).performClick();
        idle();
        // a wrong trade password is refused
        android.widget.TextView password = (android.widget.TextView) close.findViewById(R.id.password).findViewById(R.id.cell_text);
        password.setText("111111");
        close.findViewById(R.id.buttonSubmit).performClick();
        // 111111 is not the trade password set in company(), so the close is refused with a toast.
        waitForToast("交易密码错误");
        password.setText("654321");
        // Main-looper tasks due within two seconds are run before the second submit.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        close.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the job closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The confirm view appears only after the job has closed.
                return close.findViewById(R.id.confirm) != null;
            }
        });
        // A closed job reads status 6, and confirming starts a screen with the int extra "type"
        // set to 3.
        assertEquals(6, job(job).getIntValue("status"));
        assertEquals("REJECTED", state(job, li));
        close.findViewById(R.id.confirm).performClick();
        Intent closed = shadowOf(close).getNextStartedActivity();
        assertEquals(3, closed.getIntExtra("type", 0));
    }

    @Test
    public void sendStaffReport() throws Exception {
        HomeActivity home = company();
        final long job = publishedJob("发传单");
        JSONObject b = new JSONObject();
        b.put("jobId", job);
        b.put("password", com.raltator.jobnowchina.util.DisplayUtils.encryptPassword("00086" + MOBILE, "654321"));
        // The job is closed through the API with the encrypted trade password, so it is listed on
        // the closed tab.
        api("/job/closeJob", b, token);
        android.widget.ListView list = postedList(home, MyPostJobListActivity.TYPE_CLOSED);
        clickRow(list, 0);
        JobManagerActivity m = next((Activity) list.getContext());
        m.findViewById(R.id.job_excel).performClick();
        final Activity excel = next(m);
        type(excel, R.id.email, "boss@example.com");
        ((com.raltator.jobnowchina.ui.activity.postjob.SendExcelActivity) excel).onSend(null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor("the report sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the success toast and the screen finishing.
                return "发送成功！".equals(lastToast()) && excel.isFinishing();
            }
        });
        // the screen lists the reports sent
        final Activity again = start(excel.getIntent());
        waitFor("the report listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(again.findViewById(R.id.listView)).toString().contains("boss@example.com");
            }
        });
    }

    /** A network job's fields, as the posting form sends them. */
    static JSONObject networkJob() {
        // The fields of a network job: 5 people at a salary of 20, with the company's own mobile
        // as contact.
        JSONObject b = new JSONObject();
        b.put("title", "网络推广");
        b.put("number", 5);
        b.put("salary", 20);
        b.put("content", "转发文章");
        b.put("contactPeople", "王经理");
        b.put("contactMobile", "13900000001");
        b.put("workType", "推广");
        return b;
    }

    /** A network job the company posted, passed review and published without deposit; its id. */
    long publishedNetworkJob() throws Exception {
        // The body is reused: after the id is added, the same fields go to the no-deposit step and
        // to activation.
        JSONObject b = networkJob();
        long id = api("/job/networkJob/create", b, token).getLongValue("id");
        stub("/_stub/company/review?jobId=" + id);
        b.put("jobId", id);
        api("/job/noDepositProcess", b, token);
        api("/job/activate", b, token);
        return id;
    }

    /** Waits until the latest dialog shows the text. */
    void waitForDialog(final String text) throws Exception {
        waitFor("the dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The texts of the latest dialog's whole window are searched, so any text view in
                // it counts.
                return texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
            }
        });
    }

    @Test
    public void appendToAPublishedNetworkJob() throws Exception {
        HomeActivity home = company();
        final Activity menu = networkMenu(home);
        // nothing published yet: the menu says so
        menu.findViewById(R.id.intent_netjob_zhuijia).performClick();
        // Before any network job has been published, the append entry only shows this dialog.
        waitForDialog("您还没有成功发布过网络兼职，请先成功发布后再使用此功能！");
        // The source job is published through the API while the menu screen is still open, so its
        // next click opens the pick list.
        final long source = publishedNetworkJob();
        menu.findViewById(R.id.intent_netjob_zhuijia).performClick();
        final Activity pick = waitForNext(menu);
        final android.widget.ListView list = (android.widget.ListView) pick.findViewById(R.id.xrecycler);
        waitFor("the published jobs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one published network job row must be listed, with header and footer
                // views excluded.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        pick.findViewById(R.id.next).performClick();
        // Going on with no job picked only shows this toast.
        assertEquals("请选择一份您需要追加的工作！", lastToast());
        clickRow(list, 0);
        pick.findViewById(R.id.next).performClick();
        final Activity post = next(pick);
        // The form opens in append mode, which its title text shows.
        assertTrue(texts(post).contains("追加工作编辑"));
        type(post, R.id.job_needperson_name, "3");
        post.findViewById(R.id.button).performClick();
        waitForFinish("the job appended", post);
        // The appended job is read at source + 1, so it must be the next job created; it links
        // back to the source and asks for the 3 people typed.
        JSONObject added = job(source + 1);
        assertEquals(source, added.getLongValue("additionalJobId"));
        assertEquals(3, added.getIntValue("number"));
        // reviewed, it is published as an appended job, and the first job's settings lead to it
        stub("/_stub/company/review?jobId=" + (source + 1));
        android.widget.ListView toPublish = postedList(home, MyPostJobListActivity.TYPE_TO_PUBLISH);
        clickRow(toPublish, 0);
        final JobVerifyActivity verify = next((Activity) toPublish.getContext());
        final android.widget.Button later = (android.widget.Button) verify.findViewById(R.id.cancel_post);
        waitFor("the review records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return later.getVisibility() == android.view.View.VISIBLE;
            }
        });
        later.performClick();
        pickSheet();
        verify.findViewById(R.id.post_now).performClick();
        pickSheet();
        waitForNext(verify);
        // Published this way, the appended job reads status 5 like any published job.
        assertEquals(5, job(source + 1).getIntValue("status"));
    }

    @Test
    public void jobGroupsFromTheMenu() throws Exception {
        HomeActivity home = company();
        final Activity menu = networkMenu(home);
        // no network job yet: the menu says so
        menu.findViewById(R.id.intent_netjob_quchong).performClick();
        // The grouping entry checks for a created network job, so its dialog differs from the
        // append entry's.
        waitForDialog("您还没有创建过网络兼职，请先创建后再使用此功能！");
        final long source = publishedNetworkJob();
        // The API groups the source job under a name, which gives it a groupNo kept for later
        // comparison.
        JSONObject b = networkJob();
        b.put("id", source);
        b.put("groupName", "推广组");
        api("/job/networkJob/distinctNetworkJob", b, token);
        String groupNo = job(source).getString("groupNo");
        menu.findViewById(R.id.intent_netjob_quchong).performClick();
        final Activity groups = waitForNext(menu);
        final android.widget.ListView list = (android.widget.ListView) groups.findViewById(R.id.xrecycler);
        waitFor("the group", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        // a long press on the group: rename it
        int row = list.getHeaderViewsCount();
        final Object before = list.getAdapter().getItem(row);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list)).performItemClick(null, 1, 1);
        idle();
        // The rename starts an input screen for a result; confirm hands the new name back to the
        // groups list.
        Intent request = shadowOf(groups).peekNextStartedActivityForResult().intent;
        Activity name = next(groups);
        type(name, R.id.input_text, "公众号推广");
        confirm(groups, request, name);
        waitFor("the new name", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The rename is checked on the source job's record, which carries the group name.
                return "公众号推广".equals(job(source).getString("groupName"));
            }
        });
        // the list reloads and keeps its next button
        waitFor("the list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A reload is detected by identity: the first row's item must be a different
                // object from the one held before the rename.
                return list.getAdapter().getItem(list.getHeaderViewsCount()) != before;
            }
        });
        assertEquals(View.VISIBLE, groups.findViewById(R.id.next).getVisibility());
        // the group picked: its latest job is copied into the form and re-posted in the group
        clickRow(list, 0);
        groups.findViewById(R.id.next).performClick();
        final Activity post = next(groups);
        waitFor("the job in the form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络推广".equals(((android.widget.TextView) post.findViewById(R.id.job_title_name)).getText().toString());
            }
        });
        post.findViewById(R.id.button).performClick();
        waitForFinish("the re-post", post);
        // The re-post is read at source + 2 and must carry the groupNo noted earlier.
        assertEquals(groupNo, job(source + 2).getString("groupNo"));
        // a long press again: delete the group; its jobs stay, in no group
        menu.findViewById(R.id.intent_netjob_quchong).performClick();
        final Activity again = waitForNext(menu);
        final android.widget.ListView list2 = (android.widget.ListView) again.findViewById(R.id.xrecycler);
        waitFor("the group", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list2.getAdapter() != null && list2.getAdapter().getCount() > list2.getHeaderViewsCount() + list2.getFooterViewsCount();
            }
        });
        row = list2.getHeaderViewsCount();
        list2.getOnItemLongClickListener().onItemLongClick(list2, null, row, row);
        // The sheet's first entry deletes the group, and the dialog's sure button confirms it.
        pickSheet();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor("the group deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // After the delete the re-posted job still exists but has no groupNo.
                return job(source + 2).getString("groupNo") == null;
            }
        });
    }

    @Test
    public void repostNetworkJobInANewGroup() throws Exception {
        HomeActivity home = company();
        final long source = publishedNetworkJob();

        JobManagerActivity m = manager(home);
        m.onRightButtonPressed();
        final Activity settings = next(m);
        waitFor("the re-post entry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The re-post entry becomes visible only once the settings have loaded for the
                // published network job.
                return settings.findViewById(R.id.chongfa).getVisibility() == android.view.View.VISIBLE;
            }
        });
        settings.findViewById(R.id.chongfa).performClick();
        Activity name = next(settings);
        // The group's name is typed first; confirming opens the form with the job copied in.
        type(name, R.id.input_text, "推广组");
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) name).onRightButtonPressed();
        final Activity post = next(name);
        waitFor("the job copied into the form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络推广".equals(((android.widget.TextView) post.findViewById(R.id.job_title_name)).getText().toString());
            }
        });
        type(post, R.id.job_sallary_name, "25");
        post.findViewById(R.id.button).performClick();
        waitForFinish("the re-post", post);
        // The copy is read at source + 1: in the named group, sharing the source's groupNo, with
        // the salary of 25 typed and status 0 as a newly posted job.
        JSONObject copy = job(source + 1);
        assertEquals("推广组", copy.getString("groupName"));
        assertEquals(copy.getString("groupNo"), job(source).getString("groupNo"));
        assertEquals(25.0, copy.getDoubleValue("salary"), 0.001);
        assertEquals(0, copy.getIntValue("status"));
        // the job's settings now lead to the group's history, which lists both jobs
        final Activity again = start(settings.getIntent());
        waitFor("the history entry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "查看去重历史".equals(((android.widget.TextView) again.findViewById(R.id.quchong_text)).getText().toString());
            }
        });
        again.findViewById(R.id.chongfa).performClick();
        final Activity history = next(again);
        waitFor("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the source and its copy must be listed, with header and footer views
                // excluded.
                android.widget.ListView l = (android.widget.ListView) history.findViewById(R.id.listView);
                return l != null && l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 2;
            }
        });
    }

    @Test
    public void modifyANetworkJobAfterAFailedReview() throws Exception {
        HomeActivity home = company();
        JSONObject b = networkJob();
        final long id = api("/job/networkJob/create", b, token).getLongValue("id");
        // The stub fails the review with a URL-encoded reason, so the job stays on the in-review
        // tab.
        stub("/_stub/company/review?jobId=" + id + "&pass=0&reason=" + java.net.URLEncoder.encode("标题不清楚", "UTF-8"));
        android.widget.ListView list = postedList(home, MyPostJobListActivity.TYPE_IN_REVIEW);
        clickRow(list, 0);
        final JobVerifyActivity verify = next((Activity) list.getContext());
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The verify screen shows the reason the review gave.
                return texts(verify).contains("标题不清楚");
            }
        });
        verify.findViewById(R.id.modify_job).performClick();
        final Activity post = next(verify);
        // Modifying a network job opens the network job form, which loads the job's current title.
        assertEquals(com.raltator.jobnowchina.ui.activity.job.PostNetPartTimeJobActivity.class, post.getClass());
        waitFor("the job in the form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络推广".equals(((android.widget.TextView) post.findViewById(R.id.job_title_name)).getText().toString());
            }
        });
        input(post, R.id.job_title_name, "网络推广：转发公众号文章");
        post.findViewById(R.id.button).performClick();
        waitForFinish("the update", post);
        JSONObject job = job(id);
        assertEquals("网络推广：转发公众号文章", job.getString("title"));
        // The update keeps the job's id, takes the new title and reads status 0.
        assertEquals(0, job.getIntValue("status"));
        // once reviewed again and passed, the job can no longer be edited
        stub("/_stub/company/review?jobId=" + id);
        b.put("id", id);
        try {
            api("/job/networkJob/update", b, token);
            org.junit.Assert.fail("edited a reviewed job");
        } catch (AssertionError expected) {
        }
    }

    @Test
    public void rejectReportedWork() throws Exception {
        HomeActivity home = company();
        final long job = publishedJob("发传单");
        final long li = applicant(job, "13800000011", "李雷");
        JSONObject b = new JSONObject();
        b.put("jobId", job);
        b.put("systemIds", String.valueOf(li));
        // 李雷 is hired and his work reported, so he shows on the to-pay tab with the reject button.
        api("/job/apply/batchApprove", b, token);
        stub("/_stub/company/report?jobId=" + job + "&uid=" + li);
        // Page 2 of the pager is the to-pay tab.
        final Activity member = staffMember(manager(home), 2, StaffListFragment.STATUS_TO_PAY, R.string.reject);
        action(member, R.string.reject).performClick();
        final Activity fill = next(member);
        type(fill, R.id.ed_reson, "照片不清楚，请重拍");
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) fill).onRightButtonPressed();
        pickSheet();
        // Rejecting with a reason and confirming the sheet sends the work back, so the application
        // returns to WORKING.
        waitForState("the work sent back", job, li, "WORKING");
        // work that was not reported cannot be rejected
        b.put("employeeId", li);
        try {
            api("/job/task/rejectJobFinish", b, token);
            org.junit.Assert.fail("rejected unreported work");
        } catch (AssertionError expected) {
        }
    }

    @Test
    public void inviteAPersonToAJob() throws Exception {
        HomeActivity home = company();
        final long job = publishedJob("发传单");
        // A second job stays in review, so only the published one can be invited to.
        postJob("审核中的工作");
        registerUser("13800000011", "secret88", 1);
        final long li = stub("/_stub/company/complete?account=0008613800000011").getLongValue("uid");
        // what PersonDetailActivity's send button opens for a person's job intention
        final Activity pick = start(new Intent(home, com.raltator.jobnowchina.ui.activity.postjob.JobListForInviteActivity.class).putExtra("uid", li));
        final android.widget.ListView list = (android.widget.ListView) pick.findViewById(R.id.home_list_listView);
        waitFor("the jobs to invite to", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one job row is expected: the published one and not the one in review.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) pick).onRightButtonPressed();
        // Pressing the right button with no job selected only shows this toast.
        assertEquals("没有选择工作！", lastToast());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) pick).onRightButtonPressed();
        // Once the job is selected and sent, the person's application to it must read INVITED.
        waitForState("the invitation", job, li, "INVITED");
    }

    @Test
    public void cancelAJobThatFailedReview() throws Exception {
        HomeActivity home = company();
        final long id = postJob("搬家帮手");
        // The review fails through the stub, with its reason URL-encoded.
        stub("/_stub/company/review?jobId=" + id + "&pass=0&reason=" + java.net.URLEncoder.encode("报酬过低", "UTF-8"));
        android.widget.ListView list = postedList(home, MyPostJobListActivity.TYPE_IN_REVIEW);
        clickRow(list, 0);
        final JobVerifyActivity verify = next((Activity) list.getContext());
        final android.widget.Button cancel = (android.widget.Button) verify.findViewById(R.id.cancel_post);
        waitFor("the cancel button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A job that failed review labels the verify screen's button with the cancel text.
                return verify.getString(R.string.cancel_post).equals(cancel.getText().toString());
            }
        });
        cancel.performClick();
        pickSheet();
        waitForFinish("the job cancelled", verify);
        // The sheet's first entry confirms the cancellation; the screen finishes and the job reads
        // status 3.
        assertEquals(3, job(id).getIntValue("status"));
        // a cancelled job cannot be published
        JSONObject b = new JSONObject();
        b.put("jobId", id);
        try {
            api("/job/noDepositProcess", b, token);
            org.junit.Assert.fail("went on with a cancelled job");
        } catch (AssertionError expected) {
        }
    }
}
