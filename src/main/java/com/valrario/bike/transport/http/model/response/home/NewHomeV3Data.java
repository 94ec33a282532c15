package com.valrario.bike.transport.http.model.response.home;

import java.util.ArrayList;

/**
 * Home feed items of one day.
 */
public class NewHomeV3Data {
    private String date;
    private ArrayList<Recommend> list;

    public String getDate() {
        return date;
    }

    public ArrayList<Recommend> getList() {
        return list;
    }
}
