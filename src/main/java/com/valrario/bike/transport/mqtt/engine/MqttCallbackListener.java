/*
 * Handles messages from the MQTT client. messageArrived parses each payload as a DeviceMessage,
 * stores its ptime in mPTime and routes it by topic prefix: push topics go to pushTopic, device
 * topics go to deviceTopic, and any other topic, including the chat topic, is only parsed and
 * logged. Those two methods turn the message type into broadcasts, activity starts, AppState
 * changes and notifications. showNotification then picks the tap target by type and stamps the
 * notification with mPTime, so mPTime must be set before routing. All output goes through
 * mContext, which only the Context constructor sets.
 */
package com.valrario.bike.transport.mqtt.engine;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.transport.mqtt.constant.MqttConstant;
import com.valrario.bike.transport.mqtt.dialog.MqttDialog;
import com.valrario.bike.transport.mqtt.model.DeviceMessage;
import com.valrario.bike.transport.mqtt.model.PushMessage;
import com.valrario.bike.transport.selrerix.model.OneChat;
import com.valrario.bike.transport.selrerix.model.PushDevice;
import com.valrario.bike.ui.data.BikeMapActivity;
import com.valrario.bike.ui.data.BikeWarnActivity;
import com.valrario.bike.ui.main.RemoteLoginActivity;
import com.valrario.bike.ui.mine.chat.customer.ComposeMessageActivity;
import com.valrario.bike.ui.mine.chat.transaction.TextReceiver;
import com.valrario.bike.ui.mine.message.MessageCenterActivity;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.List;

public class MqttCallbackListener implements MqttCallback {
	private static final String TAG = MqttCallbackListener.class.getSimpleName();

	/**
	 * Publish time string of the message being handled; it is overwritten on every message and
	 * read by showNotification as the notification time.
	 */
	private String mPTime;
	private Context mContext;
	private TypeToken<PushMessage> mPushType = new TypeToken<PushMessage>() {
	};
	/**
	 * The anonymous TypeToken subclass keeps the generic type, so JsonUtils can build a
	 * DeviceMessage from every payload.
	 */
	private TypeToken<DeviceMessage> mDeviceType = new TypeToken<DeviceMessage>() {
	};
	/**
	 * Same values as MqttConstant.PUSHTYPE715 and PUSHTYPE714; pushTopic and showNotification use
	 * them to pick the customer service path and the activity notice path.
	 */
	private static final int CUSTOMER_SERVICE = 715;
	private static final int ACTIVITY_NOTIFY = 714;

	/**
	 * Leaves mContext null; message handling needs the Context constructor, which MqttEngine uses.
	 */
	public MqttCallbackListener() {

	}

	public MqttCallbackListener(Context context) {
		mContext = context;
	}

	/**
	 * Does nothing here; MqttEngine forwards connection loss to this method, and the client's
	 * automatic reconnect restores the link.
	 */
	@Override
	public void connectionLost(Throwable cause) {
	}

