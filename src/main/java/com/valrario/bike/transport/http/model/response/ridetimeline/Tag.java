package com.valrario.bike.transport.http.model.response.ridetimeline;

public class Tag {
    private int tagId;
    private String tagName;

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
