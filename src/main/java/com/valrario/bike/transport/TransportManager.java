/*
 * Lazily created, process-wide holder of the HTTP, MQTT and SelreRix engines. getInstance builds
 * it once under the class lock, and init hands one Context to every engine. The other methods
 * either return an engine or forward MQTT start, close, topic-listener and device subscribe or
 * unsubscribe calls to the MQTT engine.
 */
package com.valrario.bike.transport;

import android.content.Context;

import com.valrario.bike.transport.http.engine.HttpEngine;
import com.valrario.bike.transport.mqtt.engine.ISubscribeTopic;
import com.valrario.bike.transport.mqtt.engine.MqttEngine;
import com.valrario.bike.transport.selrerix.engine.SelreRixEngine;

public class TransportManager {

    private static TransportManager mInstance = null;

    /**
     * The engines are built together with the manager, so the getters return them even before init
     * runs.
     */
    private HttpEngine mHttpEngine = new HttpEngine();

    private MqttEngine mMqttEngine = new MqttEngine();

    private SelreRixEngine mSelreRixEngine = new SelreRixEngine();

    private Context mContext;

    private TransportManager() {
    }

    public void init(Context context) {
	mContext = context;

	mHttpEngine.init(mContext);
	mMqttEngine.init(mContext);
	mSelreRixEngine.init(mContext);
    }

    public final HttpEngine getHttp() {
	return mHttpEngine;
    }

    public final MqttEngine getMqtt() {
	return mMqttEngine;
    }

    public final SelreRixEngine getSelreRixEngine() {
	return mSelreRixEngine;
    }

    public final void startMqtt() {
	mMqttEngine.start();
    }

    public final void closeMqtt() {
	mMqttEngine.close();
    }

    public final void setISubscribeTopic(ISubscribeTopic subTopic) {
	mMqttEngine.setISubscribeTopic(subTopic);
    }

    /** Subscribes the device topic of the device psw (callers pass the user id and the imei). */
    public final void bindDevice(final String deviceIds, final String psw) {
	mMqttEngine.subscribeDevice(psw);
    }

    public final void unbindDevice(final String deviceIds, final String psw) {
	mMqttEngine.unsubscribeDevice(psw);
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each create a
     * manager.
     */
    public static synchronized TransportManager getInstance() {
	if (mInstance == null) {
	    mInstance = new TransportManager();
	}
	return mInstance;
    }
}
