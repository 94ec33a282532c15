/*
 * Interface with no methods; MqttEngine only stores an instance of it.
 */
package com.valrario.bike.transport.mqtt.engine;

public interface ISubscribeTopic {

}
