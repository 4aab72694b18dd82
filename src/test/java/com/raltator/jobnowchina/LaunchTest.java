/*
 * Drives the app from its launcher activity, through the intro pager, to the login screen. It
 * checks that the pager holds three pages and that the last page's button finishes the launcher.
 * It then checks that the next activity shows the account, password and submit views.
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.raltator.jobnowchina.ui.activity.LaunchActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    /** The launcher shows the intro pages; the last page's button opens the login screen. */
    @Test
    public void introLeadsToLogin() throws Exception {
        Activity launch = launch();
        assertTrue(launch instanceof LaunchActivity);
        ViewPager pager = launch.findViewById(R.id.view);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages counted above; idle() lets the pager settle
        // before its button is clicked.
        pager.setCurrentItem(2);
        idle();
        launch.findViewById(R.id.button).performClick();
        assertTrue(launch.isFinishing());

        LoginActivity login = next(launch);
        assertTrue(login.findViewById(R.id.account).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.buttonSubmit).isShown());
    }
}
