package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.selrerix.SelrerixPushReceiver;
import com.valrario.bike.ui.data.BikeWarnActivity;
import com.valrario.bike.ui.mine.MessageListActivity;

import io.selrerix.android.connection.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The push client's messages, as SelrerixPushReceiver routes them. The client cannot reach a push
 * server (its strings are hidden), so the tests deliver its broadcast as the client would.
 */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class PushTest {

	private final Screen screen = new Screen();

	private void logIn(String phone) throws Exception {
		screen.logIn(phone, "secret16");
	}

	/** The client's broadcast of a message it received, to the app's receiver. */
	private void deliver(String json) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(PushManager.messageReceivedAction);
		intent.addCategory(context.getPackageName());
		intent.setClass(context, SelrerixPushReceiver.class);
		intent.putExtra(PushManager.messageExtra, json);
		context.sendBroadcast(intent);
		screen.settle();
	}

	private static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}


	@Test
	public void deviceAlarmOpensTheAlarmScreenAndAnInsistentNotification() throws Exception {
		Accounts.register("13800016001", "secret16", true);
		logIn("13800016001");
		deliver("{\"type\":\"700\",\"device\":{\"esn\":\"E16\",\"msg\":\"Your bike moved\"}}");
		assertEquals(BikeWarnActivity.class, screen.current().getClass());
		Notification alarm = notification(700);
		assertEquals("Your bike moved", alarm.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((alarm.flags & Notification.FLAG_INSISTENT) != 0);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();// while the alarm screen shows, another alarm neither stacks nor notifies
		deliver("{\"type\":\"700\",\"device\":{\"esn\":\"E16\",\"msg\":\"Your bike moved again\"}}");
		assertNull(notification(700));
	}

	@Test
	public void commentNotifiesOpensTheCommentListAndRefreshesItWhileOpen() throws Exception {
		Accounts.register("13800016011", "secret16", true);
		Accounts.post(HttpConstant.RideTimeLine.COMMENT_ADD, "item=news&itemId=2&content=Inspiring&parentId=0&toUserId=0");
		Matcher m = Pattern.compile("\"commentId\":(\\d+)")
				.matcher(Accounts.post(HttpConstant.RideTimeLine.COMMENT_LIST, "item=news&itemId=2&start=0"));
		assertTrue(m.find());
		Accounts.register("13800016012", "secret16", true);
		Accounts.post(HttpConstant.RideTimeLine.COMMENT_ADD, "item=news&itemId=2&content=Same+here&parentId=" + m.group(1) + "&toUserId=0");
		logIn("13800016011");

		deliver("{\"type\":\"721\",\"comment\":{\"content\":\"Rider 13800016012 replied: Same here\"}}");
		Notification reply = notification(721);
		assertEquals("Rider 13800016012 replied: Same here", reply.extras.getString(Notification.EXTRA_TEXT));
		reply.contentIntent.send();
		screen.settle();
		assertEquals(MessageListActivity.class, screen.current().getClass());
		assertTrue(screen.saw("content_textview: Same here"));
		assertNull(notification(721));// the list clears it

		// with the list open, the next comment refreshes the list instead of notifying
		Accounts.post(HttpConstant.RideTimeLine.COMMENT_ADD, "item=news&itemId=2&content=Ride+with+us&parentId=" + m.group(1) + "&toUserId=0");
		deliver("{\"type\":\"720\",\"comment\":{\"content\":\"Rider 13800016012 replied: Ride with us\"}}");
		assertNull(notification(720));
		assertTrue(screen.saw("content_textview: Ride with us"));
	}
}
