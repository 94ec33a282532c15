/*
 * Runs a Bluetooth firmware update. It reuses or downloads the firmware zip named by the
 * BlueUpdate extra, then either sends an OTA command over the bound UART service or, with the
 * reverse extra, starts scanning at once. A link loss after the command, or the reverse path,
 * starts repeated 5-second LE scans for the device address or its variant with the last two parts
 * swapped. The device found is handed to DfuService as the upload target. Local broadcasts from
 * both services drive the progress bar, retries and completion, and each give-up, close and
 * completion path calls releaseResource before the result code is read.
 */
package com.valrario.bike.ui.device.dfu;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valrario.bike.R;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.service.bike.device.dfu.DownLoaderTask;
import com.valrario.bike.service.bike.device.dfu.IDfuPacDownLoadListener;
import com.valrario.bike.service.bike.device.uart.UARTService;
import com.valrario.bike.transport.http.model.response.bike.device.BlueUpdate;
import com.valrario.bike.ui.base.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.error.GattError;

/**
 * 固件更新
 */
public class DfuActivity extends BaseActivity implements IDfuPacDownLoadListener{
    private static final String TAG = DfuActivity.class.getSimpleName();
    /**
     * OTA_SEND_CODE and FOR_STABLE are the messages DfuHandler acts on; EXCEED_RETRY_TIME and
     * UPGRADE_SUCCESS are passed to setResult.
     */
    public static final int OTA_SEND_CODE = 0;
    public static final int EXCEED_RETRY_TIME = 1;
    public static final int NO_FOUND_TARGET = 2;
    public static final int UPGRADE_SUCCESS = 3;
    public static final int FOR_STABLE = 4;
    /**
     * Intent extra key; when true the OTA command is skipped and the scan starts as soon as the
     * firmware file is ready.
     */
    public static final  String REVERSE = "reverse";

    private BlueUpdate mBlueUpdate;
    /**
     * mUpgradeAddr holds whichever of mDeviceAddr or its swapped form mRevertAddr the scan
     * matched; upload() sends that address to DfuService.
     */
    private String mDeviceName, mDeviceAddr, mUpgradeAddr, mRevertAddr, mFilePath;
    private boolean mLinkLossOccur, mIsScanning, mIsDfu, mFindTarget;
    private ProgressBar mProgressBar;
    private UARTService.UARTBinder mServiceBinder;
    private BluetoothAdapter mBluetoothAdapter;
    private ImageView mCloseBtn;
    private DfuHandler mHandler;
    DownLoaderTask mDownLoaderTask;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Static, so one pool of five download threads is shared by every instance of this activity
     * and created lazily on the first download.
     */
    private static ExecutorService mThreadPool;
    /**
     * mRetry counts DFU error restarts and mFindTargetTime counts empty scans; each gives up once
     * it goes above 4.
     */
    private int mRetry, mFindTargetTime;

