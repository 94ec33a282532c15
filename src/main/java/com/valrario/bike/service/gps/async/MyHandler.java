package com.valrario.bike.service.gps.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

/**
 * Main-thread handler that routes each message to the listener added for its what code, or to the
 * default listener given to the constructor.
 */
public class MyHandler extends Handler {

    public interface HandlerListener {
        boolean handleMessage(Message msg);
    }

    private final HandlerListener mDefaultListener;
    private final SparseArray<HandlerListener> mListeners = new SparseArray<HandlerListener>();

    public MyHandler(HandlerListener listener) {
        super(Looper.getMainLooper());
        mDefaultListener = listener;
    }

    public void addHandle(int what, HandlerListener listener) {
        mListeners.put(what, listener);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerListener listener = mListeners.get(msg.what);
        if (listener != null && listener.handleMessage(msg)) {
            return;
        }
        if (mDefaultListener != null) {
            mDefaultListener.handleMessage(msg);
        }
    }
}
