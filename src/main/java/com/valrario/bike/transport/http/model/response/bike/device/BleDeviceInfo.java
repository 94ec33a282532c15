package com.valrario.bike.transport.http.model.response.bike.device;

public class BleDeviceInfo {
    private DeviceInfo info;

    public DeviceInfo getInfo() {
        return info;
    }
}
