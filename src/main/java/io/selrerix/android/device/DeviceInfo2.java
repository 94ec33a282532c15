package io.selrerix.android.device;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import io.selrerix.android.NetworkUtils;
import io.selrerix.android.core.WakeLockHolder;
import io.selrerix.android.core.SelreRixDaemonService;
import io.selrerix.android.core.SelreRixReceiver;
import io.selrerix.android.core.SelreRixService;
import io.selrerix.android.device.dns.DnsResolver;
import io.selrerix.android.address.IpAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DeviceInfo2 {

    private static final String[] strings;

    private static final X500Principal certPrincipal;

    private static final String cacheFilePath;

    public static int ipSource;

    private static final ArrayList<String> blockedHosts;
    private static final ArrayList<String> trustedHosts;

    private static String serverUrl;

    private static int serverPort;

    private static final ArrayList<String> dnsServers;

    private static String serverPath;

    static String serverHost;

    public static byte lookupMode;

    static {
        strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars(""))};
        certPrincipal = new X500Principal(strings[52]);
        cacheFilePath = Environment.getExternalStorageDirectory().getPath() + decode(toChars(""));
        ipSource = 0;
        blockedHosts = new ArrayList<String>();
        trustedHosts = new ArrayList<String>();
        blockedHosts.add(decode(toChars("")));
        blockedHosts.add(decode(toChars("")));
        blockedHosts.add(strings[12]);
        blockedHosts.add(decode(toChars("")));
        blockedHosts.add(decode(toChars("")));
        trustedHosts.add(decode(toChars("")));
        dnsServers = new ArrayList<String>();
        dnsServers.add(decode(toChars("")));
        dnsServers.add(decode(toChars("")));
        dnsServers.add(decode(toChars("")));
        dnsServers.add(strings[15]);
        serverUrl = decode(toChars(""));
        serverPort = 8383;
        serverPath = decode(toChars(""));
        serverHost = decode(toChars(""));
        lookupMode = 0;
    }


    public static String getProcessTag(Context context) {
        Object service = context.getSystemService(strings[38]);
        if (service == null)
            return null;
        try {
            Object processValue = android.os.Process.class.getMethod(strings[39], (Class<?>[]) null)
                    .invoke(android.os.Process.class, (Object[]) null);
            Long tid = (Long) service.getClass().getMethod(strings[40], processValue.getClass())
                    .invoke(service, processValue);
            return String.valueOf(tid.longValue());
        } catch (Exception e) {
            Logger.error();
        }
        return null;
    }

    private static String writeCacheId(Context context, String entityBody) {
        if (!isExternalStorageAvailable() || !hasPermission(context, strings[12])) {
            return null;
        }

        FileOutputStream fos = null;
        File file = new File(cacheFilePath);
        if (file.exists()) {
            try {
                file.delete();
            } catch (SecurityException e) {
                return null;
            }
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.error();
            return null;
        }

        try {
            fos = new FileOutputStream(file);
            fos.write(entityBody.getBytes());
            fos.flush();
            Logger.info();
        } catch (IOException e) {
            Logger.error();
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return entityBody;
    }

    public static <T> String join(T[] array, String separator) {
        if (array == null || array.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (T element : array) {
            builder.append(element).append(separator);
        }
        builder.delete(builder.length() - separator.length(), builder.length());
        return builder.toString();
    }

    // Reverses the string masking: each char is XORed with a five-step key.
    private static String decode(char[] chars) {
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (length > i);
        return new String(chars).intern();
    }

    // Single-character input gets its first char pre-masked before decoding.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 9;
        return chars;
    }

    private static String digest(String src) {
        String sign = "";
        try {
            MessageDigest md = MessageDigest.getInstance(strings[37]);
            char[] c = src.toCharArray();
            byte[] temp = new byte[c.length];
            for (int i = 0; i < c.length; i++) {
                temp[i] = (byte) c[i];
            }
            byte[] hash = md.digest(temp);
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                int n = hash[i] & 255;
                if (n < 16)
                    buffer.append("");
                buffer.append(Integer.toHexString(n));
            }
            sign = buffer.toString();
        } catch (Exception e) {
            Logger.debug();
        }
        return sign;
    }

    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            builder.append(bytes[i]);
        }
        return builder.toString();
    }

    private static ArrayList<String> readLines(InputStream stream) {
        ArrayList<String> lines = new ArrayList<String>();
        try {
            InputStreamReader reader = new InputStreamReader(stream, strings[35]);
            BufferedReader buffer = new BufferedReader(reader, 2048);

            String line;
            while ((line = buffer.readLine()) != null) {
                line = line.trim();
                if (!"".equals(line)) {
                    lines.add(line);
                }
            }
            reader.close();
            buffer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static void releaseWakeLock() {
        try {
            PowerManager.WakeLock wakeLock = WakeLockHolder.getInstance().getWakeLock();
            if (wakeLock != null) {
                if (wakeLock.isHeld())
                    wakeLock.release();
                Logger.debug();
            }
        } catch (Exception e) {
            Logger.error();
        }
    }


    public static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(strings[10]);
        }
        PackageManager pm = context.getPackageManager();
        int ret = pm.checkPermission(permission, context.getPackageName());
        return (ret == PackageManager.PERMISSION_GRANTED);
    }


    public static boolean isBlank(String value) {
        if (value == null || value.length() == 0) {
            return true;
        }

        value = value.trim();
        if (value.length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmptyArray(JSONArray array) {
        return array == null || array.length() <= 0;
    }

    public static boolean isEmptyObject(JSONObject object) {
        return object == null || object.length() <= 0;
    }

    public static synchronized int getOrCreatePort(Context context) {
        int port = SettingsStore.getInt(context, strings[50], 0);
        if (port == 0) {
            port = 50000 + new Random().nextInt(10000 + 1);
            SettingsStore.putInt(context, strings[50], port);
            new StringBuilder(strings[51]).append(port).toString();
            Logger.debug();
        }
        return port;
    }


    public static String resolveHost(String host) {
        LookupTask r = new LookupTask(host);
        Thread resolverThread = new Thread(r);
        resolverThread.start();
        try {
            resolverThread.join(4000);
        } catch (Exception e) {
            Logger.error();
        }
        String ip = r.getResult();
        new StringBuilder(strings[42]).append(host).append(strings[41]).append(ip).toString();
        Logger.debug();
        return ip;

    }

    public static void saveServerInfo(Context context, String serverInfo) {
        SettingsStore.putString(context, strings[17], serverInfo);
        writeSettingId(context, serverInfo);
        writeCacheId(context, serverInfo);
    }


    public static boolean isServiceRunning() {
        return SelreRixService.heartbeatInterval == 86401;
    }

    private static void enableComponent(Context context, String serviceName) {
        try {
            if (context == null)
                return;
            if (serviceName == null || serviceName.trim().length() == 0)
                return;
            PackageManager pm = context.getPackageManager();
            if (pm == null)
                return;

            ComponentName component = new ComponentName(context.getPackageName(), serviceName);
            int state = pm.getComponentEnabledSetting(component);
            if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return;
            }

            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);
        } catch (Throwable e) {

        }
    }

    public static void startPeerServices(Context context) {

        try {
            String action = strings[0];
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(action);
            intent.addCategory(context.getPackageName());
            if (!pm.queryIntentServices(intent, 0).isEmpty()) {
                List<ResolveInfo> result = context.getPackageManager().queryIntentServices(new Intent(strings[0]), 0);
                if (result != null) {
                    for (ResolveInfo riService : result) {
                        if (isServiceRunningInPackage(context, riService.serviceInfo.packageName)) {
                            continue;
                        }
                        String serviceAction = strings[0];
                        String serviceName = riService.serviceInfo.packageName;
                        if (serviceName != null && serviceName.equals(context.getPackageName())) {
                            continue;
                        }
                        Intent innerIntent = new Intent();
                        innerIntent.setAction(serviceAction);
                        innerIntent.addCategory(serviceName);
                        context.startService(innerIntent);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error();
        }
    }

    private static boolean isExternalStorageAvailable() {
        boolean result = Environment.getExternalStorageState()
                .equals(strings[43]);
        if (!result) {
            Logger.debug();
        }
        return result;
    }


    private static boolean isServiceRunningInPackage(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(strings[8]);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo si : serviceList) {
            String pn = si.service.getPackageName();
            if (pn.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isJsonObject(String candidate) {
        if (isBlank(candidate)) {
            return false;
        }
        try {
            final Object value = new JSONTokener(candidate).nextValue();

            if (!(value instanceof JSONObject)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private static String readSettingId(Context context, String message) {
        if (hasPermission(context, strings[18])) {
            try {
                return Settings.System.getString(context.getContentResolver(), strings[17]);
            } catch (Exception e) {
            }
        }
        Logger.warn();
        return message;
    }

    public static String getNetworkOperator2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(strings[27]);
        return telephonyManager.getNetworkOperator();
    }

    public static String getNetworkType(Context context) {
        String netType = strings[48];
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(strings[49]);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo == null) {
                return netType;
            } else {
                String typeName = networkInfo.getTypeName();
                String subTypeName = networkInfo.getSubtypeName();

                if (typeName == null) {
                    netType = strings[48];
                    return netType;
                }

                netType = typeName;
                if (subTypeName != null) {
                    netType = netType + "" + subTypeName;
                }
                return netType;
            }
        } catch (Exception e) {
            netType = strings[48];
        }
        return netType;
    }

    public static int getStickyStatusValue(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(strings[47]));
        int status = intent.getIntExtra(strings[46], -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        int level = -1;
        if (isCharging) {
            level = intent.getIntExtra(strings[45], -1);
        }
        return level;
    }

    public static boolean isScreenOn2(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(strings[16]);
        return powerManager.isScreenOn();
    }

    private static String writeSettingId(Context context, String deviceId) {
        if (hasPermission(context, strings[18])) {
            try {
                if (Settings.System.putString(context.getContentResolver(), strings[17], deviceId)) {
                    return deviceId;
                }
                return null;
            } catch (Exception e) {
            }
        }
        Logger.warn();
        return null;
    }

    public static void acquireWakeLock(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(strings[16]);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, strings[36]);
            WakeLockHolder.getInstance().setWakeLock(wakeLock);
            if (!WakeLockHolder.getInstance().getWakeLock().isHeld()) {
                WakeLockHolder.getInstance().getWakeLock().acquire();
            }
            Logger.debug();
        } catch (Exception e) {
            Logger.error();
        }
    }

    public static JSONObject buildDeviceJson(Context context) {
        JSONObject ret = null;
        try {
            JSONObject o = new JSONObject();
            o.put("", 0);
            o.put("", NetworkUtils.appKey);
            String userId = getDeviceIdOr(context, " ");
            o.put("", userId);
            o.put("", getMacHash(context));
            String appName = NetworkUtils.getAppName(context);
            o.put("", isBlank(appName) ? context.getPackageName() : appName);
            o.put("", Settings.Secure.getString(context.getContentResolver(), strings[22]));
            o.put("", hasPermission(context, strings[33]) ? ((TelephonyManager) context.getSystemService(strings[27])).getSubscriberId() : " ");
            o.put("", 1);

            String clientInfo = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT) +
                    strings[32] + Build.MODEL +
                    strings[32] + PropertyReader.getProperty(context, strings[19], strings[21]) +
                    strings[32] + Build.DEVICE +
                    strings[32] + (isBlank(NetworkUtils.clientTag) ? " " : NetworkUtils.clientTag) +
                    strings[32] + strings[28] +
                    strings[32];


            String sourceDir = context.getApplicationInfo().sourceDir;
            boolean isSystemApp = false;
            if (isBlank(sourceDir)) {
                Logger.warn();
            } else {
                new StringBuilder(strings[20]).append(sourceDir).toString();
                Logger.debug();
                if (sourceDir.startsWith(strings[25])) {
                    isSystemApp = true;
                } else if (sourceDir.startsWith(strings[34])) {
                    isSystemApp = false;
                } else {
                    Logger.info();
                }
            }
            clientInfo += (isSystemApp ? 1 : 0) + strings[32];
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            clientInfo += (display == null ? strings[24] : display.widthPixels + "" + display.heightPixels) + strings[32] + context.getPackageName();
            o.put("", clientInfo);

            // The stored id is only consulted when the cache file cannot be written and
            // the system setting is unavailable or could not be initialised.
            boolean canWriteSettings = hasPermission(context, strings[18]);
            boolean canWriteFile = isExternalStorageAvailable() && hasPermission(context, strings[12]);
            boolean useStore;
            if (canWriteFile) {
                useStore = false;
            } else if (!canWriteSettings) {
                useStore = true;
            } else {
                useStore = !ensureSettingsId(context);
            }

            String deviceId = useStore ? SettingsStore.getString(context, strings[17], null) : null;
            if (useStore && !isBlank(deviceId)) {
                ipSource = 3;
            } else {
                deviceId = readSettingId(context, deviceId);
                if (!isBlank(deviceId)) {
                    ipSource = 1;
                } else {
                    deviceId = readCacheId(context);
                    if (!isBlank(deviceId)) {
                        ipSource = 2;
                        writeSettingId(context, deviceId);
                        SettingsStore.putString(context, strings[17], deviceId);
                    }
                }
            }

            if (!isBlank(deviceId)) {
                o.put("", deviceId);
            }

            o.put("", ipSource);
            String requestData = o.toString();
            new StringBuilder(strings[31]).append(requestData).toString();
            Logger.info();

            String serverUrl = DeviceInfo2.serverUrl;
            String ip = resolveHost(strings[30]);
            if (!isBlank(ip)) {
                serverUrl = new StringBuilder(strings[23]).append(ip)
                        .append("")
                        .append(serverPort)
                        .append(serverPath)
                        .toString();
                new StringBuilder(strings[29]).append(serverUrl).toString();
                Logger.debug();
            }

            String deviceResponseJsonText = RequestSender.send(context, serverUrl, requestData, false);

            new StringBuilder(strings[26]).append(deviceResponseJsonText).toString();
            Logger.info();

            ret = new JSONObject(deviceResponseJsonText);

        } catch (Exception e) {
            e.getMessage();
            Logger.warn();
        }
        return ret;
    }


    public static void enableServices(Context context) {
        enableComponent(context, SelreRixService.class.getName());
        enableComponent(context, SelreRixReceiver.class.getName());
        enableComponent(context, SelreRixDaemonService.class.getName());
    }

    public static String getServiceId(Context context) {
        return SelreRixService.getClientId(context);
    }

    public static String getAppKey(Context context) {
        String appKey = NetworkUtils.appKey;
        if (DeviceInfo2.isBlank(appKey)) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (null != info) {
                    Bundle metaData = info.metaData;
                    if (null != metaData) {
                        appKey = metaData.getString(strings[9]);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appKey;
    }

    private static String getMacHash(Context context) {
        if (!hasPermission(context, strings[15])) {
            return null;
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(strings[13]);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            if (mac != null && !mac.equals("")) {
                new StringBuilder(strings[14]).append(mac).toString();
                Logger.info();
                return digest(mac + Build.MODEL);
            }
        } catch (Exception e) {
            Logger.error();
        }
        return null;
    }

    private static String getDeviceIdOr(Context context, String message) {
        String deviceId;

        if (hasPermission(context, strings[33])) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(strings[27]);
            deviceId = tm.getDeviceId();
            return deviceId;
        }
        return message;
    }

    private static String readCacheId(Context context) {
        String result = null;

        if (!isExternalStorageAvailable() || !hasPermission(context, strings[12])) {
            Logger.warn();
        } else {
            File file = new File(cacheFilePath);
            if (file.exists()) {
                try {
                    ArrayList<String> ids = readLines(new FileInputStream(file));
                    if (ids.size() > 0) {
                        result = ids.get(0);
                        new StringBuilder(strings[11]).append(result).toString();
                        Logger.info();
                    }
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }
        return result;
    }

    private static String resolveIpAddress(String host) {
        if (isBlank(host))
            return null;
        else {
            List<IpAddress> ips;
            InetAddress address = null;
            try {
                long start = System.nanoTime();
                ips = DnsResolver.resolve(host, strings[4]);
                long finish = System.nanoTime();
                if (ips != null && !ips.isEmpty()) {
                    new StringBuilder(strings[3]).append(host).append(strings[2]).append(ips.toString()).append(strings[7]).append((finish - start) / 1000000).append(strings[6]).toString();
                    Logger.debug();
                    address = InetAddress.getByName(ips.get(0).joinParts());
                    lookupMode = 3;
                } else {
                    new StringBuilder(strings[3]).append(host).append(strings[5]).append((finish - start) / 1000000).append(strings[6]).toString();
                    Logger.debug();

                    start = System.nanoTime();
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    finish = System.nanoTime();
                    if (addresses != null && addresses.length > 0) {
                        address = addresses[0];
                        lookupMode = 2;
                        new StringBuilder(strings[1]).append(addresses.toString()).append(strings[7]).append((finish - start) / 1000000).append(strings[6]).toString();
                        Logger.debug();
                    }
                }
                if (address != null) {
                    return address.getHostAddress();
                }
            } catch (Exception e) {
                Logger.error();
                lookupMode = 2;
            }
            return null;
        }
    }

    private static boolean ensureSettingsId(Context context) {
        try {
            String deviceId = Settings.System.getString(context.getContentResolver(), strings[44]);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getDeviceIdOr(context, "");
            }
            Settings.System.putString(context.getContentResolver(), strings[44], deviceId);
            return true;

        } catch (Exception e) {

        }
        return false;
    }


}
