package com.valrario.bike.transport.http.model.response.home;

/**
 * Home feed item; a DATE item is a date header put in by the list, NORMAL items come from the server.
 * itemType is a BusinessType desc.
 */
public class Recommend {
    private ContentType type = ContentType.NORMAL;
    private String date;
    private boolean showDivide;
    private String title;
    private String tagName;
    private String pic;
    private String itemType;
    private int itemId;

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isShowDivide() {
        return showDivide;
    }

    public void setShowDivide(boolean showDivide) {
        this.showDivide = showDivide;
    }

    public String getTitle() {
        return title;
    }

    public String getTagName() {
        return tagName;
    }

    public String getPic() {
        return pic;
    }

    public String getItemType() {
        return itemType;
    }

    public int getItemId() {
        return itemId;
    }

    public enum ContentType {
        NORMAL(0), DATE(1);

        private int type;

        private ContentType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
