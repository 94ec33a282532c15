/*
 * Empty Activity that MqttCallbackListener starts with a push or device message extra.
 */
package com.valrario.bike.transport.mqtt.dialog;

import android.app.Activity;

public class MqttDialog extends Activity {

    public MqttDialog() {
        super();
    }
}
