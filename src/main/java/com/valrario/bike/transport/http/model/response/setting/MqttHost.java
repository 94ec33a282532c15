package com.valrario.bike.transport.http.model.response.setting;

public class MqttHost {
}
