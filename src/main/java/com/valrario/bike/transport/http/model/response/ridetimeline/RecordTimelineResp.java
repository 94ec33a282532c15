/*
 * Response model of the ride timeline: ArrayData supplies the list of Record entries, and this
 * class adds the list of rider recommendations sent alongside them.
 */
package com.valrario.bike.transport.http.model.response.ridetimeline;

import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;

import java.util.ArrayList;

public class RecordTimelineResp extends ArrayData<Record> {
    private ArrayList<RiderReconmmend> recommends;

    public ArrayList<RiderReconmmend> getRecommends() {
        return recommends;
    }

    public void setRecommends(ArrayList<RiderReconmmend> recommends) {
        this.recommends = recommends;
    }
}
