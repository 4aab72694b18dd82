/*
 * Robolectric tests drive the launch screen's three-page intro pager to its last page and check
 * that its button finishes the screen and opens the login screen with its account, password and
 * submit views shown. The second test first recreates the activity through an ActivityController,
 * as rotation would, and checks that page 2 and its picture survive.
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.raltator.jobnowchina.ui.activity.LaunchActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

    /** The launcher shows the intro pages; the last page's button opens the login screen. */
    @Test
    public void introLeadsToLogin() throws Exception {
        Activity launch = launch();
        assertTrue(launch instanceof LaunchActivity);
        ViewPager pager = launch.findViewById(R.id.view);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three counted pages, where the entry button is clicked.
        pager.setCurrentItem(2);
        idle();
        launch.findViewById(R.id.button).performClick();
        assertTrue(launch.isFinishing());

        LoginActivity login = next(launch);
        assertTrue(login.findViewById(R.id.account).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.buttonSubmit).isShown());
    }

    /** Rotated on the last page, the intro still shows its pictures and the entry button still opens login. */
    @Test
    public void introSurvivesRecreation() throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.view)).setCurrentItem(2);
        idle();
        // recreate replaces the activity, so the new instance must be read from controller.get()
        // afterwards.
        controller.recreate();
        idle();
        LaunchActivity launch = controller.get();
        ViewPager pager = launch.findViewById(R.id.view);
        assertEquals(2, pager.getCurrentItem());
        java.util.List<Integer> pictures = new java.util.ArrayList<Integer>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.imageView);
            // A page with no drawable adds 0, keeping one entry per child; the shadow gives the
            // resource id the drawable was loaded from.
            pictures.add(image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // The list is the failure message, so a failure prints every page's resource id.
        assertTrue(pictures.toString(), pictures.contains(R.drawable.ll_s2));
        launch.findViewById(R.id.button).performClick();
        assertTrue(launch.isFinishing());
        assertTrue(next(launch) instanceof LoginActivity);
    }
}
