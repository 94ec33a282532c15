package com.valrario.bike.transport.selrerix.model;

public class Notice {
    private String title;

    public String getTitle() {
        return title;
    }
}
