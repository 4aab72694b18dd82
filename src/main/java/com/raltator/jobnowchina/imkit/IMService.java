/*
 * Long-running Android service that listens to IMManager for incoming messages and connection
 * loss. Each incoming message gets the current user id and an alert text chosen by message type.
 * Custom messages also have their recommendation or invitation payload stored as a CustomMessage
 * record. Messages whose peer is the chat currently open are not passed on. Otherwise, group
 * messages look up the user's own group member info, and incoming personal messages look up the
 * sender's profile, each through a callback that carries the message and alert text. A disconnect
 * starts a ReconnectTask on a new thread.
 */
package com.raltator.jobnowchina.imkit;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.model.CustomMessage;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.util.Logger;

public class IMService extends Service implements IMManager.ConnectionListener,
		IMManager.MessageListener {

	String TAG = "IM";
	IMManager manager;
	LocalBinder binder = new LocalBinder();
	/**
	 * Set by ForceOfflineListener when the SDK reports a forced offline.
	 */
	public static boolean isForceLogout = false;

	/**
	 * Compared with each message's peer in onMessage.
	 */
	public static String currentOpenAccount = "";

	public static void setCurrentOpenAccount(String account) {
		currentOpenAccount = account;
	}

	public class LocalBinder extends Binder {
		public IMService getService() {
			return IMService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		manager = IMManager.getInstance();
		// Registered here and removed again in onDestroy.
		manager.addMessageListener2(this);
		manager.setConnectionListener2(this);

		// Below API 18 the service runs in the foreground with an empty Notification.
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(537046979, new Notification());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT < 18) {
			stopForeground(true);
		}
		manager.removeMessageListener2(this);
		Log.i(TAG, "Service destroyed");
		// After unregistering, the service asks for itself to be started again.
		Intent start = new Intent(this, IMService.class);
		this.startService(start);
	}

	@Override
	public void onMessage(IMMessage message) {

		message.setUserId(User.getUser().getCurUid());

		String alertText = message.getContent();
		// For type 9 messages that are not favourites, the alert text comes from the ext field,
		// and the content JSON is stored by saveCustomInfo.
		if (message.getType() == 9
				&& message.isFavorite == false) {
			alertText = message.getExt();
			saveCustomInfo(message.getContent());
		}
		// Types 24 and 25 are skipped entirely when outgoing. For incoming ones, the content is
		// JSON and its "text" field becomes the alert.
		if (message.getType() == 24
				|| message.getType() == 25) {
			if (!message.isIncoming())
				return;
			alertText = JSONObject.parseObject(alertText).getString("text");
		}

		if (message.getType() == 27) {
			alertText = message.getExt();
		}

		// A message from the peer whose chat is currently open gets no notification path.
		if (!currentOpenAccount.equals(message.getPeer())) {
			callBackAndNotifyMsg(message, alertText);
		}

	}

	private void callBackAndNotifyMsg(IMMessage message, String alertText) {

		// The two checks are independent. An outgoing personal message, or one that is neither
		// group nor personal, triggers no lookup.
		if (message.isGroupMessage()) {
			IMManager.getInstance().getSelfInfo2(message.getPeer(),
					new ReceiveOptCallback(this, message, alertText));
		}

		if (message.isPersonMessage()) {
			if (message.isIncoming()) {
				IMManager.getInstance().getFriendProfile(
						message.getSender(),
						new MessageNotifyCallback(this, message, alertText));
			}
		}
	}

	private void saveToDB(IMMessage message) {
		try {
			Logger.debug("msg ", message.getContent());
			DB.saveItem(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存IM custom 消息中的推荐和邀请
	 */
	private void saveCustomInfo(String msg) {
		// The "type" field chooses the record. JobRecommend stores "jobs" as type 1,
		// IntentRecommend stores "intents" as type 2, and JobInvite stores "invite" as type 3; any
		// other type stores nothing. Each record is stamped with the time it was received.
		JSONObject jsonObject = JSONObject.parseObject(msg);
		String type = jsonObject.getString("type");
		if ("JobRecommend".equals(type)) {
			// --------------------岗位推荐--------------------
			CustomMessage massage = new CustomMessage();
			massage.setCustomType(1);
			massage.setContent(jsonObject.getString("jobs"));
			massage.setTime(System.currentTimeMillis());
			massage.save();
		} else if ("IntentRecommend".equals(type)) {
			// --------------------求职意向推荐--------------------
			CustomMessage massage = new CustomMessage();
			massage.setCustomType(2);
			massage.setContent(jsonObject.getString("intents"));
			massage.setTime(System.currentTimeMillis());
			massage.save();
		} else if ("JobInvite".equals(type)) {
			// --------------------邀请--------------------
			CustomMessage massage = new CustomMessage();
			massage.setCustomType(3);
			massage.setContent(jsonObject.getString("invite"));
			massage.setTime(System.currentTimeMillis());
			massage.save();
		}

	}

	/**
	 * Notify Message
	 * 
	 * @param tag
	 * @param title
	 * @param content
	 * @param id
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void notifyMsg(String tag, String title, String content, int id) {

		// setDefaults(1) is Notification.DEFAULT_SOUND. The id argument is shown as the
		// notification's number.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance())
				.setSmallIcon(User.isBusinessVersion() ? R.drawable.app_icon_b
						: R.drawable.app_icon_c).setTicker(tag)
				.setContentTitle(title).setContentText(content).setNumber(id)
				.setDefaults(1);

		Notification notification = builder.build();
		NotificationManager nm = (NotificationManager) App.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(getApplicationContext(),
				HomeActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		// The builder is built a second time once the content intent is set; this second result
		// replaces the first.
		notification = builder.setContentIntent(contentIntent).build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The notification id is always 1, so a new notification with the same tag replaces the
		// earlier one, while different tags appear side by side.
		nm.notify(tag, 1, notification);
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected(String s) {
		// Each disconnect starts its own thread.
		Thread thread = new Thread(new ReconnectTask(this));
		thread.start();
	}

}
