// Stand-in for the app's backend: customer service. Sent messages and images open or extend the
// rider's ticket; each is answered by a service reply published through the MQTT broker on the
// rider's push topic (type 715), the way the real service answers; a ticket is confirmed by its rider.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.mine.chat.TicketConfirmRequest;
import com.valrario.bike.transport.http.model.request.setting.MqttHostRequest;
import com.valrario.bike.transport.mqtt.constant.MqttConstant;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ChatApi {

    /** One ticket: the rider's messages (text, or "[image n bytes]") until the rider confirms it. */
    static final class Ticket {
        final int id;
        final List<String> messages = new ArrayList<>();
        boolean confirmed;

        Ticket(int id) {
            this.id = id;
        }
    }

    private final Map<String, Ticket> open = new HashMap<>();// user id -> open ticket
    private final List<Ticket> confirmed = new ArrayList<>();
    private int nextId = 1;

    void routes() {
        Backend.on(new MqttHostRequest().getUrl(), c -> ok(obj("host", Broker.URL)));
        Backend.on(HttpConstant.Chat.TICKET_CREATE, this::create);
        Backend.on("https://appapi.example/bike/ticket/v1/create/pic", this::createPic);
        Backend.on(new TicketConfirmRequest().getUrl(), this::confirm);
    }

    /** content -> the message joins the rider's open ticket; the service replies over MQTT */
    private Object create(Call c) {
        String userId = Backend.session(c).userId;
        String content = c.need("content");
        Ticket t = ticket(userId);
        reply(userId, "Ticket " + t.id + ": we received \"" + content + "\" and will look into it.");
        t.messages.add(content);
        return ok();
    }

    /** userId, pic (multipart, BikeToken cookie of that rider's login) -> the image joins the ticket */
    private Object createPic(Call c) {
        Session s = Backend.byBikeToken(c.cookie("BikeToken"));
        if (s == null || !s.userId.equals(c.param("userId"))) {
            throw new Reject(704);
        }
        byte[] pic = c.file("pic");
        if (pic == null || pic.length == 0) {
            throw new Reject(714);
        }
        Ticket t = ticket(s.userId);
        try {
            reply(s.userId, "Ticket " + t.id + ": we received your image (" + pic.length + " bytes).");
        } catch (IllegalStateException e) {// the uploader judges by the HTTP status
            try {
                c.json(500, obj("code", 700));
            } catch (java.io.IOException io) {
                throw new java.io.UncheckedIOException(io);
            }
            return null;
        }
        t.messages.add("[image " + pic.length + " bytes]");
        return ok();
    }

    /** Confirms (closes) the rider's open ticket; without one the request is rejected. */
    private Object confirm(Call c) {
        String userId = Backend.session(c).userId;
        Ticket t = open.remove(userId);
        if (t == null) {
            throw new Reject(-1);
        }
        t.confirmed = true;
        confirmed.add(t);
        return ok();
    }

    private Ticket ticket(String userId) {
        return open.computeIfAbsent(userId, k -> new Ticket(nextId++));
    }

    /**
     * Publishes two 715 DeviceMessages whose msg is a OneChat: the reply text (isDone 0), then the
     * question whether the ticket may be closed (isDone 1: the chat shows yes/no).
     */
    private static void reply(String userId, String text) {
        String ptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try {
            MqttClient client = new MqttClient(Broker.URL, "service-" + System.nanoTime(), new MemoryPersistence());
            client.connect();
            for (Object oneChat : new Object[] {obj("content", text, "type", 1, "isDone", 0),
                    obj("content", "Is your problem solved?", "type", 1, "isDone", 1)}) {
                String payload = Backend.GSON.toJson(obj("type", MqttConstant.PUSHTYPE715,
                        "msg", Backend.GSON.toJson(oneChat), "ptime", ptime));
                client.publish(MqttConstant.PUSH_TOPIC + userId, payload.getBytes(StandardCharsets.UTF_8), 1, false);
            }
            client.disconnect();
            client.close();
        } catch (MqttException e) {
            throw new IllegalStateException("service reply not delivered", e);
        }
    }
}
