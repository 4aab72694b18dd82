/*
 * Tests the profile, the four resume steps, photo and video uploads and real-name authentication.
 * It drives the screens, then reads the user's record back from the server. Most tests register a
 * user, seed profile and resume progress through api calls with the returned token, log in and
 * open the me tab. Child screens are walked with next(...), and editors are confirmed through the
 * title bar's right button. Their results are handed back with returnTo, since Robolectric does
 * not pass a finished activity's result on by itself. Wheel dialogs are accepted with their
 * current choice. state() reads the logged-in user's record, so User.getUser() must be set.
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.HomeActivity;

import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Login.RegisterSuccessActivity;
import com.raltator.jobnowchina.ui.activity.common.CitySelectorActivity;
import com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.resume.EditResumeIntentActivity;
import com.raltator.jobnowchina.ui.activity.resume.EditResumeActivity;
import com.raltator.jobnowchina.ui.activity.resume.EducationActivity;
import com.raltator.jobnowchina.ui.activity.resume.VedioIntroduceActivity;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.resume.JobExpActivity;
import com.raltator.jobnowchina.ui.activity.resume.MyResumeActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthStatusActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.video.MediaRecorderActivity;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.ui.widget.HUD;
import com.raltator.jobnowchina.ui.widget.ListCellView;
import com.raltator.jobnowchina.ui.widget.treeview.TreeViewList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import java.util.concurrent.Callable;

/** Profile and resume, real-name and company authentication. */
public class ProfileTest extends AppTestBase {

    /** Opens the me tab and waits for its rows' texts (the auth status) from the server. */
    private HomeActivity meTab(HomeActivity home) throws Exception {
        // Switches straight to tab 3; the auth row's text is filled only once the auth status
        // arrives, so non-empty text marks the tab as loaded.
        home.showTab(3);
        waitFor("the me tab", () -> ((ListCellView) home.findViewById(R.id.auth)).getTextView().length() > 0);
        return home;
    }

    /** Logs a new person in and opens the me tab. */
    private HomeActivity meTab(String mobile) throws Exception {
        registerUser(mobile, "secret88", 1);
        return meTab(logIn(mobile, "secret88"));
    }

    /** A person whose profile is complete (as after job 1), logged in, on the me tab. */
    private HomeActivity meTabCompleted(String mobile) throws Exception {
        return meTabCompleted(mobile, 0);
    }

    /** The same, with the resume filled up to the given step. */
    private HomeActivity meTabCompleted(String mobile, int resumeProgress) throws Exception {
        // registerUser returns the new user's token; the mobile is passed twice, because the
        // four-argument overload ignores its first argument and logs in with its last.
        return meTabCompleted(mobile, resumeProgress, registerUser(mobile, "secret88", 1), mobile);
    }

    private HomeActivity meTabCompleted(String unused, int resumeProgress, String token, String mobile) throws Exception {
        JSONObject progress = new JSONObject();
        progress.put("progress", resumeProgress);
        // Progress and profile are saved through the API before logging in, so the session starts
        // with them already in place.
        api("/personalResume/savePersonalResumeProgress", progress, token);
        JSONObject p = new JSONObject();
        p.put("nickName", "阿明");
        p.put("name", "李明");
        p.put("gender", "1");
        // The birthday is sent as epoch milliseconds.
        p.put("birthday", 631152000000L);
        p.put("province", "广东省");
        p.put("cityName", "广州");
        p.put("identity", "上班族");
        api("/person/info/modify", p, token);
        return meTab(logIn(mobile, "secret88"));
    }

