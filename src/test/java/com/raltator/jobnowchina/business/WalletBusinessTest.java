/*
 * Pays job deposits and workers' wages from a company wallet through PayActivity, then checks the
 * balances reported by the stub endpoints. company() prepares the shared MOBILE account with
 * credit, a verified wallet and the transaction password pay13579. bindCard adds bank cards
 * through the API, openPay opens the payment screen and waits for its amount, and payWithPassword
 * completes a wallet payment. The card and Alipay paths are driven until they answer unpaid, and a
 * saved card is picked through the card list, which returns its choice as a result.
 */
package com.raltator.jobnowchina.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.AppTestBase;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.ui.activity.common.PayActivity;
import com.raltator.jobnowchina.util.DisplayUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** A company pays a job's deposit and its workers' wages from its wallet. */
public class WalletBusinessTest extends AppTestBase {

    static final String MOBILE = "13900000020";
    static final String ACCOUNT = "00086" + MOBILE;
    static final String PWD = "secret88";

    /**
     * Returns the registration token for later API calls. Step 2 reuses the same body, so it sends
     * the login password again together with the new transaction password, both encrypted with the
     * account.
     */
    static String company(float money) throws Exception {
        String token = registerUser(MOBILE, PWD, 2);
        stub("/_stub/wallet/verified?account=" + ACCOUNT);
        stub("/_stub/wallet/credit?account=" + ACCOUNT + "&amount=" + money);
        JSONObject b = new JSONObject();
        b.put("password", DisplayUtils.encryptPassword(ACCOUNT, PWD));
        api("/wallet/setTransactionPasswordStep1", b, token);
        b.put("transactionPassword", DisplayUtils.encryptPassword(ACCOUNT, "pay13579"));
        api("/wallet/setTransactionPasswordStep2", b, token);
        return token;
    }

    /** A card bound as BindCardFragment and BindCardCaptchaFragment bind it. */
    static void bindCard(String token, String number) throws Exception {
        JSONObject card = new JSONObject();
        card.put("cardNumber", number);
        card.put("bankMobileNo", "13700000002");
        card.put("operType", 1);
        api("/wallet/bindCardStep2", card, token);
        // The SMS code is read only after step 2, for the bank mobile given there. Step 3 then
        // sends it with the same card fields.
        card.put("smsVerificationCode", stub("/_stub/sms?to=13700000002").getString("code"));
        api("/wallet/bindCardStep3", card, token);
    }

