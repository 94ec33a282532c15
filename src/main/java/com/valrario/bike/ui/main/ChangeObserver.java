/*
 * Forwards every content change to the given Handler as an empty message with what-code 5. The
 * Handler is also passed to the superclass, so onChange runs on that Handler's thread.
 */
package com.valrario.bike.ui.main;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 说明：ContentObserver监听
 */
public  class ChangeObserver extends ContentObserver
{
    private Handler handler;

    public ChangeObserver(Handler handler)
    {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        handler.sendEmptyMessage(5);
    }
}
