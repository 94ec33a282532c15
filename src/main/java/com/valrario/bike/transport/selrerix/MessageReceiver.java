/*
 * Logs each pushed message broadcast: when the action is the push library's message-received
 * action, it reads the client id and message extras and writes both at error level, and it ignores
 * any other action.
 */
package com.valrario.bike.transport.selrerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.selrerix.android.connection.PushManager;

/**
 * 用于接收消息
 */
public class MessageReceiver extends BroadcastReceiver
{
    private final String TAG = "Selrerix-MessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Calling equals on the constant keeps an intent with no action from throwing, because
        // equals(null) returns false.
        if (PushManager.messageReceivedAction.equals(intent.getAction()))
        {
            String clientId = intent.getStringExtra(PushManager.clientIdExtra);
            String message = intent.getStringExtra(PushManager.messageExtra);
            StringBuilder sb = new StringBuilder();
            sb.append("Received message from server: ").append(PushManager.clientIdExtra).append(" = ").append(clientId).append(" ").append(PushManager.messageExtra).append(" = ").append(message);
            Log.e(TAG, sb.toString());
        }
    }
}
