/*
 * Runs the wallet screens end to end. person seeds an account through the API and stub calls, and
 * openWallet logs in through the UI and reaches WalletActivity. Each test then clicks through its
 * screens, waits on polled conditions, and checks both the visible texts and the state that stub
 * reads back. Every test registers the same MOBILE, ACCOUNT and PWD. Passwords are never compared
 * as typed: the expected values are DisplayUtils.encryptPassword(ACCOUNT, plain).
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.wallet.SetTransPwdActivity;
import com.raltator.jobnowchina.ui.activity.wallet.TransactionDetailActivity;
import com.raltator.jobnowchina.ui.activity.wallet.TransactionListActivity;
import com.raltator.jobnowchina.ui.activity.wallet.WithdrawActivity;
import com.raltator.jobnowchina.ui.activity.wallet.WithdrawSucessActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.ListCellEditView;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import com.raltator.jobnowchina.ui.activity.wallet.WalletActivity;
import com.raltator.jobnowchina.util.DisplayUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The wallet, its transactions, withdrawal and the transaction password. */
public class WalletTest extends AppTestBase {

    static final String MOBILE = "13900000010";
    /**
     * The login id is the mobile with 00086 in front, giving 0008613900000010. It is also the
     * first argument of every encryptPassword call below.
     */
    static final String ACCOUNT = "00086" + MOBILE;
    static final String PWD = "secret88";

    /** A person registered, verified (profile, real name), with money and optionally a trade password. */
    static String person(float money, String transPwd) throws Exception {
        String token = registerUser(MOBILE, PWD, 1);
        stub("/_stub/wallet/verified?account=" + ACCOUNT + "&name=%E5%BC%A0%E4%B8%89");
        // A zero amount skips the credit. The float goes into the URL as Java prints it, so 100
        // becomes amount=100.0 and 1234.5f becomes amount=1234.5.
        if (money > 0) {
            stub("/_stub/wallet/credit?account=" + ACCOUNT + "&amount=" + money);
        }
        // The trade password is set in two API steps. Step one sends the encrypted login password.
        // Step two reuses b, so it resends that password with the encrypted trade password added.
        if (transPwd != null) {
            JSONObject b = new JSONObject();
            b.put("password", DisplayUtils.encryptPassword(ACCOUNT, PWD));
            api("/wallet/setTransactionPasswordStep1", b, token);
            b.put("transactionPassword", DisplayUtils.encryptPassword(ACCOUNT, transPwd));
            api("/wallet/setTransactionPasswordStep2", b, token);
        }
        return token;
    }

