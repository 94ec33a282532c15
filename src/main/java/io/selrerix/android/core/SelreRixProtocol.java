package io.selrerix.android.core;

import android.content.Context;

public final class SelreRixProtocol
{
  /** Starts the client under its client id, unless it was stopped. */
  public static void start(Context context, String clientId)
  {
    if (!ListenerRegistry.isStopped(context))
      ListenerRegistry.clientId = clientId;
  }
}