    @Test
    public void resumeStep1EducationAndCertificates() throws Exception {
        HomeActivity home = meTabCompleted("13900000003");
        home.findViewById(R.id.resume).performClick();
        EducationActivity edu = next(home);
        // add an education: school typed, degree and years from their wheels
        edu.findViewById(R.id.add_edu).performClick();
        Activity add = next(edu);
        input(add, R.string.school, "深圳大学");
        // Rows on these editors are looked up by string resource ids, so each row's view id must
        // equal that resource id.
        add.findViewById(R.string.aducation).performClick();
        // Each wheel is accepted with what it shows first, so the degree and years are the wheel
        // defaults.
        wheelDone();
        add.findViewById(R.string.duration).performClick();
        wheelDone();
        // save confirms the editor, waits for it to finish posting and passes its result back to
        // the education screen, which then lists the new row.
        save(edu, add);
        // add a certificate
        edu.findViewById(R.id.add_cer).performClick();
        add = next(edu);
        input(add, R.string.certificate_name, "英语六级");
        add.findViewById(R.string.certificate_time).performClick();
        wheelDone();
        save(edu, add);
        // edit the education's school
        ((ViewGroup) edu.findViewById(R.id.edu_exp_content)).getChildAt(0).performClick();
        // Clicking an existing row reopens the editor on that entry; saving it updates the entry,
        // leaving one education.
        add = next(edu);
        input(add, R.string.school, "北京大学");
        save(edu, add);
        // delete the certificate
        ((ViewGroup) edu.findViewById(R.id.cer_content)).getChildAt(0).performClick();
        // Here confirm is followed by the right button of the latest CommonDialog; save then skips
        // its own confirm because the editor is finishing or that dialog is still showing.
        add = next(edu);
        confirm(add);
        ((CommonDialog) ShadowDialog.getLatestDialog()).right_btn.performClick();
        save(edu, add);

        // Read after all the UI steps, the counts show that the edit replaced rather than added,
        // and that the deletion reached the server.
        JSONObject resume = state().getJSONObject("resume");
        assertEquals(1, resume.getJSONObject("educations").size());
        assertTrue(resume.getJSONObject("educations").toJSONString().contains("北京大学"));
        assertEquals(0, resume.getJSONObject("certs").size());
        assertTrue(texts(edu).contains("北京大学"));
        assertFalse(texts(edu).contains("英语六级"));
        // on to step 2, the step saved
        confirm(edu);
        assertTrue(next(edu) instanceof JobExpActivity);
        waitFor("progress 1", () -> state().getJSONObject("person").getIntValue("resumeProgress") == 1);
    }

    @Test
    public void resumeStep2WorkExperience() throws Exception {
        HomeActivity home = meTabCompleted("13900000004", 1);
        home.findViewById(R.id.resume).performClick();
        JobExpActivity exp = next(home);
        // a full-time job
        exp.findViewById(R.id.add_full_job).performClick();
        Activity add = next(exp);
        input(add, R.string.department_company, "华为");
        input(add, R.string.the_department, "研发部");
        input(add, R.string.duty, "工程师");
        add.findViewById(R.string.duration).performClick();
        wheelDone();
        input(add, R.string.job_content, "写代码");
        save(exp, add);
        // a part-time job
        exp.findViewById(R.id.add_part_time_job).performClick();
        add = next(exp);
        input(add, R.string.department_company, "麦当劳");
        input(add, R.string.job_content, "收银");
        add.findViewById(R.string.job_time).performClick();
        wheelDone();
        save(exp, add);
        JSONObject resume = state().getJSONObject("resume");
        // Only one full-time job exists at this point, so the map's first value is that job.
        JSONObject job = (JSONObject) resume.getJSONObject("fullTimeJobs").values().iterator().next();
        long start = job.getLongValue("workStartTime");
        long end = job.getLongValue("workEndTime");
        // The duration wheel's default range must store a positive start before its end; the
        // message carries both values on failure.
        assertTrue("start " + start + " after end " + end, start > 0 && start < end);
        // edit the part-time job (the second row), then delete the full-time one (the first)
        ViewGroup rows = (ViewGroup) exp.findViewById(R.id.content);
        rows.getChildAt(1).performClick();
        add = next(exp);
        input(add, R.string.department_company, "肯德基");
        save(exp, add);
        rows.getChildAt(0).performClick();
        add = next(exp);
        confirm(add);
        ((CommonDialog) ShadowDialog.getLatestDialog()).right_btn.performClick();
        save(exp, add);

        resume = state().getJSONObject("resume");
        assertEquals(0, resume.getJSONObject("fullTimeJobs").size());
        assertTrue(resume.getJSONObject("partTimeJobs").toJSONString().contains("肯德基"));
        assertTrue(texts(exp).contains("肯德基"));
        assertFalse(texts(exp).contains("华为"));
        confirm(exp);
        assertTrue(next(exp) instanceof EditResumeIntentActivity);
        waitFor("progress 2", () -> state().getJSONObject("person").getIntValue("resumeProgress") == 2);
    }

