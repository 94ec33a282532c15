/*
 * Holds one asynchronous MQTT client inside an Android Service and carries out subscribe, publish,
 * unsubscribe and expand requests that arrive as start-command intents. onStartCommand turns each
 * recognised intent into a ServiceTask (type 1 subscribe, 2 publish, 3 unsubscribe, 4 expand), and
 * dispatchTask either runs it on the connected client or queues it in pendingTasks and starts a
 * ConnectThread through ensureConnecting, while flushPendingTasks replays the queue. Most tasks
 * post a delayed Handler message keyed by the task itself; handleTimeout drops the task and
 * notifies its registered listener on a single-thread executor. The client is built from
 * credentials that come from class initialisation, stored settings, registration or an HTTP
 * lookup, all kept in static fields shared by every instance. Reconnects use exponential backoff
 * capped by the heartbeat interval.
 */
package io.selrerix.android.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import io.selrerix.android.NetworkUtils;
import io.selrerix.android.device.DeviceInfo2;
import io.selrerix.android.device.Logger;
import io.selrerix.android.device.Reporter;
import io.selrerix.android.device.RequestSender;
import io.selrerix.android.device.SettingsStore;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
* Keeps the MQTT connection to the message cloud and runs subscribe, publish,
* unsubscribe and expand requests of the application through it.
*/
public class SelreRixService extends Service{
    /**
     * The single client. connect replaces it on each attempt, and closeClient and disconnect close
     * it without clearing the reference. While it is null, getConnectionState reports NOT_CREATED.
     */
    MqttAsyncClient mqttClient;
    /**
     * Tasks that wait for a connection. A concurrent queue lets enqueue, removeTasksById and
     * flushPendingTasks work on it without an outer lock. enqueue keeps its size at 100 or fewer.
     */
    Queue<ServiceTask> pendingTasks = new ConcurrentLinkedQueue<ServiceTask>();
    /**
     * Held for the whole body of connect, so two threads cannot build and connect clients at the
     * same moment.
     */
    ReentrantLock connectLock = new ReentrantLock();
    /**
     * disconnect checks isLocked and skips its work instead of blocking when another disconnect
     * already holds this lock.
     */
    ReentrantLock disconnectLock = new ReentrantLock();
    /**
     * Carries delayed messages identified by what codes from 1000 to 1009. Task-related messages
     * use the ServiceTask as their object, so they can be found and removed per task.
     */
    Handler handler = new ServiceHandler(this);
    /**
     * While true, disconnect returns at once and ensureConnecting does not replace a finished
     * connect thread. Writes go through the synchronized setClosing.
     */
    protected boolean closing = false;
    /**
     * Stays null until ensureConnecting starts the first thread. Its liveness is one input of
     * getConnectionState.
     */
    private ConnectThread connectThread = null;
    /**
     * Set in onCreate to the id of the thread that created the service.
     */
    private static long mainThreadId;
    /**
     * Held through ensureConnecting, so only one caller at a time inspects and replaces
     * connectThread.
     */
    ReentrantLock reconnectLock = new ReentrantLock();
    /**
     * Exponent of the backoff in scheduleReconnect. It grows by one per scheduled attempt and
     * returns to zero only through resetReconnectAttempts.
     */
    int reconnectAttempts = 0;

    /**
     * Filled exactly once by the static initialiser below, with 55 entries at indexes 0 to 54.
     * Every other member reads its texts by index from here.
     */
    static final String[] STRINGS;

    /**
     * Credentials and identity used for the connect options. Class initialisation, loadConfig and
     * registerClient overwrite them.
     */
    static String userName;
    static char[] password;
    public static String clientId;
    static String appKey;
    /**
     * Broker address. fetchCredentials replaces it on success, and a non-blank customServer
     * overrides it inside connect.
     */
    public static String serverUrl;
    /**
     * Set to 2 during class initialisation.
     */
    public static int defaultQos;
    /**
     * Read from settings in onCreate and accepted only when it starts with the STRINGS[9] prefix.
     * When non-blank, it replaces the address chosen in connect.
     */
    public static String customServer;
    public static boolean debug = false;
    /**
     * Appended to a resolved host when connect builds its own broker address.
     */
    static int port = 1883;
    /**
     * Heartbeat in seconds, 280 after class initialisation. connect adds 60 for the keep-alive,
     * scheduleAlarm uses it for the next wake-up, scheduleReconnect caps its delay at half of it,
     * and the value 86401 is set by registerClient on certain error codes.
     */
    public static int heartbeatInterval;
    /**
     * A single thread runs listener notifications one after another, in submission order, away
     * from the thread that detected the event.
     */
    static ExecutorService callbackExecutor;
    /**
     * Time of the last report. A value of 0 means ping has not yet loaded it from settings.
     */
    static long lastSyncTime;
    /**
     * Minimum gap between reports: 3600000 ms, which is one hour.
     */
    public static long checkInterval;
    /**
     * Time of the last successful credential fetch. For 600000 ms (ten minutes) afterwards,
     * fetchCredentials answers from its cache. scheduleReconnect sets it back to 0 on the second
     * attempt, forcing a new fetch.
     */
    private static long lastAuthTime;
    /**
     * ping skips an unforced check when less than 15000 ms have passed since this time.
     */
    static long lastPingTime;
    /**
     * Five status bytes. Index 2 and index 4 record the outcome of host lookups in
     * fetchCredentials and connect. Index 3 records the credential outcome: 0 for cached, 1 for
     * failed, 2 for freshly fetched.
     */
    public static byte[] statusFlags;
    /**
     * disconnect sets this back to zero.
     */
    static int retryCount;

