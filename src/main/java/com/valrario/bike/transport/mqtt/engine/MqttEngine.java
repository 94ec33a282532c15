package com.valrario.bike.transport.mqtt.engine;

/**
 * Has no members.
 */
public final class MqttEngine {

}
