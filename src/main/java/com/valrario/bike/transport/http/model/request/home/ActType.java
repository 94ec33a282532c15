package com.valrario.bike.transport.http.model.request.home;

/**
 * Kind of activity; type is its wire name.
 */
public enum ActType {
    SPORT("sport");

    private String type;

    private ActType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
