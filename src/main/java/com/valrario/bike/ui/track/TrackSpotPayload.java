/*
 * Holds the track spots for one upload together with its request object, and turns the spots into
 * a nested number array for sending. Spots arrive through setSpots and are stored by reference, so
 * clearSpots empties the caller's own list in place. The request is created with the instance and
 * reached through getUploadRequest; setDefaultDate writes a fixed date string into it. toPayload
 * needs setSpots to have been called with a non-null list first.
 */
package com.valrario.bike.ui.track;

import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.transport.http.model.request.bike.track.SpotUploadDataRequest;
import com.valrario.bike.transport.http.model.request.bike.track.SpotUploadRequest;

import java.util.List;

public class TrackSpotPayload {

    /**
     * Typed as SpotUploadRequest but always created as a SpotUploadDataRequest.
     */
    private SpotUploadRequest uploadRequest = new SpotUploadDataRequest();
    private List<TrackSpotDto> spots;

    public void clearSpots() {
        // Before setSpots, or after a null list is set, this does nothing.
        if (spots != null) {
            spots.clear();
        }
    }

    public SpotUploadRequest getUploadRequest() {
        return uploadRequest;
    }

    public void setDefaultDate() {
        uploadRequest.setDate("2015-09-20");
    }

    /**
     * With no list set, getSpots returns null and the loop in buildPayload throws
     * NullPointerException.
     */
    public String toPayload() {
        String payload = buildPayload();
        return payload;
    }

    /**
     * Writes an array of ten-number arrays in a fixed field order: original lng/lat, lng/lat,
     * ptime, speed, altitude, direction, horAccuracy, verAccuracy, inner arrays separated by
     * commas: "[[..],[..]]".
     */
    private String buildPayload() {
        StringBuffer payload = new StringBuffer(1024);
        payload.append("[");

        for (final TrackSpotDto dto : getSpots()) {
            // Before the first spot the buffer holds only "[", so a length of 1 picks "[" and
            // every later spot gets ",[". Example: two spots give "[[a..],[b..]]", an empty list
            // gives "[]".
            payload.append(payload.length() > 1 ? ",[" : "[");
            // Each field is written in StringBuffer.append's default text form for its type,
            // without rounding or quoting.
            payload.append(dto.oriLng);
            payload.append(",");
            payload.append(dto.oriLat);
            payload.append(",");
            payload.append(dto.lng);
            payload.append(",");
            payload.append(dto.lat);
            payload.append(",");
            payload.append(dto.ptime);
            payload.append(",");
            payload.append(dto.speed);
            payload.append(",");
            payload.append(dto.altitude);
            payload.append(",");
            payload.append(dto.direction);
            payload.append(",");
            payload.append(dto.horAccuracy);
            payload.append(",");
            payload.append(dto.verAccuracy);
            payload.append("]");
        }

        payload.append("]");
        String ret = payload.toString();
        return ret;
    }

    public List<TrackSpotDto> getSpots() {
        return spots;
    }

    public void setSpots(final List<TrackSpotDto> spots) {
        this.spots = spots;
    }
}
