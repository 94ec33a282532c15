package com.valrario.bike.transport.http.model.response.home;

public class Ad {
    private String adImg;
    private String title;
    private String itemType;
    private int itemId;

    public String getAdImg() {
        return adImg;
    }

    public String getTitle() {
        return title;
    }

    public String getItemType() {
        return itemType;
    }

    public int getItemId() {
        return itemId;
    }
}
