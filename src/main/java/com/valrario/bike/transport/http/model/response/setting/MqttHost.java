package com.valrario.bike.transport.http.model.response.setting;

/**
 * The MQTT broker the server names, e.g. tcp://host:port.
 */
public class MqttHost {

	private String host;

	public String getHost() {
		return host;
	}
}
