/*
 * Base class for receivers of data-change notifications that hand each change to onChange through
 * a given Handler rather than on the caller's stack. With a positive interval it coalesces:
 * notifyChange queues each change and schedules a single delayed DO_CHANGE message, whose
 * listener, attached to a MyHandler in the constructor, delivers only the newest. Without an
 * interval, or when a caller asks for immediate delivery, each change is posted as its own
 * Runnable. recycle cancels the scheduled message.
 */
package com.valrario.bike.service.gps.data;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.valrario.bike.service.gps.async.MyHandler;
import com.valrario.bike.service.gps.utils.MLog;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public abstract class DataObserver {

    /**
     * Used both to schedule the flush and to test hasMessages, so one pending message stands for
     * the whole window.
     */
    private static final int DO_CHANGE = 12321;
    private Handler handler;
    /**
     * Only ever written to the debug log lines.
     */
    private long lastNotifyTime;
    /**
     * Pending changes of the current window; null when notifyInterval is not positive, and only
     * the interval path reads or writes it.
     */
    private final ArrayList<Pair<Uri, Object>> changes;
    private final long notifyInterval;
    public String name = "myobserver";

    public DataObserver(Handler handler) {
        // An interval of -1 turns coalescing off, so every change is posted at once.
        this(handler,-1);
    }
    public DataObserver(Handler handler, long notifyInterval) {
        if (handler == null) {
            throw new InvalidParameterException("handler cannot be null");
        }
        this.handler = handler;
        this.notifyInterval = notifyInterval;

        if (this.notifyInterval > 0 ) {
            // Coalescing needs a MyHandler so the DO_CHANGE listener can be attached; any other
            // handler type throws.
            if (handler instanceof MyHandler) {
                ((MyHandler) handler).addHandle(DO_CHANGE, new MyHandler.HandlerListener() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        lastNotifyTime = System.currentTimeMillis();
                        if ( changes.size()>0) {
                            // Only the last queued change of the window is delivered and the rest
                            // are dropped; e.g. three updates within a 1000 ms interval give one
                            // onChange with the newest.
                            Pair<Uri,Object> p = changes.get(changes.size() - 1);
                            changes.clear();
                            onChange( p.first,p.second);
                        }
                        MLog.d( name ,"data observer "+lastNotifyTime);
                        return true;
                    }
                });

                this.changes = new ArrayList<Pair<Uri, Object>>();
            } else {
                throw new InvalidParameterException("handler must be ObserverHandler");
            }
        }else
        {
            this.changes = null;
        }

    }
    abstract public void onChange(final Uri uri, final Object obj);

	public void notifyChange(final Uri uri, final Object obj, boolean immediate) {
        if ( notifyInterval >0 && !immediate){
            changes.add( new Pair<Uri, Object>( uri,obj ));
            // Keeping one delayed message pending measures the window from the first queued
            // change; with 1000 ms, changes at 0 and 300 ms are both flushed at about 1000 ms, not
            // 1300.
            if ( handler.hasMessages( DO_CHANGE )){
                MLog.d(name ,"has message "+lastNotifyTime);
            }else {
                Message m = handler.obtainMessage(DO_CHANGE);
                handler.sendMessageDelayed( m ,notifyInterval );
                MLog.d(name ,"send delay "+notifyInterval +" "+lastNotifyTime);
            }
        }else
        {
            // Posting means onChange is never called from inside notifyChange, even when immediate
            // is true.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onChange(uri,obj);
                }
            });

        }
    }
    /**
     * Removes only the scheduled message; changes already queued stay in the list until a later
     * notifyChange schedules another flush.
     */
    public void recycle(){
        if ( this.handler !=null ){
            this.handler.removeMessages( DO_CHANGE );
        }
    }
}
