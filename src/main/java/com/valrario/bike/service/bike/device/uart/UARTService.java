package com.valrario.bike.service.bike.device.uart;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valrario.bike.transport.ble.constant.BleConstant;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * BLE GATT client for the bike's UART (Nordic UART Service). Started with the device address in
 * EXTRA_DEVICE_ADDRESS, it connects, enables notifications on the TX characteristic, writes text
 * to the RX characteristic and reports everything as local broadcasts.
 */
public class UARTService extends Service {
	private static final String TAG = "UARTService";

	private static final String PREFIX = "no.nordicsemi.android.valrario.";
	private static final String EXTRA_DEVICE_ADDRESS = PREFIX + "EXTRA_DEVICE_ADDRESS";

	private static final String BROADCAST_CONNECTION_STATE = PREFIX + "BROADCAST_CONNECTION_STATE";
	private static final String EXTRA_CONNECTION_STATE = PREFIX + "EXTRA_CONNECTION_STATE";
	private static final String EXTRA_DEVICE_NAME = PREFIX + "EXTRA_DEVICE_NAME";
	private static final String BROADCAST_SERVICES_DISCOVERED = PREFIX + "BROADCAST_SERVICES_DISCOVERED";
	private static final String EXTRA_SERVICE_PRIMARY = PREFIX + "EXTRA_SERVICE_PRIMARY";
	private static final String EXTRA_SERVICE_SECONDARY = PREFIX + "EXTRA_SERVICE_SECONDARY";
	private static final String BROADCAST_DEVICE_READY = PREFIX + "DEVICE_READY";
	private static final String BROADCAST_ERROR = PREFIX + "BROADCAST_ERROR";
	private static final String EXTRA_ERROR_MESSAGE = PREFIX + "EXTRA_ERROR_MESSAGE";
	private static final String EXTRA_ERROR_CODE = PREFIX + "EXTRA_ERROR_CODE";
	private static final String BROADCAST_UART_RX = PREFIX + "uart.BROADCAST_UART_RX";
	private static final String BROADCAST_UART_TX = PREFIX + "uart.BROADCAST_UART_TX";
	private static final String EXTRA_DATA = PREFIX + "uart.EXTRA_DATA";

	private static final int STATE_LINK_LOSS = -1;
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_CONNECTING = 2;

	private static final UUID UART_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	/** Written by the phone. */
	private static final UUID UART_RX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
	/** Notified by the bike. */
	private static final UUID UART_TX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
	/** Largest write without a raised MTU. */
	private static final int MAX_PACKET = 20;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public class UARTBinder extends Binder implements UARTInterface {
		@Override
		public void send(String text) {
			UARTService.this.send(text);
		}

		public void disconnect() {
			UARTService.this.disconnect();
		}

		public String getDeviceName() {
			return mDeviceName;
		}

		public boolean isConnected() {
			return mConnected;
		}

		/**
		 * A finishing activity leaves nothing to talk to the bike, so an idle service stops.
		 */
		public void setActivityIsFinishing(boolean finishing) {
			if (finishing && !mConnected) {
				stopSelf();
			}
		}
	}

