package com.valrario.bike.transport.selrerix.model;

public class PushComment {
    private String content;

    public String getContent() {
        return content;
    }
}
