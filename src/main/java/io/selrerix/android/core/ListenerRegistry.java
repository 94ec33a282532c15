package io.selrerix.android.core;

import android.content.Context;

import io.selrerix.android.device.ClientIdProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * The client's state (started, stopped) and the requests of the application. The connection
 * itself is SelreRixService's, which is not in the build (README): every request is answered as
 * by a client that is not connected.
 */
public final class ListenerRegistry
{
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  private static boolean stopped = true;
  static String clientId;

  public static void initialize(Context context)
  {
    stopped = false;
  }

  public static boolean isRunning(Context context)
  {
    return !stopped && clientId != null;
  }

  public static boolean isStopped(Context context)
  {
    return stopped;
  }

  public static void start(Context context)
  {
    stopped = false;
  }

  public static void stop(Context context)
  {
    stopped = true;
    clientId = null;
  }

  public static void reconnect(Context context)
  {
    if (!stopped)
      SelreRixProtocol.start(context, ClientIdProvider.getClientId(context));
  }

  public static void ping(Context context)
  {
    reconnect(context);
  }

  public static void register(Context context, String password, String brand, IMqttActionListener callback, int type)
  {
    notConnected(callback);
  }

  public static void setAlias(Context context, String alias, IMqttActionListener callback)
  {
    notConnected(callback);
  }

  public static void subscribe(Context context, String topic, IMqttActionListener callback)
  {
    notConnected(callback);
  }

  public static void subscribePresence(Context context, String topic, IMqttActionListener callback)
  {
    notConnected(callback);
  }

  public static void unsubscribe(Context context, String topic, IMqttActionListener callback)
  {
    notConnected(callback);
  }

  public static void publish(Context context, String topic, String message, IMqttActionListener callback)
  {
    notConnected(callback);
  }

  private static void notConnected(final IMqttActionListener callback)
  {
    if (callback == null)
      return;
    executor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        callback.onFailure(null, new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED));
      }
    });
  }
}
