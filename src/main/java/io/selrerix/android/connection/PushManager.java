/*
 * Static entry point that checks inputs and forwards push-client calls to ListenerRegistry.
 * register, setAlias, subscribe and unsubscribe first match their string against a pattern from
 * lookupStrings. On a mismatch they log it and, if a callback was given, report failure through a
 * task run on the shared single-thread executor instead of calling ListenerRegistry. init starts
 * the protocol on a new thread, while start2 and stop pair ListenerRegistry with enabling or
 * disabling SelreRixReceiver. The static initializer decodes every string before any method can
 * read lookupStrings or logTag, because class initialization runs first.
 */
package io.selrerix.android.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import io.selrerix.android.NetworkUtils;
import io.selrerix.android.core.ListenerRegistry;
import io.selrerix.android.core.SelreRixReceiver;
import io.selrerix.android.device.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

public class PushManager
{
  // Public string constants; their values are decoded in the static initializer.
  public static final String firstConstant;
  public static final String secondConstant;
  public static final String seventhConstant;
  public static final String fourthConstant;
  /**
   * Single worker thread, so failure callbacks run one at a time, in submission order, off the
   * caller's thread.
   */
  private static ExecutorService executor;
  public static final String logTag;
  private static final String[] lookupStrings;
  /**
   * Used by StartProtocolTask so that a start attempt is skipped while another thread holds it.
   */
  static final ReentrantLock startLock;
  public static final String fifthConstant;
  public static final String sixthConstant;
  public static final String eleventhConstant;
  public static final String tenthConstant;
  public static final String thirdConstant;
  public static final String eighthConstant;
  public static final String ninthConstant;
  public static String currentAlias = null;
  // The broadcast actions and extra names the client's receivers read. They are hidden like the
  // client's other strings and held blank.
  public static final String subscribeReceivedAction = "";
  public static final String messageReceivedAction = "";
  public static final String presenceReceivedAction = "";
  public static final String clientIdExtra = "";
  public static final String messageExtra = "";

  public static boolean isRegisterValid(String password)
  {
    if (password == null)
      return false;
    // Null yields false before any pattern is compiled; otherwise the whole string must match the
    // pattern in lookupStrings[4], which is compiled anew on each call.
    return Pattern.compile(lookupStrings[4]).matcher(password).matches();
  }

  public static boolean isRunning(Context c)
  {
    return ListenerRegistry.isRunning(c);
  }

  public static void init(Context context)
  {
    // ListenerRegistry is initialized only when connected, but the protocol start thread below is
    // launched either way.
    if (NetworkUtils.isConnected(context))
      ListenerRegistry.initialize(context);
    StartProtocolTask t = new StartProtocolTask(context);
    Thread thread = new Thread(t);
    thread.start();
  }

  public static void reconnect(Context c)
  {
    ListenerRegistry.reconnect(c);
  }

  public static void register(Context context, String password, String brand, IMqttActionListener callbak)
  {
    if (isRegisterValid(password))
      ListenerRegistry.register(context, password, brand, callbak, 1);
    else
    {
      Logger.error(logTag, new StringBuilder(lookupStrings[0]).append(password).toString ());
      if (callbak != null)
      {
        // The failure is reported asynchronously, so the callback may receive onFailure after
        // register has already returned.
        RegisterFailureTask t = new RegisterFailureTask(callbak);
        executor.execute(t);
      }
    }
  }

  public static void setAlias(Context context, String alias, IMqttActionListener callback)
  {
    if (isRegisterValid(alias))
      ListenerRegistry.setAlias(context, alias, callback);
    else
    {
      Logger.error(logTag, new StringBuilder(lookupStrings[0]).append(alias).toString ());
      if (callback != null)
      {
        SetAliasFailureTask t = new SetAliasFailureTask(callback);
        executor.execute(t);
      }
    }
  }

  private static void setReceiverEnabled(Context context, boolean enabled)
  {
    PackageManager pm = context.getPackageManager();
    ComponentName cn = new ComponentName(context.getApplicationContext(), 
                                         SelreRixReceiver.class);
    // State 1 is COMPONENT_ENABLED_STATE_ENABLED and 2 is COMPONENT_ENABLED_STATE_DISABLED; flag 1
    // is DONT_KILL_APP, so the app keeps running across the change.
    if (enabled == true)
    {
      pm.setComponentEnabledSetting(cn, 1, 1);
    }
    else
      pm.setComponentEnabledSetting(cn, 2, 1);
  }

  public static void start2(Context c)
  {
    // The receiver is enabled before ListenerRegistry starts, and stop disables it only after
    // ListenerRegistry stops, so the receiver is live for the whole running period.
    setReceiverEnabled(c, true);
    ListenerRegistry.start(c);
  }

  public static void stop(Context c)
  {
    ListenerRegistry.stop(c);
    setReceiverEnabled(c, false);
  }

  public static void subscribePresence(Context context, String topic, IMqttActionListener callback)
  {
    ListenerRegistry.subscribePresence(context, topic, callback);
  }

  public static void publish(Context context, String topic, String message, IMqttActionListener callback)
  {
    ListenerRegistry.publish(context, topic, message, callback);
  }

  public static void ping(Context context)
  {
    ListenerRegistry.ping(context);
  }

  public static void subscribe(Context context, String password, IMqttActionListener callbak)
  {
    if (isRegisterValid(password))
      ListenerRegistry.subscribe(context, password, callbak);
    else
    {
      Logger.error(logTag, new StringBuilder(lookupStrings[0]).append(password).toString ());
      if (callbak != null)
      {
        SubscribeFailureTask t = new SubscribeFailureTask(callbak);
        executor.execute(t);
      }
    }
  }

  public static void unsubscribe(Context context, String password, IMqttActionListener callbak)
  {
    if (isRegisterValid(password))
      ListenerRegistry.unsubscribe(context, password, callbak);
    else
    {
      Logger.error(logTag, new StringBuilder(lookupStrings[2]).append(password).toString ());
      if (callbak != null)
      {
        UnsubscribeFailureTask t = new UnsubscribeFailureTask(callbak);
        executor.execute(t);
      }
    }
  }

  // XOR-decodes an obfuscated string constant.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    int i = 0;
    // Each char is XORed with a key chosen by its index mod 5; because XOR is its own inverse,
    // applying decode twice returns the input.
    while (length > i)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 49;
        break;
      case 1:
        key = 123;
        break;
      case 2:
        key = 74;
        break;
      case 3:
        key = 78;
        break;
      default:
        key = 92;
        break;
      }
      chars[i] = (char) (key ^ chars[i]);
      i++;
    }
    // Interning makes equal decoded constants share one String instance.
    return new String(chars).intern();
  }

  static
  {
    firstConstant = decode("");
    secondConstant = decode("");
    thirdConstant = decode("");
    fourthConstant = decode("");
    logTag = decode("");
    fifthConstant = decode("");
    sixthConstant = decode("");
    seventhConstant = decode("");
    eighthConstant = decode("");
    ninthConstant = decode("");
    tenthConstant = decode("");
    eleventhConstant = decode("");
    // lookupStrings is assigned only after all six entries are filled.
    String[] strings = new String[6];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    strings[4] = decode("");
    strings[5] = decode("");
    lookupStrings = strings;
    // executor and startLock are created here, so both exist before any public method that uses
    // them can run.
    executor = Executors.newSingleThreadExecutor();
    currentAlias = null;
    startLock = new ReentrantLock();
  }
}
