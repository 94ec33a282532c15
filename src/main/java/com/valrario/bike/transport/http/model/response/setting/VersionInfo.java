package com.valrario.bike.transport.http.model.response.setting;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String appstore;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAppstore() {
        return appstore;
    }
}
