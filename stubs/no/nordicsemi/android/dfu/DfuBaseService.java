// Stand-in for the Nordic DFU library's DfuBaseService: the intent keys, broadcasts and progress
// codes of a firmware upload service. It shows the upload notification, connects to the device's
// boot loader, writes the zip's application image to its DFU service (start, packets, validate,
// activate and reset), reporting progress and errors as the library's local broadcasts.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class DfuBaseService extends IntentService {

    public static final int NOTIFICATION_ID = 283;

    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_MIME_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE";
    public static final String EXTRA_FILE_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_KEEP_BOND = "no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_ERROR_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE";

    public static final String MIME_TYPE_ZIP = "application/zip";
    /**
     * File type taken from the zip's content.
     */
    public static final int TYPE_AUTO = 0;

    /**
     * Progress broadcast: EXTRA_DATA holds a percentage 0..100 or one of the PROGRESS_ states.
     */
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final int PROGRESS_CONNECTING = -1;
    public static final int PROGRESS_STARTING = -2;
    public static final int PROGRESS_ENABLING_DFU_MODE = -3;
    public static final int PROGRESS_VALIDATING = -4;
    public static final int PROGRESS_DISCONNECTING = -5;
    public static final int PROGRESS_COMPLETED = -6;
    public static final int PROGRESS_ABORTED = -7;

    /**
     * Error broadcast: EXTRA_DATA holds the code, EXTRA_ERROR_TYPE says how to read it.
     */
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    /**
     * The code is a connection status (GattError.parseConnectionError); otherwise a GATT status
     * (GattError.parse).
     */
    public static final int ERROR_TYPE_COMMUNICATION_STATE = 1;

    private static final int ERROR_TYPE_OTHER = 0;
    private static final String CHANNEL_ID = "dfu";

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /**
     * The Activity the upload notification opens.
     */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String name = intent.getStringExtra(EXTRA_DEVICE_NAME);
        notify(intent, name != null ? name : address, "Uploading firmware");
        broadcastProgress(PROGRESS_CONNECTING);
        byte[] image = readImage(intent.getStringExtra(EXTRA_FILE_PATH));
        if (image == null) {
            broadcastError(BluetoothGatt.GATT_FAILURE, ERROR_TYPE_OTHER);
            return;
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothGatt gatt = manager.getAdapter().getRemoteDevice(address).connectGatt(this, false, mCallback);
        try {
            if (!step() || !mConnected) {
                broadcastError(CONNECTION_TIMEOUT, ERROR_TYPE_COMMUNICATION_STATE);
                return;
            }
            BluetoothGattService dfu = gatt.discoverServices() && step() ? gatt.getService(DFU_SERVICE) : null;
            if (dfu == null) {
                broadcastError(BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, ERROR_TYPE_OTHER);
                return;
            }
            BluetoothGattCharacteristic control = dfu.getCharacteristic(DFU_CONTROL_POINT);
            BluetoothGattCharacteristic packet = dfu.getCharacteristic(DFU_PACKET);
            broadcastProgress(PROGRESS_STARTING);
            int size = image.length;
            if (!write(gatt, control, new byte[] {OP_START, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)})) {
                return;
            }
            int percent = -1;
            for (int sent = 0; sent < size; sent += PACKET_SIZE) {
                if (!write(gatt, packet, Arrays.copyOfRange(image, sent, Math.min(size, sent + PACKET_SIZE)))) {
                    return;
                }
                int now = (int) ((sent + Math.min(PACKET_SIZE, size - sent)) * 100L / size);
                if (now != percent) {
                    percent = now;
                    broadcastProgress(percent);
                }
            }
            broadcastProgress(PROGRESS_VALIDATING);
            if (!write(gatt, control, new byte[] {OP_VALIDATE})) {
                return;
            }
            broadcastProgress(PROGRESS_DISCONNECTING);
            if (!write(gatt, control, new byte[] {OP_ACTIVATE_AND_RESET})) {
                return;
            }
            // the device resets into the new firmware and drops the link
            if (mConnected && !step()) {
                gatt.disconnect();
            }
            broadcastProgress(PROGRESS_COMPLETED);
        } catch (InterruptedException e) {
            broadcastProgress(PROGRESS_ABORTED);
        } finally {
            gatt.close();
        }
    }

    /** Legacy DFU service of the device's boot loader. */
    private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
    private static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123");
    private static final UUID DFU_PACKET = UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");
    private static final byte OP_START = 1;
    private static final byte OP_VALIDATE = 4;
    private static final byte OP_ACTIVATE_AND_RESET = 5;
    private static final int PACKET_SIZE = 20;
    private static final int CONNECTION_TIMEOUT = 0x08;
    private static final int TIMEOUT_SECONDS = 20;

    private final Semaphore mDone = new Semaphore(0);
    private volatile boolean mConnected;
    private volatile int mStatus;

    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mConnected = newState == BluetoothProfile.STATE_CONNECTED;
            mDone.release();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mDone.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mStatus = status;
            mDone.release();
        }
    };

    /** Waits for the next callback. */
    private boolean step() throws InterruptedException {
        return mDone.tryAcquire(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /** Writes the value and waits for its completion; reports an error and answers false on failure. */
    private boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) throws InterruptedException {
        characteristic.setValue(value);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean started = gatt.writeCharacteristic(characteristic);
        if (!started || !step() || mStatus != BluetoothGatt.GATT_SUCCESS) {
            broadcastError(started ? mStatus : BluetoothGatt.GATT_FAILURE, ERROR_TYPE_OTHER);
            return false;
        }
        return true;
    }

    /** The application image of the zip (its .bin entry), or null. */
    private static byte[] readImage(String path) {
        if (path == null) {
            return null;
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().endsWith(".bin")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = zip.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, read);
                    }
                    return bytes.toByteArray();
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private void broadcastError(int error, int type) {
        Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_DATA, error);
        broadcast.putExtra(EXTRA_ERROR_TYPE, type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void broadcastProgress(int progress) {
        Intent broadcast = new Intent(BROADCAST_PROGRESS);
        broadcast.putExtra(EXTRA_DATA, progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Shows NOTIFICATION_ID; tapping it opens getNotificationTarget with the upload's extras.
     */
    private void notify(Intent intent, String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "DFU", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent target = new Intent(this, getNotificationTarget());
        target.putExtras(intent);
        PendingIntent pending = PendingIntent.getActivity(this, 0, target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
