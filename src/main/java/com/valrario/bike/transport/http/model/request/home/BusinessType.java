package com.valrario.bike.transport.http.model.request.home;

/**
 * Kind of item a comment, praise, favorite or message is about; desc is its wire name.
 */
public enum BusinessType {
    NEWS("news"), ACTIVITY("activity"), RECORD("record");

    private String desc;

    private BusinessType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