    /** From the app's start: logs in, the me tab, its wallet row. */
    WalletActivity openWallet() throws Exception {
        HomeActivity home = logIn(MOBILE, PWD);
        home.showTab(3);
        idle();
        home.findViewById(R.id.wallet).performClick();
        final WalletActivity wallet = next(home);
        // Polls until the balance label leaves 0.00元. Each poll advances the main looper by 1100
        // ms so delayed work can run. A balance of 0 would keep the label at 0.00元, so tests whose
        // person has no money log in directly instead of calling openWallet.
        waitFor("the balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                return !"0.00元".equals(text(wallet, R.id.balance));
            }
        });
        return wallet;
    }

    /**
     * Throws ClassCastException if the view is not a TextView. It returns the text as displayed,
     * formatting included, such as 1,234.50元.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The trade password screen past its login password: step two, the new password twice. */
    void setTransPassword(final Activity set, String password) throws Exception {
        // The caller must already have typed the login password. The first click checks it, and
        // the new password fields are filled only once step two is visible. The method returns
        // after the activity finishes, so callers can read the server state right away.
        set.findViewById(R.id.set_trans_next).performClick();
        waitFor("step two", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return set.findViewById(R.id.set_trans_step_two).isShown();
            }
        });
        type(set, R.id.new_password, password);
        type(set, R.id.new_agin_password, password);
        set.findViewById(R.id.set_trans_submit).performClick();
        waitForFinish("the screen closes", set);
    }

    @Test
    public void walletShowsBalance() throws Exception {
        person(1234.5f, null);
        WalletActivity wallet = openWallet();
        // A balance of 1234.5 is shown with a thousands separator and two decimals.
        assertEquals("1,234.50元", text(wallet, R.id.balance));
    }

    @Test
    public void setTransactionPasswordFromTheWallet() throws Exception {
        person(20, null);
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.withdraw).performClick();
        final SetTransPwdActivity set = next(wallet);
        // A wrong login password goes in first. This checks the error toast and that the screen
        // stays usable for the retry.
        type(set, R.id.login_password, "wrongpass");
        set.findViewById(R.id.set_trans_next).performClick();
        waitForToast("登录密码错误");
        type(set, R.id.login_password, PWD);
        setTransPassword(set, "pay13579");
        assertEquals(DisplayUtils.encryptPassword(ACCOUNT, "pay13579"),
                stub("/_stub/wallet/show?account=" + ACCOUNT).getString("transPwd"));
        // Beyond the stored password, the client's cached user flag must also be set.
        assertTrue(com.raltator.jobnowchina.model.User.getUser().hasSetTransactionPwd);
    }

    /**
     * Writes straight into the edit text inside a ListCellEditView cell, without key events.
     */
    static void cell(Activity a, int id, String text) {
        ((ListCellEditView) a.findViewById(id)).getTextView().setText(text);
    }

    /** Types the trade password into the pay dialog the screen shows, and confirms it. */
    static void payDialog(String password) {
        // Takes the most recent dialog Robolectric recorded. Callers wait for the pay dialog to
        // show before calling this.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.batch_pay_password)).setText(password);
        d.findViewById(R.id.batch_pay_sure).performClick();
    }

    @Test
    public void withdrawToAlipay() throws Exception {
        person(100, "pay13579");
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.withdraw).performClick();
        final WithdrawActivity withdraw = next(wallet);
        waitFor("the balance limit", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null hint on the amount cell is the sign that the balance limit has
                // arrived. The cap checked below depends on that limit.
                return ((ListCellEditView) withdraw.findViewById(R.id.amount)).getTextView().getHint() != null;
            }
        });
        // The Alipay name field comes prefilled with the real name that person's verified stub
        // set.
        assertEquals("张三", ((ListCellEditView) withdraw.findViewById(R.id.alipayUsername)).getTextView().getText().toString());
        cell(withdraw, R.id.alipayAccount, "zhangsan@example.com");
        cell(withdraw, R.id.amount, "500");
        // Asking for 500 against a balance of 100 rewrites the field to the balance, shown as the
        // float string 100.0.
        assertEquals("100.0", ((ListCellEditView) withdraw.findViewById(R.id.amount)).getTextView().getText().toString());
        cell(withdraw, R.id.amount, "50");
        withdraw.findViewById(R.id.withdrawBtn).performClick();
        waitFor("the pay dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check covers the moment before any dialog exists.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        payDialog("wrong999");
        waitForToast("交易密码错误");
        // After the rejected password, the balance on the server is still 100.
        assertEquals(100f, stub("/_stub/wallet/show?account=" + ACCOUNT).getFloatValue("balance"), 0.001);

        withdraw.findViewById(R.id.withdrawBtn).performClick();
        waitFor("the pay dialog again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No null check is needed here, because the first pay dialog already exists.
                return ShadowDialog.getLatestDialog().isShowing();
            }
        });
        payDialog("pay13579");
        WithdrawSucessActivity done = waitForNext(withdraw);
        assertEquals("提现金额：50元", text(done, R.id.amount));
        assertEquals("提现帐号：zhangsan@example.com", text(done, R.id.card_number));
        // The server balance is 100 minus the 50 withdrawn.
        assertEquals(50f, stub("/_stub/wallet/show?account=" + ACCOUNT).getFloatValue("balance"), 0.001);
    }

    @Test
    public void transactionsAndTheirDetail() throws Exception {
        person(80, "pay13579");
        JSONObject b = new JSONObject();
        b.put("alipayUsername", "张三");
        b.put("alipayAccount", "13900000010");
        b.put("amount", "30");
        b.put("bussinessPass", DisplayUtils.encryptPassword(ACCOUNT, "pay13579"));
        // The 30 withdrawal is made through the API before the UI starts. It uses the token nested
        // at token.token in a fresh /user/login response.
        api("/wallet/extractAlipay", b, api("/user/login", login(), null).getJSONObject("token").getString("token"));

        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.view_transaction).performClick();
        final TransactionListActivity list = next(wallet);
        final BaseListView listView = (BaseListView) list.findViewById(R.id.listView);
        waitFor("the transactions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs more than three rows, and the -30.00元 row must be among them.
                return listView.getAdapter() != null && listView.getAdapter().getCount() > 3;
            }
        });
        assertTrue(texts(list).toString(), texts(list).contains("-30.00元"));
        // Clicks position 1, which the asserts below expect to be the withdrawal.
        listView.performItemClick(null, 1, 0);
        final TransactionDetailActivity detail = next(list);
        waitFor("the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.textCode).length() > 0;
            }
        });
        assertEquals("手动提现", text(detail, R.id.trans_type));
        // The detail shows 29.70元 for the 30 withdrawn, and it masks the Alipay account to its
        // first three and last four digits.
        assertEquals("29.70元", text(detail, R.id.textPay));
        assertEquals("139****0010", text(detail, R.id.textAcct));
    }

    static JSONObject login() {
        JSONObject b = new JSONObject();
        b.put("loginId", ACCOUNT);
        // This is the same login body the app's API expects, with the encrypted login password.
        b.put("password", DisplayUtils.encryptPassword(ACCOUNT, PWD));
        return b;
    }

    @Test
    public void changeAndRecoverTransactionPassword() throws Exception {
        person(0, "pay13579");
        HomeActivity home = logIn(MOBILE, PWD);
        home.showTab(3);
        idle();
        ((com.raltator.jobnowchina.ui.activity.ActivityFragment) home.getSupportFragmentManager().findFragmentByTag("me"))
                .getTitleBar().getRightButton().performClick();
        // The settings screen opens from the right button of the me fragment's title bar, which is
        // looked up by the tag me.
        Activity settings = next(home);
        settings.findViewById(R.id.password).performClick();
        Activity passwords = next(settings);

        // change: the old trade password, the new one twice
        passwords.findViewById(R.id.modify_transaction_password).performClick();
        Activity modify = next(passwords);
        type(modify, R.id.old_password, "pay13579");
        type(modify, R.id.new_password, "pay24680");
        type(modify, R.id.new_agin_password, "pay24680");
        modify.findViewById(R.id.modify_login_Submit).performClick();
        Activity state = waitForNext(modify);
        assertEquals("修改成功！", text(state, R.id.state_txt));
        // After the change, the server holds the encrypted new trade password.
        assertEquals(DisplayUtils.encryptPassword(ACCOUNT, "pay24680"),
                stub("/_stub/wallet/show?account=" + ACCOUNT).getString("transPwd"));

        // recover: the real name and ID number, then a new one after the login password
        passwords.findViewById(R.id.find_transaction_password).performClick();
        Activity check = next(passwords);
        assertEquals("张三", ((ListCellEditView) check.findViewById(R.id.cardHolder)).getTextView().getText().toString());
        // This ID number differs from the accepted one only in its last digit, which triggers the
        // mismatch toast. The ID goes into the cell whose id is amount.
        cell(check, R.id.amount, "110101900101124");
        check.findViewById(R.id.next).performClick();
        waitForToast("姓名或身份证号与实名认证不符");
        cell(check, R.id.amount, "110101900101123");
        check.findViewById(R.id.next).performClick();
        // A matching ID opens SetTransPwdActivity, which then runs the same
        // login-password-then-two-steps flow as from the wallet.
        final SetTransPwdActivity set = waitForNext(check);
        type(set, R.id.login_password, PWD);
        setTransPassword(set, "pay97531");
        assertEquals(DisplayUtils.encryptPassword(ACCOUNT, "pay97531"),
                stub("/_stub/wallet/show?account=" + ACCOUNT).getString("transPwd"));
    }

    @Test
    public void bindABankCardFromThePointsTask() throws Exception {
        person(0, "pay13579");
        HomeActivity home = logIn(MOBILE, PWD);
        home.showTab(3);
        idle();
        home.findViewById(R.id.score).performClick();
        final Activity score = next(home);
        final android.widget.ListView tasks = (android.widget.ListView) score.findViewById(R.id.listview);
        waitFor("the point tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Six tasks are expected. populateItems then builds the rows, so getChildAt(5),
                // the last task, has a view to click.
                return tasks.getAdapter() != null && tasks.getAdapter().getCount() == 6;
            }
        });
        shadowOf(tasks).populateItems();
        tasks.getChildAt(5).findViewById(R.id.action).performClick();
        final Activity newCard = next(score);

        assertEquals("张三", ((ListCellEditView) newCard.findViewById(R.id.cardHolder)).getTextView().getText().toString());
        cell(newCard, R.id.amount, "6222020200112233445");
        newCard.findViewById(R.id.next).performClick();
        waitFor("the bank's mobile step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each step is detected by its view appearing in the same activity, so newCard
                // stays the screen throughout.
                return newCard.findViewById(R.id.bind_card_mobile) != null;
            }
        });
        // The page must show the bank that matches the card number.
        assertTrue(texts(newCard).toString(), texts(newCard).toString().contains("工商银行"));
        cell(newCard, R.id.bind_card_mobile, "13700000001");
        newCard.findViewById(R.id.bind_card_next).performClick();
        waitFor("the code step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newCard.findViewById(R.id.btn_confirm) != null;
            }
        });
        String code = stub("/_stub/sms?to=13700000001").getString("code");
        // Types a code sure to differ from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        type(newCard, R.id.captcha, "000000".equals(code) ? "111111" : "000000");
        newCard.findViewById(R.id.btn_confirm).performClick();
        waitForToast("验证码错误");
        type(newCard, R.id.captcha, code);
        newCard.findViewById(R.id.btn_confirm).performClick();
        waitForFinish("the card bound", newCard);
        // Besides finishing, the screen must hand RESULT_OK back to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(newCard).getResultCode());
        assertTrue(com.raltator.jobnowchina.model.User.getUser().hasBindedCard);
        // The server summary must agree with the cached hasBindedCard flag.
        JSONObject cards = api("/wallet/summary", new JSONObject(), com.raltator.jobnowchina.model.User.getUser().token);
        assertEquals(1, cards.getIntValue("cardBindedStatus"));
    }

    /** No screen opens RetrieveTrantPasswordActivity: the test starts it after logging in. */
    @Test
    public void recoverTransactionPasswordByCode() throws Exception {
        person(0, "pay13579");
        HomeActivity home = logIn(MOBILE, PWD);
        final Activity find = start(new android.content.Intent(home,
                com.raltator.jobnowchina.ui.activity.setting.RetrieveTrantPasswordActivity.class));
        // Runs 200 ms of main looper time so the screen fills the mobile field before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MOBILE, text(find, R.id.findtrant_mobile));
        find.findViewById(R.id.findtrant_Submit).performClick();
        Activity captcha = waitForNext(find);
        // Here the code is read by ACCOUNT, the prefixed id, whereas the card flow reads it by the
        // bare mobile number.
        type(captcha, R.id.captcha, stub("/_stub/sms?to=" + ACCOUNT).getString("code"));
        captcha.findViewById(R.id.button).performClick();
        Activity verify = waitForNext(captcha);
        type(verify, R.id.new_password, "pay86420");
        type(verify, R.id.new_agin_password, "pay86420");
        verify.findViewById(R.id.modify_login_Submit).performClick();
        Activity state = waitForNext(verify);
        assertEquals(DisplayUtils.encryptPassword(ACCOUNT, "pay86420"),
                stub("/_stub/wallet/show?account=" + ACCOUNT).getString("transPwd"));
        assertEquals("交易密码重置成功！", text(state, R.id.state_txt));
    }

    /** The withdraw button's first gate: an incomplete profile is sent to complete it. */
    @Test
    public void withdrawWantsACompleteProfile() throws Exception {
        // The account is registered without person, so no verified stub runs. Only the credit of
        // 10 is added, which is enough for openWallet's balance wait.
        registerUser(MOBILE, PWD, 1);
        stub("/_stub/wallet/credit?account=" + ACCOUNT + "&amount=10");
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.withdraw).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains(wallet.getString(R.string.alert_info_title)));
        // The click shows the alert but starts no activity; only the alert's left button leads on.
        assertTrue(shadowOf(wallet).peekNextStartedActivity() == null);
        ((com.raltator.jobnowchina.ui.widget.CommonDialog) alert).left_btn.performClick();
        assertEquals("com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity",
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
