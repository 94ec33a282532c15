package com.valrario.bike.transport.selrerix.model;

import java.io.Serializable;

/**
 * Alarm pushed about a device with its last position.
 */
public class PushDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String esn;
    private String msg;
    private String lat;
    private String lng;

    public String getEsn() {
        return esn;
    }

    public String getMsg() {
        return msg;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
