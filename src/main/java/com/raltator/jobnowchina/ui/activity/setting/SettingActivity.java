/*
 * Settings screen that hides account-only rows for signed-out users and routes row taps by view id
 * to sub-screens, cache clearing, a version check and logout. Cache clearing runs on a worker
 * thread and reports back through runOnUiThread. Logout clears local state first, then broadcasts
 * the change, closes other tracked screens and opens login. The title bar's right button opens a
 * dialog that edits a server address, kept in the mServerText field while the dialog is open and
 * saved under the "server" preference.
 */
package com.raltator.jobnowchina.ui.activity.setting;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.PreferenceUtil;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.ListCellView;
import com.raltator.jobnowchina.ui.widget.UpdateVersionDialog;

public class SettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		// Signed-out users keep only the rows that need no account, such as about, clean and
		// update.
		if (!User.isLogined()) {
			findViewById(R.id.password).setVisibility(View.GONE);
			findViewById(R.id.notice).setVisibility(View.GONE);
			findViewById(R.id.privacy).setVisibility(View.GONE);
			findViewById(R.id.logout).setVisibility(View.GONE);
			findViewById(R.id.feedback).setVisibility(View.GONE);
		}

		// Company accounts also lose the privacy row, independent of the login check above.
		if (User.getUser().isCompnay()) {
			findViewById(R.id.privacy).setVisibility(View.GONE);
		}

		// The update row shows the installed version name from DisplayUtils behind a short label
		// prefix.
		ListCellView version = (ListCellView) findViewById(R.id.update);
		version.getTextView().setText(
				"当前v" + DisplayUtils.getVersionName(SettingActivity.this));
	}

	/**
	 * Tap handler keyed on view id; an id with no case does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password:
			startActivity(new Intent(this, ModifyPwdActivity.class));
			break;
		case R.id.notice:
			startActivity(new Intent(this, NoticeSettingActivity.class));
			break;
		case R.id.privacy:
			startActivity(new Intent(this, PrivacyActivity.class));
			break;
		case R.id.feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.clean:
			// The indicator shown here is hidden only inside the worker's runOnUiThread block
			// below.
			showLoading(getString(R.string.cleaning));

			// Clearing runs off the UI thread. The 500 ms sleep keeps the indicator on screen at
			// least that long, even when clearing finishes at once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DisplayUtils.clearCache(SettingActivity.this);
						Thread.sleep(500);
						// Hiding the indicator and showing a toast touch views, so they are posted
						// to the UI thread. An exception from clearCache or the sleep jumps to the
						// empty catch, so neither step runs.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								toast(R.string.clean_done);
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();
			break;
		case R.id.update:
			checkVersion();
			break;
		case R.id.logout:
			// Left button confirms logout and right button, coloured red, cancels. The texts and
			// handlers are set after show().
			final CommonDialog cd = new CommonDialog(this,
					R.style.CommonDialogStyle);
			cd.show();
			cd.setMessage(R.string.logout_alert);
			cd.setLeft_btn(R.string.confirm);
			cd.setRight_btn(R.string.cancel);
			cd.setRight_color(R.color.common_red);
			cd.setLeft_Ocl(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cd.dismiss();

					// logout
					JSHttp http = new JSHttp(getApplicationContext());
					// The listener ignores the server's answer, so local logout goes ahead whether
					// the request succeeds or fails.
					http.post("/user/logout", Resp.SimpleResp.class,
							new JSHttp.PostResponseListener() {
								@Override
								public void onPostResponse(JSHttp http,
										JSHttp.ApiResponse resp) {
								}
							});

					// logout without waiting the response
					User.logout();

					// Sent after User.logout so receivers registered for this action already see
					// the signed-out state.
					Intent i = new Intent("ACTION_USER_STATE_CHANGE");
					sendBroadcast(i);

					// Closes tracked activities other than HomeActivity before the login screen
					// opens on top.
					ActivityStack.getInstance().finishActivitiesExcept(
							HomeActivity.class, null);

					startActivity(new Intent(SettingActivity.this,
							LoginActivity.class));

					// cancelAll removes every notification this app has posted, so none from the
					// old session stay visible.
					NotificationManager nm = (NotificationManager) App
							.getInstance().getSystemService(
									Context.NOTIFICATION_SERVICE);
					nm.cancelAll();
				}
			});
			cd.setRight_Ocl(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cd.dismiss();
				}
			});
			break;

		}
	}

	/**
	 * Set only while the server dialog is open. Both dialog buttons reset it to null, and the
	 * spinner listener checks for null before writing to it.
	 */
	EditText mServerText;

	@Override
	public void onRightButtonPressed() {
		// Dialog content is built in code, with the address field above a spinner of preset
		// addresses.
		LinearLayout holder = new LinearLayout(this);
		holder.setOrientation(LinearLayout.VERTICAL);
		holder.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mServerText = new EditText(this);
		holder.addView(mServerText);

		Spinner spinner = new Spinner(this);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		// A spinner reports position 0 once when first laid out. Keeping a placeholder there stops
		// that automatic call from overwriting the field, while choosing a later entry copies that
		// entry into the field.
		adapter.add("预选项");
		adapter.add("https://gateway.example/api");
		adapter.add("http://gateway.example/api");
		adapter.add("http://203.0.113.26:8080/app-gateway/api");
		spinner.setAdapter(adapter);
		holder.addView(spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// the first entry is only a placeholder
				if (position > 0 && mServerText != null) {
					mServerText.setText(adapter.getItem(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Prefilled with the current API domain, so pressing OK without edits saves the current
		// value.
		mServerText.setText(Constant.getApiDomain());

		new AlertDialog.Builder(this)
				.setTitle("请输入服务器地址").setView(holder)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is stored exactly as typed, and only code that reads the
						// "server" key picks it up.
						PreferenceUtil.putString("server", mServerText
								.getText().toString());

						mServerText = null;
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mServerText = null;
					}
				})
				.show();
	}

	/**
	 * Sends the app name, device type 1 and version name. A reply with info.code 0 shows a toast,
	 * and any other code opens UpdateVersionDialog. A failed reply shows nothing.
	 */
	private void checkVersion() {
		JSHttp http = new JSHttp();
		http.putToBody("appName", DisplayUtils.getAppName(this));
		http.putToBody("deviceType", 1);
		http.putToBody("fullVer", DisplayUtils.getVersionName(this));
		http.post("/appversion/check", Resp.UpdateVersionResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
						try {
							final Resp.UpdateVersionResp r = (Resp.UpdateVersionResp) response;
							if (r.success) {
								if (r.info.code == 0) {
									toast("已经是最新版本！");
								} else {
									final UpdateVersionDialog dialog = new UpdateVersionDialog(
											SettingActivity.this, r.info);
									dialog.show();

									dialog.setLeft_Ocl(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// With code 1 the dialog stays open with its button
											// disabled and showing a progress label. Any other
											// nonzero code dismisses the dialog. Both paths then
											// open the download link.
											if (r.info.code == 1) {
												dialog.left_btn.setText("升级中...");
												dialog.left_btn.setEnabled(false);
											} else {
												dialog.dismiss();
											}

											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											// ACTION_VIEW with a URL hands it to whichever app
											// handles links. The customer build and the business
											// build each use their own download URL.
											intent.setData(Uri.parse(User.isCustomerVersion() ? Constant.URL_DOWNLOAD_C
													: Constant.URL_DOWNLOAD_B));
											startActivity(intent);
										}
									});
								}
							}
						} catch (Exception e) {
							// Errors such as a failed cast of the response or a missing info
							// object land here and are only logged.
							Logger.error("", e.getMessage());
						}
					}
				});
	}
}