    static {
        // The outer loop works as a small state machine. stringIndex starts at -1 and so first
        // hits the default case. Each pass stores its result at strings[i] and then moves i and
        // stringIndex one step forward, so the k-th pass fills index k, until case 53 fills index
        // 54 and leaves the loop.
        String[] strings = new String[55];
        int i = 0;
        String string = "";
        int stringIndex = -1;
        decodeStrings:
        while (true) {
            char[] charArray = string.toCharArray();
            int length = charArray.length;
            int index = 0;
            // every character is XOR-ed with a five-value rolling key
            do {
                // The key depends only on the character's position modulo 5. For example, position
                // 7 uses the case-2 key. Applying the same XOR a second time gives back the input.
                int key;
                switch (index % 5) {
                    case 0:
                        key = 120;
                        break;

                    case 1:
                        key = 9;
                        break;

                    case 2:
                        key = 66;
                        break;

                    case 3:
                        key = 104;
                        break;

                    default:
                        key = 74;
                        break;
                }

                charArray[index] = (char) (charArray[index] ^ key);
                index += 1;
            } while (index < length);

            // Interning returns the pooled instance of each resulting text.
            String result = new String(charArray).intern();
            switch (stringIndex) {
                default:
                    strings[i] = result;
                    i = 1;
                    string = "";
                    stringIndex = 0;
                    break;

                case 0:
                    strings[i] = result;
                    i = 2;
                    string = "";
                    stringIndex = 1;
                    break;

                case 1:
                    strings[i] = result;
                    i = 3;
                    string = "";
                    stringIndex = 2;
                    break;

                case 2:
                    strings[i] = result;
                    i = 4;
                    string = "";
                    stringIndex = 3;
                    break;

                case 3:
                    strings[i] = result;
                    i = 5;
                    string = "";
                    stringIndex = 4;
                    break;

                case 4:
                    strings[i] = result;
                    i = 6;
                    string = "";
                    stringIndex = 5;
                    break;

                case 5:
                    strings[i] = result;
                    i = 7;
                    string = "";
                    stringIndex = 6;
                    break;

                case 6:
                    strings[i] = result;
                    i = 8;
                    string = "";
                    stringIndex = 7;
                    break;

                case 7:
                    strings[i] = result;
                    i = 9;
                    string = "";
                    stringIndex = 8;
                    break;

                case 8:
                    strings[i] = result;
                    i = 10;
                    string = "";
                    stringIndex = 9;
                    break;

                case 9:
                    strings[i] = result;
                    i = 11;
                    string = "";
                    stringIndex = 10;
                    break;

                case 10:
                    strings[i] = result;
                    i = 12;
                    string = "";
                    stringIndex = 11;
                    break;

                case 11:
                    strings[i] = result;
                    i = 13;
                    string = "";
                    stringIndex = 12;
                    break;

                case 12:
                    strings[i] = result;
                    i = 14;
                    string = "";
                    stringIndex = 13;
                    break;

                case 13:
                    strings[i] = result;
                    i = 15;
                    string = "";
                    stringIndex = 14;
                    break;

                case 14:
                    strings[i] = result;
                    i = 16;
                    string = "";
                    stringIndex = 15;
                    break;

                case 15:
                    strings[i] = result;
                    i = 17;
                    string = "";
                    stringIndex = 16;
                    break;

                case 16:
                    strings[i] = result;
                    i = 18;
                    string = "";
                    stringIndex = 17;
                    break;

                case 17:
                    strings[i] = result;
                    i = 19;
                    string = "";
                    stringIndex = 18;
                    break;

                case 18:
                    strings[i] = result;
                    i = 20;
                    string = "";
                    stringIndex = 19;
                    break;

                case 19:
                    strings[i] = result;
                    i = 21;
                    string = "";
                    stringIndex = 20;
                    break;

                case 20:
                    strings[i] = result;
                    i = 22;
                    string = "";
                    stringIndex = 21;
                    break;

                case 21:
                    strings[i] = result;
                    i = 23;
                    string = "";
                    stringIndex = 22;
                    break;

                case 22:
                    strings[i] = result;
                    i = 24;
                    string = "";
                    stringIndex = 23;
                    break;

                case 23:
                    strings[i] = result;
                    i = 25;
                    string = "";
                    stringIndex = 24;
                    break;

                case 24:
                    strings[i] = result;
                    i = 26;
                    string = "";
                    stringIndex = 25;
                    break;

                case 25:
                    strings[i] = result;
                    i = 27;
                    string = "";
                    stringIndex = 26;
                    break;

                case 26:
                    strings[i] = result;
                    i = 28;
                    string = "";
                    stringIndex = 27;
                    break;

                case 27:
                    strings[i] = result;
                    i = 29;
                    string = "";
                    stringIndex = 28;
                    break;

                case 28:
                    strings[i] = result;
                    i = 30;
                    string = "";
                    stringIndex = 29;
                    break;

                case 29:
                    strings[i] = result;
                    i = 31;
                    string = "";
                    stringIndex = 30;
                    break;

                case 30:
                    strings[i] = result;
                    i = 32;
                    string = "";
                    stringIndex = 31;
                    break;

                case 31:
                    strings[i] = result;
                    i = 33;
                    string = "";
                    stringIndex = 32;
                    break;

                case 32:
                    strings[i] = result;
                    i = 34;
                    string = "";
                    stringIndex = 33;
                    break;

                case 33:
                    strings[i] = result;
                    i = 35;
                    string = "";
                    stringIndex = 34;
                    break;

                case 34:
                    strings[i] = result;
                    i = 36;
                    string = "";
                    stringIndex = 35;
                    break;

                case 35:
                    strings[i] = result;
                    i = 37;
                    string = "";
                    stringIndex = 36;
                    break;

                case 36:
                    strings[i] = result;
                    i = 38;
                    string = "";
                    stringIndex = 37;
                    break;

                case 37:
                    strings[i] = result;
                    i = 39;
                    string = "";
                    stringIndex = 38;
                    break;

                case 38:
                    strings[i] = result;
                    i = 40;
                    string = "";
                    stringIndex = 39;
                    break;

                case 39:
                    strings[i] = result;
                    i = 41;
                    string = "";
                    stringIndex = 40;
                    break;

                case 40:
                    strings[i] = result;
                    i = 42;
                    string = "";
                    stringIndex = 41;
                    break;

                case 41:
                    strings[i] = result;
                    i = 43;
                    string = "";
                    stringIndex = 42;
                    break;

                case 42:
                    strings[i] = result;
                    i = 44;
                    string = "";
                    stringIndex = 43;
                    break;

                case 43:
                    strings[i] = result;
                    i = 45;
                    string = "";
                    stringIndex = 44;
                    break;

                case 44:
                    strings[i] = result;
                    i = 46;
                    string = "";
                    stringIndex = 45;
                    break;

                case 45:
                    strings[i] = result;
                    i = 47;
                    string = "";
                    stringIndex = 46;
                    break;

                case 46:
                    strings[i] = result;
                    i = 48;
                    string = "";
                    stringIndex = 47;
                    break;

                case 47:
                    strings[i] = result;
                    i = 49;
                    string = "";
                    stringIndex = 48;
                    break;

                case 48:
                    strings[i] = result;
                    i = 50;
                    string = "";
                    stringIndex = 49;
                    break;

                case 49:
                    strings[i] = result;
                    i = 51;
                    string = "";
                    stringIndex = 50;
                    break;

                case 50:
                    strings[i] = result;
                    i = 52;
                    string = "";
                    stringIndex = 51;
                    break;

                case 51:
                    strings[i] = result;
                    i = 53;
                    string = "";
                    stringIndex = 52;
                    break;

                case 52:
                    strings[i] = result;
                    i = 54;
                    string = "";
                    stringIndex = 53;
                    break;

                case 53:
                    strings[i] = result;
                    break decodeStrings;
            }
        }

        // Assigned after the loop, so the final static field is set once, with the array already
        // complete.
        STRINGS = strings;
        customServer = null;

        // A second pass of the same state machine. It yields four values in order: serverUrl
        // (which also sets defaultQos to 2 and heartbeatInterval to 280), userName, password as a
        // char array, and appKey. The last step also initialises the remaining static fields.
        String config = "";
        int configIndex = -1;
        decodeConfig:
        while (true) {
            char[] charArray = config.toCharArray();
            int length = charArray.length;
            int index = 0;
            do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 120;
                        break;

                    case 1:
                        key = 9;
                        break;

                    case 2:
                        key = 66;
                        break;

                    case 3:
                        key = 104;
                        break;

                    default:
                        key = 74;
                        break;
                }

                charArray[index] = (char) (charArray[index] ^ key);
                index += 1;
            } while (index < length);

