/*
 * Constants shared by the MQTT code: topic prefixes that MqttEngine completes with a user id or an
 * imei, the default broker used when no host is set, broadcast actions, and the type codes that
 * MqttCallbackListener switches on.
 */
package com.valrario.bike.transport.mqtt.constant;

public class MqttConstant {

	public static final boolean DEBUG = false;

	/**
	 * PUSH_TOPIC and DEVICE_TOPIC are matched as prefixes when a message arrives; a CHAT_TOPIC
	 * message matches neither.
	 */
	public static final String PUSH_TOPIC = "/app/sys/push/";
	public static final String DEVICE_TOPIC = "/app/sys/device/";
	public static final String CHAT_TOPIC = "/app/sys/im/";
	public static final String HOST_URL = "tcp://203.0.113.5:1884"; // 正式

	public static final String sFollowAction = "com.valrario.bike.follow";

	public static final String sLendDeviceBroadcastFilter = "com.valrario.bike.device";

	public static final int DEVICETYPE700 = 700;// 消息推送设备失防
	public static final int DEVICETYPE701 = 701;// 消息推送设备电量低
	public static final int DEVICETYPE702 = 702;// 消息推送设备位置上报
	public static final int DEVICETYPE703 = 703;// 消息推送绑定成功
	public static final int DEVICETYPE704 = 704;// 消息推送未绑定用户进行骑行

	public static final int PUSHTYPE711 = 711;// 消息推送 设备已借出
	public static final int PUSHTYPE712 = 712;// 消息推送 设备已归还
	public static final int PUSHTYPE713 = 713;// 消息推送 设备已过户
	public static final int PUSHTYPE714 = 714;// 活动通知
	public static final int PUSHTYPE715 = 715;// 新客服消息
	public static final int PUSHTYPE716 = 716; // 保险订单信息
	public static final int PUSHTYPE717 = 717; // 绑定过户测试广播

}
