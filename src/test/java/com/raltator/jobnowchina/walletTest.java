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
import com.raltator.jobnowchina.ui.activity.wallet.WalletActivity;
import com.raltator.jobnowchina.util.DisplayUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The wallet, its transactions, withdrawal and the transaction password (issue 10). */
public class walletTest extends AppTestBase {

    static final String MOBILE = "13900000010";
    static final String ACCOUNT = "00086" + MOBILE;
    static final String PWD = "secret88";

    /** A person registered, verified (profile, real name), with money and optionally a trade password. */
    static String person(float money, String transPwd) throws Exception {
        String token = registerUser(MOBILE, PWD, 1);
        stub("/_stub/wallet/verified?account=" + ACCOUNT + "&name=%E5%BC%A0%E4%B8%89");
        if (money > 0) {
            stub("/_stub/wallet/credit?account=" + ACCOUNT + "&amount=" + money);
        }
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
        waitFor("the balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                return !"0.00元".equals(text(wallet, R.id.balance));
            }
        });
        return wallet;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsBalance() throws Exception {
        person(1234.5f, null);
        WalletActivity wallet = openWallet();
        assertEquals("1,234.50元", text(wallet, R.id.balance));
    }

    @Test
    public void setTransactionPasswordFromTheWallet() throws Exception {
        person(20, null);
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.withdraw).performClick();
        final SetTransPwdActivity set = next(wallet);
        type(set, R.id.login_password, "wrongpass");
        set.findViewById(R.id.set_trans_next).performClick();
        waitFor("the wrong login password refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "登录密码错误".equals(lastToast());
            }
        });
        type(set, R.id.login_password, PWD);
        set.findViewById(R.id.set_trans_next).performClick();
        waitFor("step two", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return set.findViewById(R.id.set_trans_step_two).isShown();
            }
        });
        type(set, R.id.new_password, "pay13579");
        type(set, R.id.new_agin_password, "pay13579");
        set.findViewById(R.id.set_trans_submit).performClick();
        waitFor("the screen closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return set.isFinishing();
            }
        });
        assertEquals(DisplayUtils.encryptPassword(ACCOUNT, "pay13579"),
                stub("/_stub/wallet/show?account=" + ACCOUNT).getString("transPwd"));
        assertTrue(com.raltator.jobnowchina.model.User.getUser().hasSetTransactionPwd);
    }
}
