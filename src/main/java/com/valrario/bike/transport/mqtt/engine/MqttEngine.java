/*
 * Keeps at most one MqttClient at a time. start runs connect on a new thread. connect closes any
 * old client, builds the topic list from the user id and AppState.currentImei, records it in
 * mTopics, then connects and subscribes. mTopics holds the wanted subscriptions with their QoS:
 * subscribeDevice and unsubscribeDevice edit it, and the reconnect callback resubscribes from it.
 * init must run before start so that the listener gets a context.
 */
package com.valrario.bike.transport.mqtt.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valrario.bike.application.AppState;
import com.valrario.bike.transport.mqtt.constant.MqttConstant;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The MQTT connection: connects to the host named by the server (MqttHost), subscribes the push
 * and chat topics of the user and the device topic of the bound device, and hands every message to
 * MqttCallbackListener.
 */
public final class MqttEngine {

	private static final String TAG = MqttEngine.class.getSimpleName();

	/**
	 * Holds the application context, so the engine never keeps an Activity alive.
	 */
	private Context mContext;
	private String mHost;
	private MqttClient mClient;
	private ISubscribeTopic mSubscribeTopic;
	/**
	 * A concurrent map, because the client's callback thread reads it without taking the engine's
	 * lock.
	 */
	private final Map<String, Integer> mTopics = new ConcurrentHashMap<>();

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setHost(String host) {
		mHost = host;
	}

	public void setISubscribeTopic(ISubscribeTopic subTopic) {
		mSubscribeTopic = subTopic;
	}

	/** Connects and subscribes; the network work runs on its own thread. */
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}, TAG).start();
	}

	/** A connection made for an earlier login is replaced, so the topics are the current user's. */
	private synchronized void connect() {
		close();
		String userId = AppState.getInstance().getUserId();
		// Falls back to the default broker when no host has been set or the host is empty.
		String host = TextUtils.isEmpty(mHost) ? MqttConstant.HOST_URL : mHost;
		try {
			// The client id includes the connect time, so each connection is distinct; for
			// example, user 42 at millis 5000 gives bike_42_5000.
			mClient = new MqttClient(host, "bike_" + userId + "_" + System.currentTimeMillis(), new MemoryPersistence());
			final MqttCallbackListener listener = new MqttCallbackListener(mContext);
			// For example, user 42 with no imei gets /app/sys/push/42 and /app/sys/im/42; with an
			// imei, the device topic is added as a third topic.
			final String[] topics = TextUtils.isEmpty(AppState.currentImei)
					? new String[] { MqttConstant.PUSH_TOPIC + userId, MqttConstant.CHAT_TOPIC + userId }
					: new String[] { MqttConstant.PUSH_TOPIC + userId, MqttConstant.CHAT_TOPIC + userId,
							MqttConstant.DEVICE_TOPIC + AppState.currentImei };
			// connect rebuilds the map from these topics, so a device added earlier through
			// subscribeDevice is kept only if it is AppState.currentImei.
			mTopics.clear();
			for (String t : topics) {
				mTopics.put(t, 0);
			}
			// The callback captures this client, not mClient, so a reconnect resubscribes the
			// client that reconnected even after mClient has been replaced or cleared.
			final MqttClient client = mClient;
			// a clean session loses its subscriptions, so they are made again after a reconnect
			mClient.setCallback(new MqttCallbackExtended() {
				@Override
				public void connectComplete(boolean reconnect, String serverURI) {
					// Only reconnects resubscribe here; the first connection subscribes after
					// connect returns.
					if (reconnect) {
						try {
							String[] subTopics = mTopics.keySet().toArray(new String[0]);
							int[] qos = new int[subTopics.length];
							for (int i = 0; i < subTopics.length; i++) {
								Integer q = mTopics.get(subTopics[i]);
								qos[i] = q == null ? 0 : q;
							}
							client.subscribe(subTopics, qos);
						} catch (MqttException e) {
							Log.e(TAG, "mqtt subscribe failed", e);
						}
					}
				}

				@Override
				public void connectionLost(Throwable cause) {
					listener.connectionLost(cause);
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) {
					listener.messageArrived(topic, message);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					listener.deliveryComplete(token);
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			// A clean session drops the subscriptions on every reconnect, which is why
			// connectComplete subscribes again.
			options.setCleanSession(true);
			options.setAutomaticReconnect(true);
			mClient.connect(options);
			// new int[topics.length] is all zeros, so the initial topics use QoS 0, while
			// subscribeDevice uses QoS 1.
			mClient.subscribe(topics, new int[topics.length]);
		} catch (MqttException e) {
			Log.e(TAG, "mqtt connect failed", e);
		}
	}

	public synchronized boolean isConnected() {
		return mClient != null && mClient.isConnected();
	}

	/** Subscribes the device topic of imei. */
	public synchronized void subscribeDevice(String imei) {
		// The map is updated even while disconnected, so the next reconnect picks up the topic.
		mTopics.put(MqttConstant.DEVICE_TOPIC + imei, 1);
		try {
			if (isConnected()) {
				mClient.subscribe(MqttConstant.DEVICE_TOPIC + imei, 1);
			}
		} catch (MqttException e) {
			Log.e(TAG, "mqtt subscribe failed", e);
		}
	}

	/** Unsubscribes the device topic of imei. */
	public synchronized void unsubscribeDevice(String imei) {
		mTopics.remove(MqttConstant.DEVICE_TOPIC + imei);
		try {
			if (isConnected()) {
				mClient.unsubscribe(MqttConstant.DEVICE_TOPIC + imei);
			}
		} catch (MqttException e) {
			Log.e(TAG, "mqtt unsubscribe failed", e);
		}
	}

	public synchronized void close() {
		if (mClient == null) {
			return;
		}
		try {
			if (mClient.isConnected()) {
				mClient.disconnect();
			}
			mClient.close();
		} catch (MqttException e) {
			Log.e(TAG, "mqtt close failed", e);
		}
		// Cleared even when disconnect or close throws, so isConnected reports false afterwards.
		mClient = null;
	}
}