	/**
	 * Records 10004 in AppConfig.remoteLoginCode before starting RemoteLoginActivity.
	 */
	private void openCloseWindow(int type) {
		AppConfig.remoteLoginCode = 10004;
		Intent intent = new Intent(mContext, RemoteLoginActivity.class);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, and MqttEngine passes the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Acts on device topic messages by type. 700 opens the warning screen and notifies, 701
	 * notifies with the message text, 702 broadcasts the position, and 703 and 704 notify with
	 * fixed string resources; any other type does nothing.
	 */
	private void deviceTopic(DeviceMessage deviceMessage) {
		/****************************************** 其它服务 ************************************************/
		if (MqttConstant.DEVICETYPE700 == deviceMessage.getType()) {// 布防时报警
			SystemClock.elapsedRealtime();

			// The warning screen opens only while the app is in the foreground and neither the
			// warning screen nor the map screen is already shown.
			if (AppUtils.isAppInForeground(this.mContext)) {
				if (!AppState.isWarningFragmentShown && !AppState.isMapFragmentShown) {
					Intent intent = new Intent(this.mContext, BikeWarnActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
			// The message imei is adopted only when no device imei is known yet, that is when it
			// is null, empty or "0".
			if (TextUtils.isEmpty(AppState.deviceImei) || AppState.deviceImei.equals("0")) {
				AppState.deviceImei = deviceMessage.getImei();
			}

			// This notification does not depend on foreground state; it is skipped only while the
			// warning or map screen is showing.
			if (!AppState.isWarningFragmentShown && !AppState.isMapFragmentShown) {
				showNotification(deviceMessage.getMsg(), deviceMessage.getType());
			}
		} else if (MqttConstant.DEVICETYPE701 == deviceMessage.getType()) {// 低电量
			showNotification(deviceMessage.getMsg(), deviceMessage.getType());
		} else if (MqttConstant.DEVICETYPE702 == deviceMessage.getType()) {// 地图追踪
			// Location updates go out as a broadcast that only receivers holding the RECEIVE_SPOT
			// permission get; the position (a PushDevice, as BikeMapFragment reads it) travels as
			// JSON in msg.
			Intent intent = new Intent(MqttConstant.sFollowAction);
			intent.putExtra("msg", JsonUtils.fromJson(deviceMessage.getMsg(), new TypeToken<PushDevice>() {
			}));
			mContext.sendBroadcast(intent, "com.valrario.bike.RECEIVE_SPOT");
		} else if (MqttConstant.DEVICETYPE703 == deviceMessage.getType()) {// 绑定
			// 703 and 704 show fixed string resources instead of the message text.
			showNotification(mContext.getResources().getString(R.string.push_703), deviceMessage.getType());
		} else if (MqttConstant.DEVICETYPE704 == deviceMessage.getType()) {// 未绑定用户进行骑行操作
			showNotification(mContext.getResources().getString(R.string.push_704), deviceMessage.getType());
		}
	}

	/**
	 * Works in two independent stages. First the type picks a broadcast or a notification. Then,
	 * only when the message imei equals AppState.currentImei, types 711 to 713 update the lock
	 * state and broadcast to receivers that hold the device message permission.
	 */
	private void pushTopic(DeviceMessage deviceMessage) {

		/**************************************** 客服 *************************************************/
		if (deviceMessage.getType() == CUSTOMER_SERVICE) {

			// Customer service replies go as a broadcast to TextReceiver, and no notification is
			// posted here.
			Intent intent = buildCustomerServiceBroadcastIntent(deviceMessage);
			mContext.sendBroadcast(intent);

		} else if (deviceMessage.getType() == ACTIVITY_NOTIFY) {
			// 通知栏显示消息
			if (AppUtils.isAppInForeground(mContext)) {
				// Activity notices are shown only while the app is in the foreground and the
				// message center is closed; otherwise they are dropped.
				if (!AppState.messageCenterShowing) {
					showNotification(deviceMessage.getMsg(), deviceMessage.getType());
				}
			}
		} else {
			// 通知栏显示消息
			showNotification(deviceMessage.getMsg(), deviceMessage.getType());
		}

		// 手机绑定设备下才能收到
		if (AppState.currentImei.equals(deviceMessage.getImei())) {

			// 711 marks the device locked, 712 and 713 unlock it, and 713 also clears the stored
			// user log info.
			if (MqttConstant.PUSHTYPE711 == deviceMessage.getType()) {// 设备借出服务
				mContext.sendBroadcast(buildeOthersServiceBroadcastIntent(deviceMessage),
						"com.valrario.bike.RECEIVE_DEVICE_MESSAGE");
				AppState.deviceLocked = true;

			} else if (MqttConstant.PUSHTYPE712 == deviceMessage.getType()) {// 设备归还服务
				mContext.sendBroadcast(buildeOthersServiceBroadcastIntent(deviceMessage),
						"com.valrario.bike.RECEIVE_DEVICE_MESSAGE");
				AppState.deviceLocked = false;
			} else if (MqttConstant.PUSHTYPE713 == deviceMessage.getType()) {// 设备过户
				mContext.sendBroadcast(buildeOthersServiceBroadcastIntent(deviceMessage),
						"com.valrario.bike.RECEIVE_DEVICE_MESSAGE");
				AppState.deviceLocked = false;
				new UserLogInfoPref(mContext.getApplicationContext()).clear();
			}

		}

		// 716 and 717 get no action beyond the notification already posted in the first stage.
		if (MqttConstant.PUSHTYPE716 == deviceMessage.getType()) {// 保险订单信息
		} else if (MqttConstant.PUSHTYPE717 == deviceMessage.getType()) {// 绑定过户测试广播
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {

		byte[] msg = message.getPayload();
		// Decodes the payload bytes with the platform default charset, which is UTF-8 on Android.
		String content = new String(msg);
		// Every topic is parsed as a DeviceMessage; a payload that does not parse leaves this
		// null and the message is dropped.
		DeviceMessage deviceMessage = null;
		try {
			deviceMessage = JsonUtils.fromJson(content, mDeviceType);
		} catch (JsonSyntaxException e) {
		}
		if (deviceMessage == null) {
			Log.d(TAG, "message dropped, unparsable payload on " + topic);
			return;
		}
		// Saved before routing, so any notification raised for this message carries this message's
		// publish time.
		mPTime = deviceMessage.getPtime();

		Log.d(TAG, "message arrived" + " content = " + content);

		// Routing is by prefix because each topic ends in a user id or an imei.
		if (topic.startsWith(MqttConstant.PUSH_TOPIC)) {
			/****************************************** 客服，活动通知 ************************************************/
			pushTopic(deviceMessage);
		} else if (topic.startsWith(MqttConstant.DEVICE_TOPIC)) {
			/****************************************** 其它服务 ************************************************/
			deviceTopic(deviceMessage);
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken arg0) {
		Log.d(TAG, "mqtt deliveryComplete");
	}

	/**
	 * showActivityDialog 通用活动消息推送
	 */
	private void showActivityDialog(PushMessage bmm) {
		// The two overloads differ only in the extra key, pushmessage or devicemessage, under
		// which MqttDialog receives the message.
		Intent dialogIntent = new Intent(mContext, MqttDialog.class);
		dialogIntent.putExtra("pushmessage", bmm);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(dialogIntent);
	}

	/**
	 * showActivityDialog 设备信息推送
	 */
	private void showActivityDialog(DeviceMessage bmm) {
		Intent dialogIntent = new Intent(mContext, MqttDialog.class);
		dialogIntent.putExtra("devicemessage", bmm);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(dialogIntent);
	}

	/*
	 * 发送租借设备消息广播
	 */
	private Intent buildeOthersServiceBroadcastIntent(DeviceMessage dmm) {

		// Carries the type as a string and the imei under device; for example, type 712 with imei
		// A1 gives type "712" and device "A1".
		Intent intent = new Intent(MqttConstant.sLendDeviceBroadcastFilter);
		intent.putExtra("type", String.valueOf(dmm.getType()));
		intent.putExtra("device", dmm.getImei());
		return intent;
	}

	/*
	 * 客服广播
	 */
	private Intent buildCustomerServiceBroadcastIntent(DeviceMessage dmm) {

		// The action together with the explicit TextReceiver component sends this broadcast only
		// to that receiver.
		Intent intent = new Intent("com.valrario.transaction.SMS_DELIVER_ACTION", null, mContext,
				TextReceiver.class);
		// The reply (a OneChat, as TextReceiverService reads it) travels as JSON in msg.
		OneChat oneChat = JsonUtils.fromJson(dmm.getMsg(), new TypeToken<OneChat>() {
		});
		// The publish time string is converted to epoch milliseconds before the chat is attached
		// as the content extra.
		oneChat.setPtime(DateUtils.parseDateTimeToMillis(dmm.getPtime()));
		intent.putExtra("content", oneChat);
		return intent;
	}

	/**
	 * 生成报警Service服务的Intent
	 * 
	 */
	private Intent buildAlarmServiceIntent() {
		Intent intent = new Intent(mContext, BikeWarnActivity.class);
		// REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
		// a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	/**
	 * 生成跟随Service服务的Intent
	 * 
	 */
	private Intent buildFollowServiceIntent() {
		Intent intent = new Intent(mContext, BikeMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	/**
	 * 生成活动通知服务的Intent
	 *
	 */
	private Intent buildActivityNotify() {
		// Starts as an empty Intent and stays one, with no target, when the app is in the
		// background or the message center is already showing; from is 1 here and 0 for low
		// battery.
		Intent intent = new Intent();
		if (AppUtils.isAppInForeground(mContext)) {
			if (!AppState.messageCenterShowing) {
				intent = new Intent(mContext, MessageCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("from", 1);
			}
		}
		return intent;
	}

	private Intent buildCustomerServiceIntent() {
		Intent intent;
		// Each of the three branches builds the same ComposeMessageActivity intent, with uid "700"
		// and a thread_id taken from the current chat, or 0 when there is none.
		if (isForeground("MainActivity")) {
			intent = new Intent(mContext, ComposeMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("uid", "700");
			intent.putExtra("name", "name");
			intent.putExtra("photo", "photo");
			if (AppState.getCurrentChat() == null) {
				// The value goes in as a long extra, so the receiving activity must read thread_id
				// as a long.
				intent.putExtra("thread_id", Long.parseLong(String.valueOf(0)));
			} else {
				intent.putExtra("thread_id", Long.parseLong(String.valueOf(AppState.getCurrentChat().getThreadId())));
			}

		} else if (isForeground("ComposeMessageActivity")) {
			intent = new Intent(mContext, ComposeMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("uid", "700");
			intent.putExtra("name", "name");
			intent.putExtra("photo", "photo");
			if (AppState.getCurrentChat() == null) {
				intent.putExtra("thread_id", Long.parseLong(String.valueOf(0)));
			} else {
				intent.putExtra("thread_id", Long.parseLong(String.valueOf(AppState.getCurrentChat().getThreadId())));
			}
		} else {
			intent = new Intent(mContext, ComposeMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("uid", "700");
			intent.putExtra("name", "name");
			intent.putExtra("photo", "photo");
			if (AppState.getCurrentChat() == null) {
				intent.putExtra("thread_id", Long.parseLong(String.valueOf(0)));
			} else {
				intent.putExtra("thread_id", Long.parseLong(String.valueOf(AppState.getCurrentChat().getThreadId())));
			}
		}
		return intent;
	}

	/**
	 * 判断栈顶任务的包名是否为 token
	 */
	public boolean isForeground(String token) {
		// Compares the package name of the top task's top activity exactly with token;
		// getRunningTasks(1) must return at least one task.
		ActivityManager am = (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = am.getRunningTasks(1);
		ComponentName cpn = list.get(0).topActivity;
		return cpn.getPackageName().equals(token);
	}

	/**
	 * 生成低电量提示的Intent
	 * 
	 */
	private Intent buildLowElectricIntent() {

		// Follows the same rule as buildActivityNotify, but marks the message center entry with
		// from 0.
		Intent intent = new Intent();

		if (AppUtils.isAppInForeground(mContext)) {
			if (!AppState.messageCenterShowing) {
				intent = new Intent(mContext, MessageCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("from", 0);
			}
		}
		return intent;
	}

	/**
	 * Posts one notification per type: the type is the notification id, so a second 701 message
	 * replaces the first. Type 700 replaces all flags with FLAG_INSISTENT, so its sound repeats
	 * until the notification is cancelled or the shade is opened. Every other type adds
	 * FLAG_AUTO_CANCEL, so a tap dismisses it.
	 */
	private void showNotification(String content, int type) {

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(mContext);

		// setWhen uses mPTime, the time of the message being handled, rather than the current
		// time.
		mBuilder.setSmallIcon(R.drawable.icon).setContentTitle(mContext.getResources().getString(R.string.app_name))
				.setContentText(content).setWhen(DateUtils.parseDateTimeToMillis(mPTime)).setTicker(content);

		Notification notification = mBuilder.build();

		if (type == 700) {
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_INSISTENT;
		} else {
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
		}
		// Types without a branch below, such as 703, 704 and 711, keep this empty Intent as the
		// tap target.
		Intent intent = new Intent();

		if (type == 700) {

			intent = buildAlarmServiceIntent();
		} else if (type == 701) {

			intent = buildLowElectricIntent();
		} else if (type == CUSTOMER_SERVICE) {

			intent = buildCustomerServiceIntent();
		} else if (type == MqttConstant.DEVICETYPE702) {

			intent = buildFollowServiceIntent();
		} else if (type == MqttConstant.PUSHTYPE714) {

			intent = buildActivityNotify();
		}

		// Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent take the new
		// extras, so a tap opens the latest message's target.
		PendingIntent pendingintent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = pendingintent;
		mNotificationManager.notify(type, notification);
	}

}
