package com.valrario.bike.transport.http.model.response.bike.device;

import java.io.Serializable;

/**
 * status: 0 factory, 1 normal, 2 lost. bindTime is "yyyy-MM-dd HH:mm".
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imei;
    private String nickname;
    private String distance;
    private String photo;
    private int battery;
    private int status;
    private BlueUpdate blueUpdate;
    private String bleAddr;
    private String bleAuthCode;
    private int isLend;
    private int isDefault;
    private int userId;
    private String bindTime;

    public String getImei() {
        return imei;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDistance() {
        return distance;
    }

    public String getPhoto() {
        return photo;
    }

    public int getBattery() {
        return battery;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BlueUpdate getBlueUpdate() {
        return blueUpdate;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public String getBleAuthCode() {
        return bleAuthCode;
    }

    public int getIsLend() {
        return isLend;
    }

    public void setIsLend(int isLend) {
        this.isLend = isLend;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getUserId() {
        return userId;
    }

    public String getBindTime() {
        return bindTime;
    }
}