    /** PayActivity as the callers open it (JobVerifyActivity "pay now", StaffListFragment's pay). */
    PayActivity openPay(Activity from, PayParam p) throws Exception {
        Intent intent = new Intent(from, PayActivity.class);
        intent.putExtra("PayParam", p);
        final PayActivity pay = start(intent);
        // The wait ends once pay_confirm is enabled, and the tests read the amount text only after
        // it.
        waitFor("the amount", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.findViewById(R.id.pay_confirm).isEnabled();
            }
        });
        return pay;
    }

    void payWithPassword(final PayActivity pay) throws Exception {
        pay.findViewById(R.id.pay_confirm).performClick();
        // Tapping confirm opens the password dialog, which is found as the latest dialog shown.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.batch_pay_password)).setText("pay13579");
        d.findViewById(R.id.batch_pay_sure).performClick();
        waitForFinish("the payment", pay);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void payDepositFromTheWallet() throws Exception {
        company(500);
        // The job pays a salary of 100 to 2 workers, so the deposit is 100 × 2 = 200.00, the text
        // asserted next.
        long jobId = stub("/_stub/wallet/job?account=" + ACCOUNT + "&salary=100&number=2").getLongValue("id");
        Activity home = logIn(MOBILE, PWD);
        PayParam p = new PayParam();
        p.setJobId(jobId);
        p.setPayType("PAYDEPO");
        PayActivity pay = openPay(home, p);
        assertTrue(texts(pay).toString(), texts(pay).toString().contains("200.00"));
        payWithPassword(pay);
        JSONObject wallet = stub("/_stub/wallet/show?account=" + ACCOUNT);
        // Paying the deposit moves it from the balance to frozen funds: 500 − 200 = 300 remains,
        // and 200 is frozen.
        assertEquals(300f, wallet.getFloatValue("balance"), 0.001);
        assertEquals(200f, wallet.getFloatValue("freeze"), 0.001);

        // the business wallet shows the deposit among its frozen funds
        ((com.raltator.jobnowchina.ui.activity.HomeActivity) home).showTab(3);
        idle();
        home.findViewById(R.id.wallet).performClick();
        Activity walletScreen = next(home);
        walletScreen.findViewById(R.id.view_freeze).performClick();
        final Activity freeze = next(walletScreen);
        // The frozen list fills in later, so the test waits for the job title to appear before it
        // checks the amount.
        waitFor("the frozen deposit", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(freeze).contains("发传单");
            }
        });
        assertTrue(texts(freeze).toString(), texts(freeze).toString().contains("200"));
    }

    @Test
    public void payWagesFromTheWallet() throws Exception {
        company(500);
        registerUser("13900000021", "worker88", 1);
        registerUser("13900000022", "worker88", 1);
        JSONObject job = stub("/_stub/wallet/job?account=" + ACCOUNT + "&salary=120&number=2"
                + "&workers=0008613900000021,0008613900000022");
        Activity home = logIn(MOBILE, PWD);
        PayParam p = new PayParam();
        p.setJobId(job.getLongValue("id"));
        p.setPayType("PAYFOR");
        p.setIds("10002,10003");
        p.setNumber(2);
        PayActivity pay = openPay(home, p);
        // Wages are the salary times the number of workers: 120 × 2 = 240.00.
        assertTrue(texts(pay).toString(), texts(pay).toString().contains("240.00"));
        payWithPassword(pay);
        // The company's balance falls by 240 to 260, and the first worker's balance rises by one
        // wage, 120.
        assertEquals(260f, stub("/_stub/wallet/show?account=" + ACCOUNT).getFloatValue("balance"), 0.001);
        assertEquals(120f, stub("/_stub/wallet/show?account=0008613900000021").getFloatValue("balance"), 0.001);
    }

    @Test
    public void cardAndAlipayPaymentsAnswerUnpaid() throws Exception {
        // A credit of 50 is below the 200 deposit. The balance check at the end shows that neither
        // unpaid attempt changed the wallet.
        String token = company(50);
        bindCard(token, "6222020200112233445");
        long jobId = stub("/_stub/wallet/job?account=" + ACCOUNT + "&salary=100&number=2").getLongValue("id");
        Activity home = logIn(MOBILE, PWD);
        PayParam p = new PayParam();
        p.setJobId(jobId);
        p.setPayType("PAYDEPO");
        final PayActivity pay = openPay(home, p);

        // the saved card: the bank's code, then the bank does not pay
        assertTrue(texts(pay).toString(), texts(pay).toString().contains("3445"));
        pay.findViewById(R.id.pay_confirm).performClick();
        // The code step is a fragment on PayActivity, so its btn_confirm appears only after the
        // card payment starts.
        waitFor("the code step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.findViewById(R.id.btn_confirm) != null;
            }
        });
        ((TextView) pay.findViewById(R.id.captcha)).setText(stub("/_stub/sms?to=13700000002").getString("code"));
        pay.findViewById(R.id.btn_confirm).performClick();
        waitForToast("银行扣款未完成");
        assertTrue(!pay.isFinishing());

        // Alipay: the order is signed, the payment is not made
        pay.getSupportFragmentManager().popBackStackImmediate();
        android.widget.ListView modes = (android.widget.ListView) pay.findViewById(R.id.pay_mode_list);
        // Position 2 of the mode list is the Alipay mode that this part of the test drives.
        modes.performItemClick(null, 2, 0);
        pay.findViewById(R.id.pay_confirm).performClick();
        waitForToast(pay.getString(R.string.pay_alipay_unpaid));
        JSONObject wallet = stub("/_stub/wallet/show?account=" + ACCOUNT);
        assertEquals(50f, wallet.getFloatValue("balance"), 0.001);
        assertEquals(0f, wallet.getFloatValue("freeze"), 0.001);
    }

    @Test
    public void pickOneOfTheSavedCards() throws Exception {
        String token = company(50);
        bindCard(token, "6222020200112233445");
        bindCard(token, "6228480000998877661");
        // No salary or number is given because only the card choice is checked here.
        long jobId = stub("/_stub/wallet/job?account=" + ACCOUNT).getLongValue("id");
        Activity home = logIn(MOBILE, PWD);
        PayParam p = new PayParam();
        p.setJobId(jobId);
        p.setPayType("PAYDEPO");
        final PayActivity pay = openPay(home, p);
        ((android.widget.ListView) pay.findViewById(R.id.pay_mode_list)).performItemClick(null, 0, 0);
        // The intent is peeked without being consumed and kept, because receiveResult needs the
        // intent that started the list to match its request.
        Intent pick = shadowOf(pay).peekNextStartedActivityForResult().intent;
        final Activity list = next(pay);
        final android.widget.ListView cards = (android.widget.ListView) list.findViewById(R.id.listview);
        waitFor("the saved cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter().getCount() == 2;
            }
        });
        // Position 1 is the second bound card, ending in 7661. The payment screen shows it once
        // the list's result is delivered and idle has run.
        cards.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        shadowOf(pay).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertTrue(texts(pay).toString(), texts(pay).toString().contains("7661"));
    }
}
