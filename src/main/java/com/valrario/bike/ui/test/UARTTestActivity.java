/*
 * A factory test screen that connects to a bike unit over a BLE UART service, sends text commands
 * and reads the replies, writes a serial number, uploads the unit's address, ICCID and serial to
 * the server, and runs a firmware update. After a 3-character serial is entered, the user picks a
 * device in the scanner fragment. startUart then starts and binds UARTService, whose local
 * broadcasts reach mCommonBroadcastReceiver and are handled by reply prefix. For an update, a
 * "bat:" reply leads to otaUpgrade sending "ota". The link loss that follows schedules ScanHandler
 * message 0, which swaps the address, rescans and finally starts DfuService. DFU progress and
 * error broadcasts then end the update or retry it.
 */
package com.valrario.bike.ui.test;

import android.app.Activity;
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
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder;
import com.valrario.bike.component.view.dialog.view.AlertDialogView;
import com.valrario.bike.component.view.toptitle.TopTitleView;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.device.uart.UARTInterface;
import com.valrario.bike.service.bike.device.uart.UARTService;
import com.valrario.bike.transport.http.model.request.bike.device.DeviceCodeSaveReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.device.dfu.DfuService;
import com.valrario.bike.ui.device.dfu.ScannerFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import no.nordicsemi.android.error.GattError;

public class UARTTestActivity extends BaseActivity implements View.OnClickListener, UARTInterface, ScannerFragment.DeviceSelectedListener {

	//------------------------------------common---------------------------------------
	private final String TAG = UARTTestActivity.class.getSimpleName();
	private Button mConnectButton,mUpLoadBtn,mDfuUpgrade,mCloseBtn;
	private TextView mDeviceNameView;
	private EditText mDeviceSNView;
	private String mDeviceName;
	private String mDeviceAddr;
	private String mSn;
	/**
	 * Non-cancelable "upgrading" dialog built once in initView and reused. Shown while an update
	 * runs, closed on DFU completion or when retries run out.
	 */
	private AlertDialogView mLoaing;
	private Button mGetIccid,mWsnBtn;
	private String mIccid;
	private Button mScannerBtn;
	/*The UART Service*/
	private UARTService.UARTBinder mServiceBinder;
	/**
	 * Filled with the digits "0" to "9" in onCreate. A received line of 20 characters whose first
	 * character is in this list is taken as the ICCID.
	 */
	private ArrayList<String> num=new ArrayList<String>();
	private Button mDfuUpgradeBtn;
	private ScanHandler mHandler;
	private TextView mDeviceAddrView,mDeviceICCIDView;
	private TextView mBatteryLevelView;
	private TextView mRecData;
	/**
	 * Set by otaUpgrade once "ota" has been sent. dfuUpgrade reads it to decide whether a link
	 * loss should start the rescan. upload and a disconnect broadcast clear it.
	 */
	private boolean mIsDfuUpgrade;
	/**
	 * Set on link loss. While true, otaUpgrade skips sending "ota" and starts the DFU upload
	 * directly. Cleared when DFU completes.
	 */
	private boolean mIsSendOta;
	//--------------------------------------dfu--------------------------------------
	private int mFileType=0;

	/**
	 * Fixed firmware package handed to DfuService. With mFileType 0, upload sends the zip MIME
	 * type.
	 */
	private String mFilePath="/storage/emulated/0/app_ota.zip";
	/**
	 * mDeviceAddr with its last two octets swapped, built by revertAddr just before the post-OTA
	 * rescan.
	 */
	private String mRevertAddr;

	/**
	 * Counts DFU retries after non-connection errors. Starting from 0, three retries are made
	 * (mRetry 0, 1, 2), and the fourth such error gives up.
	 */
	private int mRetry;
	private int mFileTypeTmp;


	private static final int SELECT_FILE_REQ=1;
	protected static final int REQUEST_ENABLE_BT = 2;
	private String mInitFilePath;
	private Uri mInitFileStreamUri;
	private Uri mFileStreamUri;
	private static final String EXTRA_URI = "uri";
	/**
	 * Address DFU is started for. The scan callback sets it to whichever of mDeviceAddr or
	 * mRevertAddr was seen.
	 */
	private String mUpgradeAddr;
	private BluetoothDevice mBluetoothDevice;
	/**
	 * mFindTarget is set by the scan callback when a matching address appears. mIsScanning lets
	 * the 4-second timeout run its check only once per scan.
	 */
	private boolean mFindTarget,mIsScanning;
	/**
	 * Number of fruitless rescans so far, reset to 0 when againScan gives up.
	 */
	private int mFindTargetTime;
	/**
	 * True when the "get battery" button asked for the level, so the reply is only shown. False
	 * when the OTA button asked, so the reply goes on to checkBatteryLevel.
	 */
	private boolean mGetBatt;
	
