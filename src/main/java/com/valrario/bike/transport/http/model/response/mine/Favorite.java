package com.valrario.bike.transport.http.model.response.mine;

public class Favorite {
    private String item;
    private int itemId;
    private String coverPic;
    private String title;
    private String itemTagName;

    public String getItem() {
        return item;
    }

    public int getItemId() {
        return itemId;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getTitle() {
        return title;
    }

    public String getItemTagName() {
        return itemTagName;
    }
}
