package com.valrario.bike.transport.mqtt.model;

import java.io.Serializable;

/**
 * Message pushed to all users, such as an activity notice.
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
}
