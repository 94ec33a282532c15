/*
 * Gives the recording fragments a DataObserver, msgObserver, that subclasses register with
 * DataResolver. Its handler listener returns false for every message, and onChange turns the uri
 * into a GpsUri match code whose switch has only a default branch.
 */
package com.valrario.bike.ui.stopwatch.gps;

import android.net.Uri;
import android.os.Message;
import android.text.format.DateUtils;

import com.valrario.bike.service.gps.async.MyHandler;
import com.valrario.bike.service.gps.data.DataObserver;
import com.valrario.bike.service.gps.utils.GpsUri;

public abstract class RecordObserver extends RecordHelperFragment {

    DataObserver msgObserver = new DataObserver(new MyHandler(new MyHandler.HandlerListener() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }), DateUtils.SECOND_IN_MILLIS * 5) {

        @Override
        public void onChange(Uri uri, Object extras) {
            int type = GpsUri.getMatchCode(uri);
            switch (type) {
                default:
                    break;
            }
        }
    };
}
