/*
 * Drives the company profile editor and the licence authentication through the screens a user
 * would tap, then checks both the app's User and the state saved by the stub endpoints. Each step
 * opens the next activity and acts on it. Where a parent waits for a result, returnTo hands the
 * child's result back before the test goes on. loaded waits for a screen's HUD to hide before
 * anything is typed, and confirm taps the title bar's right button, which saves or accepts each
 * screen.
 */
package com.raltator.jobnowchina.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.AppTestBase;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ProfileTest;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.resume.CompanyCompleteInfoActivity;
import com.raltator.jobnowchina.ui.widget.HUD;
import com.raltator.jobnowchina.ui.widget.ListCellView;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The company side of profile and authentication, in the business edition. */
public class ProfileBusinessTest extends AppTestBase {

    /**
     * Registers and logs in a company, opens the me tab, then runs idle so the tab's pending work
     * finishes before the caller taps it. companyAuthentication does not use this helper, because
     * it needs the registration token to set the company name before login.
     */
    private HomeActivity meTab(String mobile) throws Exception {
        registerUser(mobile, "secret88", 2);
        HomeActivity home = logIn(mobile, "secret88");
        home.showTab(3);
        idle();
        return home;
    }

    @Test
    public void companyProfile() throws Exception {
        HomeActivity home = meTab("13900000101");
        home.findViewById(R.id.header).performClick();
        final CompanyCompleteInfoActivity info = loaded(next(home));
        // the logo from the camera, uploaded to the cloud storage
        final UploadSelectionView logo = (UploadSelectionView) info.findViewById(R.id.upload_avatar_view2);
        ProfileTest.takePhoto(info, ((ViewGroup) logo).getChildAt(0));
        // Both conditions matter: the upload must be finished and must have produced exactly one
        // URL, which the later checks compare with the saved logo.
        waitFor("the logo upload", () -> logo.isAllUploaded() && logo.getValidPhotoUrls().size() == 1);
        input(info, R.string.company_name, "快工科技");
        input(info, R.string.company_address, "深圳市南山区科技园1号");
        input(info, R.string.contact_phone, "075512345678");
        // major business: one tag typed in the tag editor
        info.findViewById(R.id.major_business_view).performClick();
        Activity tags = loaded(next(info));
        type(tags, R.id.edt_eva_input, "外卖");
        // Submit adds the typed tag and confirm accepts the tag list. returnTo then delivers the
        // result so the profile screen holds the tag before it is saved.
        tags.findViewById(R.id.btn_eva_submit).performClick();
        confirm(tags);
        returnTo(info, tags);
        confirm(info);
        waitFor("the company profile saved", info::isFinishing);

        assertTrue(User.getUser().hasCompleteInfo);
        JSONObject saved = stub("/_stub/state").getJSONObject("users")
                .getJSONObject(String.valueOf(User.getUser().uid)).getJSONObject("enterprise");
        assertEquals("快工科技", saved.getString("name"));
        assertEquals("075512345678", saved.getString("phone"));
        assertEquals("外卖", saved.getString("busunessScope"));
        assertEquals(logo.getValidPhotoUrls().get(0), saved.getString("logo"));
        // The uploaded logo URL also becomes the logged-in User's avatar.
        assertEquals(logo.getValidPhotoUrls().get(0), User.getUser().avatar);
        // the logo is served back at its URL
        assertTrue(stub("/_stub/files").toJSONString().contains(saved.getString("logo")));
    }

    @Test
    public void companyAuthentication() throws Exception {
        String token = registerUser("13900000102", "secret88", 2);
        JSONObject info = new JSONObject();
        info.put("name", "快工科技");
        // Sets the company name directly through the API with the registration token, skipping the
        // profile screens that companyProfile drives.
        api("/enterprise/info/modify", info, token);
        HomeActivity home = logIn("13900000102", "secret88");
        home.showTab(3);
        // Waits until the auth cell shows text, which is taken as the sign that the me tab has
        // loaded.
        waitFor("the me tab", () -> ((ListCellView) home.findViewById(R.id.auth)).getTextView().length() > 0);
        // the company chooses between the licence and authenticating as a person
        home.findViewById(R.id.auth).performClick();
        Activity intro = next(home);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.auth_enterprise).getVisibility());
        intro.findViewById(R.id.auth_enterprise).performClick();
        Activity upload = next(intro);
        final UploadSelectionView licence = (UploadSelectionView) upload.findViewById(R.id.upload_view);
        ProfileTest.takePhoto(upload, licence.getChildAt(0));
        waitFor("the licence upload", () -> licence.isAllUploaded() && licence.getValidPhotoUrls().size() == 1);
        upload.findViewById(R.id.btn_auth).performClick();
        Activity form = next(upload);
        // The licence URL travels to the form as the ImgUrl extra, and the sent request returns it
        // as its image.
        assertEquals(licence.getValidPhotoUrls().get(0), form.getIntent().getStringExtra("ImgUrl"));
        type(form, R.id.auth_opt_name, "深圳快工科技有限公司");
        type(form, R.id.auth_opt_number, "91440300MA5ABCDE1X");
        type(form, R.id.auth_opt_corporation, "张三");
        type(form, R.id.auth_opt_id_number, "11010519491231002X");
        form.findViewById(R.id.btn_auth).performClick();
        waitFor("the request sent", form::isFinishing);
        assertEquals(User.AuthStatus.CREATED, User.getUser().getAuthStatus());
        JSONObject sent = stub("/_stub/state").getJSONObject("users")
                .getJSONObject(String.valueOf(User.getUser().uid)).getJSONObject("auth").getJSONObject("current");
        assertEquals("张三", sent.getString("enterpriseCorporation"));
        assertEquals(licence.getValidPhotoUrls().get(0), sent.getString("image"));
        // the licence screen and the chooser close with it
        shadowOf(upload).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        assertTrue(upload.isFinishing());
        shadowOf(intro).receiveResult(upload.getIntent(), shadowOf(upload).getResultCode(), null);
        assertTrue(intro.isFinishing());
    }

    /** Opens a row's text editor, types the value and confirms it. */
    private void input(Activity screen, int row, String text) throws Exception {
        // The editor opened from the row must finish when confirm is tapped, or the assertion in
        // returnTo fails.
        screen.findViewById(row).performClick();
        Activity input = next(screen);
        type(input, R.id.input_text, text);
        confirm(input);
        returnTo(screen, input);
    }

    private <T extends Activity> T loaded(final T a) throws Exception {
        // Treats the screen's HUD being hidden as the sign that its data has finished loading.
        waitFor("the data of " + a.getClass().getSimpleName(), () -> !HUD.getInstance(a).isShowing());
        return a;
    }

    /** Taps the title bar's confirm button (保存, 确定...). */
    static void confirm(Activity screen) {
        ((BaseActivity) screen).getTitleBar().getRightTextButton().performClick();
    }

    private void returnTo(Activity parent, Activity child) {
        // The child must already be finishing. The message names its class so a failure shows
        // which screen stayed open.
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        // Robolectric's receiveResult matches the child's starting intent to the pending request
        // and delivers the child's result code and data to the parent. idle afterwards lets the
        // parent's result handling run.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }
}
