/*
 * Singleton wrapper over the IM SDK's TIMManager. It holds the login credentials, relays
 * connection events to one ConnectionListener and passes each incoming message to every registered
 * MessageListener. init2 must run before login2: init2 registers this object with the SDK,
 * initializes the SDK and stores the identifier, signature, app id and account type that login2
 * reads. Friend-profile, group-info and self-info lookups go to the SDK wrapped in small callback
 * classes, which translate the results for ResultCallback consumers.
 */
package com.raltator.jobnowchina.imkit;

import android.util.Log;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.util.Logger;
import com.tencent.TIMConnListener;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUser;

import java.util.ArrayList;
import java.util.List;

public class IMManager implements TIMConnListener, TIMMessageListener {

	public static interface MessageListener {
		public void onMessage(IMMessage message);
	}

	public static interface ConnectionListener {
		public void onConnected();

		public void onDisconnected(String error);
	}

	static IMManager instance = new IMManager();

	private String TAG = "IM";

	/**
	 * Both are null until init2 stores them.
	 */
	private String identifier, userSig;

	/**
	 * Empty until init2 runs; login2 parses this value as an integer.
	 */
	private String appId = "";
	private String accountType = "";

	private List<MessageListener> messageListeners = new ArrayList<MessageListener>();

	private ConnectionListener connectionListener;

	public static IMManager getInstance() {
		return instance;
	}

	public void init2(String identifier, String userSig, String appId,
			String accountType) {
		TIMManager timManager = TIMManager.getInstance();
		timManager.setLogLevel(TIMLogLevel.ERROR);
		timManager.disableCrashReport();
		timManager.setConnectionListener(this);
		// Removing before adding means a second init2 call doesn't register this listener twice,
		// so each message is still delivered once.
		timManager.removeMessageListener(this);
		timManager.addMessageListener(this);

		timManager.setUserStatusListener(new ForceOfflineListener(this));
		timManager.init(App.getInstance());

		this.identifier = identifier;
		this.userSig = userSig;

		this.appId = appId;
		this.accountType = accountType;
	}

	@Override
	protected void finalize() throws Throwable {
		TIMManager.getInstance().removeMessageListener(this);
		super.finalize();
	}

	public void login2() {
		try {
			TIMUser timUser = new TIMUser();
			timUser.setIdentifier(identifier);
			timUser.setAccountType(accountType);
			timUser.setAppIdAt3rd(appId);
			// If appId cannot be parsed, for example when init2 has not run and appId is empty,
			// Integer.valueOf throws. The catch below prints the exception and no login request is
			// made.
			TIMManager.getInstance().login(Integer.valueOf(appId), timUser,
					userSig, new LoginCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logout2() {
		TIMManager.getInstance().logout(); // 登出
	}

	/**
	 * 获取好友的详细信息
	 * 
	 * @param identifier
	 * @param receiveOpt
	 */
	public void getFriendProfile(String identifier,
			ResultCallback<String> receiveOpt) {
		// The SDK takes a list of ids, so the single identifier is wrapped in one.
		List<String> identifiers = new ArrayList<String>();
		identifiers.add(identifier);
		TIMFriendshipManager manager = TIMFriendshipManager.getInstance();
		manager.getFriendsProfile(identifiers, new FriendProfileCallback(this,
				receiveOpt));
	}

	/**
	 * 根据群ID获取群详细信息
	 */
	public void getGroupInfo(String identifier, ResultCallback<String> receiveOpt) {
		List<String> identifiers = new ArrayList<String>();
		identifiers.add(identifier);
		TIMGroupManager manager = TIMGroupManager.getInstance();
		manager.getGroupDetailInfo(identifiers, new GroupNameCallback(this,
				receiveOpt));
	}

	/**
	 * 获得自己在指定群的群成员信息
	 */
	public void getSelfInfo2(String identifier,
			ResultCallback<Integer> receiveOpt) {
		TIMGroupManager manager = TIMGroupManager.getInstance();
		manager.getSelfInfo(identifier, new SelfInfoCallback(this, receiveOpt));
	}

	@Override
	public void onConnected() {
		Log.i(TAG, "Server Connected");
		if (connectionListener != null) {
			connectionListener.onConnected();
		}
	}

	@Override
	public void onDisconnected(int i, String s) {
		// Only the description is passed on to the listener; the numeric code appears only in this
		// log line.
		Log.i(TAG, "Server Disconnected" + i + s);
		if (connectionListener != null) {
			connectionListener.onDisconnected(s);
		}
	}

	@Override
	public void onWifiNeedAuth(String s) {
		Logger.info("", " onWifiNeedAuth " + s);
	}

	@Override
	public boolean onNewMessages(List<TIMMessage> messages) {
		// Each SDK message is wrapped once, and the same IMMessage instance goes to every listener
		// in registration order. A change one listener makes, such as IMService setting the user
		// id, is seen by the listeners after it.
		for (TIMMessage tim : messages) {

			IMMessage message = new IMMessage(tim);
			for (MessageListener listener : messageListeners) {
				listener.onMessage(message);
			}
		}
		return false;
	}

	public void addMessageListener2(MessageListener listener) {
		// There is no duplicate check, so a listener added twice receives each message twice.
		messageListeners.add(listener);
	}

	public void removeMessageListener2(MessageListener listener) {
		messageListeners.remove(listener);
	}

	public void setConnectionListener2(ConnectionListener listener) {
		// Only one connection listener is held; setting a new one replaces the previous one.
		connectionListener = listener;
	}

}
