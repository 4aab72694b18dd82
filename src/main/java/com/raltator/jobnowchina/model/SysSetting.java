/*
 * Caches the account's notice and privacy switches for the whole process. getSetting reads the
 * fastjson text stored under PREF_KEY on first use and keeps the result in a static field. save
 * writes an instance back with a synchronous commit. save does not replace the cached instance, so
 * a change reaches later getSetting calls only when it is made on the instance getSetting
 * returned.
 */
package com.raltator.jobnowchina.model;

import android.content.SharedPreferences;

import com.raltator.jobnowchina.util.PreferenceUtil;

import java.io.Serializable;

/**
 * The account's notice and privacy settings as last read from the server. One cached instance
 * per process, persisted like User (fastjson text in the preferences, its own key).
 */
public class SysSetting implements Serializable {

	private static final String PREF_KEY = "_sys_setting";

	private static SysSetting s_setting = null;

	/**
	 * The cached settings, read from the preferences on first use; never null.
	 */
	public static SysSetting getSetting() {
		if (s_setting == null) {
			// A missing key reads as an empty JSON object. If parsing still gives null, a new
			// default instance is used, so the cache is never left null.
			SysSetting s = Jser.parseJson(PreferenceUtil.getPreferences().getString(PREF_KEY, "{}"), SysSetting.class);
			if (s == null) {
				s = new SysSetting();
			}
			s_setting = s;
		}
		return s_setting;
	}

	public int role;

	/**
	 * 推送系统消息 / 群聊消息
	 */
	public boolean pushMsgOn;
	public boolean groupChatMsgOn;

	/**
	 * Who may see the resume: companies, friends, strangers.
	 */
	public boolean resumeAllowsCompnay;
	public boolean resumeAllowsFriends;
	public boolean resumeAllowsStrangers;

	/**
	 * Who may see the posted jobs: companies, friends, strangers.
	 */
	public boolean jobAllowsCompnay;
	public boolean jobAllowsFriends;
	public boolean jobAllowsStrangers;

	public SysSetting() {
	}

	/**
	 * Writes these settings to the preferences at once (commit).
	 */
	public void save() {
		SharedPreferences.Editor editor = PreferenceUtil.getPreferences().edit();
		editor.putString(PREF_KEY, Jser.toJson(this));
		editor.commit();
	}
}
