package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.gps.data.TrackSegmentDao;
import com.valrario.bike.service.gps.data.TrackSegmentDto;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.ui.device.DeviceManageActivity;
import com.valrario.bike.ui.main.MainActivity;
import com.valrario.bike.ui.stopwatch.gps.RecordDoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The ride tab's jobs, each run from the app's start against the stand-in backend. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class RideTest {

	private final Screen screen = new Screen();

	/** Logs the rider in through the login form; the ride tab is the main screen's first tab. */
	private void logIn(String phone) throws Exception {
		screen.logIn(phone, "secret6");
	}


	/** The first text on screen shown by the view with that id name. */
	private String text(String idName) {
		return screen.texts().stream().filter(t -> t.startsWith(idName + ": ")).findFirst()
				.map(t -> t.substring(idName.length() + 2)).orElse(null);
	}

	@Test
	public void recordARideWithThePhonesGpsPauseResumeAndUploadIt() throws Exception {
		Accounts.register("13800006001", "secret6", true);
		logIn("13800006001");
		assertEquals("Data: phone", text("data_source_tip"));

		screen.run("click ride_start_iv");
		screen.run("gps 39.9000 116.4000 8");
		screen.run("gps 39.9005 116.4000 8");
		screen.run("gps 39.9010 116.4000 8");
		assertEquals("0.1", text("mileage_textview"));
		assertEquals("28.8", text("cur_speed_textview"));
		assertNotEquals("0.0", text("calorie_textview"));
		// A fix between two ticks keeps the time on the clock.
		Screen.gps("39.9015 116.4000 8");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("00:00", ((TextView) screen.current().findViewById(R.id.subtitle_textview)).getText().toString());
		screen.settle();

		screen.run("click ride_pause_layout");
		String paused = text("subtitle_textview");
		screen.run("show");
		assertEquals(paused, text("subtitle_textview"));
		screen.run("click ride_pause_layout");
		assertNotEquals(paused, text("subtitle_textview"));
		screen.run("gps 39.9020 116.4000 8");
		screen.run("gps 39.9025 116.4000 8");

		screen.run("click ride_stop_layout");
		screen.run("click sure");
		assertEquals(RecordDoneActivity.class, screen.current().getClass());
		assertEquals("0.3", text("distance_textview"));

		String today = Accounts.post(HttpConstant.BikeData.DATA_TODAY_URL, "");
		assertTrue(today, today.contains("\"distance\":\"0.3\""));
		assertTrue(today, today.contains("\"esn\":\"gps\""));
	}

	@Test
	public void aRideOf20MetresOrLessIsDiscarded() throws Exception {
		Accounts.register("13800006002", "secret6", true);
		logIn("13800006002");
		screen.run("click ride_start_iv");
		screen.run("gps 39.9000 116.4000 2");
		screen.run("gps 39.9001 116.4000 2");
		screen.run("click ride_stop_layout");
		screen.run("click sure");
		assertTrue(screen.saw("Rides of 20 m or less are not saved"));
		assertEquals(MainActivity.class, screen.current().getClass());
		String today = Accounts.post(HttpConstant.BikeData.DATA_TODAY_URL, "");
		assertTrue(today, today.contains("\"list\":[]"));
		TrackSegmentDao segments = PersistenceManager.getInstance().getDao(TrackSegmentDto.class);
		assertTrue(segments.getAllTracks().isEmpty());
	}

	@Test
	public void switchTheDataSourceBetweenPhoneAndBike() throws Exception {
		Accounts.register("13800006003", "secret6", true);
		backend.Backend.bindBike("13800006003", "860000000006003");
		logIn("13800006003");
		assertEquals("Data: bike", text("data_source_tip"));
		screen.run("click switch_imageview");
		assertEquals("Data: phone", text("data_source_tip"));
		assertTrue(screen.current().findViewById(R.id.ride_start_iv).isShown());
		screen.run("click switch_imageview");
		assertEquals("Data: bike", text("data_source_tip"));
		assertFalse(screen.current().findViewById(R.id.ride_start_iv).isShown());
	}

	@Test
	public void switchingToTheBikeWithoutOneOffersToAddOne() throws Exception {
		Accounts.register("13800006004", "secret6", true);
		logIn("13800006004");
		screen.run("click switch_imageview");
		assertTrue(screen.saw("No bike is bound yet"));
		screen.run("click add");
		assertEquals(DeviceManageActivity.class, screen.current().getClass());
	}

	@Test
	public void lockAndUnlockTheBike() throws Exception {
		Accounts.register("13800006005", "secret6", true);
		backend.Backend.bindBike("13800006005", "860000000006005");
		logIn("13800006005");
		assertEquals("Lock", text("lock_textview"));
		screen.run("click lock_layout");
		assertEquals("Locked", text("lock_textview"));
		assertTrue(Accounts.post(HttpConstant.HOME_V1_DATA, "").contains("\"defense\":1"));
		screen.run("click lock_layout");
		assertEquals("Lock", text("lock_textview"));
		assertTrue(screen.saw("Unlocked"));
		assertTrue(Accounts.post(HttpConstant.HOME_V1_DATA, "").contains("\"defense\":0"));

		screen.run("click lock_layout");
		Accounts.post(HttpConstant.Device.DEFENCE_DELETE, "");// unlocked from elsewhere
		screen.run("click ride");// the ride tab again reloads its data
		assertEquals("Lock", text("lock_textview"));
	}

	@Test
	public void appealAnAbnormalRideFromItsResultPage() throws Exception {
		Accounts.register("13800006006", "secret6", true);
		// A ride far faster than a bike, uploaded as the phone would.
		long start = System.currentTimeMillis() - 600_000;
		String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(start));
		Accounts.post(HttpConstant.BikeData.GPS_SPOT_UPLOAD, "distance=10.0&timeLen=600&maxSpeed=80.0&avgSpeed=60.0"
				+ "&calorie=100.0&maxAltitude=0&date=" + date + "&startTime=" + start + "&endTime=" + (start + 600_000)
				+ "&data=[[116.4,39.9,0,0," + start + ",20,0,0,5,5,0],[116.5,39.9,0,0," + (start + 600_000) + ",20,0,0,5,5,0]]");
		logIn("13800006006");
		screen.run("start com.valrario.bike.ui.data.BikeDataActivity");
		screen.run("click bike_data_day_segment_km");
		assertEquals(RecordDoneActivity.class, screen.current().getClass());
		assertEquals("Data looks wrong? Appeal", text("top_title_textview"));
		screen.run("click top_title_textview");
		screen.run("click appeal");
		assertTrue(screen.saw("Appeal submitted"));
	}
}