	/**
	 * Single receiver for every local broadcast from the UART and DFU services. It dispatches on
	 * the action string, and each action handled here must also be listed in makeIntentFilter.
	 */
	private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("no.nordicsemi.android.valrario.BROADCAST_CONNECTION_STATE".equals(action)) {
				final int state = intent.getIntExtra("no.nordicsemi.android.valrario.EXTRA_CONNECTION_STATE",
						0);
				// Cases handled: 1 connected, 2 connecting, 0 disconnected, -1 link loss. Any
				// other value is ignored.
				switch (state) {
				case 1:
					mDeviceName = intent.getStringExtra("no.nordicsemi.android.valrario.EXTRA_DEVICE_NAME");
					onDeviceConnected();
					break;
				case 2:
					onDeviceConnecting();
					break;
				case 0:
					onDeviceDisconnected();
					if(mIsDfuUpgrade) {
						mIsDfuUpgrade = false;
					}
					mDeviceName = null;
					break;
				case -1:
					onLinklossOccur();
					break;

				default:
					break;
				}
			} else if ("no.nordicsemi.android.valrario.BROADCAST_SERVICES_DISCOVERED".equals(action)) {
				final boolean primaryService = intent.getBooleanExtra(
						"no.nordicsemi.android.valrario.EXTRA_SERVICE_PRIMARY", false);
				final boolean secondaryService = intent.getBooleanExtra(
						"no.nordicsemi.android.valrario.EXTRA_SERVICE_SECONDARY", false);
				// A missing primary service reports the device as unsupported. The secondary flag
				// is only passed along.
				if (primaryService)
					onServicesDiscovered(secondaryService);
				else
					onDeviceNotSupported();
			} else if ("no.nordicsemi.android.valrario.DEVICE_READY".equals(action)) {
				onDeviceReady();
			} else if ("no.nordicsemi.android.valrario.BROADCAST_BOND_STATE".equals(action)) {

				switch (intent.getIntExtra("no.nordicsemi.android.valrario.EXTRA_BOND_STATE", BluetoothDevice.BOND_NONE)) {
				case BluetoothDevice.BOND_BONDING:
					onBondingRequired();
					break;
				case BluetoothDevice.BOND_BONDED:
					onBonded();
					break;
				}
			} else if ("no.nordicsemi.android.valrario.BROADCAST_BATTERY_LEVEL".equals(action)) {

				// Only positive levels are shown, so the -1 default and a 0 reading are both
				// dropped.
				int batteryLevel = intent.getIntExtra("no.nordicsemi.android.valrario.EXTRA_BATTERY_LEVEL", -1);
				if (batteryLevel > 0)
					onBatteryValueReceived(batteryLevel);
			} else if ("no.nordicsemi.android.valrario.BROADCAST_ERROR".equals(action)) {

				final String errorMessage = intent.getStringExtra("no.nordicsemi.android.valrario.EXTRA_ERROR_MESSAGE");
				final int errorCode = intent.getIntExtra("no.nordicsemi.android.valrario.EXTRA_ERROR_CODE", 0);
				onError(errorMessage, errorCode);
			}else if ("no.nordicsemi.android.valrario.uart.BROADCAST_UART_RX".equals(action)) {
				// Each received line is appended to mRecData with a day-of-month and millisecond
				// timestamp in this pattern.
				final SimpleDateFormat mdformat=new SimpleDateFormat("dd日 HH:mm:ss:SSS");

				Date date=new Date(System.currentTimeMillis());
				
				
				String str=intent.getStringExtra("no.nordicsemi.android.valrario.uart.EXTRA_DATA");
				if(!TextUtils.isEmpty(str)){
					
					
					
					// Echo of the written serial. Only an exact match with the prefixed mSn turns
					// the write button green and enables upload, which is what unlocks
					// onUploadClicked.
					if(str.startsWith("str:")) {
						
						if(!TextUtils.isEmpty(mSn) && mSn.equals(str.substring(4))) {
							mWsnBtn.setBackgroundColor(getResources().getColor(R.color.green));
							mUpLoadBtn.setEnabled(true);
						}
					}
					
					// The text after "sw:" is shown in a non-cancelable dialog.
					if(str.startsWith("sw:")){
						DialogBuilder builder=new DialogBuilder(UARTTestActivity.this);
						builder.setCancelable(false);
						builder.setMessage(str.substring(3));
						builder.create().display();
					}
					
					// Payload is "<level>-<charging>", so "bat:45-1" gives level 45 while
					// charging. A payload without "-", or with non-numeric parts, throws from this
					// handler.
					if(str.startsWith("bat:")){
						String mSub=str.substring(4);
						String[] subArray=mSub.split("-");
						String msg="当前电量:"+getResources().getString(R.string.battery,Integer.parseInt(subArray[0]))+"\r"+(Integer.parseInt(subArray[1])==1?"充电中...":"未充电");
						Toast.makeText(UARTTestActivity.this, msg, Toast.LENGTH_SHORT).show();
						// Only a battery request from the OTA button goes on to the update check.
						if(!mGetBatt) {
							checkBatteryLevel(Integer.parseInt(subArray[1]),Integer.parseInt(subArray[0]));
						}
					}
					
					// While no ICCID is known, every received line is tested. A match is stored,
					// logged and returns early so it is not logged twice. Any other line sends
					// "geticcid" again, so polling goes on until a valid ICCID arrives.
					if(mIccid==null) {
						if(str.length()==20) {
							String s=str.substring(0,1);
							if(num.contains(s)) {
								
								mIccid=str;
								mWsnBtn.setEnabled(true);
								mRecData.append(mdformat.format(date) + ": received : " + str + '\n');
								return;
							}
						}
						send("geticcid");
					}
				}
				
				mRecData.append(mdformat.format(date) + ": received : " + str + '\n');
			} else if ("no.nordicsemi.android.valrario.uart.BROADCAST_UART_TX".equals(action)) {
				// Sent commands echoed by the service are logged the same way as received ones.
				final SimpleDateFormat mdformat = new SimpleDateFormat("dd日 HH:mm:ss:SSS");
				Date date = new Date(System.currentTimeMillis());

				String str = intent.getStringExtra("no.nordicsemi.android.valrario.uart.EXTRA_DATA");
				mRecData.append(mdformat.format(date) + ": sent : " + str + '\n');
			}else if("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)){
				// The code treats progress value -6 as the finished state. It stops DfuService,
				// closes the dialog, resets the UI and flags, and reports success.
				int state=intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				if(-6==state){
					mDfuUpgrade.setEnabled(true);
					Button bt=(Button) findViewById(R.id.action_connect_dfu);
					bt.setText("连接设备");
					closeService();
					mRetry=-1;
					mLoaing.close();
					mIsSendOta=false;
					onDeviceDisconnected();
					Toast.makeText(UARTTestActivity.this, "恭喜您，升级成功!!", Toast.LENGTH_SHORT).show();
				}
			} else if("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)){
				int errorMsg=intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				// Error type 1 is parsed as a connection error and only reported, with no retry.
				// Other types are parsed with GattError.parse and retried.
				boolean bluetooth=intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE", 0)==1 ? true : false;
				if(bluetooth){
					String error=GattError.parseConnectionError(errorMsg);
					Toast.makeText(UARTTestActivity.this, "Upload failed: "+error, Toast.LENGTH_SHORT).show();
				}else{
					String error=GattError.parse(errorMsg);
					Toast.makeText(UARTTestActivity.this, "Upload failed: "+error, Toast.LENGTH_SHORT).show();
					if(mRetry>2){
						mDfuUpgrade.setEnabled(true);
						mRetry=0;
						mLoaing.close();
						Toast.makeText(UARTTestActivity.this, "超过重试上限", Toast.LENGTH_SHORT).show();
					}else{
						// The running DFU service is stopped before the upload is started again.
						closeService();
						upload();
						mRetry++;
					}
				}
			}
		
		}
	};


	/**
	 * Binding uses flags 0, so it only attaches to a UART service that startUart has already
	 * started. On attach, the UI shows the service's device and, if it is connected, runs the
	 * connected handling.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mServiceBinder = (UARTService.UARTBinder) service;
			mDeviceName = mServiceBinder.getDeviceName();
			mDeviceNameView.setText(mDeviceName);
			mConnectButton.setText(R.string.action_disconnect);
			if (mServiceBinder.isConnected())
				onDeviceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Called when the bound service goes away unexpectedly. The UI falls back to its
			// defaults and the binder is dropped so send becomes a no-op.
			mDeviceNameView.setText(getDefaultDeviceName());
			mConnectButton.setText(R.string.action_connect);
			mServiceBinder = null;
			mDeviceName = null;
		}
	};

	private void onDeviceConnecting() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeEnable(false);
		setContentView(R.layout.uarttest_layout_activity);
		// Created before anything can post delayed messages to it. It holds the activity only
		// weakly.
		mHandler=new ScanHandler(UARTTestActivity.this);
		initView();
		ensureBLESupported();
		// This bind attaches only if the UART service is already running from an earlier session.
		bindService(new Intent(this, UARTService.class), mServiceConnection, 0);
		LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
		
		num.add("0");
		num.add("1");
		num.add("2");
		num.add("3");
		num.add("4");
		num.add("5");
		num.add("6");
		num.add("7");
		num.add("8");
		num.add("9");
	}

	/**
	 * 初始化测试界面
	 */
	private void initView() {
		mConnectButton=(Button) findViewById(R.id.action_connect);
		mDeviceNameView=(TextView) findViewById(R.id.name_text);
		// Placeholder name shown until a device is selected or the service reports one.
		mDeviceNameView.setText(getString(R.string.device_name, "democycle"));
		mDeviceAddrView=(TextView) findViewById(R.id.address_text);
		mDeviceSNView=(EditText) findViewById(R.id.snno_text);
		mDeviceICCIDView = (TextView) findViewById(R.id.iccid_text);
		mBatteryLevelView = (TextView) findViewById(R.id.battery_level_text);
		mRecData=(TextView) findViewById(R.id.rec_data);
		mScannerBtn=(Button) findViewById(R.id.action_scanner);
		mConnectButton=(Button) findViewById(R.id.action_connect);
		
		mWsnBtn=(Button) findViewById(R.id.action_wsn);
		mGetIccid=(Button) findViewById(R.id.action_getIccid);
		mUpLoadBtn=(Button) findViewById(R.id.action_upload);
		mCloseBtn=(Button) findViewById(R.id.action_close);
		mCloseBtn.setOnClickListener(this);
		findViewById(R.id.action_lcdon).setOnClickListener(this);
		findViewById(R.id.action_lcdoff).setOnClickListener(this);
		findViewById(R.id.action_reset).setOnClickListener(this);
		findViewById(R.id.action_ota).setOnClickListener(this);
		findViewById(R.id.action_factorymode).setOnClickListener(this);
		findViewById(R.id.action_sdver).setOnClickListener(this);
		findViewById(R.id.action_gpsoff).setOnClickListener(this);
		findViewById(R.id.action_scanner).setOnClickListener(this);
		findViewById(R.id.action_back_to_ui).setOnClickListener(this);
		findViewById(R.id.action_close_device).setOnClickListener(this);
		findViewById(R.id.action_disconnct).setOnClickListener(this);
		findViewById(R.id.action_restart).setOnClickListener(this);
		TopTitleView statusBarTitle = (TopTitleView) findViewById(R.id.top_title_view);
		statusBarTitle.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWsnBtn.setOnClickListener(this);
		findViewById(R.id.action_getbatt).setOnClickListener(this);
		findViewById(R.id.read_sn).setOnClickListener(this);
		
		initListener();
		mDfuUpgrade = (Button) findViewById(R.id.action_ota_dfu);
		mDfuUpgrade.setOnClickListener(this);
		// The dialog is built once here, so upload and otaUpgrade can display it many times.
		DialogBuilder builder=new DialogBuilder(this);
		builder.setMessage("正在升级...");
		builder.setCancelable(false);
		mLoaing=(AlertDialogView) builder.create();
		
	}
	
	private void initListener() {
		// The connect button turns green whenever the address text is anything other than the
		// not-available value. That happens after onDeviceSelected, and it reverts on disconnect.
		mDeviceAddrView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String address=mDeviceAddrView.getText().toString();
				if(!getString(R.string.not_available_value).equals(address)) {
					mConnectButton.setBackgroundColor(getResources().getColor(R.color.green));
				}else mConnectButton.setBackgroundResource(R.drawable.button_bg);
			}
		});
		
		mDeviceSNView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String txt=mDeviceSNView.getText().toString();
				// The serial must be exactly 3 characters. When it is, mSn gets the fixed prefix,
				// so "042" becomes "101011507000042" and connect is enabled. Every invalid edit,
				// including clearing the field, disables connect and shows a toast.
				if(TextUtils.isEmpty(txt) || getString(R.string.insert_sn).equals(txt) || (txt.length()!=3)) {
					mScannerBtn.setBackgroundResource(R.drawable.button_bg);
					mConnectButton.setEnabled(false);
					Toast.makeText(UARTTestActivity.this, "请输入正确的sn码！", Toast.LENGTH_SHORT).show();
				}else {
					mSn = mDeviceSNView.getText().toString();
					mSn="101011507000"+mSn;
					mScannerBtn.setBackgroundColor(getResources().getColor(R.color.green));
					mConnectButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The bind is repeated on each start because onStop unbinds. With flags 0 it attaches only
		// to a running service.
		bindService(new Intent(this, UARTService.class), mServiceConnection, 0);
	}

	@Override
	protected void onStop() {
		// Tells the service whether the activity is finishing before unbinding. unbindService
		// throws IllegalArgumentException when not bound, which is swallowed here.
		super.onStop();
		try {
			if (mServiceBinder != null) {
				mServiceBinder.setActivityIsFinishing(isFinishing());
				unbindService(mServiceConnection);
				mServiceBinder = null;
				mDeviceName = null;
			}
		} catch (IllegalArgumentException e) {

		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void send(String text) {
		// Commands are dropped silently when no UART service is bound.
		if (mServiceBinder != null)
			mServiceBinder.send(text);
	}

	/**
	 * With no binder it opens the scanner to pick a device. Otherwise it disconnects the current
	 * one. It also fills mBluetoothAdapter through isBLEEnabled, which the rescan code later
	 * needs.
	 */
	public void onConnectClicked(View view) {
		if (isBLEEnabled()) {
			if (mServiceBinder == null)
				showDeviceScanningDialog(getFilterUUID(), isDiscoverableRequired());
			else {
				Log.v(TAG, "Disconnecting...");
				onDeviceDisconnecting();
				mServiceBinder.disconnect();
			}
		} else {
			showBLEDialog();
		}

	}
	
	private void onDeviceDisconnecting() {

	}

	/**
	 * Checks that the address and serial fields hold real values. It strips colons, so
	 * "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF". The ICCID is sent even if none was received.
	 * The serial sent is the prefixed mSn, not the raw field text.
	 */
	public void onUploadClicked(View view) {
		final DeviceCodeSaveReq req=new DeviceCodeSaveReq();
		String txt=mDeviceAddrView.getText().toString();
		String sn=mDeviceSNView.getText().toString();
		if(TextUtils.isEmpty(txt) || txt.equals(getString(R.string.device_address)) || txt.equals(getDefaultDeviceName())){
			Toast.makeText(UARTTestActivity.this, "please get correct address", Toast.LENGTH_SHORT).show();
		}else{
			req.setBleAddr(txt.replace(":", ""));
			req.setIccid(mIccid);
			if(TextUtils.isEmpty(sn) || sn.equals(getString(R.string.device_sn)) || sn.equals(getString(R.string.not_available_value))){
				Toast.makeText(UARTTestActivity.this, "please get correct sn code ", Toast.LENGTH_SHORT).show();
			}else{
				req.setEsn(mSn);
				showDialog(R.string.uploading);
				// Runs asynchronously. Success marks the upload button green and enables the
				// power-off button. Errors go to the base activity's default handling.
				mCommonService.excute(req, new TypeToken<SimpleData>(){}, new UICallbackListener<SimpleData>(this) {

					@Override
					public void handleSuccess(SimpleData response) {
						UARTTestActivity.this.dismissDialog();
						mUpLoadBtn.setBackgroundColor(getResources().getColor(R.color.green));
						mCloseBtn.setEnabled(true);
						Toast.makeText(UARTTestActivity.this, "upload success", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void handleError(ErrorCode status) {
						UARTTestActivity.this.dismissDialog();
						UARTTestActivity.this.defaultHandleError(status, req.getErrorRes());
					}
				});
			}
		}
	}


	/**
	 * Also reached from the service binding when the service is already connected, so mDeviceName
	 * may come from either path.
	 */
	public void onDeviceConnected() {
		mDeviceNameView.setText(mDeviceName);
		mConnectButton.setText(R.string.action_disconnect);
		Button bt=(Button) findViewById(R.id.action_connect_dfu);
		bt.setText(R.string.disconnect);
		if(mIsDfuUpgrade){
		}
	}

	/**
	 * Resets every device-related label and unbinds. The DFU completion path also calls it.
	 * Unbinding when not bound throws IllegalArgumentException, which is ignored.
	 */
	public void onDeviceDisconnected() {

		mConnectButton.setText(R.string.action_connect);
		Button bt=(Button) findViewById(R.id.action_connect_dfu);
		bt.setText("连接设备");
		mDeviceNameView.setText(getDefaultDeviceName());
		mDeviceAddrView.setText(R.string.not_available_value);
		mWsnBtn.setEnabled(false);
		mDeviceICCIDView.setText(R.string.not_available_value);
		if (mBatteryLevelView != null)
			mBatteryLevelView.setText(R.string.not_available);

		try {
			unbindService(mServiceConnection);
			mServiceBinder = null;
			mDeviceName = null;
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Returns a string resource id, not text. Callers pass it to setText(int).
	 */
	protected int getDefaultDeviceName() {
		return R.string.uart_default_name;
	}

	private void ensureBLESupported() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.no_ble, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The adapter is fetched only on SDK 18 and above, and it is cached in the field. againScan
	 * and stopScan use that field, so this must have run first.
	 */
	protected boolean isBLEEnabled() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (AppUtils.getSdkVersion() >= 18) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	protected void showBLEDialog() {
		final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	}
	private ScannerFragment mScannerFragment;
	/**
	 * The fragment is created on first use and reused, so later calls keep the filter and flag
	 * from the first call.
	 */
	private void showDeviceScanningDialog(final UUID filter, boolean b) {
		if (mScannerFragment == null) {
			mScannerFragment = ScannerFragment.getInstance(this, filter, b);
		}
		mScannerFragment.show(getSupportFragmentManager(), "scan_fragment");
	}

	private UUID getFilterUUID() {
		return null;
	}

	private boolean isDiscoverableRequired() {
		return false;
	}

	@Override
	public void onDeviceSelected(final BluetoothDevice device, String name) {
		// The address is kept for upload, for the scan match after OTA, and for revertAddr.
		mDeviceAddr = device.getAddress();
		mDeviceAddrView.setText(mDeviceAddr);
		mDeviceNameView.setText(mDeviceName=name);
		mConnectButton.setText(R.string.action_disconnect);
		startUart(mDeviceAddr);
	}
	/**
	 * Starts the UART service for the given device address and binds to it.
	 *
	 * @param address
	 *            address of the device to be used by the UART service
	 */
	private void startUart(String address) {
		// startService keeps the UART service alive across unbinding in onStop. The bind then
		// attaches this activity to it.
		final Intent service = new Intent(this, UARTService.class);
		service.putExtra("no.nordicsemi.android.valrario.EXTRA_DEVICE_ADDRESS", address);
		startService(service);
		bindService(service, mServiceConnection, 0);
	}
	
	@Override
	public void onDialogCanceled() {
	}
	/**
	 * Must stay in step with the action strings tested in mCommonBroadcastReceiver. An action
	 * missing here is never delivered.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("no.nordicsemi.android.valrario.BROADCAST_CONNECTION_STATE");
		intentFilter.addAction("no.nordicsemi.android.valrario.BROADCAST_SERVICES_DISCOVERED");
		intentFilter.addAction("no.nordicsemi.android.valrario.DEVICE_READY");
		intentFilter.addAction("no.nordicsemi.android.valrario.BROADCAST_BOND_STATE");
		intentFilter.addAction("no.nordicsemi.android.valrario.BROADCAST_BATTERY_LEVEL");
		intentFilter.addAction("no.nordicsemi.android.valrario.BROADCAST_ERROR");

		intentFilter.addAction("no.nordicsemi.android.valrario.uart.BROADCAST_UART_RX");
		intentFilter.addAction("no.nordicsemi.android.valrario.uart.BROADCAST_UART_TX");
		
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		return intentFilter;
	}

	@Override
	public void onClick(View v) {
		// Most buttons map to a single UART text command, and their replies arrive through the RX
		// broadcast.
		switch (v.getId()) {
		case R.id.action_wsn:
			String s=mDeviceSNView.getText().toString();
			if(TextUtils.isEmpty(s) || s.equals(getString(R.string.device_sn)) || s.equals(getString(R.string.not_available_value))){
				Toast.makeText(UARTTestActivity.this, "please get correct sn", Toast.LENGTH_SHORT).show();
			}else{
				// Writes the serial and then reads it back. The "str:" reply is what enables
				// upload.
				send("wsn"+mSn);
				send("rsn");
			}
			break;

		// Powers the device off, then returns the screen to its initial state for the next unit.
		case R.id.action_close:
			send("sysoff");
			backToOriginal();
			break;
		case R.id.action_lcdon:
			send("lcdon");
			break;
		case R.id.action_lcdoff:
			send("lcdoff");
			break;
		case R.id.action_reset:
			send("reset");
			break;
		case R.id.action_factorymode:
			send("fmode1");
			break;
		case R.id.action_ota:
			send("ota\n");
			break;
		case R.id.action_sdver:
			send("swver\n");
			break;
		case R.id.action_gpsoff:
			send("gpsoff");
			break;
		case R.id.action_back_to_ui:
			send("fmode0");
			break;
			
		case R.id.action_getbatt:
			// Battery shown only. The reply does not start an update.
			mGetBatt = true;
			send("getbatt\n");
			break;
		case R.id.read_sn:
			send("rsn");
			break;
		case R.id.action_close_device:
			send("sysoff");
			break;
		case R.id.action_disconnct:
			if(mServiceBinder!=null){
				mServiceBinder.disconnect();
			}
			break;
		case R.id.action_ota_dfu:
			// The battery reply for this button goes through checkBatteryLevel before any update.
			mGetBatt=false;
			send("getbatt\n");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The first call sends "ota" and waits for the resulting link loss to start the rescan. If a
	 * link loss already happened (mIsSendOta), it starts the DFU upload directly.
	 */
	private void otaUpgrade() {
		if(!mIsSendOta) {
			mLoaing.display();
			send("ota\n");
			mIsDfuUpgrade=true;
		}else upload();
	}
	
	private void onError(String errorMessage, int errorCode) {
		Toast.makeText(this, errorMessage + " " + errorCode, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 连接失败
	 */
	private void onLinklossOccur() {
		// Called when the connection is lost. It disables the OTA button until DFU completes or
		// gives up, and calls dfuUpgrade, which starts the rescan only if an OTA was requested.
		if (mBatteryLevelView != null)
			mBatteryLevelView.setText(R.string.not_available);
		Button bt=(Button) findViewById(R.id.action_connect_dfu);
		bt.setText("连接设备");
		mDfuUpgrade.setEnabled(false);
		dfuUpgrade();
		Toast.makeText(this, "link loss", Toast.LENGTH_SHORT).show();
	}
	private void onBonded() {}
	private void onBondingRequired() {}
	private void onDeviceReady() {}
	private void onBatteryValueReceived(int batteryLevel) {
		if(mBatteryLevelView!=null){
			mBatteryLevelView.setText(getString(R.string.battery, batteryLevel));
		}
	}
	private void onServicesDiscovered(boolean secondaryService) {
		// Posts message 1 two seconds later. ScanHandler takes no action for it.
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}
	private void onDeviceNotSupported() {
		Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A charging unit (status 1) always proceeds. Otherwise the level must exceed 50, so level 50
	 * shows the low-battery toast and 51 proceeds.
	 */
	private void checkBatteryLevel(int status, int level) {
		if(status==1){
			otaUpgrade();
		}else {
			if(level>50) {
				otaUpgrade();
			}else Toast.makeText(UARTTestActivity.this, "电量不足", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void dfuUpgrade() {
		// Set before the check, so even a link loss without OTA makes a later otaUpgrade go
		// straight to upload.
		mIsSendOta=true;
		if(mIsDfuUpgrade){
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}
	
	//清理的设备
	private void backToOriginal() {
		
		// Disconnects and resets every step button. The test flow must restart from serial entry.
		if (mServiceBinder != null) {
			mServiceBinder.disconnect();
		}
		mScannerBtn.setBackgroundResource(R.drawable.button_bg);
		mConnectButton.setBackgroundResource(R.drawable.button_bg);
		mConnectButton.setEnabled(false);
		mWsnBtn.setBackgroundResource(R.drawable.button_bg);
		mWsnBtn.setEnabled(false);
		mUpLoadBtn.setBackgroundResource(R.drawable.button_bg);
		mUpLoadBtn.setEnabled(false);
		mCloseBtn.setEnabled(false);
		// Clearing the field fires the serial watcher, which disables connect and shows its toast.
		mDeviceSNView.getEditableText().clear();
		mSn=null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK and data is read as a serial result. setText runs the
		// watcher first, and then mSn is set to the raw extra.
		if(resultCode==RESULT_OK&&data!=null) {
			mDeviceSNView.setText(data.getStringExtra("sncode"));
			mSn=data.getStringExtra("sncode");
		}
	}
	
	private void closeService() {
		// Stops DFU, then 200 ms later cancels notification 283.
		stopService(new Intent(UARTTestActivity.this, DfuService.class));
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(283);
			}
		}, 200);
	}
	
	//升级的地址反转
	private void revertAddr() {
		// Needs mDeviceAddr to have six colon-separated parts. "AA:BB:CC:DD:EE:FF" becomes
		// "AA:BB:CC:DD:FF:EE", and fewer parts throw.
		String addr[]=mDeviceAddr.split(":");
		StringBuilder sb=new StringBuilder();
		sb.append(addr[0]).append(":").append(addr[1]).append(":").append(addr[2]).append(":").append(addr[3]).append(":").append(addr[5]).append(":").append(addr[4]);
		mRevertAddr=sb.toString();
	}
	/**
	 * 升级
	 */
	public void upload(){
		
		// Passes the scanned address, device name and firmware file to DfuService. Clearing
		// mIsDfuUpgrade afterwards stops link losses during DFU from starting another rescan.
		if(!mLoaing.isDisplayed())
			mLoaing.display();
		final Intent service = new Intent(this, DfuService.class);

		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", mUpgradeAddr);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", mDeviceName);

		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", mFileType == 0 ? "application/zip" : "application/octet-stream");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", mFileType);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", mFileStreamUri);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH", mInitFilePath);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_URI", mInitFileStreamUri);

		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);

		startService(service);
		mIsDfuUpgrade=false;
	}
	//开始扫描设备
		private void againScan() {
			// Each scan lasts 4 seconds. A found target starts the upgrade. A miss rescans while
			// mFindTargetTime is at most 2, so there are at most four scans before giving up.
			mBluetoothAdapter.startLeScan(mLEScanCallback);
			mIsScanning = true;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The flag stops this timeout from acting twice for one scan.
					if (mIsScanning) {
						mIsScanning = false;
						stopScan();
						if(mFindTarget){
							upgrade(mBluetoothDevice);
							mFindTarget = false;
						}else{
							if(mFindTargetTime > 2){
								mFindTargetTime = 0;
								Toast.makeText(UARTTestActivity.this, "抱歉,真的没有找到目标设备,等待设备重启", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(UARTTestActivity.this, "没有找到目标设备", Toast.LENGTH_SHORT).show();
								againScan();
								mFindTargetTime++;
							}
						}
						
					}
				}
			}, 4000);


		}
		
		//停止扫描
		private void stopScan(){
			mBluetoothAdapter.stopLeScan(mLEScanCallback);
		}
		
		//扫描回调
		private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
				if(device!=null){
					// Either the original or the swapped address counts as the target, and the
					// matched one becomes mUpgradeAddr.
					if(!TextUtils.isEmpty(mDeviceAddr) && mDeviceAddr.equals(device.getAddress())){
						mUpgradeAddr = mDeviceAddr;
						mFindTarget = true;
						mBluetoothDevice = device;
					}
					else if(!TextUtils.isEmpty(mRevertAddr) && mRevertAddr.equals(device.getAddress())){
						mUpgradeAddr = mRevertAddr;
						mBluetoothDevice = device;
						mFindTarget = true;
					}
				}

			}
		};

		
		/**
		 * Uses the name the scanned device reports, which may differ from the UART session's name.
		 */
		private void upgrade(BluetoothDevice device) {
			mDeviceName = device.getName();
			upload();
		}
		
		/**
		 * Static, with a weak reference, so delayed messages in the queue do not keep the activity
		 * alive. Message 0 must run revertAddr before againScan, because the scan callback
		 * compares against mRevertAddr. Message 1 does nothing.
		 */
		private static class ScanHandler extends Handler{
			private final WeakReference<Activity> activityRef;

			public ScanHandler(Activity activity) {
				activityRef=new WeakReference<Activity>(activity);
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(activityRef.get()!=null) {
					if(msg.what==0) {
						((UARTTestActivity)activityRef.get()).revertAddr();
						((UARTTestActivity)activityRef.get()).againScan();
					}else if(msg.what==1) {
					}
				}
			}
			
		}
}
