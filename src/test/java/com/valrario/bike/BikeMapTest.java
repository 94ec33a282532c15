package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.valrario.bike.component.view.map.BikeMapView;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.mqtt.constant.MqttConstant;
import com.valrario.bike.ui.data.BikeMapActivity;
import com.valrario.bike.ui.data.BikeWarnActivity;
import com.valrario.bike.ui.main.MainActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The bike on the map, the alarm screen and following a stolen bike, each run from the app's start. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class BikeMapTest {

	private final Screen screen = new Screen();

	/** A rider with a bike that has reported a position, logged in on the ride tab (bike data). */
	private void logInWithBike(String phone, String imei) throws Exception {
		Accounts.register(phone, "secret12", true);
		backend.Backend.bindBike(phone, imei);
		backend.Backend.devicePosition(imei, 39.75, 116.5);
		TransportManager.getInstance().closeMqtt();// an earlier test's app had its own connection
		screen.logIn(phone, "secret12");
		for (int i = 0; i < 20 && !TransportManager.getInstance().getMqtt().isConnected(); i++) {
			Thread.sleep(500);
		}
		screen.settle();
	}

	/** What the map stand-in of the current screen holds. */
	private AMap map() {
		return ((BikeMapView) screen.current().findViewById(R.id.mapview)).getAMap();
	}

	private String address() {
		return screen.texts().stream().filter(t -> t.startsWith("bike_warn_loaction: ")).findFirst()
				.map(t -> t.substring("bike_warn_loaction: ".length())).orElse(null);
	}

	private static void publish(String topic, String json) throws Exception {
		MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "test-" + System.nanoTime(), new MemoryPersistence());
		client.connect();
		client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
		client.disconnect();
		client.close();
	}

	private static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** Started without a network, the app asks for the broker's host again on its next start. */
	@Test
	public void theStartAfterAnOfflineOneConnectsToTheBroker() throws Exception {
		logInWithBike("13800012003", "860000000012003");
		TransportManager.getInstance().closeMqtt();// the app is closed
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		Screen again = new Screen();
		again.launch();
		again.settle();
		assertEquals(MainActivity.class, again.current().getClass());
		shadowOf(network).setActiveNetworkInfo(online);
		again.run("start com.valrario.bike.ui.main.MainActivity");
		for (int i = 0; i < 20 && !TransportManager.getInstance().getMqtt().isConnected(); i++) {
			Thread.sleep(500);
		}
		assertTrue(TransportManager.getInstance().getMqtt().isConnected());
	}

	@Test
	public void openTheBikesPositionFromTheRideTab() throws Exception {
		logInWithBike("13800012001", "860000000012001");
		screen.run("click top_title_left_layout");
		assertEquals(BikeMapActivity.class, screen.current().getClass());
		screen.run("gps 39.95 116.35");

		assertEquals("39.750000, 116.500000", address());
		List<Marker> markers = ReflectionHelpers.getField(map(), "markers");
		assertTrue(markers.stream().anyMatch(m -> m.getPosition().latitude == 39.75 && m.getPosition().longitude == 116.5));
		Location phone = ReflectionHelpers.getField(map(), "myLocation");
		assertNotNull(phone);
		assertEquals(39.95, phone.getLatitude(), 1e-9);
		screen.run("back");
	}

	@Test
	public void aTheftAlarmOpensTheAlarmScreenOnceAndLocateFollowsTheBike() throws Exception {
		String imei = "860000000012002";
		logInWithBike("13800012002", imei);
		String alarm = "{\"type\":700,\"imei\":\"" + imei + "\",\"msg\":\"Your bike is moving\",\"ptime\":\"2026-12-13 01:00:00\"}";
		publish(MqttConstant.DEVICE_TOPIC + imei, "");// an empty message first
		publish(MqttConstant.DEVICE_TOPIC + imei, alarm);
		screen.settle();
		assertEquals(BikeWarnActivity.class, screen.current().getClass());
		assertTrue((notification(700).flags & Notification.FLAG_INSISTENT) != 0);
		publish(MqttConstant.DEVICE_TOPIC + imei, alarm);
		screen.settle();
		screen.run("click bike_warn_ignore");
		assertEquals(MainActivity.class, screen.current().getClass());// no second alarm screen under it

		publish(MqttConstant.DEVICE_TOPIC + imei, alarm);
		screen.settle();
		screen.run("click bike_warn_location");
		assertEquals(BikeMapActivity.class, screen.current().getClass());
		assertTrue(backend.Backend.following(imei));
		backend.Backend.devicePosition(imei, 39.76, 116.5);
		screen.settle();
		backend.Backend.devicePosition(imei, 39.77, 116.5);
		screen.settle();
		List<Polyline> lines = ReflectionHelpers.getField(map(), "polylines");
		assertEquals(1, lines.size());
		List<LatLng> track = lines.get(0).getPoints();
		assertEquals(3, track.size());// the last known point, then the two updates
		assertEquals(39.77, track.get(2).latitude, 1e-9);
		assertEquals("39.770000, 116.500000", address());

		screen.run("back");
		assertFalse(backend.Backend.following(imei));
		assertEquals(BikeWarnActivity.class, screen.current().getClass());
		screen.run("click bike_warn_ignore");
	}
}
