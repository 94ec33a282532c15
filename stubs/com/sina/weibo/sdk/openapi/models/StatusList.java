// Stand-in for the Weibo SDK 3.x StatusList: a page of statuses parsed from an OpenAPI answer.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {
    public ArrayList<JSONObject> statusList = new ArrayList<JSONObject>();
    public int total_number;

    /** Returns null when the text is not a status list. */
    public static StatusList parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            StatusList list = new StatusList();
            JSONArray statuses = obj.optJSONArray("statuses");
            if (statuses != null) {
                for (int i = 0; i < statuses.length(); i++) {
                    list.statusList.add(statuses.getJSONObject(i));
                }
            }
            list.total_number = obj.optInt("total_number", list.statusList.size());
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
