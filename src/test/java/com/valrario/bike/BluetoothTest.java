package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Bike;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.ui.device.DeviceDetailActivity;
import com.valrario.bike.ui.device.dfu.DfuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The Bluetooth link to the bike: control from the device's detail, the firmware update, the UART factory test screen. */
@RunWith(BackendRunner.class)
@Config(shadows = {Screen.BackShadow.class, Screen.BindShadow.class})
public class BluetoothTest {

	private final Screen screen = new Screen();

	/** A rider with a bound bike whose codes the factory uploaded, logged in, on the bike's detail (connected). */
	private void openBike(String phone, String imei, Bike bike) throws Exception {
		Accounts.register(phone, "secret8", true);
		backend.Backend.bikeCodes(imei, bike.address.replace(":", ""), bike.iccid);
		backend.Backend.bindBike(phone, imei);
		screen.logIn(phone, "secret8");
		screen.run("click mine");
		screen.run("click mine_device");
		screen.run("click bike_name Bike " + imei.substring(11));
		assertEquals(DeviceDetailActivity.class, screen.current().getClass());
		screen.run("show");// the scan finds the bike, the app connects and authorises
		screen.run("show");
	}


	private long count(Bike bike, char frameType) {
		return bike.heard.stream().filter(text -> text.startsWith("[") && text.charAt(1) == frameType).count();
	}

	@Test
	public void openABikeConnectAuthoriseReadBatterySyncTimeRestartAndCheckFaults() throws Exception {
		Bike bike = new Bike("C0FFEE140001", "1.0");
		bike.battery = 64;
		openBike("13800014001", "861234567891401", bike);
		assertTrue(screen.saw("Connected"));
		assertTrue(Accounts.post(HttpConstant.Device.DEVICE_V1_LIST, "userId=0").contains("\"bleAuthCode\":\"" + bike.authCode + "\""));
		assertTrue(bike.heard.contains("getbatt\n"));
		assertTrue(screen.saw("battery_update_date: Updated"));

		screen.run("click synctime");
		assertEquals(14, bike.clock.length());
		assertTrue(bike.heard.contains("lcdon"));

		screen.run("click restart_btn");
		screen.run("show");
		assertEquals(1, count(bike, '\013'));
		assertEquals(2, count(bike, '\t'));// authorised again after the restart
		assertTrue(screen.saw("Connected"));

		screen.run("click fault_detect_lyt");
		screen.run("click sure");
		assertTrue(bike.heard.contains("fmode0000-"));
		assertEquals("861234567891401", bike.serial);// its lost serial written back
	}

	@Test
	public void updateTheBikesFirmwareOnceItsBatteryIsCharged() throws Exception {
		backend.Backend.firmware("1.1");
		Bike bike = new Bike("C0FFEE140002", "1.0");
		bike.battery = 20;
		openBike("13800014002", "861234567891402", bike);
		assertTrue(screen.saw("dfu_lyt: New firmware 1.1"));
		screen.run("click dfu_lyt");
		assertTrue(screen.saw("Battery is at 20%, below 30%. Please charge it."));
		assertFalse(screen.saw("Upgrade"));

		bike.battery = 90;
		screen.run("click dfu_lyt");
		screen.run("click upgrade");
		assertEquals(DfuActivity.class, screen.current().getClass());
		int progress = 0;
		for (int i = 0; i < 5 && screen.current() instanceof DfuActivity; i++) {
			progress = Math.max(progress, ((ProgressBar) screen.current().findViewById(R.id.indicate_pb)).getProgress());
			screen.run("show");
		}
		assertTrue(progress >= 20);// downloaded
		assertEquals(DeviceDetailActivity.class, screen.current().getClass());
		assertEquals("1.1", bike.version);
		assertTrue(screen.saw("Firmware upgraded"));
		screen.run("show");// the new version reported
		assertTrue(Accounts.post(HttpConstant.Device.DEVICE_V1_LIST, "userId=0").contains("\"isUpdate\":0"));
	}

	@Test
	public void factoryTestABikeWriteItsSerialAndUploadItsCodes() throws Exception {
		Bike bike = new Bike("C0FFEE140003", "1.0");
		screen.launch();
		screen.settle();
		screen.run("start com.valrario.bike.ui.test.UARTTestActivity");
		screen.run("type snno_text 143");
		screen.run("click action_connect");
		screen.run("click text2 C0:FF:EE:14:00:03");// the bike in the scan's list
		assertTrue(screen.saw("address_text: C0:FF:EE:14:00:03"));
		screen.run("click action_getbatt");
		assertTrue(bike.heard.contains("geticcid"));// asked once the bike answered
		screen.run("click action_lcdon");
		screen.run("click action_wsn");
		assertEquals("101011507000143", bike.serial);
		screen.run("click action_upload");
		assertTrue(screen.saw("upload success"));

		Accounts.register("13800014003", "secret8", true);
		backend.Backend.bindBike("13800014003", "101011507000143");
		assertTrue(Accounts.post(HttpConstant.Device.DEVICE_V1_LIST, "userId=0").contains("\"bleAddr\":\"C0FFEE140003\""));
	}
}
