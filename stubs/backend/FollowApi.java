// Stand-in for the app's backend: where a bike is. Keeps each device's last reported position and
// whether its rider follows it; while followed, each position the device reports is published (702)
// to the device's topic through the MQTT broker.
package backend;

import static backend.Backend.empty;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.mqtt.constant.MqttConstant;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class FollowApi {

    static final int NO_SUCH_BIKE = 2;// the bike is not one of the rider's

    private final Map<String, String[]> positions = new HashMap<>();// imei -> {lat, lng}
    private final Set<String> followed = new HashSet<>();// imeis whose positions are published

    void routes() {
        Backend.on(HttpConstant.Device.DEVICE_V1_LATEST, this::latest);
        Backend.on(HttpConstant.Device.FOLLOW_OPEN, c -> follow(c, true));
        Backend.on(HttpConstant.Device.FOLLOW_CLOSE, c -> follow(c, false));
    }

    /** A position the device reports: kept as its last one, and published (702) while followed. */
    void report(String imei, double lat, double lng) {
        String[] point = {String.valueOf(lat), String.valueOf(lng)};
        positions.put(imei, point);
        if (followed.contains(imei)) {
            publish(imei, obj("esn", imei, "lat", point[0], "lng", point[1]));
        }
    }

    /** Whether the device's positions are being published now. */
    boolean following(String imei) {
        return followed.contains(imei);
    }

    // ---- routes

    /** (imei: the rider's default bike when none) -> {lat, lng} of its last position; no data when it sent none */
    private Object latest(Call c) {
        String[] point = positions.get(bike(c));
        return point == null ? ok() : ok(obj("lat", point[0], "lng", point[1]));
    }

    /** (imei: the rider's default bike when none) -> its positions are published, or no more */
    private Object follow(Call c, boolean open) {
        String imei = bike(c);
        if (open) {
            followed.add(imei);
        } else {
            followed.remove(imei);
        }
        return ok();
    }

    // ---- helpers

    /** The imei asked for (the rider's default bike when none); NO_SUCH_BIKE when not the rider's. */
    private static String bike(Call c) {
        User u = Backend.accounts.user(Backend.session(c).userId);
        String imei = empty(c.param("imei")) ? u.defaultBike : c.param("imei");
        if (empty(imei) || !u.bikes.contains(imei)) {
            throw new Reject(NO_SUCH_BIKE);
        }
        return imei;
    }

    /** A 702 DeviceMessage on the device's topic; its msg is the position as JSON. */
    private static void publish(String imei, Map<String, Object> position) {
        String ptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String payload = Backend.GSON.toJson(obj("type", MqttConstant.DEVICETYPE702, "imei", imei,
                "msg", Backend.GSON.toJson(position), "ptime", ptime));
        try {
            MqttClient client = new MqttClient(Broker.URL, "device-" + System.nanoTime(), new MemoryPersistence());
            client.connect();
            client.publish(MqttConstant.DEVICE_TOPIC + imei, payload.getBytes(StandardCharsets.UTF_8), 1, false);
            client.disconnect();
            client.close();
        } catch (MqttException e) {
            throw new IllegalStateException("position not published", e);
        }
    }
}
