/*
 * Answers yes/no questions about the current user so screens can branch on them: auth status from
 * User.getUser(), the complete-info flag, resume progress and a one-shot preference flag. The
 * instance methods keep the Context given to the constructor, while the static ones read shared
 * User state directly.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.content.Context;

import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.util.PreferenceUtil;

public class Checker {

	Context mCtx;

	public Checker(Context context) {
		this.mCtx = context;
	}

	public boolean checkPersonalProfile() {
		return true;
	}

	public boolean checkPersonalResume() {
		return true;
	}

	public boolean checkPersonalAuth() {
		return true;
	}

	// auth status: PASSED?
	public static boolean isAuthNotPassed() {
		// Every status other than PASSED counts as not passed, NONE included; isNotAuthed below
		// matches NONE only.
		return User.getUser().getAuthStatus() != User.AuthStatus.PASSED;
	}

	public static boolean isCompletedInfo() {
		return User.getUser().hasCompleteInfo;
	}

	public static boolean isLogined() {
		return User.isLogined();

	}
	/**是否是第一次填写信息，默认是，读取后将其变为否*/

	public static boolean isFirstFillPersonalProfile() {
		boolean b =  PreferenceUtil.getBoolean("first_fill_personal_profile", true);
		PreferenceUtil.putBoolean("first_fill_personal_profile", false);
		return b;
	}

	/**简历的进度为4时，认为简历完整 */
	public static boolean isCompleteResume() {
		return User.getUser().resumeProgress == 4;
	}

	/**未认证*/
	public static boolean isNotAuthed() {
		return User.getUser().getAuthStatus() == User.AuthStatus.NONE;
	}

}