	private final UARTBinder mBinder = new UARTBinder();
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mRxCharacteristic;
	private String mDeviceName;
	private volatile boolean mConnected;
	private boolean mUserDisconnected;
	/** Packets waiting for the previous write to complete. */
	private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
	private boolean mWriting;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				broadcastConnectionState(STATE_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				boolean wasConnected = mConnected;
				mConnected = false;
				if (status != BluetoothGatt.GATT_SUCCESS) {
					broadcastError("Connection state change error", status);
				}
				if (wasConnected && !mUserDisconnected) {
					broadcastConnectionState(STATE_LINK_LOSS);
				} else {
					broadcastConnectionState(STATE_DISCONNECTED);
				}
				close();
				stopSelf();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				broadcastError("Service discovery error", status);
				return;
			}
			BluetoothGattCharacteristic tx = null;
			BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
			if (service != null) {
				mRxCharacteristic = service.getCharacteristic(UART_RX_UUID);
				tx = service.getCharacteristic(UART_TX_UUID);
			}
			boolean supported = mRxCharacteristic != null && tx != null;
			Intent intent = new Intent(BROADCAST_SERVICES_DISCOVERED);
			intent.putExtra(EXTRA_SERVICE_PRIMARY, supported);
			intent.putExtra(EXTRA_SERVICE_SECONDARY, false);
			broadcast(intent);
			if (supported) {
				gatt.setCharacteristicNotification(tx, true);
				BluetoothGattDescriptor descriptor = tx.getDescriptor(UUID.fromString(BleConstant.CLIENT_CHARACTERISTIC_CONFIG));
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(new Intent(BROADCAST_DEVICE_READY));
			} else {
				broadcastError("Enabling notifications failed", status);
			}
			synchronized (mWriteQueue) {
				writeNext();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (UART_TX_UUID.equals(characteristic.getUuid())) {
				Intent intent = new Intent(BROADCAST_UART_RX);
				intent.putExtra(EXTRA_DATA, new String(characteristic.getValue(), UTF8));
				broadcast(intent);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				broadcastError("Writing to the device failed", status);
			}
			synchronized (mWriteQueue) {
				mWriting = false;
				writeNext();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
		if (address == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		if (mGatt == null) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
			if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
				broadcastError("Bluetooth unavailable or bad address: " + address, 0);
				stopSelf(startId);
				return START_NOT_STICKY;
			}
			BluetoothDevice device = adapter.getRemoteDevice(address);
			mDeviceName = device.getName();
			mUserDisconnected = false;
			broadcastConnectionState(STATE_CONNECTING);
			mGatt = device.connectGatt(this, false, mGattCallback);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/**
	 * Writes the text in packets of at most 20 bytes, one after another; nothing is sent before
	 * the UART characteristics are found.
	 */
	private void send(String text) {
		if (mGatt == null || mRxCharacteristic == null || text == null) {
			Log.w(TAG, "not connected, dropped: " + text);
			return;
		}
		byte[] bytes = text.getBytes(UTF8);
		synchronized (mWriteQueue) {
			for (int i = 0; i < bytes.length; i += MAX_PACKET) {
				mWriteQueue.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + MAX_PACKET)));
			}
			writeNext();
		}
		Intent intent = new Intent(BROADCAST_UART_TX);
		intent.putExtra(EXTRA_DATA, text);
		broadcast(intent);
	}

	/** Must hold mWriteQueue. */
	private void writeNext() {
		if (mWriting || mWriteQueue.isEmpty() || mGatt == null || mRxCharacteristic == null) {
			return;
		}
		byte[] packet = mWriteQueue.removeFirst();
		mRxCharacteristic.setValue(packet);
		// Set before the write: its completion may be reported before writeCharacteristic returns.
		mWriting = true;
		if (!mGatt.writeCharacteristic(mRxCharacteristic)) {
			// Refused while another GATT operation is pending: the packet waits for its end.
			mWriting = false;
			mWriteQueue.addFirst(packet);
		}
	}

	private void disconnect() {
		mUserDisconnected = true;
		if (mGatt != null && mConnected) {
			mGatt.disconnect();
		} else {
			broadcastConnectionState(STATE_DISCONNECTED);
			close();
			stopSelf();
		}
	}

	private void close() {
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		mRxCharacteristic = null;
		mConnected = false;
		synchronized (mWriteQueue) {
			mWriteQueue.clear();
			mWriting = false;
		}
	}

	private void broadcastConnectionState(int state) {
		Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
		intent.putExtra(EXTRA_CONNECTION_STATE, state);
		intent.putExtra(EXTRA_DEVICE_NAME, mDeviceName);
		broadcast(intent);
	}

	private void broadcastError(String message, int code) {
		Log.e(TAG, message + " (" + code + ")");
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		intent.putExtra(EXTRA_ERROR_CODE, code);
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
