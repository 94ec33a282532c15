// Stand-in for the Nordic DFU library's DfuBaseService: the intent keys, broadcasts and progress
// codes of a firmware upload service. This stand-in has no DFU transport: it shows the upload
// notification, reports connecting, then reports that the request is not supported.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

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
        String name = intent.getStringExtra(EXTRA_DEVICE_NAME);
        String title = name != null ? name : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);

        broadcastProgress(PROGRESS_CONNECTING);
        notify(intent, title, "Upload failed: firmware update is not supported");
        Intent error = new Intent(BROADCAST_ERROR);
        error.putExtra(EXTRA_DATA, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED);
        error.putExtra(EXTRA_ERROR_TYPE, ERROR_TYPE_OTHER);
        LocalBroadcastManager.getInstance(this).sendBroadcast(error);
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
