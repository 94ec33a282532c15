package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.map.TrackMapView;
import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.ui.main.MainActivity;
import com.valrario.bike.ui.test.TestActivity;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The test screens that nothing in the app opens, each started as the harness's start command
 * does: TestActivity's Weibo sign-in, EnterActivity's test login and the test recorder.
 */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class TestScreensTest {

	private final Screen screen = new Screen();

	private void start() throws Exception {
		screen.launch();
		screen.settle();
	}


	@Test
	public void testActivitySignsInWithWeiboOnOpening() throws Exception {
		start();
		screen.run("start com.valrario.bike.ui.test.TestActivity");
		screen.run("click button1");
		// the server's answer may take longer on a run's first TLS handshake
		for (int i = 0; i < 10 && !screen.saw("aaaa"); i++) {
			screen.settle();
		}
		assertTrue(screen.texts().toString(), screen.saw("aaaa"));
	}

	@Test
	public void enterTestLoginThenRecordATrackFromGpsFixes() throws Exception {
		// TestLoginFragment logs in with its own fixed phone number.
		Accounts.register("13800000002", "secret1702", true);
		start();
		screen.run("start com.valrario.bike.ui.launcher.login.activity.EnterActivity");
		screen.run("type password secret1702");
		screen.run("click login");
		assertEquals(MainActivity.class, screen.current().getClass());

		screen.run("start com.valrario.bike.ui.test.TestActivity");
		screen.run("click button1");
		screen.run("click start");
		screen.run("gps 39.9070 116.3800 5");
		screen.run("gps 39.9075 116.3810 5");
		screen.run("gps 39.9080 116.3820 5");
		screen.run("click stop");
		assertEquals(TestActivity.class, screen.current().getClass());

		TrackMapView track = (TrackMapView) ((FragmentActivity) screen.current()).getSupportFragmentManager()
				.findFragmentById(R.id.test_track).getView().findViewById(R.id.track_view);
		List<TrackSpotDto> spots = track.queryTracks().getSpots();
		assertEquals(3, spots.size());
		assertEquals(39.9080, spots.get(2).lat, 1e-9);
		screen.run("click upload");// stored for the Weibo rider on the recorder's fixed date, under the start the backend gave it
		Accounts.cookie = AppUtils.appendAuthCookies(screen.current(), new HashMap<>()).get("Cookie");
		String day = Accounts.post(HttpConstant.BikeData.DATA_DAY_DOWN_N_URL, "date=2015-09-21&num=1");
		Matcher start = Pattern.compile("\"date\":\"2015-09-20\".*\"startTime\":\"([0-9:]+)\"").matcher(day);
		assertTrue(day, start.find());
		String stored = Accounts.post(HttpConstant.BikeData.SPOTS, "date=2015-09-20&imei=gps&startTime=" + start.group(1));
		assertTrue(stored, stored.contains("[{\"lat\":\"39.907\",\"lng\":\"116.38\"},{\"lat\":\"39.9075\",\"lng\":\"116.381\"},"
				+ "{\"lat\":\"39.908\",\"lng\":\"116.382\"}]"));
	}
}
