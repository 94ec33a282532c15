/*
 * Tags a recording's data source with a lowercase label that getDesc returns and setDesc replaces.
 */
package com.valrario.bike.service.stopwatch;

public enum RecordDataType {
    BIKE("bike"), PHONE("phone"), NONE("none");

    private String mDesc;

    private RecordDataType(String desc) {
	mDesc = desc;
    }

    public String getDesc() {
	return mDesc;
    }

    public void setDesc(String desc) {
	mDesc = desc;
    }
}
