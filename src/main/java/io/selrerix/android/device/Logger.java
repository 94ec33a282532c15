package io.selrerix.android.device;

import android.util.Log;

public final class Logger
{
  public static void error(String tag, String message)
  {
    Log.e(tag, message);
  }
}
