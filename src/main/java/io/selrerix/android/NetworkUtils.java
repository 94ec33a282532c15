package io.selrerix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils
{
  /** Whether the device has a network it is connected on. */
  public static boolean isConnected(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null)
      return false;
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
