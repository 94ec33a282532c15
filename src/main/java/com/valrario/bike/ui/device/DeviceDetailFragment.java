/*
 * Shows one bike device's details and runs its Bluetooth LE session next to a set of server
 * actions. The device record comes from the host intent or is fetched by IMEI. initUI then fills
 * the views and starts BLE: it enables the adapter if needed, registers the local broadcast
 * receiver, binds UARTService and scans in 5-second rounds. A scan match starts the service. Its
 * connection broadcasts lead to an authorization command one second later, and the authorization
 * reply enables the device controls and requests the battery level. Nickname, lost-report,
 * lend/withdraw, unbind, photo and firmware-version changes are server requests, and most
 * successful ones set result code 101 on the host activity.
 */
package com.valrario.bike.ui.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder.OnButtonClickListener;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.AlertDialogView;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.component.zxing.encoding.QrCodeEncoder;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.device.uart.UARTService;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.http.model.request.bike.device.BindDeleteRequest;
import com.valrario.bike.transport.http.model.request.bike.device.BlueVerSaveRequest;
import com.valrario.bike.transport.http.model.request.bike.device.DeviceInfoRequest;
import com.valrario.bike.transport.http.model.request.bike.device.DeviceLostAddReq;
import com.valrario.bike.transport.http.model.request.bike.device.DeviceSavePhotoReq;
import com.valrario.bike.transport.http.model.request.bike.device.DeviceSaveRequest;
import com.valrario.bike.transport.http.model.request.bike.device.DeviceWithdrawReq;
import com.valrario.bike.transport.http.model.request.launcher.experience.ExperienceKeyRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.bike.device.BleDeviceInfo;
import com.valrario.bike.transport.http.model.response.bike.device.BlueUpdate;
import com.valrario.bike.transport.http.model.response.bike.device.DeviceInfo;
import com.valrario.bike.transport.http.model.response.launcher.login.ExperienceKey;
import com.valrario.bike.ui.base.fragment.BasePicFragment;
import com.valrario.bike.ui.device.dfu.DfuActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceDetailFragment extends BasePicFragment implements
		View.OnClickListener {
	/**
	 * Log tag; the firmware, battery and authorization traces in this class are written at error
	 * level under this tag.
	 */
	private static final String TAG = DeviceDetailFragment.class
			.getSimpleName();
	// 设备信息
	private DeviceInfo mDevice;
	private TextView mNickTxt;
	private ImageView mBatteryImg;
	private TextView mUpdateDateTxt;
	private RelativeLayout mBatteryRefreshLyt;
	private RelativeLayout mLendLyt;
	private TextView mLendTxt;
	private RelativeLayout mReportLyt;
	private TextView mReportTxt;
	private RelativeLayout mUnbindLyt;
	private Button mDfuButton;
	private Button mRestartBtn;
	private Button mSynctimeBtn;
	private Button mFaultDetBtn;

	/**
	 * Request codes for startActivityForResult (ENABLE_BT_REQ, DFU_REQ) and message "what" values
	 * for mHandler (CAN_SEND_CMD, AUTHORIZE_CODE); onActivityResult and handleMessage tell them
	 * apart only by these numbers.
	 */
	private static final int ENABLE_BT_REQ = 0;
	private static final int DFU_REQ = 1;
	private static final int CAN_SEND_CMD = 2;
	private static final int AUTHORIZE_CODE = 3;

	/** 修改备注框 **/
	private AlertDialogView mEditNickDv;
	private DialogBuilder2 mBuilder;
	private AlertDialogView mUnbindDv;
	private AlertDialogView mQRCodeDv;
	private AlertDialogView mWithdrawDv;
	private AlertDialogView mReportDv;
	private AlertDialogView mDfuUpdateDv;
	private AlertDialogView mFaultDetDv;

	private EditText mEditNick;
	/**
	 * Firmware-update info from the device record; set in initUI and read when comparing the
	 * reported "sw:" version, when building the upgrade dialog and when passing the update to
	 * DfuActivity.
	 */
	private BlueUpdate mBlueUpdate;
	/**
	 * Set only by mServiceConnection once the UART service runs; every command send checks it for
	 * null first, and releaseResource clears it.
	 */
	private UARTService.UARTBinder mServiceBinder;
	/** 蓝牙 **/
	private String mDeviceAddr;
	/**
	 * Colon form of the stored address with its last two bytes swapped (see reverseAddr); a scan
	 * hit on this form leads to the upgrade screen instead of the UART service.
	 */
	private String mReverseAddr;
	/**
	 * True while mCommonBroadcastReceiver is registered, so releaseResource unregisters it at most
	 * once even though it runs from both onPause and onDestroy.
	 */
	private boolean mCommonRegister;
	private boolean mIsRegisted = false;
	private boolean mIsScanning;
	/**
	 * Tells the "bat:" reply handler why the battery was queried: true means only refresh the
	 * icon, false means the query came from the firmware check and should go on to
	 * checkBatteryLevel.
	 */
	private boolean mJustGetBattery;
	private boolean mFind;// 匹配到设备蓝牙地址
	private boolean mFindReverse;// 匹配到末两字节对调的蓝牙地址
	/**
	 * The pending end-of-scan task; each scan() replaces it, and releaseResource removes the
	 * current one from mHandler.
	 */
	private Runnable mRunnable;
	private int mPairScan;

	/**
	 * Dispatches the UART service's local broadcasts: connection-state changes, service discovery,
	 * errors, and received (RX) and sent (TX) text lines.
	 */
	private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Connection state -1 is handled as link loss, 0 as disconnected and 2 as connecting;
			// any other value changes nothing here.
			if (action.equals("no.nordicsemi.android.valrario.BROADCAST_CONNECTION_STATE")) {
				final int connectionState = intent.getIntExtra(
						"no.nordicsemi.android.valrario.EXTRA_CONNECTION_STATE",
						0);
				switch (connectionState) {
				case -1:
					onLinklossOccur();
					break;
				case 0:
					onDeviceDisConnected();
					break;
				case 2:
					onDeviceConnecting();
					break;
				}
			} else if (action.equals("no.nordicsemi.android.valrario.BROADCAST_SERVICES_DISCOVERED")) {
				// Only a discovery that reports the primary service as present starts the delayed
				// authorization; otherwise the mismatch is just logged.
				final boolean supported = intent.getBooleanExtra(
						"no.nordicsemi.android.valrario.EXTRA_SERVICE_PRIMARY", false);
				if (supported) {
					onServicesDiscovered();
				} else {
					onDeviceNotSupported();
				}
			} else if (action.equals("no.nordicsemi.android.valrario.BROADCAST_ERROR")) {
				// Service errors are only logged; the UI state is left as it is.
				final String message = intent
						.getStringExtra("no.nordicsemi.android.valrario.EXTRA_ERROR_MESSAGE");
				final int errorCode = intent.getIntExtra(
						"no.nordicsemi.android.valrario.EXTRA_ERROR_CODE", 0);
				onError(message, errorCode);
			} else if (action.equals("no.nordicsemi.android.valrario.uart.BROADCAST_UART_RX")) {
				SimpleDateFormat format = new SimpleDateFormat(
						"dd日 HH:mm:ss:SSS");
				Date curDate = new Date(System.currentTimeMillis());
				String recData = intent
						.getStringExtra("no.nordicsemi.android.valrario.uart.EXTRA_DATA");
				if (!TextUtils.isEmpty(recData)) {
					// Device version newer than the server's latest: report it to the server.
					// Older: ask for the battery so checkBatteryLevel can decide whether to offer
					// the upgrade. Equal: mark the button as up to date. Example: "sw:1.2" against
					// latest "1.3" gives 1.2 < 1.3, so "getbatt\n" is sent.
					if (recData.startsWith("sw:")) {
						String curVer = recData.substring(3);
						if (Float.parseFloat(curVer) > Float
								.parseFloat(mBlueUpdate.getLatestVersion())) {
							uploadBlueVersion(curVer);
							mWeakActivity.get().setResult(101);
						} else if (Float.parseFloat(curVer) < Float
								.parseFloat(mBlueUpdate.getLatestVersion())) {
							mServiceBinder.send("getbatt\n");
						} else {
							enableUpgradeBtn(
									false,
									mWeakActivity.get().getResources()
											.getColor(R.color.bike_data_info_unit));
							mDfuButton.setText(mWeakActivity.get()
									.getResources()
									.getString(R.string.dfu_newest));
						}

					} else if (recData.startsWith("bat:")) {
						// Payload is "<level>-<charging>"; for example "bat:80-1" gives level 80
						// and charging flag 1. A payload without '-' leaves batInfo with one
						// entry, and reading batInfo[1] then throws.
						String[] batInfo = recData.substring(4).split("-");
						StringBuilder str = new StringBuilder();
						str.append("当前电量:"
								+ mWeakActivity.get().getResources()
										.getString(R.string.battery,
												Integer.parseInt(batInfo[0]))
								+ "\r");
						str.append(Integer.parseInt(batInfo[1]) == 1 ? "充电中..."
								: "未充电");
						Log.e(TAG, str.toString());
						// The flag is cleared after one use, so the next battery reply goes to the
						// upgrade check unless a refresh sets the flag again.
						if (mJustGetBattery) {
							setBatteryLevelImg(Integer.parseInt(batInfo[0]));
							mJustGetBattery = false;
						} else {
							checkBatteryLevel(Integer.parseInt(batInfo[1]),
									Integer.parseInt(batInfo[0]));
						}
					} else if (recData.equals("ook")) {
						// 设备返回正确指令
					} else if (recData.startsWith("str:")) {
						String imei = recData.substring(4);
						if (!TextUtils.isEmpty(imei)) {
							// When the device reports exactly this fixed IMEI, the app writes the
							// record's IMEI to it with a "wsn" command.
							if ("111111111111111".equals(imei)) {
								mServiceBinder.send("wsn"
										+ mDevice.getImei());
							}
						}
					} else {
						// Lines with no known prefix must follow the framed layout that
						// parseResult expects, at least seven characters long, or its substring
						// calls throw.
						parseResult(recData);
					}
				}
			} else if (action.equals("no.nordicsemi.android.valrario.uart.BROADCAST_UART_TX")) {
				String recData = intent
						.getStringExtra("no.nordicsemi.android.valrario.uart.EXTRA_DATA");
				if (!TextUtils.isEmpty(recData)) {
					// Outgoing data starting with "reset" marks the link as disconnected right
					// away and hides the battery refresh row.
					if (recData.startsWith("reset")) {
						mTopTitleView.setRightText(R.string.disconnected);
						mBatteryRefreshLyt.setVisibility(View.GONE);
					}
				}
			}
		};
	};

	/**
	 * Link loss gets the same UI reset as a normal disconnect: status text, hidden refresh row,
	 * and every device-command button greyed out.
	 */
	private void onLinklossOccur() {
		mTopTitleView.setRightText(R.string.disconnected);
		mBatteryRefreshLyt.setVisibility(View.GONE);
		enableRestartBtn(false,
				mWeakActivity.get().getResources()
						.getColor(R.color.bike_data_info_unit));
		enableUpgradeBtn(false,
				mWeakActivity.get().getResources()
						.getColor(R.color.bike_data_info_unit));
	}

	/**
	 * Gate before the firmware upgrade, reached after the battery query that the "sw:" check
	 * triggers. A level above 30 opens the upgrade dialog; 30 or less shows the low-battery
	 * message with the level and the 30 threshold. Example: level 25 shows the message, level 31
	 * opens the dialog. Both charging states run the same branch.
	 */
	private void checkBatteryLevel(int state, int level) {
		if (state == 1) {
			if (level > 30) {
				showDfuUpdate();
			} else {
				mBuilder.setMessage(String.format(mWeakActivity.get()
						.getResources().getString(R.string.low_battery), level,
						30));
				mBuilder.build().show();
			}
		} else {
			if (level > 30) {
				showDfuUpdate();
			} else {
				mBuilder.setMessage(String.format(mWeakActivity.get()
						.getResources().getString(R.string.low_battery), level,
						30));
				mBuilder.build().show();
			}
		}
	}

	/**
	 * Only logs the message and code from the service's error broadcast.
	 */
	private void onError(final String message, final int errorCode) {
		Log.e(TAG, message + "\r" + errorCode);
	}

	private void onDeviceNotSupported() {
		Log.e(TAG, mWeakActivity.get().getResources()
				.getString(R.string.not_find_uart));
	}

	/**
	 * Waits one second after discovery before sending the authorization command through
	 * handleMessage; it is sent only if the binder is connected by then.
	 */
	private void onServicesDiscovered() {
		mHandler.sendEmptyMessageDelayed(AUTHORIZE_CODE, 1000);
	}

	private void onDeviceConnecting() {
		mTopTitleView.setRightText(R.string.connecting);
	}

	/**
	 * Disables the sync-time, restart and fault-detect buttons and the upgrade button until a new
	 * authorization succeeds in parseResult.
	 */
	private void onDeviceDisConnected() {
		mTopTitleView.setRightText(R.string.disconnected);
		mBatteryRefreshLyt.setVisibility(View.GONE);
		enableRestartBtn(false,
				mWeakActivity.get().getResources()
						.getColor(R.color.bike_data_info_unit));
		enableUpgradeBtn(false,
				mWeakActivity.get().getResources()
						.getColor(R.color.bike_data_info_unit));
	}

	/**
	 * Keeps the UART binder for sending commands; it arrives only once the service is running,
	 * because the bind uses no auto-create flag.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mServiceBinder = (UARTService.UARTBinder) rawBinder;
		}

		public void onServiceDisconnected(ComponentName classname) {
			mServiceBinder = null;
		}

	};

	// Device scan callback.
	private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {

		// Only marks whether the expected address, in direct or byte-swapped form, was seen; the
		// end-of-scan task in scan() acts on the marks.
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			Log.e(TAG, "devicename = " + device.getName() + " address = "
					+ device.getAddress() + " rssi = " + rssi);
			// Nothing is marked when the fragment has no usable address, because covertAdrr
			// returned null for a stored address that is not 12 characters.
			if (device != null && !TextUtils.isEmpty(mDeviceAddr)) {
				if (mDeviceAddr.equals(device.getAddress())) {
					mFind = true;
				} else if (mReverseAddr.equals(device.getAddress())) {
					mFindReverse = true;
				}
			}
		}
	};


	/**
	 * The handler has to exist before initData and scanning post delayed messages and tasks to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.device_layout_fragment, null);
		return mRootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// In this configuration mode the BLE link, scan and receiver are released as soon as the
		// fragment pauses, not only on destroy.
		if (AppConfig.mode == 10004) {
			releaseResource();
		}
	}

	/**
	 * Entry into BLE setup from initUI: no LE support closes the host activity; adapter off asks
	 * the user to enable it, and onActivityResult continues; adapter on connects at once.
	 */
	private void initBlue() {
		if (!AppUtils.checkBleSupport(mWeakActivity.get())) {
			mWeakActivity.get().finish();
			return;
		} else if (!isBLEEnabled()) {// 蓝牙没有打开,打开蓝牙
			showBLEDialog();
		} else {// 已经打开了蓝牙，直接初始化服务
			initializeBle();
		}
	}

	/**
	 * Wires the click targets to onClick; the device image is wired later in initUI, once the
	 * device is known.
	 */
	@Override
	protected void initView() {
		mNickTxt = (TextView) mRootView.findViewById(R.id.nick_edittext);
		mRootView.findViewById(R.id.edit_layout).setOnClickListener(this);
		mBatteryImg = (ImageView) mRootView
				.findViewById(R.id.batter_icon_imageview);
		mUpdateDateTxt = (TextView) mRootView
				.findViewById(R.id.battery_update_date);
		mBatteryRefreshLyt = (RelativeLayout) mRootView
				.findViewById(R.id.battery_refresh_layout);
		mBatteryRefreshLyt.setOnClickListener(this);
		mLendLyt = (RelativeLayout) mRootView.findViewById(R.id.lend_lyt);
		mLendTxt = (TextView) mRootView.findViewById(R.id.lend_textview);
		mReportLyt = (RelativeLayout) mRootView.findViewById(R.id.report_lyt);
		mReportTxt = (TextView) mRootView.findViewById(R.id.report_textview);
		mUnbindLyt = (RelativeLayout) mRootView
				.findViewById(R.id.delete_bind_lyt);
		mDfuButton = (Button) mRootView.findViewById(R.id.dfu_lyt);
		mRestartBtn = (Button) mRootView.findViewById(R.id.restart_btn);
		mSynctimeBtn = (Button) mRootView.findViewById(R.id.synctime);
		mFaultDetBtn = (Button) mRootView.findViewById(R.id.fault_detect_lyt);
		mLendLyt.setOnClickListener(this);
		mReportLyt.setOnClickListener(this);
		mUnbindLyt.setOnClickListener(this);
		mDfuButton.setOnClickListener(this);
		mRestartBtn.setOnClickListener(this);
		mSynctimeBtn.setOnClickListener(this);
		mFaultDetBtn.setOnClickListener(this);

		mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the main screen this fragment sits on a fragment stack and is popped; when it
				// is hosted by any other activity, that activity is closed.
				if (mWeakActivity.get().getComponentName().getClassName().equals(
						"com.valrario.bike.ui.main.MainActivity")) {
					popFragment();
				} else {
					mWeakActivity.get().finish();
				}

			}
		});

	}

	/**
	 * Uses the "device" intent extra when present; otherwise shows progress and fetches the record
	 * by the "imei" argument, and initUI runs only if the reply carries a non-null DeviceInfo.
	 */
	@Override
	protected void initData() {
		mUploadHead = false;
		mDevice = (DeviceInfo) mWeakActivity.get().getIntent()
				.getSerializableExtra("device");
		if (mDevice != null) {
			initUI();
		} else {
			// Without an "imei" argument the request goes out with no IMEI set.
			showDialog();
			final DeviceInfoRequest request = new DeviceInfoRequest();
			if (getArguments() != null) {
				if (!TextUtils.isEmpty(getArguments().getString("imei"))) {
					request.setImei(getArguments().getString("imei"));
				}
			}
			mCommonService.excute(
					request,
					new com.google.gson.reflect.TypeToken<Data<BleDeviceInfo>>() {
					},
					new UICallbackListener<Data<BleDeviceInfo>>(mWeakActivity.get()) {

						@Override
						public void handleSuccess(Data<BleDeviceInfo> data) {
							handleData(data);
						}

						public void handleData(Data<BleDeviceInfo> data) {
							dismissDialog();
							if (data != null) {
								BleDeviceInfo bleDeviceInfo = data.getData();
								if (bleDeviceInfo != null) {
									DeviceInfo deviceInfo = bleDeviceInfo
											.getInfo();
									if (deviceInfo != null) {
										mDevice = deviceInfo;
										initUI();
									}
								}
							}
						}

						@Override
						public void handleError(ErrorCode errorCode) {
							dismissDialog();
							defaultHandleError(errorCode, request.getErrorRes());
						}

					});
		}
		// mBuilder is created after the synchronous initUI call, so nothing reached from initUI
		// before this line may use it.
		mBuilder = new DialogBuilder2(mWeakActivity.get());
	}

	/**
	 * Fills the views from mDevice, sets the report and upgrade labels, derives both BLE address
	 * forms and then starts Bluetooth; called once the device record is available, either directly
	 * or from the fetch callback.
	 */
	private void initUI() {
		mNickTxt.setText(mDevice.getNickname());
		((TextView) mRootView.findViewById(R.id.imei_textview)).setText(mDevice
				.getImei());
		((TextView) mRootView.findViewById(R.id.distance_textview))
				.setText(mDevice.getDistance() + "km");
		if (!TextUtils.isEmpty(mDevice.getPhoto())) {
			ImageView imageView = (ImageView) mRootView
					.findViewById(R.id.device_imageview);
			setImage(mDevice.getPhoto(), imageView, mHeadOption);
		}
		mRootView.findViewById(R.id.device_imageview).setOnClickListener(this);
		// Shows the battery level stored with the device until a live "bat:" reply replaces it.
		setBatteryLevelImg(mDevice.getBattery());
		// 0-出厂 1-未报失/正常状态 2-已报失
		if (mDevice.getStatus() == 1) {
			mReportTxt.setText(getResources().getString(R.string.report));
		} else if (mDevice.getStatus() == 2) {
			mReportTxt.setText(getResources().getString(R.string.report_cancel));
		}
		// With no update info the upgrade button keeps its layout text and state; isUpdate other
		// than 1 means the device is current, so the button is disabled.
		mBlueUpdate = mDevice.getBlueUpdate();
		if (mBlueUpdate != null) {
			if (mBlueUpdate.getIsUpdate() == 1) {
				mDfuButton.setText(String.format(
						mWeakActivity.get().getResources()
								.getString(R.string.dfu_new),
						mBlueUpdate.getLatestVersion()));
			} else {
				mDfuButton.setText(mWeakActivity.get().getResources()
						.getString(R.string.dfu_newest));
				enableUpgradeBtn(
						false,
						mWeakActivity.get().getResources()
								.getColor(R.color.bike_data_info_unit));
			}
		}
		// The stored address is a bare 12-character hex string; both colon forms are built from
		// it, and each is null if the length is not 12.
		mDeviceAddr = mDevice.getBleAddr();
		mDeviceAddr = covertAdrr(mDeviceAddr);
		mReverseAddr = reverseAddr(mDevice.getBleAddr());
		initBlue();
	}

	/**
	 * Same colon format as covertAdrr but with the last two bytes swapped. Example: "AABBCCDDEEFF"
	 * gives "AA:BB:CC:DD:FF:EE". Empty or not 12 characters gives null.
	 */
	private String reverseAddr(String deviceAddr) {
		if (!TextUtils.isEmpty(deviceAddr) && deviceAddr.length() == 12) {
			return deviceAddr.substring(0, 2) + ":"
					+ deviceAddr.substring(2, 4) + ":"
					+ deviceAddr.substring(4, 6) + ":"
					+ deviceAddr.substring(6, 8) + ":"
					+ deviceAddr.substring(10, 12) + ":"
					+ deviceAddr.substring(8, 10);
		} else {
			return null;
		}
	}

	/**
	 * Icon by level: 1–30 charge2, 31–70 charge3, 71–99 charge4, exactly 100 charge5, anything
	 * else (0, negative, above 100) charge1. Example: 45 picks charge3. The "updated at" text is
	 * always set to the current time.
	 */
	private void setBatteryLevelImg(int level) {
		if (level > 0 && level <= 30) {
			mBatteryImg.setImageResource(R.drawable.me_charge2);
		} else if (level > 30 && level <= 70) {
			mBatteryImg.setImageResource(R.drawable.me_charge3);
		} else if (level > 70 && level <= 99) {
			mBatteryImg.setImageResource(R.drawable.me_charge4);
		} else if (level == 100) {
			mBatteryImg.setImageResource(R.drawable.me_charge5);
		} else {
			mBatteryImg.setImageResource(R.drawable.me_charge1);
		}
		mUpdateDateTxt.setText(getResources().getString(
				R.string.battery_update_date, DateUtils.nowDotDateTime()));
	}

	/**
	 * Inserts colons every two characters. Example: "AABBCCDDEEFF" gives "AA:BB:CC:DD:EE:FF".
	 * Empty or not 12 characters gives null.
	 */
	private String covertAdrr(String deviceAddr) {
		if (!TextUtils.isEmpty(deviceAddr) && deviceAddr.length() == 12) {
			return deviceAddr.substring(0, 2) + ":"
					+ deviceAddr.substring(2, 4) + ":"
					+ deviceAddr.substring(4, 6) + ":"
					+ deviceAddr.substring(6, 8) + ":"
					+ deviceAddr.substring(8, 10) + ":"
					+ deviceAddr.substring(10, 12);
		} else {
			return null;
		}
	}

	// 连接到蓝牙通道
	private void initializeBle() {
		// The receiver is registered before the bind and scan so that broadcasts from a service
		// started later by startUart are not missed.
		LocalBroadcastManager.getInstance(mWeakActivity.get())
				.registerReceiver(mCommonBroadcastReceiver,
						makeIntentFilter());

		// Flag 0 means the bind does not create the service; it completes only after startUart
		// starts it with the device address.
		Intent bindIntent = new Intent(mWeakActivity.get(), UARTService.class);
		mCommonRegister = true;
		mWeakActivity.get().bindService(bindIntent, mServiceConnection,
				0);
		// Scanning starts right away; the link itself is opened only once scan() sees the device.
		scan();
	}

	/**
	 * The five actions handled by mCommonBroadcastReceiver; any action added there must also be
	 * added here to be delivered.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("no.nordicsemi.android.valrario.BROADCAST_CONNECTION_STATE");
		intentFilter
				.addAction("no.nordicsemi.android.valrario.BROADCAST_SERVICES_DISCOVERED");
		intentFilter.addAction("no.nordicsemi.android.valrario.BROADCAST_ERROR");
		intentFilter.addAction("no.nordicsemi.android.valrario.uart.BROADCAST_UART_RX");
		intentFilter.addAction("no.nordicsemi.android.valrario.uart.BROADCAST_UART_TX");
		return intentFilter;
	}

	/**
	 * Releases BLE resources again on destroy; the guards in releaseResource make a second call
	 * after onPause harmless.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResource();
	}

	/**
	 * Order matters: unbinding checks mServiceBinder before it is set to null below. The
	 * disconnect is sent through the binder before the reference is dropped, and the pending scan
	 * task is removed so it cannot restart scanning afterwards.
	 */
	private void releaseResource() {
		if (mServiceBinder != null) {
			mWeakActivity.get().unbindService(mServiceConnection);
		}
		if (mCommonRegister && mCommonBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(mWeakActivity.get())
					.unregisterReceiver(mCommonBroadcastReceiver);
			mCommonRegister = false;
		}
		// mBluetoothAdapter is checked here, but scan() uses it without a check, so it must be set
		// before initializeBle runs.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLEScanCallback);
		}
		if (mServiceBinder != null) {
			mServiceBinder.disconnect();
			mServiceBinder = null;
		}
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}

	}

	/**
	 * The device commands below are sent only while a binder is held; if the service is not
	 * connected, a tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_imageview:
			showImgSelectView();
			break;
		case R.id.edit_layout:
			editNick();
			break;
		// Sets mJustGetBattery so the "bat:" reply only redraws the icon and does not go on to the
		// upgrade check.
		case R.id.battery_refresh_layout:
			if (mServiceBinder != null) {
				mServiceBinder.send("getbatt\n");
				mJustGetBattery = true;
			}
			break;
		case R.id.synctime:
			uMengEvent("Bike_Correct_Time");
			if (mServiceBinder != null) {
				// Sends the time as "synctm,<compact time>", then the "lcdon" command.
				String sysnTime = getSysnTime();
				Log.e(TAG, "time = " + sysnTime);
				mServiceBinder.send(sysnTime);
				mServiceBinder.send("lcdon");
			}
			break;
		case R.id.restart_btn:
			uMengEvent("Bike_ReOpen");
			if (mServiceBinder != null) {
				// After a restart the device must be authorized again, so the authorization
				// command is queued for 5 seconds later.
				mServiceBinder.send(restartCommand());
				mHandler.sendEmptyMessageDelayed(AUTHORIZE_CODE, 5000);
			}
			break;
		case R.id.dfu_lyt:
			uMengEvent("Bike_Update");
			if (mServiceBinder != null) {
				// Asks for the firmware version; the "sw:" reply starts the compare, battery check
				// and upgrade-dialog chain.
				mServiceBinder.send("swver\n");
			}
			break;
		case R.id.report_lyt:
			report();
			break;
		case R.id.fault_detect_lyt:
			showFaultDet();
			break;
		case R.id.delete_bind_lyt:
			unbind();
			break;
		case R.id.lend_lyt:
			// isLend 1 means the bike is lent out, so a tap withdraws it; any other value starts
			// lending.
			if (mDevice.getIsLend() == 1) {
				withdraw();
			} else {
				lend();
			}
			break;
		}
	}

	/**
	 * The confirmation dialog is built once and reused; only the confirm button sends the repair
	 * commands.
	 */
	private void showFaultDet() {
		if (mFaultDetDv == null) {
			DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
			builder.setCancelable(false);
			builder.setStyle(3);
			builder.setTitle(getResources().getString(R.string.fault_title));
			builder.setMessage(getResources().getString(R.string.fault_tips));
			builder.setButtonResIds(new int[] { R.string.cancel, R.string.sure });
			builder.setButtonTexts(new String[] { mWeakActivity.get().getResources()
					.getString(R.string.cancel), mWeakActivity.get()
					.getResources().getString(R.string.sure) });
			builder.setButtonEnabled(new boolean[] { false, true });
			builder.setButton(R.string.sure, new OnButtonClickListener() {

				@Override
				public void onButtonClick() {
					repair();
				}
			});
			mFaultDetDv = (AlertDialogView) builder.build();
		}
		mFaultDetDv.show();
	}

	/**
	 * Sends the two repair commands in order; each send checks the binder again.
	 */
	private void repair() {
		if (mServiceBinder != null) {
			mServiceBinder.send("fmode0000-");
		}
		if (mServiceBinder != null) {
			mServiceBinder.send("rsn");
		}
	}

	/**
	 * Starts a new scan only when the update info says an update exists; the scan result then
	 * leads to the UART service or the upgrade screen.
	 */
	private void dfuUpdate() {
		if (mBlueUpdate != null) {
			if (mBlueUpdate.getIsUpdate() == 1) {
				scan();
			}
		}
	}

	/**
	 * The dialog is built once from the update info in use at that time and reused later, so a
	 * later change to mBlueUpdate does not change its title or text.
	 */
	private void showDfuUpdate() {
		if (mDfuUpdateDv == null) {
			DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
			builder.setCancelable(false);
			builder.setStyle(3);
			builder.setTitle(mBlueUpdate.getTitle());
			builder.setMessage(mBlueUpdate.getContent());
			builder.setButtonResIds(new int[] { R.string.no, R.string.upgrade });
			builder.setButtonTexts(new String[] { mWeakActivity.get().getResources()
					.getString(R.string.no), mWeakActivity.get().getResources()
					.getString(R.string.upgrade) });
			builder.setButtonEnabled(new boolean[] { false, true });
			builder.setButton(R.string.upgrade, new OnButtonClickListener() {

				@Override
				public void onButtonClick() {
					dfuUpgrade();
				}
			});
			mDfuUpdateDv = (AlertDialogView) builder.build();
		}
		mDfuUpdateDv.show();
	}

	/**
	 * Passes the update info, the colon-formatted address and whether the swapped-byte address was
	 * seen, so the upgrade screen can reach the device in either form. The upgrade screen binds to
	 * UARTService itself (a binder does not travel in an Intent).
	 */
	private void dfuUpgrade() {
		Intent newIntent = new Intent(mWeakActivity.get(),
				DfuActivity.class);
		newIntent.putExtra("dfu", mBlueUpdate);
		newIntent.putExtra("addr", mDeviceAddr);
		newIntent.putExtra("reverse", mFindReverse);
		// Marks the launch as not started by the user, so this screen's activity does not get an
		// onUserLeaveHint callback.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(newIntent, DFU_REQ);
	}

	/**
	 * The dialog and its EditText are built on the first call only. Later calls reshow the same
	 * field, still holding the last typed text rather than the current nickname.
	 */
	private void editNick() {
		if (mEditNickDv == null) {
			DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
			builder.setCancelable(true);
			builder.setMessage(mDevice.getNickname());
			builder.setButtonResIds(new int[] { R.string.cancel, R.string.save });
			builder.setButtonTexts(new String[] { mWeakActivity.get().getResources()
					.getString(R.string.cancel), mWeakActivity.get()
					.getResources().getString(R.string.save) });
			builder.setButton(R.string.save, new OnButtonClickListener() {

				@Override
				public void onButtonClick() {
					// An empty nickname shows a warning and sends nothing; otherwise the label
					// changes only after the server accepts the save.
					if (TextUtils.isEmpty(mEditNick.getEditableText()
							.toString())) {
						mBuilder.setMessage(mWeakActivity.get().getResources()
								.getString(R.string.nick_isnull));
						mBuilder.build().show();
					} else {
						final DeviceSaveRequest request = new DeviceSaveRequest();
						request.setImei(mDevice.getImei());
						request.setNickname(mEditNick.getEditableText()
								.toString());
						mCommonService
								.excute(request,
										new com.google.gson.reflect.TypeToken<SimpleData>() {
										},
										new UICallbackListener<SimpleData>(
												mWeakFragment.get()) {

											@Override
											public void handleSuccess(
													SimpleData data) {
												handleData(data);
											}

											public void handleData(
													SimpleData simpleData) {
												mWeakActivity
														.get()
														.setResult(101);
												mNickTxt.setText(mEditNick
														.getEditableText()
														.toString());
											}

											@Override
											public void handleError(
													ErrorCode errorCode) {
												defaultHandleError(errorCode,
														request.getErrorRes());
											}

										});
					}
				}
			});
			mEditNickDv = (AlertDialogView) builder.build();
			// The EditText is taken from the dialog's own layout by id, so it only exists after
			// build().
			mEditNick = (EditText) builder.findView(R.id.tips_textview);
			mEditNick.setText(mDevice.getNickname());
			mEditNick.requestFocus();
			mEditNick.setSelection(mEditNick.getEditableText().toString()
					.length());
			mEditNick.setSelectAllOnFocus(true);
			// Caps the nickname by weighted length: ASCII letters and digits count 1, any other
			// character counts 2, with a limit of 20. Example: "ab" plus 9 other characters weighs
			// 2 + 18 = 20 and is kept; one more wide character makes 22 and is cut.
			mEditNick.addTextChangedListener(new TextWatcher() {
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					selectionStart = mEditNick.getSelectionStart();
					selectionEnd = mEditNick.getSelectionEnd();
					/**
					 * 读取Editable 内字符的长度， 英文字母和数字占1长度，其他字符占两个长度
					 */
					int len = 0;
					// The weight is computed over the whole text after every change, not just over
					// the inserted part.
					for (int i = 0; i < s.length(); i++) {
						char temp = s.charAt(i);
						if ((temp >= 'a' && temp <= 'z')
								|| (temp >= 'A' && temp <= 'Z')
								|| (temp >= '0' && temp <= '9')) {
							// 英文字母或数字
							len++;
						} else {
							len += 2;
						}
					}

					// On overflow the characters from just before the cursor to the selection end
					// are removed, and the text and cursor are reset, with the cursor clamped to
					// the new length.
					if (len > 20) {
						/**
						 * 长度已经大于 20，删除 start - 1 到 end 位置内的字符
						 */
						s.delete(selectionStart - 1, selectionEnd);

						/**
						 * 记下光标位置，重新设置文本后恢复光标
						 */
						int tempSelection = selectionStart - 1;

						mEditNick.setText(s);
						mEditNick.setSelection(Math.min(tempSelection, mEditNick.length()));
					}
				}
			});
		}
		mEditNickDv.show();
	}

	/**
	 * The confirmation dialog is built once; the confirm button withdraws the lent bike on the
	 * server.
	 */
	private void withdraw() {
		if (mWithdrawDv == null) {
			DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
			builder.setMessage(mWeakActivity.get().getResources()
					.getString(R.string.withdraw_new_tips));
			builder.setCancelable(false);
			builder.setButtonResIds(new int[] { R.string.cancel, R.string.retrieve_bike });
			builder.setButtonTexts(new String[] { mWeakActivity.get().getResources()
					.getString(R.string.cancel), mWeakActivity.get()
					.getResources().getString(R.string.retrieve_bike) });
			builder.setButtonEnabled(new boolean[] { false, true });
			builder.setTextGravity(0);
			builder.setButton(R.string.retrieve_bike,
					new OnButtonClickListener() {

						@Override
						public void onButtonClick() {
							showDialog();
							final DeviceWithdrawReq request = new DeviceWithdrawReq();
							request.setImei(mDevice.getImei());
							mCommonService
									.excute(request,
											new com.google.gson.reflect.TypeToken<SimpleData>() {
											},
											new UICallbackListener<SimpleData>(
													mWeakFragment.get()) {

												@Override
												public void handleSuccess(
														SimpleData data) {
													handleData(data);
												}

												public void handleData(
														SimpleData simpleData) {
													dismissDialog();
													// The confirmation dialog is closed on both success
													// and error, so it never stays on screen after a
													// reply.
													mWithdrawDv.dismiss();
													// 0-未借出
													mLendTxt.setText(mWeakActivity
															.get()
															.getResources()
															.getString(
																	R.string.lend_code));
													// Local lend state is reset so the next tap on the
													// lend row lends again instead of withdrawing.
													mDevice.setIsLend(0);
													// The global lending flag is cleared only when this
													// device is the app's current device.
													if (AppState.currentImei
															.equals(mDevice
																	.getImei())) {
														AppState.lending = false;
													}
												}

												@Override
												public void handleError(
														ErrorCode errorCode) {
													dismissDialog();
													mWithdrawDv.dismiss();
													defaultHandleError(
															errorCode,
															request.getErrorRes());
												}

											});
						}
					});
			mWithdrawDv = (AlertDialogView) builder.build();
		}
		mWithdrawDv.show();
	}

	/**
	 * Lending needs no confirmation and goes straight to the key request.
	 */
	private void lend() {
		lendBike();
	}

	/**
	 * A new dialog is built on each call because its text and action depend on the current status,
	 * which changes after a report or cancel succeeds.
	 */
	private void report() {
		DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
		if (mDevice.getStatus() == 2) {
			builder.setMessage(mWeakActivity.get().getResources()
					.getString(R.string.report_cancel_new_tips));
			builder.setButtonResIds(new int[] { R.string.yes, R.string.no });
			builder.setButtonTexts(new String[] { mWeakActivity.get().getResources()
					.getString(R.string.yes), mWeakActivity.get()
					.getResources().getString(R.string.no) });
			builder.setButton(R.string.yes, new OnButtonClickListener() {

				@Override
				public void onButtonClick() {
					cancelReport();
				}
			});
		} else if (mDevice.getStatus() == 1) {
			builder.setMessage(mWeakActivity.get().getResources()
					.getString(R.string.report_new_tips));
			builder.setButtonResIds(new int[] { R.string.report, R.string.cancel });
			builder.setButtonTexts(new String[] { mWeakActivity.get().getResources()
					.getString(R.string.report), mWeakActivity.get()
					.getResources().getString(R.string.cancel) });
			builder.setStyle(3);
			builder.setButton(R.string.report, new OnButtonClickListener() {

				@Override
				public void onButtonClick() {
					reportBike();
				}
			});
		} else if (mDevice.getStatus() == 0) {
			// Status 0 cannot be reported lost; a plain message is shown and no confirmation
			// dialog is built.
			mBuilder.setMessage(R.string.device_no_activate);
			mBuilder.build().show();
			return;
		} else {
			// Any status other than 0, 1 or 2 is shown the freeze message.
			mBuilder.setMessage(R.string.device_freeze);
			mBuilder.build().show();
			return;
		}
		// Settings shared by the report and cancel-report dialogs, applied before build().
		builder.setCancelable(false);
		builder.setButtonEnabled(new boolean[] { false, true });
		builder.setTextGravity(0);
		mReportDv = (AlertDialogView) builder.build();
		if (!mReportDv.isShowing()) {
			mReportDv.show();
		}
	}

	/**
	 * Sends a lost report with status 1; on success the local status becomes 2, matching what the
	 * report dialog expects next time.
	 */
	private void reportBike() {
		showDialog();
		final DeviceLostAddReq request = new DeviceLostAddReq();
		request.setImei(mDevice.getImei());
		request.setStatus(1);
		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
		}, new UICallbackListener<SimpleData>(mWeakFragment.get()) {

			@Override
			public void handleSuccess(SimpleData data) {
				handleData(data);
			}

			public void handleData(SimpleData simpleData) {
				dismissDialog();
				uMengEvent("set_lost");
				mDevice.setStatus(2);
				mBuilder.setMessage(mWeakActivity.get().getResources()
						.getString(R.string.report_done));
				mReportTxt.setText(getResources().getString(
						R.string.report_cancel));
				mBuilder.setStyle(ToastStyle.SUCCESS);
				mBuilder.build().show();
				// Result 101 tells the host activity that device data changed.
				mWeakActivity.get().setResult(101);
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				dismissDialog();
				defaultHandleError(errorCode, request.getErrorRes());
			}

		});
	};

	/**
	 * Sends status 0 to cancel the lost report; on success the local status goes back to 1.
	 */
	private void cancelReport() {
		showDialog();
		final DeviceLostAddReq request = new DeviceLostAddReq();
		request.setImei(mDevice.getImei());
		request.setStatus(0);
		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
		}, new UICallbackListener<SimpleData>(mWeakFragment.get()) {

			@Override
			public void handleSuccess(SimpleData data) {
				handleData(data);
			}

			public void handleData(SimpleData simpleData) {
				dismissDialog();
				mDevice.setStatus(1);
				mBuilder.setMessage(mWeakActivity.get().getResources()
						.getString(R.string.report_cancel_done));
				mReportTxt.setText(getResources().getString(R.string.report));
				mBuilder.setStyle(ToastStyle.SUCCESS);
				mBuilder.build().show();
				mWeakActivity.get().setResult(101);
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				dismissDialog();
				defaultHandleError(errorCode, request.getErrorRes());
			}

		});
	}

	/**
	 * The dialog's text includes the nickname from the first build and does not change afterwards,
	 * even if the nickname is edited later.
	 */
	private void unbind() {
		if (mUnbindDv == null) {
			DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
			builder.setMessage(String.format(mWeakActivity.get().getResources()
					.getString(R.string.unbind_tips), mDevice.getNickname()));
			builder.setCancelable(false);
			builder.setButtonResIds(new int[] { R.string.yes, R.string.no });
			builder.setButtonTexts(new String[] { mWeakActivity.get().getResources()
					.getString(R.string.yes), mWeakActivity.get()
					.getResources().getString(R.string.no) });
			builder.setTextGravity(0);
			builder.setButton(R.string.yes, new OnButtonClickListener() {
				@Override
				public void onButtonClick() {
					uMengEvent("set_cancel");
					showDialog();
					final BindDeleteRequest request = new BindDeleteRequest();
					request.setImei(mDevice.getImei());
					mCommonService
							.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
							},
									new UICallbackListener<SimpleData>(mWeakFragment
											.get()) {

										@Override
										public void handleSuccess(SimpleData data) {
											handleData(data);
										}

										public void handleData(
												SimpleData simpleData) {
											dismissDialog();
											// Only when the unbound device is the app's current
											// device is the transport link dropped, the global
											// bound flag cleared and the IMEI saved again.
											if (mDevice.getImei().equals(
													AppState.currentImei)) {
												TransportManager.getInstance()
														.unbindDevice(
																AppState.getInstance()
																		.getUserId(),
																AppState.currentImei);
												AppState.bound = false;
												saveImei();
											}
											mWeakActivity
													.get()
													.setResult(101);
											// After a successful unbind this screen has nothing
											// left to show, so the host activity closes with
											// result 101.
											mWeakActivity.get().finish();
										}

										@Override
										public void handleError(ErrorCode errorCode) {
											dismissDialog();
											defaultHandleError(errorCode,
													request.getErrorRes());
										}
									});
				}
			});
			mUnbindDv = (AlertDialogView) builder.build();
		}
		mUnbindDv.show();
	}

	/**
	 * Gets a lend key from the server and shows it as a QR code so another user can scan it.
	 */
	private void lendBike() {
		showDialog();
		final ExperienceKeyRequest request = new ExperienceKeyRequest();
		request.setImei(mDevice.getImei());
		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<Data<ExperienceKey>>() {
		}, new UICallbackListener<Data<ExperienceKey>>(mWeakFragment.get()) {

			@Override
			public void handleSuccess(Data<ExperienceKey> data) {
				handleData(data);
			}

			public void handleData(Data<ExperienceKey> data) {
				uMengEvent("set_loan");
				dismissDialog();
				// Assumes a success reply always carries a key; a null data payload would throw
				// here.
				String key = data.getData().getExperienceKey();
				// The lend flag is set before encoding, so it stays set even if QR encoding fails.
				mDevice.setIsLend(1);
				try {
					// Encodes the key as a 476-pixel QR bitmap; the dialog is shown first, then
					// its nickname text and image views are filled.
					Bitmap bitmap = QrCodeEncoder.encode(key, 476);
					DialogBuilder builder = new DialogBuilder(
							mWeakActivity.get());
					builder.setLayout(R.layout.lend_bike_qrcode);
					mQRCodeDv = (AlertDialogView) builder.build();
					mQRCodeDv.show();
					((TextView) builder.findView(R.id.bike_nick_textview))
							.setText(mDevice.getNickname());
					((ImageView) builder.findView(R.id.qrcode_imageview))
							.setImageBitmap(bitmap);
				} catch (WriterException e) {
					// An encoding failure is only printed, and no dialog is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				dismissDialog();
				defaultHandleError(errorCode, request.getErrorRes());
			}
		});

	}

	/**
	 * 蓝牙功能
	 */
	private void showBLEDialog() {
		Intent enableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, ENABLE_BT_REQ);
	}

	/**
	 * A declined Bluetooth prompt is ignored, so BLE is not started until the screen is opened
	 * again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ENABLE_BT_REQ && resultCode == Activity.RESULT_OK) {
			initializeBle();
		} else if (requestCode == DFU_REQ) {
			// Result 3 from the upgrade screen counts as success: show the message, scan again to
			// reconnect, and report the latest version to the server.
			if (resultCode == 3) {
				mTopTitleView.setRightText(R.string.disconnected);
				mBatteryRefreshLyt.setVisibility(View.GONE);
				mBuilder.setMessage(R.string.congratulation);
				mBuilder.setStyle(ToastStyle.SUCCESS);
				mBuilder.build().show();
				scan();
				uploadBlueVersion(mBlueUpdate.getLatestVersion());
				mWeakActivity.get().setResult(101);
			} else if (resultCode == 1) {
				// Result 1 is a failed upgrade: show the apology and scan again. Other result
				// codes are ignored.
				mBuilder.setMessage(R.string.sorry_tips);
				mBuilder.build().show();
				scan();
			}
		}
	}

	/**
	 * Reports the given firmware version; the upgrade button is disabled and marked as newest
	 * whether the request succeeds or fails.
	 */
	private void uploadBlueVersion(String version) {
		BlueVerSaveRequest request = new BlueVerSaveRequest();
		request.setBlueVersion(version);
		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
		}, new UICallbackListener<SimpleData>(mWeakActivity.get()) {

			@Override
			public void handleSuccess(SimpleData data) {
				handleData(data);
			}

			public void handleData(SimpleData simpleData) {
				Log.e(TAG, "upload version success!");
				enableUpgradeBtn(
						false,
						mWeakActivity.get().getResources()
								.getColor(R.color.bike_data_info_unit));
				mDfuButton.setText(mWeakActivity.get().getResources()
						.getString(R.string.dfu_newest));
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				Log.e(TAG, "upload version failed!");
				enableUpgradeBtn(
						false,
						mWeakActivity.get().getResources()
								.getColor(R.color.bike_data_info_unit));
				mDfuButton.setText(mWeakActivity.get().getResources()
						.getString(R.string.dfu_newest));
			}
		});
	}

	/**
	 * Each round scans for 5 seconds. A hit on the direct address starts the UART service, a hit
	 * on the swapped address opens the upgrade screen, and no hit starts another round, so
	 * scanning repeats until the device is seen or resources are released.
	 */
	private void scan() {
		mBluetoothAdapter.startLeScan(mLEScanCallback);
		mIsScanning = true;
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// The mIsScanning check keeps the task from acting twice; each mark is cleared
				// after use, so a later round starts with no stale result.
				if (mIsScanning) {
					mIsScanning = false;
					mBluetoothAdapter.stopLeScan(mLEScanCallback);
					if (mFind) {
						startUart();
						mFind = false;
					} else if (mFindReverse) {
						dfuUpgrade();
						mFindReverse = false;
					} else {
						// The retry replaces mRunnable with a new task before this one finishes.
						scan();
					}
				}
			}
		};
		mHandler.postDelayed(mRunnable, 5000);
	}

	/**
	 * Starts the UART service with the colon-form address. Starting it completes the bind made in
	 * initializeBle, which then delivers the binder and the connection broadcasts.
	 */
	private void startUart() {
		Intent newIntent = new Intent(mWeakActivity.get(),
				UARTService.class);
		newIntent.putExtra("no.nordicsemi.android.valrario.EXTRA_DEVICE_ADDRESS", mDeviceAddr);
		mWeakActivity.get().startService(newIntent);
	};

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// CAN_SEND_CMD only updates the status text; AUTHORIZE_CODE sends the authorization
		// command if the binder is present, and it is posted after discovery and after a restart.
		if (msg.what == CAN_SEND_CMD) {
			mTopTitleView.setRightText(R.string.connected);
		} else if (msg.what == AUTHORIZE_CODE) {
			if (mServiceBinder != null) {
				Log.e(TAG, "handleMessage send authorize code");
				mServiceBinder.send(getAuthCode());
			}
		}
	}
	

	/**
	 * Time-sync command text: the "synctm," prefix followed by the current time in DateUtils'
	 * compact format.
	 */
	private String getSysnTime() {
		return "synctm," + DateUtils.nowCompactTime();
	}

	/**
	 * Authorization frame: a fixed six-byte header, then the device's BLE auth code from the
	 * record, closed by ']'. parseResult reads replies with the same six-character header layout.
	 */
	private String getAuthCode() {
		String authCmd = "";
		byte[] kind = { '[', '\t', '\0', '\b', '\1', '\1'
		};
		authCmd += new String(kind);
		authCmd += mDevice.getBleAuthCode();
		authCmd += ']';
		return authCmd;
	}

	/**
	 * Built like getAuthCode but with a different second header byte. It is sent when the
	 * authorization reply asks for the code to be set.
	 */
	private String setAuthCode() {
		String authCmd = "";
		byte[] kind = { '[', '\b', '\0', '\b', '\1', '\1'
		};
		authCmd += new String(kind);
		authCmd += mDevice.getBleAuthCode();
		authCmd += ']';
		return authCmd;
	}

	/**
	 * Restart frame: a fixed six-byte header, the payload "1" and the closing ']'.
	 */
	private String restartCommand() {
		String authCmd = "";
		byte[] kind = { '[', '\013', '\0', (byte) 1, (byte) 1, (byte) 1
		};
		authCmd += new String(kind);
		authCmd += "1";
		authCmd += ']';
		return authCmd;
	}

	/**
	 * The second character of the reply selects the command type; the payload is everything after
	 * the six-character header, without the last character. Example: an eight-character reply
	 * yields the one-character payload at index 6.
	 */
	private void parseResult(String recData) {
		byte commandType = recData.substring(1, 2).getBytes()[0];
		String subStr = recData.substring(6, recData.length() - 1);
		Log.e(TAG, "recData = " + recData);
		switch (commandType) {
		// Payload 1 means authorized; 2 asks for the auth code to be set, so setAuthCode is sent;
		// any other payload disconnects. A payload that is not a number throws in parseInt.
		case 9:
			if (Integer.parseInt(subStr) == 1) {
				enableRestartBtn(true,
						mWeakActivity.get().getResources()
								.getColor(android.R.color.black));
				// The upgrade button is enabled only when the server has flagged an update.
				if (mBlueUpdate != null && mBlueUpdate.getIsUpdate() == 1) {
					enableUpgradeBtn(true,
							mWeakActivity.get().getResources()
									.getColor(android.R.color.black));
				}
				mTopTitleView.setRightText(R.string.connected);
				// The battery query right after authorization only redraws the icon, because
				// mJustGetBattery is set.
				mServiceBinder.send("getbatt\n");
				mJustGetBattery = true;
				mBatteryRefreshLyt.setVisibility(View.VISIBLE);
			} else if (Integer.parseInt(subStr) == 2) {
				// The next reply to this set command is handled by the other case below.
				mServiceBinder.send(setAuthCode());
			} else {
				// An unrecognized or rejected authorization ends the link; the disconnect
				// broadcast then greys out the controls.
				mServiceBinder.disconnect();
			}
			break;
		// Payload "ok" gives the same connected state as a successful authorization; "failed"
		// disconnects, and any other payload is ignored.
		case 8:
			if ("ok".equals(subStr)) {
				enableRestartBtn(true,
						mWeakActivity.get().getResources()
								.getColor(android.R.color.black));
				if (mBlueUpdate != null && mBlueUpdate.getIsUpdate() == 1) {
					enableUpgradeBtn(true,
							mWeakActivity.get().getResources()
									.getColor(android.R.color.black));
				}
				mTopTitleView.setRightText(R.string.connected);
				mServiceBinder.send("getbatt\n");
				mJustGetBattery = true;
				mBatteryRefreshLyt.setVisibility(View.VISIBLE);
			} else if ("failed".equals(subStr)) {
				mServiceBinder.disconnect();
			}
			break;
		}
	}

	/**
	 * Sync time, restart and fault detection are enabled and coloured together, since all of them
	 * need an authorized link.
	 */
	private void enableRestartBtn(boolean enable, int textColor) {
		mSynctimeBtn.setEnabled(enable);
		mSynctimeBtn.setTextColor(textColor);
		mRestartBtn.setEnabled(enable);
		mRestartBtn.setTextColor(textColor);
		mFaultDetBtn.setEnabled(enable);
		mFaultDetBtn.setTextColor(textColor);
	}

	/**
	 * The upgrade button is toggled apart from the other device buttons because it also depends on
	 * the server's update flag.
	 */
	private void enableUpgradeBtn(boolean enable, int textColor) {
		mDfuButton.setEnabled(enable);
		mDfuButton.setTextColor(textColor);
	}

	/**
	 * Shows the locally picked image from its file path; the server record is updated only after
	 * the upload succeeds.
	 */
	@Override
	protected void echoImg() {
		super.echoImg();
		ImageView imageView = (ImageView) mRootView
				.findViewById(R.id.device_imageview);
		setImage("file://" + mImgPath, imageView, mHeadOption);
	}

	/**
	 * Runs after the base class has uploaded the picked image; it saves the resulting photo URL on
	 * the device record.
	 */
	@Override
	protected void onUploadSuccess() {
		super.onUploadSuccess();
		final DeviceSavePhotoReq request = new DeviceSavePhotoReq();
		request.setImei(mDevice.getImei());
		request.setPhoto(mPhotoUrl);
		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
		}, new UICallbackListener<SimpleData>(mWeakFragment.get()) {

			@Override
			public void handleSuccess(SimpleData data) {
				handleData(data);
			}

			// Nothing is updated on success, because echoImg already shows the new image.
			public void handleData(SimpleData simpleData) {
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				defaultHandleError(errorCode, request.getErrorRes());
			}

		});
	}

}
