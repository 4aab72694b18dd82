/*
 * Shows a completion screen after registration whose texts and next step depend on the int extra
 * "flag": TO_PROFILE, which is also used when the extra is missing, TO_RESUME and TO_AUTH.
 * onCreate picks an underlined link text, a tip and a button label for that flag. completeProfile
 * opens the matching follow-up screen and finishes every tracked activity except HomeActivity and
 * that screen, while the confirm title button returns to HomeActivity alone.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.auth.AuthIntroActivity;
import com.raltator.jobnowchina.ui.activity.resume.CompanyCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.resume.EducationActivity;
import com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity;

public class RegisterSuccessActivity extends BaseActivity {

	/**
	 * Values of the FLAG_PARAM extra; 1 doubles as the default when the extra is absent.
	 */
	public static final int TO_PROFILE = 1;
	public static final int TO_RESUME = 2;
	public static final int TO_AUTH = 3;

	public static final String FLAG_PARAM = "flag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_success);

		// The back button is hidden and the confirm button on the right is drawn in the common red
		// colour.
		getTitleBar().getLeftButton().setVisibility(View.GONE);
		getTitleBar().setRightButtonText(getString(R.string.confirm));
		getTitleBar().getRightTextButton().setTextColor(getResources().getColor(R.color.common_red));

		// PasswordActivity starts this screen without the extra, so it lands on TO_PROFILE.
		flag = getIntent().getIntExtra(FLAG_PARAM, 1);

		// Any other flag value leaves all three texts empty.
		String text1 = "";
		String text2 = "";
		String button = "";
		if (flag == TO_PROFILE) {

			if (User.getUser().isCompnay()) {
				// The text is wrapped in <u> so Html.fromHtml renders it underlined.
				text1 = String.format("<u>%s</u>", getString(R.string.complete_company_info));
				text2 = getString(R.string.register_success_tip4);
				button = getString(R.string.register_success_tip);
			} else {
				text1 = String.format("<u>%s</u>", getString(R.string.complete_personal_info));
				text2 = getString(R.string.register_success_tip3);
				button = getString(R.string.register_success_tip);
			}
		} else if (flag == TO_RESUME) {
			text1 = String.format("<u>%s</u>", getString(R.string.complete_resume));
			text2 = getString(R.string.register_success_tip5);
			button = getString(R.string.register_success_tip7);
			// For a resume the link view is hidden, though its text is still set below.
			findViewById(R.id.textView9).setVisibility(View.GONE);
		} else if (flag == TO_AUTH) {
			text1 = String.format("<u>%s</u>", getString(R.string.pc_auth));
			text2 = getString(R.string.register_success_tip6);
			button = getString(R.string.register_success_tip8);
		}

		((TextView) findViewById(R.id.textView9)).setText(Html.fromHtml(text1));
		((TextView) findViewById(R.id.textView10)).setText(text2);
		((TextView) findViewById(R.id.textView7)).setText(button);
	}
	@Override
	public void onRightButtonPressed() {
		// The base handling runs first, then onConfirm closes the stack down to HomeActivity.
		super.onRightButtonPressed();
		onConfirm();
	}

	/**
	 * Set once in onCreate and read by onConfirm and completeProfile.
	 */
	private int flag;

	/**
	 * For every flag value this finishes all tracked activities except HomeActivity, returning the
	 * user there.
	 */
	public void onConfirm() {
		if (flag == TO_PROFILE) {
			ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, null);
		}
		else {
			ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class, null);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The second argument to finishActivitiesExcept keeps the newly started screen alive while the
	 * rest of the stack, this one included, is closed.
	 */
	public void completeProfile(View view) {
		if (flag == TO_PROFILE) {
			if (User.getUser().isCompnay()) {
				startActivity(new Intent(this, CompanyCompleteInfoActivity.class));
				ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class,
						CompanyCompleteInfoActivity.class);
			} else {
				Intent intent = new Intent(this, PersonalCompleteInfoActivity.class);
				// Personal profile completion always gets "needRec" true, while the resume path
				// passes on this activity's own "needRec" extra, defaulting to false.
				intent.putExtra("needRec", true);
				startActivity(intent);
				ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class,
						PersonalCompleteInfoActivity.class);
			}
		} else if (flag == TO_RESUME) {
			Intent intent = new Intent(this, EducationActivity.class);
			intent.putExtra("needRec", getIntent().getBooleanExtra("needRec", false));
			startActivity(intent);
			ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class,
					EducationActivity.class);
		} else if (flag == TO_AUTH) {
			startActivity(new Intent(this, AuthIntroActivity.class));
			ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class,
					AuthIntroActivity.class);
		}
	}
}
