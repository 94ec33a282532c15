package com.valrario.bike.transport;

import android.content.Context;

import com.valrario.bike.transport.http.engine.HttpEngine;
import com.valrario.bike.transport.mqtt.engine.ISubscribeTopic;
import com.valrario.bike.transport.mqtt.engine.MqttEngine;
import com.valrario.bike.transport.selrerix.engine.SelreRixEngine;

public class TransportManager {

    private static TransportManager mInstance = null;

    private HttpEngine mHttpEngine = new HttpEngine();

    private MqttEngine mMqttEngine = new MqttEngine();

    private SelreRixEngine mSelreRixEngine = new SelreRixEngine();

    private Context mContext;

    private TransportManager() {
    }

    /**
     * Only the HTTP and SelreRix engines are initialised here; the MQTT engine is created but never
     * given the context.
     */
    public void init(Context context) {
	mContext = context;

	mHttpEngine.init(mContext);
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

    /**
     * The MQTT and device binding methods below have empty bodies.
     */
    public final void startMqtt() {
    }

    public final void closeMqtt() {
    }

    public final void setISubscribeTopic(ISubscribeTopic subTopic) {
    }

    public final void bindDevice(final String deviceIds, final String psw) {
    }

    public final void unbindDevice(final String deviceIds, final String psw) {
    }

    /**
     * Synchronized lazy creation keeps a single instance across threads; call init before using
     * the engines.
     */
    public static synchronized TransportManager getInstance() {
	if (mInstance == null) {
	    mInstance = new TransportManager();
	}
	return mInstance;
    }
}