    private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null)
                return ;
            // Takes the name of every device seen, matching or not; upgrade() resets it from the
            // matched device before uploading.
            mDeviceName = device.getName();
            // Either address counts as the target; each matching callback overwrites mUpgradeAddr
            // and mBluetoothDevice, so the last match before the timeout is the one used.
            if (!TextUtils.isEmpty(mDeviceAddr) && mDeviceAddr.equals(device.getAddress())) {
                mUpgradeAddr = mDeviceAddr;
                mFindTarget = true;
                mBluetoothDevice = device;
            } else if (!TextUtils.isEmpty(mRevertAddr) && mRevertAddr.equals(device.getAddress())){
                mUpgradeAddr = mRevertAddr;
                mBluetoothDevice = device;
                mFindTarget = true;
            }
        }
    };

    private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("no.nordicsemi.android.valrario.BROADCAST_CONNECTION_STATE")) {
                final int state = intent.getIntExtra("no.nordicsemi.android.valrario.EXTRA_CONNECTION_STATE", 0);

                switch (state) {
                    // -1: link loss
                    case -1:
                        onLinklossOccur();
                        break;
                    default:
                    break;
                }
            } else if (action.equals("no.nordicsemi.android.valrario.BROADCAST_ERROR")) {
                final String message = intent.getStringExtra("no.nordicsemi.android.valrario.EXTRA_ERROR_MESSAGE");
                final int errorCode = intent.getIntExtra("no.nordicsemi.android.valrario.EXTRA_ERROR_CODE", 0);
                onError(message, errorCode);
            } else if (action.equals("no.nordicsemi.android.valrario.uart.BROADCAST_UART_RX")) {
                final String data = intent.getStringExtra("no.nordicsemi.android.valrario.uart.EXTRA_DATA");
                if (data.equals(new String("ota\n")))
                    return ;
            } else if (action.equals("no.nordicsemi.android.valrario.uart.BROADCAST_UART_TX")) {

            } else if (action.equals(DfuService.BROADCAST_PROGRESS)) {
                final int progress = intent.getIntExtra(DfuService.EXTRA_DATA, 0);
                // Named DfuService states are only logged; any value not matched below is taken as
                // a transfer percentage.
                switch (progress) {
                    case DfuService.PROGRESS_CONNECTING:
                        Log.e(TAG, "PROGRESS_CONNECTING");
                        break;
                    case DfuService.PROGRESS_STARTING:
                        Log.e(TAG, "PROGRESS_STARTING");
                        break;
                    case DfuService.PROGRESS_ENABLING_DFU_MODE:
                        Log.e(TAG, "PROGRESS_ENABLING_DFU_MODE");
                        break;
                    case DfuService.PROGRESS_VALIDATING:
                        Log.e(TAG, "PROGRESS_VALIDATING");
                        break;
                    case DfuService.PROGRESS_DISCONNECTING:
                        Log.e(TAG, "PROGRESS_DISCONNECTING");
                        break;
                    case DfuService.PROGRESS_COMPLETED:
                        closeService();
                        mRetry = -1;
                        onTransferCompleted();
                        break;
                    case DfuService.PROGRESS_ABORTED:
                        break;
                    default:
                        // Maps the transfer percentage onto the part of the bar after the 20
                        // points used for the download: 0 gives 20, 50 gives 60, 100 gives 100.
                        mProgressBar.setIndeterminate(false);
                        double tmp = progress;
                        mProgressBar.setProgress((int)(tmp / 1.25 + 20));
                        Log.e(TAG, (int)(tmp / 1.25 + 20) + "");
                        break;
                }
            } else if (action.equals(DfuService.BROADCAST_ERROR)) {
                final int error = intent.getIntExtra(DfuService.EXTRA_DATA, 0);
                final int errorType = intent.getIntExtra(DfuService.EXTRA_ERROR_TYPE, 0);
                final boolean connectionError = errorType == DfuService.ERROR_TYPE_COMMUNICATION_STATE;
                if (connectionError)
                    Log.e(TAG, "Upload failed: " + GattError.parseConnectionError(error));
                else
                    Log.e(TAG, "Upload failed: " + GattError.parse(error));
                // 04 is an octal literal equal to 4. Starting from 0, the first five errors each
                // stop the service and restart the upload, and the sixth finishes with
                // EXCEED_RETRY_TIME.
                if (mRetry > 04) {
                    mRetry = 0;
                    DfuActivity.this.setResult(EXCEED_RETRY_TIME);
                    finish();
                    releaseResource();
                } else {
                    closeService();
                    upload();
                    mRetry++;
                }
                // Whichever branch ran, the DFU notification is cancelled 200 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(DfuService.NOTIFICATION_ID);
                    }
                }, 200);
            }
        }

    };


    /**
     * Each call scans for 5 seconds, then either upgrades the matched device or scans again. With
     * mFindTargetTime starting at 0, six empty scans (about 30 seconds) pass before it finishes
     * with EXCEED_RETRY_TIME. mBluetoothAdapter must already be set by isBLEEnabled.
     */
    private void againScan() {
        mBluetoothAdapter.startLeScan(mLEScanCallback);
        mIsScanning = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // releaseResource clears mIsScanning, so a timeout that still runs after teardown
                // does nothing.
                if (mIsScanning) {
                    mIsScanning = false;
                    stopScan();
                    if (mFindTarget) {
                        upgrade(mBluetoothDevice);
                        Log.e(TAG, "upgrade begin");
                        mFindTarget = false;
                    } else if (mFindTargetTime > 04){
                        mFindTargetTime = 0;
                        Log.e(TAG, "抱歉,真的没有找到目标设备,等待设备重启");
                        setResult(EXCEED_RETRY_TIME);
                        finish();
                        releaseResource();
                    } else {
                        Log.e(TAG, "没有找到目标设备");
                        againScan();
                        mFindTargetTime++;
                    }
                }
            }
        }, 5000);
    }

    private void stopScan() {
        mBluetoothAdapter.stopLeScan(mLEScanCallback);
    }

    private void upgrade(BluetoothDevice device) {
        // Replaces the name left by the last scan result with the matched device's own name.
        mDeviceName = device.getName();
        upload();
    }

    /**
     * Swaps the last two colon-separated parts, so a:b:c:d:e:f becomes a:b:c:d:f:e. mDeviceAddr
     * must have at least six parts or the array index fails.
     */
    private void revertAddr() {
        String [] address = mDeviceAddr.split(":");
        StringBuilder builder = new StringBuilder();
        builder.append(address[0]).append(":").append(address[1]).append(":").append(address[2]).append(":").
                append(address[3]).append(":").append(address[5]).append(":").append(address[4]);
        mRevertAddr = builder.toString();
        Log.e(TAG, "address = " + mRevertAddr);
    }

    /**
     * mLinkLossOccur is set only when the delayed message is handled, so once one link loss has
     * been handled, later broadcasts start no new scan.
     */
    private void onLinklossOccur() {
        if (!mLinkLossOccur) {
            mHandler.sendEmptyMessageDelayed(OTA_SEND_CODE, 500);
            Log.e(TAG, "link loss");
        }
    }

    /**
     * releaseResource removes every pending handler message, so it must run before FOR_STABLE is
     * queued or the delayed finish would be dropped.
     */
    private void onTransferCompleted() {
        releaseResource();
        setResult(UPGRADE_SUCCESS);
        mHandler.sendEmptyMessageDelayed(FOR_STABLE, 2000);
    }

    /**
     * Also used for each retry; the service reads its target from mUpgradeAddr and mFilePath,
     * which are both set before the first upload.
     */
    public void upload() {
        final Intent service = new Intent(this, DfuService.class);
        service.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, mUpgradeAddr );
        service.putExtra(DfuService.EXTRA_DEVICE_NAME, mDeviceName);
        service.putExtra(DfuService.EXTRA_MIME_TYPE, DfuService.MIME_TYPE_ZIP);
        service.putExtra(DfuService.EXTRA_FILE_TYPE, DfuService.TYPE_AUTO);
        service.putExtra(DfuService.EXTRA_FILE_PATH, mFilePath);
        service.putExtra(DfuService.EXTRA_KEEP_BOND, false);
        startService(service);
        Log.e(TAG, "start service");
    }

    private void closeService() {
        final Intent service = new Intent(this, DfuService.class);
        stopService(service);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(DfuService.NOTIFICATION_ID);
            }
        }, 200);
    }

    private void onError(String error, int errorCode) {
        Log.e(TAG, error + "\r" + errorCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dfu_layout_activity);
        setSwipeEnable(false);
        init();
    }

    private void init() {
        mHandler = new DfuHandler(this);
        mProgressBar = (ProgressBar) findViewById(R.id.indicate_pb);
        mCloseBtn = (ImageView) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                releaseResource();
            }
        });
        // These extras come from the launching intent; a missing dfu extra ends in the sorry
        // dialog in checkZipExist.
        mBlueUpdate = (BlueUpdate) getIntent().getSerializableExtra("dfu");
        mDeviceAddr = getIntent().getStringExtra("addr");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
        mIsDfu = getIntent().getBooleanExtra(REVERSE, false);
        // The work starts once bound to UARTService, whose link carries the OTA command.
        bindService(new Intent(this, UARTService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only the first UARTBinder is kept, and nothing starts unless Bluetooth is on.
            if (mServiceBinder == null && binder instanceof UARTService.UARTBinder) {
                mServiceBinder = (UARTService.UARTBinder) binder;
                if (isBLEEnabled()) {
                    checkZipExist();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    private void checkZipExist() {
        if (null != mBlueUpdate) {
            // The file is named after the last path segment of the download URL, inside the app's
            // external dfu directory, so a file already saved under that name is reused without
            // downloading.
            File file = new File(getExternalFilesDir("dfu"), mBlueUpdate.getDownloadUrl().substring(mBlueUpdate.getDownloadUrl().lastIndexOf(File.separator) + 1));
            Log.e(TAG, "url = " + mBlueUpdate.getDownloadUrl());
            mFilePath = file.getAbsolutePath();
            if (!file.exists()) {
                initDownLoad(file);
            } else {
                // The download counts as done at 20 points. Without the reverse flag the OTA
                // command goes over UART, and scanning waits for the link-loss broadcast.
                mProgressBar.setProgress(20);
                if (mIsDfu) {
                    revertAddr();
                    againScan();
                }else
                    mServiceBinder.send(otaCommand());
            }
        } else {
            DialogBuilder2 dialogBuilder = new DialogBuilder2(this);
            dialogBuilder.setMessage(R.string.sorry_tips);
            dialogBuilder.build().show();
        }
    }
    /**
     * Builds the command from a fixed byte prefix followed by the characters 1 and ]; the bytes
     * are turned into a String with the platform default charset.
     */
    private String otaCommand() {
        byte b[] = new byte[] {(byte)0x5b, (byte)0x0a, (byte)0, (byte)1, (byte)1, (byte)1,};
        String s = new String(b);
        s += "1";
        s += "]";
        return s;
    }

    private void initDownLoad(File file) {
        mDownLoaderTask = new DownLoaderTask(mBlueUpdate, file, this);
        mDownLoaderTask.setListener(this);
        if (mThreadPool == null)
            mThreadPool = Executors.newFixedThreadPool(5);
        //async task and thread pool version issue
        if (Build.VERSION.SDK_INT < 11)
            mDownLoaderTask.execute();
        else
            mDownLoaderTask.executeOnExecutor(mThreadPool);
    }


    /**
     * Covers the UART service's connection, error and data broadcasts plus DfuService progress and
     * error; the receiver is registered with LocalBroadcastManager, so only broadcasts sent in
     * this process arrive.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.valrario.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("no.nordicsemi.android.valrario.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.valrario.uart.BROADCAST_UART_RX");
        intentFilter.addAction("no.nordicsemi.android.valrario.uart.BROADCAST_UART_TX");
        //DFU
        intentFilter.addAction(DfuService.BROADCAST_PROGRESS);
        intentFilter.addAction(DfuService.BROADCAST_ERROR);
        return intentFilter;
    }

    @Override
    public void onFailed(String msg) {
    }

    @Override
    public void onSuccess(String filePath, BlueUpdate blueUpdate) {
        // setMax(100) replaces the max set by beginDownLoad, so the fixed 20 and the DFU mapping
        // use a 0 to 100 scale.
        mBlueUpdate.setIsDownLoad(true);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(20);//下载进度20 固定
        if (mIsDfu) {
            revertAddr();
            againScan();
        }else
            mServiceBinder.send(otaCommand());
    }

    @Override
    public void progress() {
        // Here the bar's max is the BlueUpdate max set in beginDownLoad, and the value shown is a
        // fifth of the download progress.
        mProgressBar.setProgress(mBlueUpdate.getProgress() / 5);//下载进度占五分之一
    }

    @Override
    public void beginDownLoad() {
        mProgressBar.setMax(mBlueUpdate.getMax());
    }

    @Override
    public void cancelDownLoad(String msg) {
    }

    protected boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Also stores the adapter that againScan and stopScan use, so this must run before any
        // scan.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseResource();
    }

    /**
     * Stops broadcasts, scanning, pending handler work, the download and DfuService together.
     */
    private void releaseResource() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
        mIsScanning = false;
        if (mBluetoothAdapter != null)
            stopScan();
        mHandler.removeCallbacksAndMessages(null);
        if (mDownLoaderTask != null)
            mDownLoaderTask.cancel(true);
        closeService();

    }

    private static class DfuHandler extends Handler {
        /**
         * Holds the activity weakly so delayed messages do not keep a finished activity alive; a
         * message that arrives after it is collected is dropped.
         */
        private final WeakReference<DfuActivity> activityRef;

        public DfuHandler(DfuActivity activity) {
            activityRef = new WeakReference<DfuActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                if (msg.what == OTA_SEND_CODE) {
                    activityRef.get().mLinkLossOccur = true;
                    activityRef.get().revertAddr();
                    activityRef.get().againScan();
                } else if (msg.what == FOR_STABLE) {
                    // Arrives 2 seconds after completion and only closes the screen, since the
                    // result was already set.
                    activityRef.get().finish();
                }
            }
        }
    }
}
