/*
 * Drives the real registration, login, password-reset and session-expiry screens against the stub
 * server that AppTestBase runs. Each test seeds accounts through the UI or directly through
 * registerUser and api. It then follows the started screens with next or waitForNext and checks
 * both the UI and the server. Logging in through api proves the server accepted a password,
 * because api throws AssertionError on a refusal. The helpers code and login read the SMS code the
 * server recorded and build a login body.
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.activity.Login.PasswordActivity;
import com.raltator.jobnowchina.ui.activity.Login.RegisterActivity;
import com.raltator.jobnowchina.ui.activity.Login.RegisterSuccessActivity;
import com.raltator.jobnowchina.ui.activity.Login.RetrievePasswordActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.upload.ClouldUtils;
import com.raltator.jobnowchina.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Register, log in, reset the password, and an expired login. */
public class AccountTest extends AppTestBase {

    @Test
    public void registerAsPerson() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.buttonReg).performClick();
        RegisterActivity register = next(login);
        // The register button passes type 1, the same role the new user is checked to have at the
        // end.
        assertEquals(1, register.getIntent().getIntExtra("type", 0));
        type(register, R.id.account, "13800000001");
        register.findViewById(R.id.button).performClick();

        final Activity captcha = waitForNext(register);
        // Picks a code that is surely wrong: 111111 if the issued code is 000000, otherwise
        // 000000.
        type(captcha, R.id.captcha, "000000".equals(code("13800000001")) ? "111111" : "000000");
        captcha.findViewById(R.id.button).performClick();
        waitForToast("验证码错误");
        // peekNextStartedActivity only inspects the queue; null proves the rejected code opened no
        // screen.
        assertTrue(shadowOf(captcha).peekNextStartedActivity() == null);

        type(captcha, R.id.captcha, code("13800000001"));
        captcha.findViewById(R.id.button).performClick();
        PasswordActivity password = waitForNext(captcha);
        type(password, R.id.password, "secret88");
        password.findViewById(R.id.button).performClick();

        // home opens, and the registration success screen on top of it
        Activity success = waitForNext(password);
        assertTrue(success instanceof RegisterSuccessActivity);
        // waitForNext already took the first screen the password step started, the success screen,
        // so this call returns the second one, home.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertTrue(User.isLogined());
        assertEquals(1, User.getUser().role);
        // the new account logs in on the server with the password typed
        api("/user/login", login("13800000001", "secret88"), null);
    }

    @Test
    public void logInSavesTheUser() throws Exception {
        registerUser("13800000002", "secret88", 1);
        Activity login = openLogin();
        type(login, R.id.account, "13800000002");
        type(login, R.id.password, "wrongpass");
        // A wrong password must show the server's error toast and leave the login screen open.
        login.findViewById(R.id.buttonSubmit).performClick();
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret88");
        login.findViewById(R.id.buttonSubmit).performClick();
        HomeActivity home = waitForNext(login);
        assertNotNull(home);
        // The user is stored in preferences under _user; it is enough that the current token
        // appears in the stored text.
        String saved = PreferenceUtil.getPreferences().getString("_user", "");
        assertTrue(saved.contains(User.getUser().token));
        // IM signs in with the credentials the answer carried
        final String chatAcc = User.getUser().chatAcc;
        assertNotNull(chatAcc);
        // IM sign-in finishes after home opens, so the server state is polled until it mentions
        // the account's chatAcc.
        waitFor("IM sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stub("/_stub/state").toJSONString().contains(chatAcc);
            }
        });
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        registerUser("13800000003", "oldpass1", 1);
        Activity login = openLogin();
        login.findViewById(R.id.buttonPwd).performClick();
        RetrievePasswordActivity retrieve = next(login);
        type(retrieve, R.id.account, "13800000003");
        retrieve.findViewById(R.id.button).performClick();
        Activity captcha = waitForNext(retrieve);
        type(captcha, R.id.captcha, code("13800000003"));
        captcha.findViewById(R.id.button).performClick();
        final Activity input = waitForNext(captcha);
        type(input, R.id.password, "newpass2");
        input.findViewById(R.id.button).performClick();
        // The input screen finishes only once the server accepted the new password.
        waitForFinish("the reset", input);
        api("/user/login", login("13800000003", "newpass2"), null);
        // An AssertionError from api means a refusal; the IllegalStateException is thrown only if
        // the old password still works, and it is not caught here.
        try {
            api("/user/login", login("13800000003", "oldpass1"), null);
            throw new IllegalStateException("the old password still logs in");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage().contains("账号或密码错误"));
        }
    }

    @Test
    public void expiredLoginReturnsToLogin() throws Exception {
        registerUser("13800000004", "secret88", 1);
        final HomeActivity home = logIn("13800000004", "secret88");
        // Expires the account's session at the server. The next authenticated request, here a
        // signature request, is answered as expired, which logs the user out and shows a
        // CommonDialog.
        stub("/_stub/expire?account=0008613800000004");
        ClouldUtils.requestSignature(home, ClouldUtils.Type.IMAGE, new ClouldUtils.SignatureCallback() {
            @Override
            public void onSignatureGet(boolean success, String bucketName, String bucketUrl) {
            }
        });
        waitFor("the expired-login notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CommonDialog;
            }
        });
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.login_expired), dialog.message.getText().toString());
        assertFalse(User.isLogined());
        // The dialog's right button must start the login screen.
        dialog.right_btn.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String code(String mobile) throws Exception {
        // Reads the code the stub server recorded as sent to this number.
        return stub("/_stub/sms?to=00086" + mobile).getString("code");
    }

    private static JSONObject login(String mobile, String password) {
        JSONObject body = new JSONObject();
        body.put("loginId", "00086" + mobile);
        // Encrypts with the same DisplayUtils call and prefixed account that registerUser uses, so
        // the body matches what registration stored.
        body.put("password", com.raltator.jobnowchina.util.DisplayUtils.encryptPassword("00086" + mobile, password));
        return body;
    }
}
