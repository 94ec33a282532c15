package com.valrario.bike.transport.http.model.response.launcher.login;

/**
 * countryNo is the dial code such as "+86"; sortKey is its first letter A-Z.
 */
public class Country {
    private String countryName;
    private String countryNo;
    private String sortKey;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNo() {
        return countryNo;
    }

    public void setCountryNo(String countryNo) {
        this.countryNo = countryNo;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
