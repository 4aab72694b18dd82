/*
 * Signs a user in with a phone number or email and a password by posting to "/user/login", and
 * tracks the device position so the request can carry coordinates and a readable address. onCreate
 * wires both input fields to checkInput, which keeps the submit button in step with the input, and
 * starts GPS updates whose callbacks store mLat/mLongi and call getAddress to reverse-geocode them
 * into mAddress. doLogin validates the input, saves the account on the shared User and posts
 * device details, the encrypted password and the position. A successful reply opens HomeActivity,
 * broadcasts a user-state change, starts chat if credentials exist and requests image and video
 * upload buckets. onDestroy releases the geocoder listener and the location proxy that onCreate
 * and getAddress set up.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.raltator.jobnowchina.App;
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

public class LoginActivity extends BaseActivity implements TextWatcher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_login);

        // The right title button leads to registration through onRightButtonPressed; the left one
        // is hidden, so leaving this screen goes through the double-back exit in onKeyDown.
        mBar.setRightButtonText(R.string.register);
        mBar.getLeftButton().setVisibility(View.GONE);

        mSubmitButton = (Button) findViewById(R.id.buttonSubmit);
        mAccountField = (IconTextField) findViewById(R.id.account);
        mPasswordField = (IconTextField) findViewById(R.id.password);

        mPasswordField.getRightButton().setOnClickListener(new PasswordVisibilityListener(this));

        // Limits come from integer resources; the minimum set on the password field is the value
        // checkInput compares against.
        mAccountField.setMaxLength(getResources().getInteger(R.integer.account_len));
        mPasswordField.setMaxLength(getResources().getInteger(R.integer.password_len));
        mPasswordField.setMinLength(getResources().getInteger(R.integer.password_min_len));

        // Both fields report edits to this activity, so afterTextChanged re-runs checkInput after
        // every keystroke in either one.
        mAccountField.getEdit().addTextChangedListener(this);
        mPasswordField.getEdit().addTextChangedListener(this);

        // Evaluated once before any typing, so with both fields empty the button starts disabled.
        checkInput();

        lmp = LocationManagerProxy.getInstance(this.getApplicationContext());
        // Requests GPS updates with 5000 and 10 as the time (ms) and distance (m) thresholds; the
        // listener is only detached when lmp is destroyed in onDestroy.
        lmp.requestLocationData("gps", 5000, 10, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Each fix overwrites the stored coordinates and starts a fresh reverse-geocode,
                // so mAddress follows the latest position.
                mLat = aMapLocation.getLatitude();
                mLongi = aMapLocation.getLongitude();
                getAddress();
            }

            @Override
            public void onLocationChanged(Location location) {
                mLat = location.getLatitude();
                mLongi = location.getLongitude();
                getAddress();
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // getAddress may never have run if no fix arrived, so the searcher can still be null;
        // clearing its listener stops a late result from writing into this finished activity.
        if (geocoderSearch != null) {
            geocoderSearch.setOnGeocodeSearchListener(null);
            geocoderSearch = null;
        }
        // lmp is always created in onCreate, so it is released here without a null check.
        lmp.destroy();
        lmp = null;
        super.onDestroy();
    }

    /**
     * Chat starts only when both chatAcc and chatSig are non-empty; init2 must come before login2,
     * and the service is started after both.
     */
    final void initIM() {
        User u = User.getUser();
        if (!TextUtils.isEmpty(u.chatAcc) && !TextUtils.isEmpty(u.chatSig)) {

            IMManager.getInstance().init2(u.chatAcc, u.chatSig, u.chatAppId, u.chatAccountType);
            IMManager.getInstance().login2();
            startService(new Intent(this, IMService.class));
        }
    }

    boolean mIsPasswordVisible = false;

    IconTextField mPasswordField;
    Button mSubmitButton;
    IconTextField mAccountField;

    /**
     * Zero in either coordinate is treated as "no fix yet" by getAddress and doLogin; mAddress
     * stays null until the first geocode result arrives.
     */
    double mLongi = 0;
    double mLat;
    String mAddress;


    LocationManagerProxy lmp;
    GeocodeSearch geocoderSearch;

    /**
     * Example: with mLat 31.2 and mLongi still 0 the product below is 0, so both coordinates are
     * taken from App instead.
     */
    final void getAddress() {
        double latitude = mLat;
        double longitude = mLongi;
        // Fall back to the app-wide position when no fix has arrived yet
        if (latitude * longitude == 0) {
            latitude = App.getInstance().latitude;
            longitude = App.getInstance().longitude;
        }

        // Searches within a radius of 100 around the point, with "autonavi" as the coordinate
        // type.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 100, "autonavi");

            // A new searcher is built on every call; the field keeps only the most recent one for
            // onDestroy.
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // A missing result leaves the previous mAddress untouched.
                    if (result == null || result.getRegeocodeAddress() == null) {
                        return;
                    }
                    // Joins province and city with one space, so the value sent with the login
                    // holds both parts.
                    mAddress = result.getRegeocodeAddress().getProvince() + " " + result.getRegeocodeAddress().getCity();
                    Logger.info("login", mAddress + "");
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });

            // The search is asynchronous, so mAddress can still be null when doLogin runs.
            geocoderSearch.getFromLocationAsyn(query);
    }

    public void doLogin(View v) {
        // Each check stops the login early when DisplayUtils rejects the field, using the same tip
        // string for both.
        if (!DisplayUtils.validateInput(mAccountField.getEdit(), R.string.login_tip)) {
            return;
        }

        if (!DisplayUtils.validateInput(mPasswordField.getEdit(), R.string.login_tip)) {
            return;
        }

        final String passwod = mPasswordField.getText();
        String acs = mAccountField.getText();
        // AccountParam wraps the typed text; valid() decides whether it is an acceptable phone
        // number or email before any request is made.
        final AccountParam account = new AccountParam(acs);

        if (!account.valid()) {
            toast("请输入正确的手机或者邮箱");
            return;
        }





        // The account is saved before the request, so it stays stored even when the login fails.
        User u = User.getUser();
        u.account = account.getValue();
        u.save();

        JSHttp http = new JSHttp();

        http.putToBody("deviceRegistrationId", "0");
        http.putToBody("deviceType", 1);
        http.putToBody("appName", getPackageName());
        http.putToBody("appVersion", DisplayUtils.getAppVersion(this));
        http.putToBody("mobileType", Build.MODEL);
        http.putToBody("mobileOsVersion", Build.VERSION.RELEASE);
        http.putToBody("loginId", account.getValue());
        Logger.debug("", "account=" + account.getValue());
        // The password is sent through encryptPassword keyed with the account value, never as
        // typed.
        http.putToBody("password", DisplayUtils.encryptPassword(account.getValue(), passwod));
        // A zero coordinate falls back to the position held by App, matching the rule in
        // getAddress.
        http.putToBody("latitude", mLat == 0 ? App.getInstance().latitude : mLat);
        http.putToBody("longitude", mLongi == 0 ? App.getInstance().longitude : mLongi);
        // Sends an empty string while no geocode result has arrived.
        http.putToBody("address", mAddress == null ? "" : mAddress);

        http.cancel();
        closeKeyboard();
        // The keyboard is closed and the spinner shown before posting; the callback hides the
        // spinner first so it clears on every outcome.
        showLoading();

        http.post("/user/login", Resp.LoginResp.class,
                new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                        hideLoading();

                        // Branch order matters: a failed reply only shows its message; a business
                        // build with a personal account, or a customer build with a company
                        // account, logs that user out again; only the remaining case counts as a
                        // login.
                        if (!response.success) {
                            toast(response.msg);
                        } else if (User.isBusinessVersion() && User.getUser().isPerson()) {
                            User.getUser().logout();
                            toast("请使用个人版登录");
                        } else if (User.isCustomerVersion() && User.getUser().isCompnay()) {
                            User.getUser().logout();
                            toast("请使用企业版登录");
                        } else {
                            // HomeActivity is started first and onBackPressed then leaves the
                            // login screen, so Home is what remains on top.
                            LoginActivity.this.toast(R.string.login_sucess);
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            onBackPressed();

                            // Receivers of "ACTION_USER_STATE_CHANGE" are told that the signed-in
                            // user changed.
                            Intent update = new Intent("ACTION_USER_STATE_CHANGE");
                            sendBroadcast(update);

                            initIM();

                            // Image and video buckets are requested separately; each callback
                            // stores its bucket name and URL in the CloudManager singleton.
                            ClouldUtils.requestSignature(LoginActivity.this, ClouldUtils.Type.IMAGE,
                                    new ClouldUtils.SignatureCallback() {
                                        @Override
                                        public void onSignatureGet(
                                                boolean success, String bucketName, String bucketUrl) {
                                            CloudManager.getInstance(App.getInstance())
                                                    .updatePhotoBucket(bucketName, bucketUrl);
                                        }
                                    });
                            ClouldUtils.requestSignature(LoginActivity.this, ClouldUtils.Type.VIDEO,
                                    new ClouldUtils.SignatureCallback() {
                                        @Override
                                        public void onSignatureGet(
                                                boolean success, String bucketName, String bucketUrl) {
                                            CloudManager.getInstance(App.getInstance())
                                                    .updateVideoBucket(bucketName, bucketUrl);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Example with a minimum of 6: account "a" and password "12345" gives false; password "123456"
     * gives true; an empty account always gives false.
     */
    protected void checkInput() {
        boolean enable = mAccountField.getEdit().length() > 0
                & mPasswordField.getEdit().length() >= mPasswordField.getMinLength();

        mSubmitButton.setEnabled(enable);
    }

    /**
     * The register button reuses the title-bar handler; the password button opens
     * RetrievePasswordActivity.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonReg: {
                onRightButtonPressed();
            }
            break;
            case R.id.buttonPwd: {
                startActivity(new Intent(this, RetrievePasswordActivity.class));
            }
            break;
        }
    }

    @Override
    public void onRightButtonPressed() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // The "type" extra is 2 in the business build and 1 otherwise.
        intent.putExtra("type", User.isBusinessVersion() ? 2 : 1);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkInput();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showHistoryAccounts() {
        // The popup is anchored to the account field and its item clicks go to
        // HistoryMenuListener.
        PopupMenu menu = new PopupMenu(this, mAccountField);
        menu.getMenuInflater().inflate(R.menu.menu_phone_login, menu.getMenu());
        menu.setOnMenuItemClickListener(new HistoryMenuListener(this));
        menu.show();
    }

    /**
     * Time of the last back press; starting at 0 means the first press always falls outside the
     * 800 ms window and only shows the hint.
     */
    long mKeyDownTime = 0;

    @Override
    public boolean onKeyDown(int key, KeyEvent evt) {
        boolean handled = false;

        switch (key) {
            // Pressing back twice within 800 ms exits the app
            case KeyEvent.KEYCODE_BACK: {
                // Example: a press at 1000 ms then another at 1500 ms gives 500 < 800, so every
                // tracked activity is finished and the process exits; a second press at 1900 ms
                // gives 900, so the hint shows again and the timer restarts.
                if (System.currentTimeMillis() - mKeyDownTime < 800) {
                    ActivityStack.getInstance().finishAll();
                    System.exit(0);
                } else {
                    toast(R.string.press_one_more_to_exit);
                }
                mKeyDownTime = System.currentTimeMillis();
                handled = true;
            }
            break;
        }

        // Back is always consumed here; every other key goes to the default handling.
        return handled ? handled : super.onKeyDown(key, evt);
    }
}
