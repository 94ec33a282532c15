package com.valrario.bike.transport.selrerix.model;

public class PushActivity {
    private String content;

    public String getContent() {
        return content;
    }
}
