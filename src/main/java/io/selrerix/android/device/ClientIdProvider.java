package io.selrerix.android.device;

import android.content.Context;
import android.provider.Settings;

public final class ClientIdProvider
{
  /** The id this device's client goes by: the device's Android id. */
  public static String getClientId(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
