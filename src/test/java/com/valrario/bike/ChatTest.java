package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valrario.bike.application.AppState;
import com.valrario.bike.component.scan.CameraActivity;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.persistence.db.chat.MessageEntity;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.mqtt.constant.MqttConstant;
import com.valrario.bike.ui.mine.chat.customer.ComposeMessageActivity;
import com.valrario.bike.ui.mine.chat.customer.ImageViewerFragment;
import com.valrario.bike.ui.mine.message.MessageCenterActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Customer-service chat and the MQTT channel, each run from the app's start. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class ChatTest {

	private final Screen screen = new Screen();

	private String logIn(String phone) throws Exception {
		Accounts.register(phone, "secret11", true);
		Matcher m = Pattern.compile("\"userId\":\"(\\d+)\"")
				.matcher(Accounts.post(HttpConstant.Login.LOGIN, "phone=" + phone + "&password=secret11"));
		assertTrue(m.find());
		screen.logIn(phone, "secret11");
		return m.group(1);
	}


	private static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	private String userId;

	/** The sent messages of the rider's chat with customer service, oldest first. */
	private List<MessageEntity> sent() {
		ChatDaoService dao = PersistenceManager.getInstance().getChatDao();
		List<MessageEntity> rows = dao.getMessageAfterID(dao.getSeesionId(Long.parseLong(userId), 700), -1);
		rows.removeIf(row -> row.getType() != 0);
		Collections.reverse(rows);
		return rows;
	}

	/** The send status of the n-th sent message, once it is the expected one (or after a while). */
	private int status(int n, int expected) throws Exception {
		for (int i = 0; i < 5 && sent().get(n).getSendStatus() != expected; i++) {
			screen.settle();
		}
		return sent().get(n).getSendStatus();
	}

	private static void publish(String topic, String json) throws Exception {
		MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "test-" + System.nanoTime(), new MemoryPersistence());
		client.connect();
		client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
		client.disconnect();
		client.close();
	}

	private static ImageButton imageButton(View view) {
		if (view instanceof ImageButton) {
			return (ImageButton) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageButton found = imageButton(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The next test's start is a new process, which knows no current bike yet. */
	@After
	public void forgetTheBike() {
		AppState.currentImei = "";
	}

	private boolean viewerOpen() {
		return ((FragmentActivity) screen.current()).getSupportFragmentManager().getFragments().stream()
				.anyMatch(fragment -> fragment instanceof ImageViewerFragment);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the image is decoded to save it to the gallery
	public void chatWithCustomerServiceTextImageReplyResendAndNotification() throws Exception {
		userId = logIn("13800011001");
		screen.run("click mine");
		screen.run("click mine_customer");
		assertEquals(ComposeMessageActivity.class, screen.current().getClass());

		screen.run("type message_txt Where is my bike?");
		screen.run("click message_send");
		assertEquals(2, sent().get(0).getSendStatus());
		assertTrue(screen.saw("Where is my bike?"));
		assertTrue(screen.saw("Ticket 1: we received \"Where is my bike?\""));// the reply, in the open chat
		assertNull(notification(725));

		screen.run("click message_type");
		assertEquals(CameraActivity.class, screen.current().getClass());
		imageButton(screen.current().getWindow().getDecorView()).performClick();// the camera
		screen.settle();
		assertEquals(ComposeMessageActivity.class, screen.current().getClass());
		assertEquals(3, sent().get(1).getContentType());
		assertEquals(2, status(1, 2));// the upload
		assertTrue(screen.saw("Ticket 1: we received your image"));

		backend.Broker.stop();// a send fails, and is resent once the broker is back
		screen.run("type message_txt Still there?");
		screen.run("click message_send");
		assertEquals(3, status(2, 3));
		backend.Broker.start();
		for (int i = 0; i < 20 && !TransportManager.getInstance().getMqtt().isConnected(); i++) {
			Thread.sleep(1000);// the app's client reconnects on its own
		}
		for (int i = 0; i < 3 && sent().get(2).getSendStatus() != 2; i++) {
			screen.run("click chat_resend");// a resend before the client is back fails again
			status(2, 2);
		}
		assertEquals(2, status(2, 2));
		screen.run("click yes_textview");// the ticket is confirmed: the next message opens ticket 2

		screen.run("press chat_text Ticket 1: we received \"Still there?\"");// copy, then delete it
		screen.run("click publish_discard");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Ticket 1: we received \"Still there?\" and will look into it.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		screen.run("press chat_text Ticket 1: we received \"Still there?\"");
		screen.run("click publish_album");
		assertFalse(screen.texts().contains("chat_text: Ticket 1: we received \"Still there?\" and will look into it."));
		assertTrue(screen.texts().contains("chat_text: Still there?"));

		screen.run("click chat_img");// view the image and save it
		assertTrue(viewerOpen());
		screen.run("press imageViewer");
		screen.run("click publish_discard");
		File[] saved = screen.current().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved[0].getName()).length() > 0);// in the gallery
		screen.run("click imageViewer");// a tap closes the viewer
		assertFalse(viewerOpen());

		screen.run("back");// with the chat closed, the reply comes as a notification that opens it
		Accounts.post(HttpConstant.Chat.TICKET_CREATE, "content=Hello");
		screen.settle();
		Notification n = notification(725);
		assertNotNull(n);
		n.contentIntent.send();
		screen.settle();
		assertEquals(ComposeMessageActivity.class, screen.current().getClass());
		ChatDaoService dao = PersistenceManager.getInstance().getChatDao();
		assertTrue(dao.getMessageAfterID(dao.getSeesionId(Long.parseLong(userId), 700), -1).stream()
				.anyMatch(row -> row.getType() == 1 && row.getContent().startsWith("Ticket 2: we received \"Hello\"")));
	}

	@Test
	public void deviceAndPushMessagesNotifyAndOpenTheMessageCentre() throws Exception {
		String userId = logIn("13800011002");
		publish(MqttConstant.PUSH_TOPIC + userId,
				"{\"type\":701,\"imei\":\"\",\"msg\":\"Battery low\",\"ptime\":\"2026-01-02 03:04:05\"}");
		screen.settle();
		Notification low = notification(701);
		assertNotNull(low);
		assertEquals("Battery low", low.extras.getString(Notification.EXTRA_TEXT));
		low.contentIntent.send();
		screen.settle();
		assertEquals(MessageCenterActivity.class, screen.current().getClass());
		screen.run("back");

		publish(MqttConstant.PUSH_TOPIC + userId,
				"{\"type\":714,\"msg\":\"Ride on Sunday\",\"ptime\":\"2026-01-02 03:04:05\"}");
		publish(MqttConstant.PUSH_TOPIC + userId, "{\"type\":703,\"ptime\":\"2026-01-02 03:04:05\"}");
		screen.settle();
		assertNotNull(notification(703));
		Notification activity = notification(714);
		assertEquals("Ride on Sunday", activity.extras.getString(Notification.EXTRA_TEXT));
		activity.contentIntent.send();
		screen.settle();
		assertEquals(MessageCenterActivity.class, screen.current().getClass());

		backend.Backend.bindBike("13800011002", "861100000001101");// 711-713 concern the rider's current bike
		screen.run("back");
		screen.run("click mine");
		screen.run("click mine_device");
		publish(MqttConstant.PUSH_TOPIC + userId, "{\"type\":711,\"imei\":\"861100000001101\",\"ptime\":\"2026-01-02 03:04:05\"}");
		screen.settle();
		assertTrue(AppState.deviceLocked);// lent
		publish(MqttConstant.PUSH_TOPIC + userId, "{\"type\":712,\"imei\":\"861100000001199\",\"ptime\":\"2026-01-02 03:04:05\"}");
		screen.settle();
		assertTrue(AppState.deviceLocked);// another bike's return leaves it
		publish(MqttConstant.PUSH_TOPIC + userId, "{\"type\":712,\"imei\":\"861100000001101\",\"ptime\":\"2026-01-02 03:04:05\"}");
		screen.settle();
		assertFalse(AppState.deviceLocked);// returned
		publish(MqttConstant.PUSH_TOPIC + userId, "{\"type\":713,\"imei\":\"861100000001101\",\"ptime\":\"2026-01-02 03:04:05\"}");
		screen.settle();
		assertEquals("", new UserLogInfoPref(RuntimeEnvironment.getApplication()).getUserId());// transferred: signed out here
	}
}
