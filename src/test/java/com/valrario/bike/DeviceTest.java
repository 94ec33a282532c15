package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.valrario.bike.application.AppState;
import com.valrario.bike.component.zxing.activity.CaptureActivity;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.ui.device.DeviceDetailActivity;
import com.valrario.bike.ui.device.DeviceManageFragment;
import com.valrario.bike.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The device jobs: the device list and default bike, binding, a device's detail, lending, the borrower's login. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class DeviceTest {

	private final Screen screen = new Screen();

	/** Registers the rider, binds the bikes to it on the backend, logs in in the app and opens the device list. */
	private void openDevices(String phone, String... imeis) throws Exception {
		Accounts.register(phone, "secret8", true);
		for (String imei : imeis) {
			backend.Backend.bindBike(phone, imei);
		}
		screen.logIn(phone, "secret8");
		screen.run("click mine");
		screen.run("click mine_device");
		assertEquals(DeviceManageFragment.class, screen.stackedPage());
	}



	/** Taps the default-bike radio on the list row of the bike with that name. */
	private void tapDefaultRadio(String bikeName) throws Exception {
		android.widget.ListView list = null;
		for (Fragment fragment : ((FragmentActivity) screen.current()).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DeviceManageFragment) {
				list = fragment.getView().findViewById(R.id.listview);
			}
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View row = list.getChildAt(i);
			android.widget.TextView name = row.findViewById(R.id.bike_name);
			if (name != null && bikeName.equals(name.getText().toString())) {
				row.findViewById(R.id.device_select_checkbox).performClick();
				screen.settle();
				return;
			}
		}
		throw new AssertionError("no row " + bikeName);
	}

	/** The owner's device list as the backend answers it (with the registration's session). */
	private static String deviceList() throws Exception {
		return Accounts.post(HttpConstant.Device.DEVICE_V1_LIST, "userId=0");
	}

	@Test
	public void seeTheDeviceListAndMakeABikeTheDefault() throws Exception {
		openDevices("13800013001", "861234567890001", "861234567890002");
		assertTrue(screen.saw("Bike 0001"));
		assertTrue(screen.saw("Bike 0002"));
		assertEquals("861234567890001", AppState.currentImei);

		tapDefaultRadio("Bike 0002");
		screen.run("click sure");
		assertEquals("861234567890002", AppState.currentImei);
		assertTrue(deviceList().matches(".*\"imei\":\"861234567890002\"[^}]*\"isDefault\":1.*"));
		screen.run("show");
	}

	@Test
	public void bindABikeByScanningAndByTypingItsCode() throws Exception {
		openDevices("13800013002");
		screen.run("click add_bike_textview");
		assertEquals(CaptureActivity.class, screen.current().getClass());
		screen.run("scan 12345");// a code of the wrong length
		assertTrue(screen.saw("Invalid code, please scan again"));
		screen.run("show");
		screen.run("scan 861234567890021");
		assertTrue(screen.saw("bike_name: Bike 0021"));

		screen.run("click add_bike_textview");
		screen.run("scan");
		screen.run("type imei 861234567890022");
		screen.run("click confirm");
		assertTrue(screen.saw("bike_name: Bike 0022"));

		screen.run("click add_bike_textview");// a bike bound already answers its code's message
		screen.run("scan");
		screen.run("type imei 861234567890021");
		screen.run("click confirm");
		assertTrue(screen.saw("Device is already bound"));
		assertEquals(CaptureActivity.class, screen.current().getClass());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void openADeviceRenameSetPhotoReportLostAndUnbind() throws Exception {
		openDevices("13800013003", "861234567890031", "861234567890032");
		screen.run("click bike_name Bike 0031");
		assertEquals(DeviceDetailActivity.class, screen.current().getClass());
		assertTrue(screen.saw("distance_textview: 0.0km"));
		screen.run("click edit_layout");
		screen.run("type tips_textview Red racer");
		screen.run("click save");
		assertTrue(screen.saw("nick_edittext: Red racer"));
		assertTrue(deviceList().contains("\"imei\":\"861234567890031\",\"nickname\":\"Red racer\""));

		screen.run("click device_imageview");// a photo from the gallery, cropped
		screen.run("click publish_album");
		assertTrue(deviceList().contains("\"imei\":\"861234567890031\",\"nickname\":\"Red racer\",\"photo\":\"https://"));
		Bitmap photo = ((BitmapDrawable) ((ImageView) screen.current().findViewById(R.id.device_imageview)).getDrawable()).getBitmap();
		assertTrue(BikeDataTest.photo(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));

		screen.run("click report_lyt");
		screen.run("click report");
		assertTrue(screen.saw("report_textview: Cancel lost report"));
		screen.run("click report_lyt");
		screen.run("click yes");
		assertTrue(screen.saw("report_textview: Report lost"));

		screen.run("click delete_bind_lyt");
		screen.run("click yes");
		assertEquals(MainActivity.class, screen.current().getClass());
		assertTrue(screen.texts().stream().noneMatch(text -> !text.startsWith("[passed]") && text.contains("Red racer")));
		assertTrue(screen.saw("bike_name: Bike 0032"));
	}

	@Test
	public void lendABikeThenTakeItBack() throws Exception {
		openDevices("13800013004", "861234567890041");
		screen.run("click bike_name Bike 0041");
		screen.run("click lend_lyt");
		assertTrue(screen.saw("bike_nick_textview: Bike 0041"));
		assertTrue(deviceList().contains("\"isLend\":1"));
		screen.run("back");
		screen.run("click lend_lyt");
		screen.run("click retrieve_bike");
		assertTrue(screen.saw("lend_textview: Not lent"));
		assertTrue(deviceList().contains("\"isLend\":0"));
	}

	@Test
	public void aBorrowerLogsInByScanningALendCodeFromTheSplashScreen() throws Exception {
		Accounts.register("13800013005", "secret8", true);
		backend.Backend.bindBike("13800013005", "861234567890051");
		String lent = Accounts.post(HttpConstant.Experience.EXPERIENCE_KEY, "imei=861234567890051");
		String key = lent.replaceAll(".*\"experienceKey\":\"([^\"]+)\".*", "$1");

		// The phone's display draws a frame at each vsync as the clock reaches it: the scanner's
		// endless line animation then gives way between frames.
		ShadowChoreographer.setPaused(true);
		screen.launch();
		screen.settle();
		screen.run("click experience");
		screen.run("click register_next");
		assertEquals(CaptureActivity.class, screen.current().getClass());
		screen.run("scan " + key);
		assertEquals(MainActivity.class, screen.current().getClass());
	}
}
