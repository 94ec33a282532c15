package io.selrerix.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The client's heartbeat alarm: on each, the client connects again unless it was stopped. */
public class SelreRixReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    ListenerRegistry.reconnect(context);
  }
}