    @Test
    public void viewOwnResume() throws Exception {
        // The returned token is used to seed an education and a finished job before the
        // four-argument overload logs in with progress 4.
        String token = registerUser("13900000007", "secret88", 1);
        JSONObject edu = new JSONObject();
        edu.put("schoolName", "中山大学");
        edu.put("education", "本科");
        edu.put("professional", "数学");
        edu.put("startTime", 1283299200000L);
        edu.put("endTime", 1401580800000L);
        api("/personalResume/createEducationBackgroud", edu, token);
        // Seeds a finished job with a title and tags for the account in its prefixed form; the
        // resume screen is expected to show both.
        stub("/_stub/profile/finished?account=0008613900000007&title=%E5%8F%91%E4%BC%A0%E5%8D%95&tags=%E5%87%86%E6%97%B6");
        HomeActivity home = meTabCompleted(null, 4, token, "13900000007");
        home.findViewById(R.id.resume).performClick();
        MyResumeActivity resume = loaded(next(home));
        List<String> shown = texts(resume);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("李明", "中山大学", "发传单", "准时")));
        // This user never passed authentication, so the authenticated label must not appear.
        assertFalse("not authenticated", shown.contains("已认证"));
        assertEquals(View.VISIBLE, resume.findViewById(R.id.edit_resume).getVisibility());
        // the platform jobs page lists the same job
        resume.onPlatformsClick(null);
        waitFor("the platform jobs", () -> java.util.Collections.frequency(texts(resume), "发传单") == 2);
    }

    @Test
    public void editResume() throws Exception {
        String token = registerUser("13900000008", "secret88", 1);
        JSONObject edu = new JSONObject();
        edu.put("schoolName", "中山大学");
        edu.put("education", "本科");
        edu.put("startTime", 1283299200000L);
        edu.put("endTime", 1389744000000L);   // mid-January 2014
        api("/personalResume/createEducationBackgroud", edu, token);
        // fastjson accepts the unquoted keys and single quotes of this string.
        api("/personalResume/saveResumeTags", JSONObject.parseObject(
                "{industryid:1,typeId:101,tagList:[{tagId:'1011',tagName:'形象好',tagList:[]}]}"), token);
        HomeActivity home = meTabCompleted(null, 4, token, "13900000008");
        home.findViewById(R.id.resume).performClick();
        MyResumeActivity resume = loaded(next(home));
        resume.findViewById(R.id.edit_resume).performClick();
        EditResumeActivity edit = next(resume);
        assertTrue(texts(edit).containsAll(Arrays.asList("服务员", "中山大学")));
        // self-evaluation tags: one typed in the tag editor
        edit.findViewById(R.id.self_comment).performClick();
        // loaded waits for the tag screen's progress indicator to close before anything is typed.
        Activity tags = loaded(next(edit));
        type(tags, R.id.edt_eva_input, "细心");
        tags.findViewById(R.id.btn_eva_submit).performClick();
        confirm(tags);
        returnTo(edit, tags);
        // the education row opens its editor on that entry; the change comes back by broadcast
        ((ViewGroup) edit.findViewById(R.id.edu_experience)).getChildAt(0).performClick();
        Activity eduEditor = next(edit);
        input(eduEditor, R.string.school, "暨南大学");
        // the duration's wheels open on the stored one: its end month, January, is kept
        eduEditor.findViewById(R.string.duration).performClick();
        wheelDone();
        confirm(eduEditor);
        // The method reference is the Callable<Boolean> that waitFor polls.
        waitFor("the education saved", eduEditor::isFinishing);
        JSONObject saved = (JSONObject) state().getJSONObject("resume").getJSONObject("educations").values().iterator().next();
        // Formatted in the default time zone; only the year and month are compared.
        assertEquals("2014-01", new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(saved.getLongValue("endTime"))));
        idle();
        // idle lets the broadcast from the education editor reach the edit screen before its texts
        // are read.
        assertTrue(texts(edit).contains("暨南大学"));
        // save: the resume screen reloads with the changes
        confirm(edit);
        waitFor("the resume saved", edit::isFinishing);
        returnTo(resume, edit);
        // After returnTo the resume screen reloads; the typed tag and the new school must both
        // appear once it has.
        waitFor("the reloaded resume", () -> texts(resume).containsAll(Arrays.asList("细心", "暨南大学")));
        // The typed tag is stored as the person's evaluation text.
        assertEquals("细心", state().getJSONObject("person").getString("evaluation"));
    }

    @Test
    public void realNameAuthentication() throws Exception {
        HomeActivity home = meTabCompleted("13900000009");
        home.findViewById(R.id.auth).performClick();
        Activity intro = next(home);
        // For this user the enterprise authentication entry is hidden and only the personal one is
        // offered.
        assertEquals(View.GONE, intro.findViewById(R.id.auth_enterprise).getVisibility());
        intro.findViewById(R.id.auth_person).performClick();
        final Activity form = next(intro);
        type(form, R.id.txt_input_item_name, "李明");
        // takePhoto acts as the camera for the slot's first child; the upload runs in the
        // background, hence the wait.
        takePhoto(form, ((ViewGroup) form.findViewById(R.id.upload_view_p)).getChildAt(0));
        final UploadSelectionView idPhoto = (UploadSelectionView) form.findViewById(R.id.upload_view_p);
        waitFor("the ID photo upload", () -> idPhoto.isAllUploaded() && idPhoto.getValidPhotoUrls().size() == 1);
        // a wrong ID number is refused on the screen
        type(form, R.id.txt_input_item_name2, "110105194912310021");
        form.findViewById(R.id.btn_auth).performClick();
        // The first number differs from the accepted one only in its last character; the screen's
        // toast is read at once, with no wait.
        assertEquals("身份证号码格式不正确，请重新输入!", lastToast());
        type(form, R.id.txt_input_item_name2, "11010519491231002X");
        form.findViewById(R.id.btn_auth).performClick();
        Activity status = waitForNext(form);
        assertTrue(status instanceof AuthStatusActivity);
        // After submitting, the local user's status is CREATED, matching the server's person
        // record checked below.
        assertEquals(User.AuthStatus.CREATED, User.getUser().getAuthStatus());
        JSONObject auth = state().getJSONObject("auth").getJSONObject("current");
        assertEquals("11010519491231002X", auth.getString("idNumber"));
        // The stored image is exactly the URL the upload view reported.
        assertEquals(idPhoto.getValidPhotoUrls().get(0), auth.getString("image"));
        assertEquals("CREATED", state().getJSONObject("person").getString("authenticationStatus"));
    }

    @Test
    public void authenticationStatusFollowsTheReview() throws Exception {
        String token = registerUser("13900000010", "secret88", 1);
        JSONObject req = new JSONObject();
        req.put("name", "王芳");
        req.put("idNumber", "11010519491231002X");
        req.put("image", "http://img.recruitapp.example/user_pic/id.jpg");
        // First submission, then a stub call that fails the review with a reason, then a second
        // submission: the history holds two submissions and one failure.
        api("/person/authentication/modify", req, token);
        stub("/_stub/profile/auth?account=0008613900000010&pass=0&reason=%E7%85%A7%E7%89%87%E6%A8%A1%E7%B3%8A");
        api("/person/authentication/modify", req, token);   // sent again after the refusal
        HomeActivity home = meTabCompleted(null, 0, token, "13900000010");
        // in review: the status screen lists the history, newest first
        home.findViewById(R.id.auth).performClick();
        final Activity status = next(home);
        waitFor("the history", () -> texts(status).contains("照片模糊"));
        assertEquals(2, java.util.Collections.frequency(texts(status), "提交审核"));
        assertTrue(texts(status).contains("审核失败"));
        // While the second submission is under review, the status stays CREATED.
        assertEquals(User.AuthStatus.CREATED, User.getUser().getAuthStatus());
        // approved: the status screen shows the authenticated name, the user follows
        stub("/_stub/profile/auth?account=0008613900000010&pass=1");
        home.findViewById(R.id.auth).performClick();
        final Activity passed = next(home);
        // The status screen shows the name masked with a leading asterisk.
        waitFor("the approval", () -> texts(passed).contains("*芳"));
        assertEquals(User.AuthStatus.PASSED, User.getUser().getAuthStatus());
        assertEquals("王芳", User.getUser().authedName);
    }

    @Test
    public void pickUploadViewAndDeletePhotos() throws Exception {
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        // Two small JPEGs are written to the public pictures directory before the app is driven,
        // so the gallery screen finds them; their fill colors differ, so the files are distinct.
        pictures.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(name.startsWith("a") ? 0xffff0000 : 0xff00ff00);
            try (FileOutputStream o = new FileOutputStream(new File(pictures, name))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
        HomeActivity home = meTabCompleted("13900000011");
        home.findViewById(R.id.header).performClick();
        final PersonalCompleteInfoActivity info = loaded(next(home));
        final UploadSelectionView photos = (UploadSelectionView) info.findViewById(R.id.upload_photo_view);
        // two pictures ticked in the gallery, then uploaded
        ((ViewGroup) photos).getChildAt(0).performClick();
        // In the slot's chooser, item 1 opens the gallery; takePhoto uses item 0 for the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity gallery = next(info);
        android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.gallery_grid);
        // Positions 0 and 1 tick both written pictures.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        confirm(gallery);
        returnTo(info, gallery);
        waitFor("two uploads", () -> photos.isAllUploaded() && photos.getValidPhotoUrls().size() == 2);
        List<String> urls = new java.util.ArrayList<String>(photos.getValidPhotoUrls());
        // The second URL must be among the files the server received.
        assertTrue(stub("/_stub/files").toJSONString().contains(urls.get(1)));
        // the first one opened and deleted
        ((ViewGroup) photos).getChildAt(0).performClick();
        Activity detail = next(info);
        detail.findViewById(R.id.actionButton2).performClick();
        ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list))
                .performItemClick(null, 0, 0);
        // Back closes the detail screen, and returnTo hands its result to the profile screen,
        // leaving only the second URL.
        detail.onBackPressed();
        returnTo(info, detail);
        assertEquals(Arrays.asList(urls.get(1)), photos.getValidPhotoUrls());
        // saved with the profile
        confirm(info);
        waitFor("the profile saved", info::isFinishing);
        // With one photo left, the saved images string is exactly that URL.
        assertEquals(urls.get(1), state().getJSONObject("person").getString("images"));
    }

    @Test
    public void resumeStep3Intentions() throws Exception {
        HomeActivity home = meTabCompleted("13900000005", 2);
        home.findViewById(R.id.resume).performClick();
        final EditResumeIntentActivity intents = next(home);
        final android.widget.ListView types = (android.widget.ListView) intents.findViewById(R.id.listview);
        // The three job types load from the server; tapping earlier would find no row.
        waitFor("the job types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        // nothing chosen yet: the step is not left
        confirm(intents);
        // With no intention chosen, confirming only shows the no_select_intent toast.
        assertEquals(context().getString(R.string.no_select_intent), lastToast());
        // the first type's tags, chosen in the tag picker (the home area's TagActivity)
        types.performItemClick(null, 0, 0);
        // The tag picker is never run: its intent is popped, and a result with one Tag is
        // delivered as if it had been picked.
        Intent picker = shadowOf(intents).getNextStartedActivity();
        assertEquals("服务员", picker.getStringExtra("title"));
        Tag tag = new Tag();
        tag.id = 1101;
        tag.name = "点餐";
        java.util.ArrayList<Tag> picked = new java.util.ArrayList<Tag>(Arrays.asList(tag));
        // RESULT_OK with a "tags" list triggers the save; the wait below polls until one intention
        // is stored.
        shadowOf(intents).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("tags", picked));
        waitFor("the intention saved", () -> {
            JSONObject resume = state().getJSONObject("resume");
            return resume != null && resume.getJSONObject("intents") != null && resume.getJSONObject("intents").size() == 1;
        });
        assertTrue(texts(intents).contains("点餐"));
        confirm(intents);
        assertTrue(next(intents) instanceof VedioIntroduceActivity);
        waitFor("progress 3", () -> state().getJSONObject("person").getIntValue("resumeProgress") == 3);
        // the resume lists the intention
        JSONObject all = api("/personalResume/getPersonalResumeAllInfo", new JSONObject(), User.getUser().token);
        assertEquals("服务员", all.getJSONArray("industryTag").getJSONObject(0).getString("name"));
    }

    @Test
    public void videoIntroduction() throws Exception {
        HomeActivity home = meTabCompleted("13900000012", 3);
        home.findViewById(R.id.resume).performClick();
        final Activity video = next(home);
        video.findViewById(R.id.take_vedio).performClick();
        Intent recorder = shadowOf(video).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        // the recorder (a device) hands back a clip
        File clip = new File(context().getCacheDir(), "intro.mp4");
        // A small file is written so the returned path points to an existing clip.
        try (FileOutputStream o = new FileOutputStream(clip)) {
            o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        }
        // The recorder is answered with result code 2 and the clip path under "path"; idle lets
        // the screen take it before confirming.
        shadowOf(video).receiveResult(recorder, 2, new Intent().putExtra("path", clip.getAbsolutePath()));
        idle();
        confirm(video);
        // off Wi-Fi the app asks first
        ((CommonDialog) ShadowDialog.getLatestDialog()).right_btn.performClick();
        // The save uploads the clip and stores its URL; the wait ends once videoUrl is set.
        waitFor("the video saved", () -> state().getJSONObject("resume").getString("videoUrl") != null);
        String url = state().getJSONObject("resume").getString("videoUrl");
        assertTrue(url, url.startsWith("http://video.recruitapp.example/user_video/"));
        assertTrue(stub("/_stub/files").toJSONString().contains(url));
        // The video completes the resume at progress 4, both locally and on the server, and closes
        // the screen.
        waitFor("the resume complete", () -> User.getUser().resumeProgress == 4 && video.isFinishing());
        assertEquals(4, state().getJSONObject("person").getIntValue("resumeProgress"));
    }

    /** Taps an upload slot, chooses the camera and acts as the camera app: a photo comes back. */
    public static void takePhoto(Activity screen, android.view.View slot) throws Exception {
        // Item 0 of the slot's chooser is the camera.
        slot.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // getNextStartedActivityForResult pops the camera intent; the loop then pops every other
        // queued start, one per call, so later checks see an empty queue.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the camera app's intents, handled here
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // When the app names an output file, the photo is written there as a JPEG and the result
        // carries no data; otherwise the bitmap goes back in the "data" extra.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        Intent result = new Intent();
        if (out != null) {
            File file = new File(out.getPath());
            // Creates the output's folder before writing, in case it does not exist yet.
            file.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        } else {
            result.putExtra("data", photo);  // no output file: the camera returns its picture
        }
        // The result reaches the screen as if the camera had returned RESULT_OK.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, result);
    }

    /** The logged-in user's record on the stand-in server. */
    private static JSONObject state() throws Exception {
        // Needs a logged-in user, since the uid keys the record in the server's users table.
        return stub("/_stub/state").getJSONObject("users").getJSONObject(String.valueOf(User.getUser().uid));
    }

    /** Waits for an editor to post and close, and hands its result back. */
    private void save(Activity parent, final Activity editor) throws Exception {
        // confirmIfOpen skips the confirm when the editor has already finished or a confirm dialog
        // is up, so save also works after a delete flow.
        confirmIfOpen(editor);
        waitFor(editor.getClass().getSimpleName() + " saved", editor::isFinishing);
        returnTo(parent, editor);
    }

    private static void confirmIfOpen(Activity editor) {
        if (!editor.isFinishing() && !(ShadowDialog.getLatestDialog() instanceof CommonDialog
                && ShadowDialog.getLatestDialog().isShowing())) {
            confirm(editor);
        }
    }

    /** Opens a row's text editor, types the value and confirms it. */
    private void input(Activity screen, int row, String text) throws Exception {
        screen.findViewById(row).performClick();
        // The text editor is a separate screen; its result returns through returnTo, so the row
        // then shows the value.
        Activity input = next(screen);
        type(input, R.id.input_text, text);
        confirm(input);
        returnTo(screen, input);
    }

    @Test
    public void personalProfile() throws Exception {
        // A new user with no profile data seeded.
        HomeActivity home = meTab("13900000001");
        home.findViewById(R.id.header).performClick();
        final PersonalCompleteInfoActivity info = loaded(next(home));
        fillProfile(info);
        confirm(info);
        // Saving a first complete profile leads to the registration success screen and marks the
        // local user as complete.
        Activity success = waitForNext(info);
        assertTrue(success instanceof RegisterSuccessActivity);
        assertTrue(User.getUser().hasCompleteInfo);

        JSONObject saved = stub("/_stub/state").getJSONObject("users").getJSONObject(String.valueOf(User.getUser().uid))
                .getJSONObject("person");
        assertEquals("小明", saved.getString("nickName"));
        assertEquals("王小明", saved.getString("name"));
        // The wheel defaults give female, stored as "2" and shown as "女" when the screen reopens.
        assertEquals("2", saved.getString("gender"));
        assertEquals("上班族", saved.getString("identity"));
        assertEquals("广东省", saved.getString("province"));
        assertEquals("深圳", saved.getString("cityName"));
        assertEquals(1, saved.getIntValue("isCompleted"));

        // opened again, the screen shows what was saved
        home.findViewById(R.id.header).performClick();
        final PersonalCompleteInfoActivity again = loaded(next(home));
        assertTrue(texts(again).containsAll(Arrays.asList("小明", "女", "1990-01-01", "深圳", "上班族")));
        assertEquals("王小明", ((TextView) again.findViewById(R.id.name)).getText().toString());
    }

    /** Fills every field of the personal profile screen the way a user does. */
    private void fillProfile(PersonalCompleteInfoActivity info) throws Exception {
        // nickname through the text editor, the name typed in place
        info.findViewById(R.id.nick_view).performClick();
        Activity input = next(info);
        type(input, R.id.input_text, "小明");
        confirm(input);
        returnTo(info, input);
        // The real name is typed into the profile screen's own field, unlike the nickname.
        type(info, R.id.name, "王小明");
        // gender and birthday from their wheels (female, 1990-01-01), role from its wheel
        info.findViewById(R.string.gender).performClick();
        wheelDone();
        info.findViewById(R.string.birthday).performClick();
        wheelDone();
        info.findViewById(R.string.select_role).performClick();
        wheelDone();
        // city from the selector: 广东省 > 深圳
        info.findViewById(R.string.loc_city).performClick();
        CitySelectorActivity cities = next(info);
        TreeViewList tree = (TreeViewList) cities.findViewById(R.id.mainTreeView);
        tree.performItemClick(null, 19, 19);
        tree.performItemClick(null, 22, 22);
        confirm(cities);
        returnTo(info, cities);
    }

    @Test
    public void registrationLeadsThroughProfileToResume() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.buttonReg).performClick();
        Activity register = next(login);
        type(register, R.id.account, "13900000013");
        register.findViewById(R.id.button).performClick();
        Activity captcha = waitForNext(register);
        // The SMS code is fetched from the server's sms record for the prefixed account, then
        // typed in.
        type(captcha, R.id.captcha, stub("/_stub/sms?to=0008613900000013").getString("code"));
        captcha.findViewById(R.id.button).performClick();
        Activity password = waitForNext(captcha);
        type(password, R.id.password, "secret88");
        password.findViewById(R.id.button).performClick();
        RegisterSuccessActivity success = waitForNext(password);
        // Pops the intent the password screen started, so the queue is clear before the success
        // screen's link is clicked.
        shadowOf(password).getNextStartedActivity();
        // the success screen's link: the profile, then the resume's first step, needRec kept
        success.findViewById(R.id.textView9).performClick();
        PersonalCompleteInfoActivity info = loaded(next(success));
        // The profile screen opened from registration carries needRec = true.
        assertTrue(info.getIntent().getBooleanExtra("needRec", false));
        fillProfile(info);
        confirm(info);
        RegisterSuccessActivity toResume = waitForNext(info);
        // Once the profile is saved, the success screen opens again with flag TO_RESUME; 0 is the
        // default when the extra is missing.
        assertEquals(RegisterSuccessActivity.TO_RESUME, toResume.getIntent().getIntExtra("flag", 0));
        toResume.findViewById(R.id.textView7).performClick();
        EducationActivity edu = next(toResume);
        // The resume's first step must receive needRec from that screen.
        assertTrue("needRec reaches the resume steps", edu.getIntent().getBooleanExtra("needRec", false));
    }

    /** Waits until the screen's loading indicator is gone (its data arrived). */
    private <T extends Activity> T loaded(final T a) throws Exception {
        // HUD.getInstance(a) is the screen's loading indicator; once it stops showing, the
        // screen's data has arrived.
        waitFor("the data of " + a.getClass().getSimpleName(), () -> !HUD.getInstance(a).isShowing());
        return a;
    }

    /** Confirms the wheel dialog on top with its current choice. */
    private void wheelDone() {
        // Tapping wheel_complete accepts the wheel's current choice; idle lets the choice reach
        // the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.wheel_complete).performClick();
        idle();
    }

    /** Taps the title bar's confirm button (保存, 确定...). */
    private static void confirm(Activity screen) {
        ((BaseActivity) screen).getTitleBar().getRightTextButton().performClick();
    }

    /** Hands the result the finished child screen set back to the screen that started it. */
    private void returnTo(Activity parent, Activity child) {
        // The child must have finished, or its result is not final; the message names its class.
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        // The child's own intent identifies the request, and its result code and intent are read
        // from its shadow; idle then runs the parent's handling.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }
}