            String result = new String(charArray).intern();
            switch (configIndex) {
                default:
                    serverUrl = result;
                    defaultQos = 2;
                    heartbeatInterval = 280;
                    config = "";
                    configIndex = 0;
                    break;

                case 0:
                    userName = result;
                    config = "";
                    configIndex = 1;
                    break;

                case 1:
                    password = result.toCharArray();
                    clientId = "";
                    config = "";
                    configIndex = 2;
                    break;

                case 2:
                    appKey = result;
                    // Created once per class load and shared by every service instance for
                    // listener callbacks.
                    callbackExecutor = Executors.newSingleThreadExecutor();
                    lastSyncTime = 0L;
                    checkInterval = 3600000L;
                    lastAuthTime = 0L;
                    lastPingTime = 0L;
                    // Five zeroed bytes, filled in later by fetchCredentials and connect.
                    statusFlags = new byte[5];
                    retryCount = 0;
                    break decodeConfig;
            }
        }
    }

    public SelreRixService() {
    }

    /**
     * Static accessor that ignores its attempts argument, sets the service's counter to zero and
     * returns 0. After this call, the next scheduleReconnect starts again at the 3000 ms delay.
     */
    static int resetReconnectAttempts(SelreRixService service, int attempts) {
        service.reconnectAttempts = 0;
        return 0;
    }

    /**
     * Returns the in-memory client id when it is non-blank. Otherwise it tries the stored
     * configuration first. If nothing usable is stored, the current blank value comes back
     * unchanged.
     */
    public static String getClientId(Context context) {
        String _clientId;
        if (!DeviceInfo2.isBlank(clientId))
            _clientId = clientId;
        else {
            loadConfig(context);
            _clientId = clientId;
        }
        return _clientId;
    }

    /**
     * Puts the separator after every item and then deletes the last one. For example, {a, b, c}
     * with "," gives "a,b,c". A null or empty array gives null rather than an empty string.
     */
    static String join(SelreRixService service, Object[] items, String separator) {
        StringBuilder builder = new StringBuilder();
        String joined;
        if (items != null && items.length != 0) {
            for (Object item : items) {
                builder.append(item).append(separator);
            }
            // drop the trailing separator
            builder.delete(builder.length() - separator.length(), builder.length());
            joined = builder.toString();
        } else {
            joined = null;
        }
        return joined;
    }

    /**
     * Removes every queued task with the given id, not only the first. Iterators of
     * ConcurrentLinkedQueue are weakly consistent, so removing while iterating does not throw
     * ConcurrentModificationException.
     */
    private void removeTasksById(int taskId) {
        try {
            Iterator it = pendingTasks.iterator();
            do {
                if (!it.hasNext())
                    return;
                ServiceTask task = (ServiceTask) it.next();
                if (taskId == task.id)
                    pendingTasks.remove(task);
            } while (true);
        } catch (Exception e) {
            Logger.exception();
        }
    }

    /**
     * Posts a 30000 ms delayed message whose object is the task. Handler matches message objects
     * by identity, so a task that is dispatched again (for example, replayed from the queue) gets
     * no second timeout while the first one is still pending.
     */
    private void scheduleTimeout(int timeoutWhat, ServiceTask task) {
        Message timeoutMsg = new Message();
        timeoutMsg.obj = task;
        timeoutMsg.what = timeoutWhat;
        if (!handler.hasMessages(timeoutWhat, task))
            handler.sendMessageDelayed(timeoutMsg, 30000L);
    }

    /**
     * Sends the broadcast only to this application's own package. Each extra is added only when
     * its value is non-blank, so receivers must allow for a missing topic or message id.
     */
    public static void sendBroadcastAction(Context context, String s, String msgContent, String msgId) {

        Intent intent = new Intent(s);
        if (!DeviceInfo2.isBlank(msgContent))
            intent.putExtra(STRINGS[30], msgContent);
        if (!DeviceInfo2.isBlank(msgId))
            intent.putExtra(STRINGS[54], msgId);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Runs when a task's delayed message fires before cancelTimeout removed it. It first drops any
     * queued copies of the task, so a late reconnect does not replay it, and then hands the
     * listener registered under the task id to the callback executor. If the message object is not
     * a ServiceTask, the cast fails and only an error is logged.
     */
    static void handleTimeout(SelreRixService service, int what, Message message) {
        new StringBuilder(STRINGS[15]).append(what).toString();
        Logger.debug();
        try {
            int taskId = ((ServiceTask) message.obj).id;
            service.removeTasksById(taskId);
            IMqttActionListener listener = ListenerRegistry.getListener(taskId);
            if (listener != null)
                callbackExecutor.execute(new TimeoutNotifier(service, listener));
        } catch (Exception e) {
            new StringBuilder(STRINGS[14]).append(what).toString();
            Logger.error();
        }
    }

    /**
     * Builds a new client and starts an asynchronous connect. If fetchCredentials succeeds, its
     * serverUrl is used. Otherwise an address is built from a resolved host and port, falling back
     * to the existing serverUrl. A non-blank customServer overrides either choice. The result
     * arrives later through ConnectListener, and MessageCallback is attached before connecting so
     * no early message is missed.
     */
    static void connect(SelreRixService service, ConnectThread thread) {
        if (service.mqttClient != null && service.mqttClient.isConnected())
            return;
        try {
            service.connectLock.lock();
            if (service.fetchCredentials()) {
                if (!DeviceInfo2.isBlank(customServer))
                    serverUrl = customServer;
                new StringBuilder(STRINGS[18]).append(serverUrl).toString();
                Logger.debug();
                service.mqttClient = new MqttAsyncClient(serverUrl, clientId, new MemoryPersistence());
            } else {
                String url = serverUrl;
                // A resolved host gives the address prefix + host + separator + port, and
                // statusFlags[4] takes the lookup mode. A blank host leaves the address unchanged
                // and records 1 in statusFlags[4].
                String host = DeviceInfo2.resolveHost(STRINGS[16]);
                if (!DeviceInfo2.isBlank(host)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(STRINGS[9]).append(host).append("").append(port);
                    url = builder.toString();
                    new StringBuilder(STRINGS[17]).append(url).toString();
                    Logger.debug();
                    statusFlags[4] = DeviceInfo2.lookupMode;
                    DeviceInfo2.lookupMode = 0;
                } else {
                    statusFlags[4] = 1;
                    DeviceInfo2.lookupMode = 0;
                }
                if (!DeviceInfo2.isBlank(customServer))
                    url = customServer;
                new StringBuilder(STRINGS[19]).append(url).toString();
                Logger.debug();
                service.mqttClient = new MqttAsyncClient(url, clientId, new MemoryPersistence());
            }
            service.mqttClient.setCallback(new MessageCallback(service, service));
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(userName);
            options.setPassword(password);
            // The keep-alive is the heartbeat plus 60 seconds. With the initial 280 s heartbeat,
            // that gives 340 s.
            options.setKeepAliveInterval(heartbeatInterval + 60);
            // Under the MQTT protocol, a non-clean session asks the broker to keep this client
            // id's subscriptions and queued messages between connections.
            options.setCleanSession(false);
            options.toString();
            Logger.info();
            // Any earlier 1005 message is removed first, so exactly one stays pending, 10000 ms
            // after this connect attempt began. cancelConnectTimeout removes it.
            service.handler.removeMessages(1005);
            service.handler.sendEmptyMessageDelayed(1005, 10000L);
            service.mqttClient.connect(options, null, new ConnectListener(service));
        } catch (Throwable t) {
            service.cancelConnectTimeout();
            Logger.exception();
            service.closeClient();
            service.setClosing(false);
        } finally {
            // unlock throws when the current thread does not hold the lock, so it is guarded and
            // the exception is discarded.
            try {
                service.connectLock.unlock();
            } catch (Exception e) {
            }
        }
    }

    static void broadcast(SelreRixService service, String action) {
        sendBroadcastAction(service.getApplicationContext(), action, null, null);
    }

    /**
     * Checks a connected client's liveness, or starts connecting when no connection exists. When
     * connected, a check is skipped if it is not forced and the last ping time is under 15 s old.
     * Otherwise a 1006 message is posted 10000 ms ahead and checkPing reports through
     * PingListener. Every path releases the wake lock in the finally block.
     */
    static void ping(SelreRixService service, boolean force) {
        try {
            switch (service.getConnectionState()) {
                case CONNECTED:
                    if (!force && Math.abs(System.currentTimeMillis() - lastPingTime) < 15000L)
                        break;
                    service.handler.removeMessages(1006);
                    service.handler.sendEmptyMessageDelayed(1006, 10000L);
                    service.mqttClient.checkPing(null, new PingListener(service));
                    // lastSyncTime is read from settings only while the in-memory value is 0. For
                    // example, with lastSyncTime 1000000 and now 2800000, the gap of 1800000 is
                    // not above 3600000, so no report is sent. A report is also skipped when
                    // ListenerRegistry.canReport refuses. After a report, the new time is kept
                    // both in memory and in settings.
                    if (lastSyncTime == 0L)
                        lastSyncTime = SettingsStore.getLong(service.getApplicationContext(), STRINGS[47], 0L);
                    long now = System.currentTimeMillis();
                    if (lastSyncTime != 0L && Math.abs(now - lastSyncTime) <= checkInterval
                            || !ListenerRegistry.canReport(service.getApplicationContext()))
                        return;
                    Reporter.report(service.getApplicationContext());
                    lastSyncTime = now;
                    SettingsStore.putLong(service.getApplicationContext(), STRINGS[47], now);
                    return;

                // A connect is already under way, so nothing else is started.
                case CONNECTING:
                    Logger.debug();
                    return;

                default:
                    service.ensureConnecting();
                    return;
            }
        } catch (Exception e) {
            service.cancelPingTimeout();
            Logger.exception();
            return;
        } finally {
            DeviceInfo2.releaseWakeLock();
        }
    }

    /**
     * Adds the task at the tail and, past 100 entries, removes the head. The 101st task therefore
     * pushes out the oldest one, and the newest 100 remain.
     */
    private void enqueue(ServiceTask task) {
        try {
            pendingTasks.offer(task);
            if (pendingTasks.size() > 100)
                pendingTasks.poll();
        } catch (Exception e) {
            Logger.exception();
        }
    }

    /**
     * True only when the token carries at least one topic and its first topic equals STRINGS[50].
     * A null token, a null topic array or an empty one gives false.
     */
    static boolean isReservedTopic(SelreRixService service, IMqttToken token) {
        Logger.debug();
        String[] topics;
        String topic;
        if (token != null && (topics = token.getTopics()) != null && topics.length > 0)
            topic = topics[0];
        else
            topic = null;
        return !DeviceInfo2.isBlank(topic) && topic.equals(STRINGS[50]);
    }

    /**
     * Also removes queued copies of the task by id, so a cancelled operation is not replayed after
     * reconnecting.
     */
    final void cancelTimeout(int whatId, ServiceTask s) {
        // The task itself is the message token: Handler matches tokens by identity.
        handler.removeMessages(whatId, s);
        removeTasksById(s.id);
    }

    /**
     * Takes tasks from the head of the queue and dispatches each in turn. If an exception is
     * thrown, the drain stops there and the tasks behind it stay queued.
     */
    static void flushPendingTasks(SelreRixService service) {
        Logger.debug();
        try {
            while (true) {
                ServiceTask task = service.pendingTasks.poll();
                if (task == null)
                    return;
                service.dispatchTask(task);
            }
        } catch (Exception e) {
            Logger.exception();
        }
    }

    /**
     * Routes a task by its type: 1 subscribe, 2 publish, 3 unsubscribe, 4 expand. Any other type
     * is logged and dropped. For each type, a connected client runs the task at once. While
     * connecting, the task is only queued. In any other state, the task is queued and
     * ensureConnecting is called.
     */
    final void dispatchTask(ServiceTask task) {
        switch (task.type) {
            case 1:
                subscribe(task);
                break;

            case 2:
                // A publish gets a 1001 timeout only when it has a listener id. A publish with id
                // -1 to the topic STRINGS[42] instead moves the single 1004 message 30000 ms
                // ahead.
                if (task.id != -1)
                    scheduleTimeout(1001, task);
                else if (STRINGS[42].equals(task.topic)) {
                    Logger.debug();
                    handler.removeMessages(1004);
                    handler.sendEmptyMessageDelayed(1004, 30000L);
                }
                switch (getConnectionState()) {
                    case CONNECTED:
                        try {

                            byte[] payload;
                            StringBuilder stringbuilder;
                            stringbuilder = new StringBuilder(STRINGS[41]);
                            stringbuilder.append(task.topic).toString();
                            Logger.debug();
                            // A blank message is published as an empty payload. The text is
                            // encoded with the charset named by STRINGS[43], and the retained flag
                            // is false.
                            if (task != null) {
                                if (!DeviceInfo2.isBlank(task.message))
                                    payload = task.message.getBytes(STRINGS[43]);
                                else
                                    payload = "".getBytes(STRINGS[43]);
                            } else
                                payload = "".getBytes(STRINGS[43]);

                            mqttClient.publish(task.topic, payload, task.qos, false, null, new
                                    PublishListener(this, task));
                        } catch (Exception e) {
                            StringBuilder stringbuilder2 = new StringBuilder(STRINGS[44]);
                            stringbuilder2.append(e.getMessage()).toString();
                            Logger.warn();
                            // Failure is reported only for tasks with a listener id. The listener
                            // is called on the callback executor, and the timeout and queued
                            // copies are cleared so handleTimeout does not report the same task a
                            // second time.
                            if (task.id != -1) {
                                IMqttActionListener notifier = ListenerRegistry.getListener(task.id);
                                if (notifier != null)
                                    callbackExecutor.execute(new PublishFailNotifier(this, notifier, e));
                                cancelTimeout(1001, task);
                            }
                        }
                        break;

                    case CONNECTING:
                        enqueue(task);
                        break;

                    default:
                        enqueue(task);
                        ensureConnecting();
                        break;
                }
                break;

            case 3:
                // Unlike publish, unsubscribe schedules its 1003 timeout whatever the task id is.
                scheduleTimeout(1003, task);
                switch (getConnectionState()) {
                    case CONNECTED:
                        try {

                            String[] topics;
                            StringBuilder stringbuilder3;
                            stringbuilder3 = new StringBuilder(STRINGS[46]);
                            stringbuilder3.append(task.topic).toString();
                            Logger.debug();
                            // One request may name several topics joined by the STRINGS[23]
                            // separator. They are split and unsubscribed in a single call.
                            topics = task.topic.split(STRINGS[23]);
                            mqttClient.unsubscribe(topics, null, new UnsubscribeListener(this, task));
                        } catch (Exception e1) {
                            e1.getMessage();
                            Logger.warn();
                            if (task.id != -1) {

                                IMqttActionListener l;
                                l = ListenerRegistry.getListener(task.id);
                                if (l != null)
                                    callbackExecutor.execute(new UnsubscribeFailNotifier(this, l,
                                            e1));

                                cancelTimeout(1003, task);
                            }
                        }
                        break;

                    case CONNECTING:
                        enqueue(task);
                        break;

                    default:
                        enqueue(task);
                        ensureConnecting();
                        break;
                }
                break;

            case 4:
                // Same guard as scheduleTimeout, under code 1009: no second timeout while one is
                // pending for this exact task object.
                Message timeoutMsg = new Message();
                timeoutMsg.obj = task;
                timeoutMsg.what = 1009;
                if (!handler.hasMessages(1009, task))
                    handler.sendMessageDelayed(timeoutMsg, 30000L);

                switch (getConnectionState()) {
                    case CONNECTED:
                        try {

                            StringBuilder stringbuilder;
                            stringbuilder = new StringBuilder(STRINGS[45]);
                            stringbuilder.append(task).toString();
                            Logger.debug();
                            // A failure here is only logged. No listener is told, and the 1009
                            // timeout stays pending.
                            mqttClient.expand(task);
                        } catch (Exception e) {
                            Logger.exception();
                        }
                        break;

                    case CONNECTING:
                        enqueue(task);
                        break;

                    default:
                        enqueue(task);
                        ensureConnecting();
                        break;
                }
                break;

            default:
                Logger.warn();
                break;
        }
    }

    /**
     * Package-level entry point to the private loadConfig, with the same result.
     */
    static boolean readConfig(Context context) {
        return loadConfig(context);
    }

    /**
     * Posts the 1002 timeout first, then subscribes when connected, or queues the task otherwise.
     * Failures notify the task's listener and cancel its timeout, but only when the task has a
     * listener id.
     */
    private void subscribe(ServiceTask task) {
        scheduleTimeout(1002, task);
        switch (getConnectionState()) {
            case CONNECTED:
                try {

                    String topics[];
                    int[] qosArray;
                    StringBuilder stringbuilder1;
                    stringbuilder1 = new StringBuilder(STRINGS[24]);
                    stringbuilder1.append(task.topic).toString();
                    Logger.debug();
                    // Every topic in a joined request gets the same QoS. For example, two topics
                    // with task.qos 1 give the QoS array {1, 1}.
                    topics = task.topic.split(STRINGS[23]);
                    qosArray = new int[topics.length];
                    int index = 0;

                    while (index < qosArray.length) {
                        qosArray[index] = task.qos;
                        index += 1;
                    }
                    mqttClient.subscribe(topics, qosArray, null, new SubscribeListener(this, task));
                } catch (Exception e1) {
                    Logger.exception();
                    if (task.id != -1) {

                        IMqttActionListener l = ListenerRegistry.getListener(task.id);
                        if (l != null)
                            callbackExecutor.execute(new SubscribeFailNotifier(this, l, e1));
                        cancelTimeout(1002, task);
                    }
                }
                break;

            case CONNECTING:
                enqueue(task);
                break;

            default:
                enqueue(task);
                ensureConnecting();
                break;
        }
    }

    /**
     * Reads the stored credential string and splits it on STRINGS[2]. With at least three parts,
     * they become userName, password and clientId in that order, further parts are ignored, and
     * the result is true. A blank or shorter value leaves the static fields untouched and returns
     * false.
     */
    private static boolean loadConfig(Context context) {
        String savedAuthStr = SettingsStore.getString(context, STRINGS[0], "");
        if (!DeviceInfo2.isBlank(savedAuthStr)) {
            String[] configItems = savedAuthStr.split(STRINGS[2]);
            if (configItems.length >= 3) {

                userName = configItems[0];
                password = configItems[1].toCharArray();
                clientId = configItems[2];
                if (!DeviceInfo2.isBlank(clientId))
                    clientId = clientId.replace(
                            "",
                            "");
                StringBuilder stringbuilder4 = new StringBuilder(STRINGS[1]);
                stringbuilder4.append(clientId).toString();
                Logger.info();
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the stored credential string that loadConfig reads.
     */
    static void clearSavedConfig(SelreRixService service) {
        SettingsStore.putString(service.getApplicationContext(), STRINGS[0], "");
    }

    /**
     * Closes the current client and then asks scheduleReconnect for a delayed retry, which that
     * method may decline.
     */
    static void closeAndScheduleReconnect(SelreRixService service) {
        service.closeClient();
        service.scheduleReconnect();
    }

    /**
     * Returns true from its cache within ten minutes of the last success, without any network
     * call. Otherwise it posts a JSON description of the device to the lookup address and accepts
     * the reply's address only when it starts with the STRINGS[9] prefix. An accepted address
     * becomes serverUrl and restarts the ten-minute window. Any exception or rejected reply sets
     * statusFlags[3] to 1 and returns false.
     */
    final boolean fetchCredentials() {
        if (Math.abs(System.currentTimeMillis() - lastAuthTime) < 600000) {

            Logger.info();
            statusFlags[3] = 0;

            return true;
        } else {
            try {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put(
                        "",
                        NetworkUtils.version);
                jsonobject.put(
                        "",
                        STRINGS[8]);
                jsonobject.put(
                        "",
                        DeviceInfo2.getNetworkType(getApplicationContext()));
                jsonobject.put(
                        "",
                        DeviceInfo2.getNetworkOperator2(getApplicationContext()));
                // The client id is sent only once one is known, so a first lookup goes out without
                // it.
                if (!DeviceInfo2.isBlank(clientId))
                    jsonobject.put(
                            "",
                            clientId);
                // The built-in lookup address is used unless a host resolves. In that case the
                // address becomes prefix + host + suffix, and the lookup mode goes into
                // statusFlags[2].
                String authUrl = STRINGS[4];
                String host = DeviceInfo2.resolveHost(STRINGS[5]);
                if (!DeviceInfo2.isBlank(host)) {

                    StringBuilder stringbuilder2 = new StringBuilder(STRINGS[3]);
                    authUrl = stringbuilder2.append(host).append(STRINGS[10]).toString();
                    SelreRixService.statusFlags[2] = DeviceInfo2.lookupMode;
                    DeviceInfo2.lookupMode = 0;
                } else {
                    SelreRixService.statusFlags[2] = 1;
                    DeviceInfo2.lookupMode = 0;
                }
                StringBuilder stringbuilder3 = new StringBuilder(STRINGS[6]);
                stringbuilder3.append(jsonobject).toString();
                Logger.debug();
                String respBody = RequestSender.post(getApplicationContext(), authUrl, jsonobject.toString(), false);
                JSONObject jsObj = new JSONObject(respBody);
                String serverAddress = jsObj.getString(

                        "");
                if (!DeviceInfo2.isBlank(serverAddress) && serverAddress.startsWith(STRINGS[9])) {

                    StringBuilder stringbuilder4 = new StringBuilder(STRINGS[7]);
                    stringbuilder4.append(serverAddress).toString();
                    Logger.debug();
                    serverUrl = serverAddress;
                    lastAuthTime = System.currentTimeMillis();
                    SelreRixService.statusFlags[3] = 2;

                    return true;
                }
            } catch (Exception e) {
                e.getMessage();
                Logger.warn();
            }
        }
        SelreRixService.statusFlags[3] = 1;
        return false;
    }

    /**
     * Derives the state from the client and the connect thread. Either one missing gives
     * NOT_CREATED. A connected client gives CONNECTED. A client that is still connecting, or a
     * live thread, gives CONNECTING. Anything else gives DISCONNECTED.
     */
    final ConnectionState getConnectionState() {
        if (mqttClient != null) {
            if (connectThread != null) {
                if (mqttClient.isConnected())
                    return ConnectionState.CONNECTED;
                if (!mqttClient.isConnecting() && !connectThread.isAlive()) {
                    return ConnectionState.DISCONNECTED;
                } else {
                    return ConnectionState.CONNECTING;
                }
            }
        }
        return ConnectionState.NOT_CREATED;
    }

    /**
     * Removes the pending 1005 message that connect posted.
     */
    final void cancelConnectTimeout() {
        handler.removeMessages(1005);
    }

    /**
     * Removes the pending 1006 message that ping posted.
     */
    final void cancelPingTimeout() {
        handler.removeMessages(1006);
    }

    /**
     * Disconnects at once (zero quiesce time) and closes the client, then starts a new connect
     * when the network is up. retryCount is reset even when the call returns early because closing
     * is set. A concurrent caller that finds the lock held only logs and does no work.
     */
    final void disconnect() {
        retryCount = 0;
        if (closing) {
            return;
        }
        try {
            if (disconnectLock.isLocked()) {
                Logger.debug();
            } else {

                disconnectLock.lock();
                Logger.debug();

                try {
                    if (mqttClient != null) {
                        mqttClient.disconnect(0L);
                    }
                } catch (MqttException mqttexception) {
                    Logger.exception();
                }

                try {
                    if (mqttClient != null) {
                        mqttClient.close();
                    }
                } catch (Exception e) {
                    Logger.exception();
                }
                // Without a network nothing is started here. A later trigger has to reconnect.
                if (isNetworkAvailable()) {
                    ensureConnecting();
                }
            }
        } finally {
            // In the branch that skipped locking, unlock throws because this thread holds no lock,
            // and the exception is swallowed here.
            try {
                disconnectLock.unlock();
                DeviceInfo2.releaseWakeLock();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * closing is cleared first, otherwise disconnect would return without doing anything.
     */
    static void reopenConnection(SelreRixService service) {
        Logger.debug();
        service.setClosing(false);
        service.disconnect();
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm heartbeatInterval seconds from now, for example 280 s,
     * giving 280000 ms. A PendingIntent with the same request code and intent matches the earlier
     * one, so setting it again replaces the previous alarm rather than adding a second one.
     */
    final void scheduleAlarm() {
        try {
            Logger.debug();
            Intent broadcastIntent = new Intent(this, SelreRixReceiver.class);
            broadcastIntent.setAction(STRINGS[11]);
            PendingIntent pIntent = PendingIntent.getBroadcast(this, 0,
                    broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(
                    STRINGS[12]);
            if (alarmManager != null) {

                long interval = System.currentTimeMillis()
                        + (heartbeatInterval * 1000);
                alarmManager.set(AlarmManager.RTC_WAKEUP, interval, pIntent);
            }
            String.format(
                    STRINGS[13],
                    new Object[]{
                            Integer.valueOf(heartbeatInterval)
                    });
            Logger.info();
        } catch (Throwable t) {
            Logger.exception();
        }
    }

    /**
     * Static entry point that logs and then runs disconnect.
     */
    static void triggerDisconnect(SelreRixService service) {
        Logger.debug();
        service.disconnect();
    }

    /**
     * True only for an active network that is both available and connected. Any exception, such as
     * a missing connectivity service, counts as no network.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(
                    STRINGS[20]);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Registers the device and treats a reply with at least three entries as success. Credentials
     * are stored, joined with the STRINGS[48] separator, only when user name, password and client
     * id are all non-blank, and only then is true returned. Any other reply that carries an error
     * code of 9, 5 or 8 sets the heartbeat to 86401, persists it, and stops the service.
     */
    static boolean registerClient(SelreRixService service) {
        boolean registered = false;
        JSONObject result = DeviceInfo2.register(service.getApplicationContext());
        if (result != null && result.length() >= 3) {
            userName = result.optString("", null);
            String pass = result.optString("", null);
            if (pass != null)
                password = pass.toCharArray();
            clientId = result.optString("", null);
            // The app key is assigned even when blank, but it is passed to storeAppKey only when
            // it is non-blank.
            if (!DeviceInfo2.isBlank(appKey = result.optString("", null)))
                DeviceInfo2.storeAppKey(service.getApplicationContext(), appKey);
            new StringBuilder(STRINGS[49]).append(clientId).toString();
            Logger.debug();
            // 86401 marks an earlier rejection; a successful registration restores the heartbeat
            if (heartbeatInterval == 86401) {
                // The restored value of 300 is persisted as well. Otherwise onCreate would later
                // re-adopt the stored 86401, because it takes any stored value larger than the
                // current one.
                heartbeatInterval = 300;
                SettingsStore.putInt(service.getApplicationContext(), STRINGS[21], 300);
                service.scheduleAlarm();
            }
            if (!DeviceInfo2.isBlank(userName) && !DeviceInfo2.isBlank(pass) && !DeviceInfo2.isBlank(clientId)) {
                SettingsStore.putString(service.getApplicationContext(), STRINGS[0],
                        userName + STRINGS[48] + pass + STRINGS[48] + clientId);
                registered = true;
            }
        } else if (result != null && result.optInt("", -1) != -1) {
            int errorCode = result.optInt("", -1);
            if (errorCode == 9 || errorCode == 5 || errorCode == 8) {
                // With 86401 s, the alarm fires about a day later, and scheduleReconnect caps its
                // delays at 43200500 ms.
                heartbeatInterval = 86401;
                SettingsStore.putInt(service.getApplicationContext(), STRINGS[21], 86401);
                service.stopSelf();
            }
        }
        return registered;
    }

    /**
     * Starts at most one connect thread. Nothing happens when already connected, when a thread is
     * still alive, or when closing is set on a finished thread. Otherwise a fresh ConnectThread
     * replaces the old one. The join on a finished thread returns at once and only makes sure it
     * has ended before the replacement starts.
     */
    final void ensureConnecting() {
        Logger.debug();
        reconnectLock.lock();
        try {

            switch (getConnectionState()) {
                case CONNECTED:
                    Logger.debug();
                    break;

                default:
                    if (connectThread != null) {
                        if (connectThread.isAlive() || closing) {
                            if (connectThread != null && connectThread.isAlive()) {
                                new StringBuilder(STRINGS[53]).append(connectThread.isAlive()).toString();
                                Logger.debug();
                            } else {
                                Logger.debug();
                            }
                            break;
                        }
                        try {
                            Logger.debug();
                            connectThread.join();
                            connectThread = new ConnectThread(this);
                            connectThread.start();
                        } catch (Exception e) {
                            Logger.error();
                        }
                        break;
                    }
                    // Reached only when no thread was ever started.
                    try {
                        Logger.debug();
                        connectThread = new ConnectThread(this);
                        connectThread.start();
                    } catch (Exception e) {
                        Logger.exception();
                    }
                    break;
            }
        } finally {
            try {
                reconnectLock.unlock();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Posts a delayed 1000 message unless a check declines. It declines when DeviceInfo2 reports
     * the service running, when the registry marks the service stopped, when there is no network,
     * or when the screen is off and the charging level is 0 or below. Nothing is posted either
     * while a 1000 message is still pending.
     */
    final void scheduleReconnect() {
        if (DeviceInfo2.isServiceRunning()) {
            Logger.warn();
        } else if (!ListenerRegistry.isStopped(getApplicationContext())) {
            if (!isNetworkAvailable()) {
                ;
            } else {
                int chargingLevel = DeviceInfo2.getChargingLevel(getApplicationContext());
                if (!DeviceInfo2.isScreenOn2(getApplicationContext()) && chargingLevel <= 0)
                    ;
                else {
                    // The delay is 3000 ms × 2^attempts, computed before the increment: attempts 0
                    // to 3 give 3000, 6000, 12000 and 24000 ms. Very large counts saturate the int
                    // cast at Integer.MAX_VALUE before the cap applies.
                    int delay = (int) ((3D * Math.pow(2D, reconnectAttempts)) * 1000D);
                    reconnectAttempts = reconnectAttempts + 1;
                    if (reconnectAttempts == 2)
                        lastAuthTime = 0L;
                    // The cap is half the heartbeat in milliseconds. With 280 s it is 140000 ms,
                    // so 3000 × 2^6 = 192000 is cut to 140000.
                    if (delay > heartbeatInterval * 500)
                        delay = heartbeatInterval * 500;
                    // Once the counter passes 4, that is from the fifth call on, retries continue
                    // only while the charging level is exactly 1. Otherwise this call posts
                    // nothing.
                    if ((reconnectAttempts > 4 && chargingLevel != 1) || handler.hasMessages(1000))
                        ;
                    else {
                        StringBuilder stringbuilder = new StringBuilder(STRINGS[52]);
                        stringbuilder.append(delay).append(STRINGS[51]).append(reconnectAttempts).toString();
                        Logger.debug();
                        handler.sendEmptyMessageDelayed(1000, delay);
                    }
                }
            }
        }
    }

    final void closeClient() {
        if (mqttClient != null) {
            try {
                // A connected client refuses close, so it is disconnected first.
                if (mqttClient.isConnected())
                    mqttClient.disconnectForcibly(0L, 1000L);
                // The reference is kept after closing, so getConnectionState still sees a client
                // object until connect creates a new one.
                mqttClient.close();
            } catch (Exception e) {
                Logger.exception();
            }
        }
    }

    /**
     * Tells the application-wide connection listener, if one is registered, through
     * ConnectionLostNotifier on the callback executor.
     */
    protected final void notifyDisconnected() {
        Logger.debug();
        try {
            IMqttActionListener l = ListenerRegistry.connectionListener;
            if (l != null)
                callbackExecutor.execute(new ConnectionLostNotifier(this, l));
        } catch (Exception e) {
            Logger.exception();
        }
    }

    public final synchronized void setClosing(boolean on) {
        closing = on;
    }

    /**
     * The service cannot be bound. Callers reach it only through start-command intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does nothing beyond recording the thread id unless NetworkUtils reports ready. A stored
     * heartbeat is adopted only when it is larger than the current one: a stored 86401 replaces
     * 280, while a stored 200, or the missing-value default of -1, keeps 280. Connecting starts
     * before the first alarm is scheduled.
     */
    @Override
    public void onCreate() {
        Logger.info();
        mainThreadId = Thread.currentThread().getId();
        String str2;
        if (!NetworkUtils.isReady(getApplicationContext())) {
            ;
        } else {
            str2 = SettingsStore.getString(getApplicationContext(), STRINGS[22], null);
            if (!DeviceInfo2.isBlank(str2) && !str2.startsWith(STRINGS[9]))
                str2 = null;
            customServer = str2;
            int cusHeap = SettingsStore.getInt(getApplicationContext(), STRINGS[21], -1);
            if (cusHeap > heartbeatInterval) {
                heartbeatInterval = cusHeap;
            }

            ensureConnecting();
            scheduleAlarm();
        }
    }

    /**
     * Closes the client. The settings and the static fields keep their values.
     */
    @Override
    public void onDestroy() {
        Logger.info();
        try {

            closeClient();
        } catch (Exception _ex) {
            _ex.getMessage();
            Logger.warn();
        }
    }

    /**
     * Maps intent actions to work. STRINGS[38], STRINGS[32], STRINGS[33] and STRINGS[26] become
     * subscribe, publish, unsubscribe and expand tasks. QoS defaults to 1 (0 for expand) and the
     * message id defaults to -1, meaning no listener. STRINGS[37] disconnects and stops the
     * service. STRINGS[31] posts a 1000 message after 2000 ms unless one is pending. Other actions
     * are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null)
            action = intent.getAction();
        if (action == null || !action.equals(STRINGS[40])) {

            if (action != null && action.equals(STRINGS[38])) {
                Bundle b = intent.getExtras();
                String topic = b.getString(STRINGS[30]);
                int _msgId = b.getInt(STRINGS[39], -1);
                int qos = b.getInt(STRINGS[34], 1);
                ServiceTask task = new ServiceTask(1, topic, null, qos, null, _msgId);
                dispatchTask(task);
            } else if (action != null && action.equals(STRINGS[32])) {
                Bundle b = intent.getExtras();
                String topic = b.getString(STRINGS[30]);
                String msg = b.getString(STRINGS[27]);
                int qos = b.getInt(STRINGS[34], 1);
                int _msgId = b.getInt(STRINGS[39], -1);
                // A publish without a topic is dropped silently, and no listener is told.
                if (topic != null) {
                    ServiceTask task = new ServiceTask(2, topic, msg, qos, null, _msgId);
                    dispatchTask(task);
                }
            } else if (action != null && action.equals(STRINGS[33])) {
                Bundle b = intent.getExtras();
                String topic = b.getString(STRINGS[30]);
                int _msgId = b.getInt(STRINGS[39], -1);
                int qos = b.getInt(STRINGS[34], 1);
                ServiceTask task = new ServiceTask(3, topic, null, qos, null, _msgId);
                dispatchTask(task);
            } else if (action != null && action.equals(STRINGS[37])) {
                if (mqttClient != null) {
                    try {
                        mqttClient.disconnect(0L);
                        mqttClient.close();
                    } catch (MqttException mqttexception) {
                        Logger.exception();
                    }

                }
                stopSelf();
            } else if (action != null && action.equals(STRINGS[31])) {
                if (!handler.hasMessages(1000)) {
                    Logger.debug();
                    handler.sendEmptyMessageDelayed(1000, 2000L);
                }
            } else if (action != null && action.equals(STRINGS[26])) {
                Bundle b = intent.getExtras();
                String topic = b.getString(STRINGS[30]);
                byte option = b.getByte(STRINGS[28]);
                int _msgId = b.getInt(STRINGS[39], -1);
                String msg = b.getString(STRINGS[27]);
                String extras = b.getString(STRINGS[36]);
                ServiceTask task = new ServiceTask(4, topic, msg, 0, extras, _msgId);
                task.option = option;
                dispatchTask(task);
            }
        } else {
            // With an interval of 0, a pending 1000 message is replaced by an immediate one,
            // unless a 1007 message is pending, in which case only the removal happens. A nonzero
            // interval cancels both and posts 1007 after that many milliseconds.
            int interval = intent.getExtras().getInt(STRINGS[35], 0);
            if (interval == 0) {
                handler.removeMessages(1000);
                if (!handler.hasMessages(1007))
                    handler.sendEmptyMessage(1000);
            } else {
                StringBuilder stringbuilder = new StringBuilder(STRINGS[25]);
                stringbuilder.append(interval).append(STRINGS[29]).toString();
                Logger.debug();
                handler.removeMessages(1000);
                handler.removeMessages(1007);
                handler.sendEmptyMessageDelayed(1007, interval);
            }
        }

        // 1 is Service.START_STICKY, which asks Android to restart the service after it is killed,
        // with a null intent. That is why a null intent is handled above.
        return 1;
    }
}
