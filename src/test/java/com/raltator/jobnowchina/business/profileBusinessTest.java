package com.raltator.jobnowchina.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.AppTestBase;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.profileTest;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.resume.CompanyCompleteInfoActivity;
import com.raltator.jobnowchina.ui.widget.HUD;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The company side of profile and authentication (issues 8 and 9), in the business edition. */
public class profileBusinessTest extends AppTestBase {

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
        profileTest.takePhoto(info, ((ViewGroup) logo).getChildAt(0));
        waitFor("the logo upload", () -> logo.isAllUploaded() && logo.getValidPhotoUrls().size() == 1);
        input(info, R.string.company_name, "快工科技");
        input(info, R.string.company_address, "深圳市南山区科技园1号");
        input(info, R.string.contact_phone, "075512345678");
        // major business: one tag typed in the tag editor
        info.findViewById(R.id.major_business_view).performClick();
        Activity tags = loaded(next(info));
        type(tags, R.id.edt_eva_input, "外卖");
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
        assertEquals(logo.getValidPhotoUrls().get(0), User.getUser().avatar);
        // the logo is served back at its URL
        assertTrue(stub("/_stub/files").toJSONString().contains(saved.getString("logo")));
    }

    /** Opens a row's text editor, types the value and confirms it. */
    private void input(Activity screen, int row, String text) throws Exception {
        screen.findViewById(row).performClick();
        Activity input = next(screen);
        type(input, R.id.input_text, text);
        confirm(input);
        returnTo(screen, input);
    }

    private <T extends Activity> T loaded(final T a) throws Exception {
        waitFor("the data of " + a.getClass().getSimpleName(), () -> !HUD.getInstance(a).isShowing());
        return a;
    }

    /** Taps the title bar's confirm button (保存, 确定...). */
    static void confirm(Activity screen) {
        ((BaseActivity) screen).getTitleBar().getRightTextButton().performClick();
    }

    private void returnTo(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }
}
