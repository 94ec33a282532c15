// Stand-in for the bike's Bluetooth side (a device), played through Robolectric's Bluetooth shadows
// (so it lives in the test harness): it advertises its address, takes GATT connections, and
// answers on its UART the text commands the app sends; in its boot loader it takes a firmware image
// over the DFU service.
package com.valrario.bike.start;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A bike near the phone. Its UART (the Nordic UART service) takes text commands and answers:
 * frames "[" type "\0\b\1\1" payload "]" (9 authorise, 8 set the authorisation code, 0x0b restart
 * the controller, 0x0a reboot into the boot loader), "getbatt\n" (bat:level-charging), "swver\n"
 * (sw:version), "synctm,time", "lcdon", "fmode....", "rsn" (str:serial), "wsn" serial, "geticcid"
 * (the SIM's 20 digits); other commands "ook". A command ends with a packet shorter than 20 bytes. In
 * its boot loader the bike advertises its address with the last two bytes swapped and takes an
 * image (the text "bike firmware <version>") on the DFU service: control 1 + size, the packets,
 * then control 5 installs it and reboots.
 */
public class Bike {
	static final UUID UART = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	static final UUID UART_RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
	static final UUID UART_TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
	static final UUID DFU = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
	static final UUID DFU_CONTROL = UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123");
	static final UUID DFU_PACKET = UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final String address;
	public final String bootAddress;
	public String version;
	public String serial = "111111111111111";// as it leaves the factory line
	public String iccid = "89860012345678901234";
	public int battery = 85;
	public int charging;
	/** What the bike was told: the authorisation code, the clock, and every command in order. */
	public String authCode;
	public String clock;
	public final List<String> heard = new ArrayList<>();

	private boolean bootLoader;
	private final Handler main = new Handler(Looper.getMainLooper());
	private BluetoothGatt link;
	private BluetoothGattCallback app;
	private final ByteArrayOutputStream command = new ByteArrayOutputStream();
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();

	/** A bike with that Bluetooth address (12 hex digits) and firmware version, switched on. */
	public Bike(String bleAddr, String version) {
		this.address = String.join(":", bleAddr.split("(?<=\\G..)"));
		this.bootAddress = address.substring(0, 12) + address.substring(15) + ":" + address.substring(12, 14);
		this.version = version;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (String each : new String[] {address, bootAddress}) {
			shadowOf(adapter.getRemoteDevice(each)).setGattConnectionInterceptor(this::connected);
		}
		advertise();
	}

	/** Every second: the phone's running LE scans see the bike. */
	private void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(bootLoader ? bootAddress : address);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
		main.postDelayed(this::advertise, 1000);
	}

	/** A phone's connectGatt: the bike offers the service of its mode and answers through the callback. */
	private synchronized void connected(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		link = gatt;
		app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(bootLoader ? DFU : UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(bootLoader ? DFU_PACKET : UART_RX,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(bootLoader ? DFU_CONTROL : UART_TX,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		out.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(in);
		service.addCharacteristic(out);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(out);
		shadow.setGattCallback(new Link(app));
		String at = bootLoader ? bootAddress : address;
		main.postDelayed(() -> shadow.notifyConnection(at), 100);
	}

	/** The phone's callback, with the bike reading what the phone writes. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			received(characteristic.getUuid(), characteristic.getValue());
			app.onCharacteristicWrite(gatt, characteristic, status);
		}
	}

	private synchronized void received(UUID to, byte[] packet) {
		if (UART_RX.equals(to)) {
			command.write(packet, 0, packet.length);
			if (packet.length < 20) {
				String text = new String(command.toByteArray(), StandardCharsets.UTF_8);
				command.reset();
				heard.add(text);
				main.postDelayed(() -> answer(text), 50);
			}
		} else if (DFU_PACKET.equals(to)) {
			image.write(packet, 0, packet.length);
		} else if (DFU_CONTROL.equals(to)) {
			if (packet[0] == 1) {
				image.reset();
			} else if (packet[0] == 5) {
				String text = new String(image.toByteArray(), StandardCharsets.UTF_8);
				heard.add("dfu " + text);
				version = text.substring(text.lastIndexOf(' ') + 1);
				bootLoader = false;
				main.postDelayed(this::dropLink, 100);// reboots into the new firmware
			}
		}
	}

	private synchronized void answer(String text) {
		if (text.startsWith("[") && text.endsWith("]") && text.length() >= 7) {
			char type = text.charAt(1);
			String payload = text.substring(6, text.length() - 1);
			if (type == 9) {
				reply(frame(type, authCode == null ? "2" : authCode.equals(payload) ? "1" : "3"));
			} else if (type == 8) {
				authCode = payload;
				reply(frame(type, "ok"));
			} else if (type == 0x0a) {// reboot into the boot loader: the link drops
				bootLoader = true;
				dropLink();
			}// 0x0b: the controller restarts; the Bluetooth link stays
		} else if (text.equals("getbatt\n")) {
			reply("bat:" + battery + "-" + charging);
		} else if (text.equals("swver\n")) {
			reply("sw:" + version);
		} else if (text.startsWith("synctm,")) {
			clock = text.substring(7);
			reply("ook");
		} else if (text.equals("rsn")) {
			reply("str:" + serial);
		} else if (text.startsWith("wsn")) {
			serial = text.substring(3);
			reply("ook");
		} else if (text.equals("geticcid")) {
			reply(iccid);
		} else {
			reply("ook");
		}
	}

	private static String frame(char type, String payload) {
		return "[" + type + "\0\b\1\1" + payload + "]";
	}

	/** A notification on the UART's TX characteristic. */
	private void reply(String text) {
		if (link == null) {
			return;
		}
		BluetoothGattService service = link.getService(UART);
		BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(UART_TX);
		if (tx != null && shadowOf(link).isConnected()) {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			tx.setValue(bytes);
			app.onCharacteristicChanged(link, tx, bytes);
		}
	}

	private synchronized void dropLink() {
		if (link != null) {
			BluetoothGatt gatt = link;
			link = null;
			shadowOf(gatt).notifyDisconnection(gatt.getDevice().getAddress());
		}
	}
}
