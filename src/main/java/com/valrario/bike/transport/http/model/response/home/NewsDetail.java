package com.valrario.bike.transport.http.model.response.home;

import java.io.Serializable;

/**
 * category is a TagType desc.
 */
public class NewsDetail extends BusinessDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String summary;
    private String category;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory() {
        return category;
    }
}
