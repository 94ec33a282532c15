/*
 * Runs on its own thread from PushManager.init to fetch the client id and start SelreRixProtocol
 * while holding PushManager.startLock.
 */
package io.selrerix.android.connection;

import android.content.Context;

import io.selrerix.android.core.SelreRixProtocol;
import io.selrerix.android.device.ClientIdProvider;

final class StartProtocolTask
  implements Runnable
{
  final Context context;

  StartProtocolTask(Context c)
  {
    this.context = c;
  }

  @Override
  public final void run()
  {
    // Any throwable, including one from getClientId or start, is swallowed.
    try
    {
      // If the lock is already held, the start is skipped, and the finally block still attempts an
      // unlock.
      boolean locked = PushManager.startLock.isLocked();
      if (!locked)
      {
        PushManager.startLock.lock();
        String clientId = ClientIdProvider.getClientId(this.context);
        SelreRixProtocol.start(this.context, clientId);
      }
    }
    catch (Throwable t)
    {
    }
    finally
    {
      // Unlocking fails when another thread holds the lock; that is ignored.
      try
      {
        PushManager.startLock.unlock();
      }
      catch (Throwable t)
      {
      }
    }
  }
}
