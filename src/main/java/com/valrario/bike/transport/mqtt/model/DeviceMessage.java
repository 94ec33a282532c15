package com.valrario.bike.transport.mqtt.model;

import java.io.Serializable;

/**
 * Message pushed about a device; ptime is the push time.
 */
public class DeviceMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String imei;
    private String msg;
    private String ptime;

    public int getType() {
        return type;
    }

    public String getImei() {
        return imei;
    }

    public String getMsg() {
        return msg;
    }

    public String getPtime() {
        return ptime;
    }
}
