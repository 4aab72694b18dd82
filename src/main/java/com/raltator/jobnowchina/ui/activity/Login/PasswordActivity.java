/*
 * Finishes a registration by letting the user choose a password for the AccountParam passed in the
 * "account" extra, then posting it with the captcha, role and device details to
 * "/registry/register". The submit button is enabled only once the password reaches the configured
 * minimum length. onSubmit takes mRegLock before posting and the reply callback releases it in a
 * finally block, so taps while a request is pending do nothing. On success it saves the account,
 * broadcasts a user-state change, opens HomeActivity if the stack lacks one and shows
 * RegisterSuccessActivity on top, then starts chat and requests upload buckets.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMService;
import com.raltator.jobnowchina.imkit.IMManager;
import com.raltator.jobnowchina.model.AccountParam;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.widget.IconTextField;
import com.raltator.jobnowchina.upload.CloudManager;
import com.raltator.jobnowchina.upload.ClouldUtils;

import java.util.concurrent.locks.ReentrantLock;

public class PasswordActivity extends BaseActivity implements TextWatcher {

    IconTextField mPasswordField;

    Button mSubmitButton;

    boolean mIsPasswordVisible = false;

    // Held while a registration request is pending to block double submits
    ReentrantLock mRegLock = new ReentrantLock();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password);

        mPasswordField = (IconTextField) findViewById(R.id.password);

        mSubmitButton = (Button) findViewById(R.id.button);

        // The minimum length is set before the first check below, so that check uses the
        // configured value.
        mPasswordField.getEdit().addTextChangedListener(this);
        mPasswordField.setMaxLength(getResources().getInteger(R.integer.password_len));
        mPasswordField.setMinLength(getResources().getInteger(R.integer.password_min_len));
        mPasswordField.getRightButton().setOnClickListener(new PasswordVisibilityListener(this));

        // The Editable argument is never read, so null is passed just to set the initial button
        // state.
        afterTextChanged(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onSubmit(View view) {
        // ReentrantLock lets the thread that holds it lock again, so tryLock alone would succeed
        // for a second tap on the same thread; the isLocked check is what rejects it.
        if (!mRegLock.isLocked() && mRegLock.tryLock()) {
            // The "account" extra must be present, since getValue is called on it straight away.
            final AccountParam serializableExtra = (AccountParam) getIntent()
                    .getSerializableExtra("account");
            Logger.debug("", "ac=" + serializableExtra.getValue());
            String passwod = mPasswordField.getText();
            // The encrypted password, keyed with the account value, is stored back on the
            // AccountParam and sent from there.
            serializableExtra.setPassword(DisplayUtils.encryptPassword(serializableExtra.getValue(), passwod));
            JSHttp http = new JSHttp();
            http.putToBody("mobileNoOrEmail", serializableExtra.getValue());
            http.putToBody("password", serializableExtra.getPassword());
            http.putToBody("checkCode", serializableExtra.getCaptcha());
            http.putToBody("role", serializableExtra.getRole());
            http.putToBody("deviceRegistrationId", "");
            http.putToBody("deviceType", 1);
            http.putToBody("appName", "GoJobNow");
            http.putToBody("appVersion", DisplayUtils.getAppVersion(this));
            http.putToBody("mobileType", Build.MODEL);
            http.putToBody("mobileOsVersion", Build.VERSION.RELEASE);
            closeKeyboard();
            showLoading();

            http.post("/registry/register", Resp.LoginResp.class,
                    new JSHttp.PostResponseListener() {
                        @Override
                        public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                            hideLoading();
                            // The finally block releases the lock on every outcome, so the button
                            // works again after a failed or thrown reply.
                            try {
                                if (!response.success) {
                                    toast(response.msg);
                                } else {
                                    // Only the account value is saved on the shared User here; the
                                    // broadcast then tells listeners the user changed.
                                    User user = User.getUser();
                                    user.account = serializableExtra.getValue();
                                    user.save();
                                    Intent update = new Intent("ACTION_USER_STATE_CHANGE");
                                    sendBroadcast(update);

                                    // HomeActivity is started only when ActivityStack holds none,
                                    // so no second copy appears; the success screen is started
                                    // after it so it ends up on top.
                                    if (!ActivityStack.getInstance().hasActivity(HomeActivity.class)) {
                                        startActivity(new Intent(PasswordActivity.this, HomeActivity.class));
                                    }
                                    // No "flag" extra is added, so RegisterSuccessActivity falls
                                    // back to its default of 1, TO_PROFILE.
                                    startActivity(new Intent(PasswordActivity.this,
                                            RegisterSuccessActivity.class));

                                    // Same chat start-up as after a login; it runs only when the
                                    // user already has both chat credentials.
                                    initIM();

                                    // Image and video buckets are requested separately and each
                                    // result is stored in CloudManager.
                                    ClouldUtils.requestSignature(PasswordActivity.this, ClouldUtils.Type.IMAGE,
                                            new ClouldUtils.SignatureCallback() {
                                                @Override
                                                public void onSignatureGet(boolean success,
                                                                           String bucketName, String bucketUrl) {
                                                    CloudManager.getInstance(PasswordActivity.this)
                                                            .updatePhotoBucket(bucketName, bucketUrl);
                                                }
                                            });
                                    ClouldUtils.requestSignature(PasswordActivity.this, ClouldUtils.Type.VIDEO,
                                            new ClouldUtils.SignatureCallback() {
                                                @Override
                                                public void onSignatureGet(boolean success,
                                                                           String bucketName, String bucketUrl) {
                                                    CloudManager.getInstance(PasswordActivity.this)
                                                            .updateVideoBucket(bucketName, bucketUrl);

                                                }
                                            });
                                }
                            } catch (Exception e) {
                            } finally {
                                if (mRegLock != null && mRegLock.isLocked()) {
                                    mRegLock.unlock();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example with a minimum of 6: five characters keep the button disabled, six enable it.
        mSubmitButton.setEnabled(mPasswordField.getEdit().length() >= mPasswordField.getMinLength());
    }

    /**
     * Chat starts only when chatAcc and chatSig are both non-empty, with init2 before login2 and
     * the service started last.
     */
    final void initIM() {
        User u = User.getUser();
        if (!TextUtils.isEmpty(u.chatAcc) && !TextUtils.isEmpty(u.chatSig)) {

            IMManager.getInstance().init2(u.chatAcc, u.chatSig, u.chatAppId, u.chatAccountType);
            IMManager.getInstance().login2();
            startService(new Intent(this, IMService.class));
        }
    }
}
