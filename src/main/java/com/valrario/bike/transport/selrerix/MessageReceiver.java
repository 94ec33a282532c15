package com.valrario.bike.transport.selrerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.selrerix.android.connection.a;

/**
 * 用于接收消息
 */
public class MessageReceiver extends BroadcastReceiver
{
    private final String TAG = "Selrerix-MessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only broadcasts whose action equals a.d are logged; every other action is ignored.
        if (a.d.equals(intent.getAction()))
        {
            String clientId = intent.getStringExtra(a.h);
            String message = intent.getStringExtra(a.i);
            StringBuilder sb = new StringBuilder();
            // The extra keys themselves are logged next to their values, so the line shows which
            // key carried each value.
            sb.append("Received message from server: ").append(a.h).append(" = ").append(clientId).append(" ").append(a.i).append(" = ").append(message);
            Log.e(TAG, sb.toString());
        }
    }
}
