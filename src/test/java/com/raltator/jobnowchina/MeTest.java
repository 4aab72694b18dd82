/*
 * Exercises the me tab and the screens reached from it. Each test registers a user, logs in, opens
 * tab 3 and clicks views. It then reads back the started intents, the toasts, or the server's
 * state fetched from /_stub/state. Seeds are posted with stub(...) before the tab opens, so the
 * counters and points it loads already include them. Shared helpers read the per-user preferences,
 * wait for one to reach a value, synthesise taps, open settings from the title bar, and pop the
 * next started intent to check its class.
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.setting.PersonalCenterActivity;
import com.raltator.jobnowchina.ui.widget.BadgeButton;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.ListCellView;
import com.raltator.jobnowchina.ui.widget.Switcher;
import com.raltator.jobnowchina.ui.widget.UpdateVersionDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The me tab and what it leads to: settings, notices, privacy, passwords, feedback, points. */
public class MeTest extends AppTestBase {

    /**
     * The phone number used to register and log in; ACCOUNT prefixes it with "00086" and is the
     * form the seed endpoint takes as its person parameter.
     */
    static final String MOBILE = "13900000013";
    static final String ACCOUNT = "00086" + MOBILE;

    /** Logs in from the app's start and opens the me tab; waits until its counters arrive. */
    protected HomeActivity openMeTab() throws Exception {
        // logIn returns the HomeActivity reached after login; the user must already be registered
        // with this mobile and password, so every test calls registerUser first.
        final HomeActivity home = logIn(MOBILE, "secret88");
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // what a tap on the tab does (Robolectric's TabHost keeps no tab widget to tap)
        tabs.setCurrentTab(3);
        idle();
        // The tab's data arrives asynchronously; layout_logined turning visible marks it as
        // loaded, and the assertions that follow would otherwise read empty counters.
        waitFor("the me tab's counters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View name = home.findViewById(R.id.layout_logined);
                return name != null && name.getVisibility() == View.VISIBLE;
            }
        });
        return home;
    }

    @Test
    public void meTabShowsCountersAndLeadsOn() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        // Two type=1 seeds and one type=3 seed: the badges below expect 2 on person_in_apply and 1
        // on person_being_pay, so dropping or repeating a line here changes those numbers.
        stub("/_stub/me/seed?person=" + ACCOUNT + "&type=1");
        stub("/_stub/me/seed?person=" + ACCOUNT + "&type=1");
        stub("/_stub/me/seed?person=" + ACCOUNT + "&type=3");
        HomeActivity home = openMeTab();

        assertEquals(MOBILE, ((TextView) home.findViewById(R.id.mobile)).getText().toString());
        assertEquals(2, ((BadgeButton) home.findViewById(R.id.person_in_apply)).getNumber());
        assertEquals(1, ((BadgeButton) home.findViewById(R.id.person_being_pay)).getNumber());
        // With no authentication submitted, the auth row shows the unauthenticated text.
        assertEquals("未认证", ((ListCellView) home.findViewById(R.id.auth)).getTextView().getText().toString());

        // Each click is followed at once by assertStarted, which pops one intent from the started
        // queue, so clicks and checks must stay paired in this order.
        home.findViewById(R.id.wallet).performClick();
        assertStarted(home, "wallet.WalletActivity");
        home.findViewById(R.id.score).performClick();
        assertStarted(home, "score.ScoreActivity");
        home.findViewById(R.id.auth).performClick();
        assertStarted(home, "resume.PersonalCompleteInfoActivity");
        // a badge opens the jobs tab
        home.findViewById(R.id.person_being_pay).performClick();
        idle();
        // The badge click switches tabs inside HomeActivity instead of starting an activity; index
        // 2 is the jobs tab.
        assertEquals(2, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void settingsCheckUpdateClearCacheAndLogOut() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        final HomeActivity home = openMeTab();
        // Captured while logged in, because logout clears the user and both values are needed
        // afterwards to check that the server dropped them.
        final String token = User.getUser().token;
        final String chatAcc = User.getUser().chatAcc;
        final Activity settings = openSettings(home);

        // no newer version: a toast; a newer one: the update dialog, whose button opens the download page
        settings.findViewById(R.id.update).performClick();
        // The first check gets the default version answer; the stub call that follows posts a
        // newer version, so the second click shows the dialog instead.
        waitForToast("已经是最新版本！");
        stub("/_stub/me/version?fullVer=2.2.0&description=new");
        settings.findViewById(R.id.update).performClick();
        waitFor("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog;
            }
        });
        ((UpdateVersionDialog) ShadowDialog.getLatestDialog()).left_btn.performClick();
        // The dialog's left button starts an ACTION_VIEW intent on the download constant, read
        // here from the settings activity's started queue.
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Constant.URL_DOWNLOAD_C, download.getDataString());

        // clear the cache
        final File cached = new File(settings.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.clean).performClick();
        waitForToast(context().getString(R.string.clean_done));
        assertFalse(cached.exists());

        // Waiting for the IM session to exist first means its later absence proves the logout
        // removed it, not that sign-in had not yet happened.
        waitFor("the IM sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stub("/_stub/state").getJSONObject("tables").getJSONObject("im").getJSONObject("sessions").containsKey(chatAcc);
            }
        });
        // log out: the login screen, the token and the IM session gone
        settings.findViewById(R.id.logout).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).left_btn.performClick();
        // The confirm dialog's left button logs out: settings starts login and finishes itself,
        // the local user is cleared at once, and the server side is checked by polling.
        assertStarted(settings, "Login.LoginActivity");
        assertTrue(settings.isFinishing());
        assertFalse(User.isLogined());
        waitFor("the logout on the server and IM", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject state = stub("/_stub/state");
                return !state.getJSONObject("tokens").containsKey(token)
                        && !state.getJSONObject("tables").getJSONObject("im").getJSONObject("sessions").containsKey(chatAcc);
            }
        });
        // logged out, the me tab's rows lead to login
        home.findViewById(R.id.wallet).performClick();
        // HomeActivity is still alive after logout; its wallet row, which started the wallet
        // screen while logged in, now starts login.
        assertStarted(home, "Login.LoginActivity");
    }

    @Test
    public void noticeAndPrivacySwitchesAreKeptOnTheServer() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        Activity settings = openSettings(openMeTab());
        settings.findViewById(R.id.notice).performClick();
        final Activity notice = next(settings);
        // The settings title is checked as unchanged with the notice screen opened on top of it.
        assertEquals("设置", title(settings));
        assertEquals("消息推送设置", title(notice));
        // Waiting until the switch reads on makes the tap below turn it off rather than on.
        waitFor("the switches loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Switcher) notice.findViewById(R.id.sw_msg)).getOn();
            }
        });
        tap(notice.findViewById(R.id.sw_msg));
        // Off is stored as 0 under pushSystemMsg; waitForPref polls because the save is
        // asynchronous.
        waitForPref("pushSystemMsg", 0);

        settings.findViewById(R.id.privacy).performClick();
        Activity privacy = next(settings);
        privacy.findViewById(R.id.job).performClick();
        final Activity jobPrivacy = next(privacy);
        assertEquals("隐私设置", title(privacy));
        assertEquals("工作经历隐私", title(jobPrivacy));
        waitFor("the job switches loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Switcher) jobPrivacy.findViewById(R.id.sw_strangers)).getOn();
            }
        });
        tap(jobPrivacy.findViewById(R.id.sw_strangers));
        waitForPref("accessJobAnonymous", 0);
        // The untouched keys still hold 1, showing that each switch saves only its own key.
        assertEquals(1, prefs().getIntValue("accessResumeAnonymous"));
        assertEquals(1, prefs().getIntValue("pushGroupChatMsg"));

        // opened again, the notice screen shows what the server keeps
        settings.findViewById(R.id.notice).performClick();
        final Activity again = next(settings);
        // A fresh notice screen loads from the server: sw_msg reads off as saved, while
        // sw_group_chat stays on.
        waitFor("the switch read back off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((Switcher) again.findViewById(R.id.sw_msg)).getOn()
                        && ((Switcher) again.findViewById(R.id.sw_group_chat)).getOn();
            }
        });
    }

    @Test
    public void changeLoginPassword() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        Activity settings = openSettings(openMeTab());
        settings.findViewById(R.id.password).performClick();
        Activity passwords = next(settings);
        passwords.findViewById(R.id.modify_login_password).performClick();
        final Activity modify = next(passwords);

        // The wrong old password gets a toast and nothing is started; the new password fields stay
        // filled, so the retry below only retypes the old one.
        type(modify, R.id.old_password, "wrongold");
        type(modify, R.id.new_password, "newpass9");
        type(modify, R.id.new_agin_password, "newpass9");
        modify.findViewById(R.id.modify_login_Submit).performClick();
        waitForToast("原密码错误");
        assertNull(shadowOf(modify).getNextStartedActivity());

        type(modify, R.id.old_password, "secret88");
        modify.findViewById(R.id.modify_login_Submit).performClick();
        // waitForNext returns the state screen started after a successful change.
        Activity state = waitForNext(modify);
        assertEquals("修改成功！", ((TextView) state.findViewById(R.id.state_txt)).getText().toString());
        // the new password logs in, the old one no longer
        User.logout();
        Activity login = openLogin();
        type(login, R.id.account, MOBILE);
        type(login, R.id.password, "secret88");
        login.findViewById(R.id.buttonSubmit).performClick();
        waitForToast("账号或密码错误");
        type(login, R.id.password, "newpass9");
        login.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(waitForNext(login) instanceof HomeActivity);
    }

    @Test
    public void sendFeedbackOfTheChosenType() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        Activity settings = openSettings(openMeTab());
        settings.findViewById(R.id.feedback).performClick();
        final Activity feedback = next(settings);
        Button send = (Button) feedback.findViewById(R.id.actionButton3);
        type(feedback, R.id.editText, "列表加载太慢");
        // Text alone leaves send disabled; it enables only after a type is chosen and an email is
        // set.
        assertFalse(send.isEnabled());

        // the second type on the wheel: a tap brings it to the middle, a second tap picks it
        feedback.findViewById(R.id.type).performClick();
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        View wheel = wheelDialog.findViewById(R.id.wheel);
        idle();
        // The wheel is treated as five rows high. With a height of 500 the row is 100: the first
        // tap lands at 350, one row below the middle, and once that row has scrolled up the second
        // tap at 250 picks it.
        int row = wheel.getHeight() / 5;
        tap(wheel, wheel.getHeight() / 2 + row);
        // Advances the main looper one second so the wheel's scroll ends before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(wheel, wheel.getHeight() / 2);
        assertEquals("程序错误", ((ListCellView) feedback.findViewById(R.id.type)).getTextView().getText().toString());
        ((ListCellView) feedback.findViewById(R.id.email)).getTextView().setText("me@example.com");
        assertTrue(send.isEnabled());
        send.performClick();
        waitForFinish("the feedback sent", feedback);
        // Key "1" is the first feedback row of this run; type 2 matches the second wheel entry
        // chosen above.
        JSONObject sent = stub("/_stub/state").getJSONObject("tables").getJSONObject("me_feedback").getJSONObject("1");
        assertEquals(2, sent.getIntValue("type"));
        assertEquals("列表加载太慢", sent.getString("feedback"));
        assertEquals("me@example.com", sent.getString("contact"));
    }

    /** The text of the screen's title bar. */
    static String title(Activity a) {
        // Throws ClassCastException for an activity that does not extend BaseActivity.
        return ((com.raltator.jobnowchina.ui.activity.BaseActivity) a).getTitleBar().getTextView().getText().toString();
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        Activity settings = openSettings(openMeTab());
        settings.findViewById(R.id.about).performClick();
        Activity about = next(settings);
        // The about screen shows the build's version name with a leading "v".
        assertTrue(texts(about).contains("v" + BuildConfig.VERSION_NAME));
    }

    @Test
    public void pointsWithTasksRulesAndMall() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        stub("/_stub/me/seed?person=" + ACCOUNT + "&type=2");
        HomeActivity home = openMeTab();
        home.findViewById(R.id.score).performClick();
        final Activity score = next(home);
        // 20 for registering, 1 for the job taken part in
        waitFor("the points", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "21".equals(((TextView) score.findViewById(R.id.score)).getText().toString());
            }
        });
        ListView list = (ListView) score.findViewById(R.id.listview);
        // Robolectric's ListView makes no child views until populateItems builds them from the
        // adapter, so getChildAt would otherwise return null.
        shadowOf(list).populateItems();
        View done = list.getChildAt(0);
        assertEquals("新用户注册", ((TextView) done.findViewById(R.id.title)).getText().toString());
        assertEquals("已完成", ((TextView) done.findViewById(R.id.status)).getText().toString());
        // Index 4 is the fifth task row; its action button starts the transaction-password screen.
        View trade = list.getChildAt(4);
        assertEquals("设置交易密码", ((TextView) trade.findViewById(R.id.title)).getText().toString());
        trade.findViewById(R.id.action).performClick();
        assertStarted(score, "wallet.SetTransPwdActivity");

        score.findViewById(R.id.actionButton3).performClick();
        Activity rules = next(score);
        assertTrue(texts(rules).contains("完善个人简历"));
        // mall_view is on the points screen, which is still the source of the started intent after
        // the rules screen opened.
        score.findViewById(R.id.mall_view).performClick();
        assertStarted(score, "score.MallActivity");
    }

    @Test
    public void vipAndCreditPagesCarryTheToken() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        HomeActivity home = openMeTab();
        String token = User.getUser().token;
        home.findViewById(R.id.vip_memeber).performClick();
        Activity vip = next(home);
        // The VIP page gets the token as its only query parameter.
        assertEquals(Constant.URL_VIP_PAGE + "?token=" + token, loadedUrl(vip));
        home.findViewById(R.id.credit).performClick();
        Activity credit = next(home);
        // The credit URL is the constant followed directly by "c", then the user's uid and the
        // token as further parameters.
        assertEquals(Constant.URL_CREDIT_PAGE + "c&userId=" + User.getUser().uid + "&token=" + token, loadedUrl(credit));
    }

    static String loadedUrl(Activity page) {
        // Reads the URL the page's WebView last loaded, through its Robolectric shadow.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void passwordFormRulesAndTheAuthGate() throws Exception {
        registerUser(MOBILE, "secret88", 1);
        Activity settings = openSettings(openMeTab());
        settings.findViewById(R.id.password).performClick();
        Activity passwords = next(settings);
        // no transaction password and no real-name auth: the auth alert, which leads to the auth intro
        passwords.findViewById(R.id.modify_transaction_password).performClick();
        CommonDialog alert = (CommonDialog) ShadowDialog.getLatestDialog();
        // The alert's message view holds the auth title string, and its left button opens the auth
        // intro.
        assertEquals(context().getString(R.string.alert_auth_title), alert.message.getText().toString());
        alert.left_btn.performClick();
        assertStarted(passwords, "auth.AuthIntroActivity");

        passwords.findViewById(R.id.modify_login_password).performClick();
        Activity modify = next(passwords);
        type(modify, R.id.old_password, "secret88");
        type(modify, R.id.new_password, "abc12");
        type(modify, R.id.new_agin_password, "abc13");
        // The checks run in order: a mismatch toasts first, then matching five-character passwords
        // show the password-rules tip, then reusing the old password gives the last toast. The
        // first two are read at once; the last is awaited with waitForToast.
        modify.findViewById(R.id.modify_login_Submit).performClick();
        assertEquals("两次输入的密码不匹配", lastToast());
        type(modify, R.id.new_agin_password, "abc12");
        modify.findViewById(R.id.modify_login_Submit).performClick();
        assertEquals(context().getString(R.string.login_password_tips), lastToast());
        type(modify, R.id.new_password, "secret88");
        type(modify, R.id.new_agin_password, "secret88");
        modify.findViewById(R.id.modify_login_Submit).performClick();
        waitForToast("新密码不能与原密码相同");
    }

    static JSONObject prefs() throws Exception {
        JSONObject all = stub("/_stub/state").getJSONObject("tables").getJSONObject("me_prefs");
        // Preferences are keyed by the uid as a string; fastjson returns null when that user has
        // no entry yet, which waitForPref checks for.
        return all.getJSONObject(String.valueOf(User.getUser().uid));
    }

    void waitForPref(final String key, final int value) throws Exception {
        // The description names the key and value, so a timeout says which preference never
        // arrived.
        waitFor(key + " = " + value + " on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject p = prefs();
                return p != null && p.getIntValue(key) == value;
            }
        });
    }

    /** A finger's tap: down, then up. */
    void tap(View v) {
        // Taps at y = 2 near the top edge; x is 2 in both overloads.
        tap(v, 2);
    }

    void tap(View v, int y) {
        // Down and up share the down time t, with the up 50 ms later, so the pair reads as one
        // short tap; idle runs whatever the touch posted.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, y, 0));
        idle();
    }

    /** The me tab's title bar button: the settings screen. */
    protected Activity openSettings(HomeActivity home) throws Exception {
        // The me tab's fragment is found by its "me" tag, and its title bar's right button opens
        // settings.
        PersonalCenterActivity.PersonalCenterFragment me = (PersonalCenterActivity.PersonalCenterFragment)
                home.getSupportFragmentManager().findFragmentByTag("me");
        me.getTitleBar().getRightButton().performClick();
        return next(home);
    }

    /**
     * Pops the next started intent and checks that its class name ends with the suffix, e.g.
     * "wallet.WalletActivity". A click that started nothing fails the not-null check, and an
     * unread intent from an earlier click would be compared instead.
     */
    static void assertStarted(Activity from, String classSuffix) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + classSuffix, next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith(classSuffix));
    }
}
