/*
 * Handles three intent actions on a background HandlerThread: SEND_MESSAGE starts sending the
 * oldest queued chat row, MESSAGE_SENT records the result of a send and moves on to the next
 * queued row, and SMS_DELIVER_ACTION stores an incoming message and may post a notification.
 * onStartCommand only enqueues the intent with its start id, so database and network work runs one
 * intent at a time on the looper thread. The sending flag keeps SEND_MESSAGE from starting a
 * second row while one is in flight. After each intent the handler calls
 * TextReceiver.stopServiceAndRelease so the wake lock is released once the last start id is done.
 */
package com.valrario.bike.ui.mine.chat.transaction;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.google.gson.Gson;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.persistence.db.chat.MessageEntity;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.mine.chat.ChatService;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.http.model.request.mine.chat.CustomerServiceRequest;
import com.valrario.bike.transport.mqtt.engine.MqttEngine;
import com.valrario.bike.transport.mqtt.model.ChatMessage;
import com.valrario.bike.transport.selrerix.model.OneChat;
import com.valrario.bike.ui.mine.chat.customer.ComposeMessageActivity;

/**
 * 用来处理发送和接收消息的真正服务
 * 
 * 耗时的操做放在子线程的Looper中处理，不在主线程中运行
 */
public class TextReceiverService extends Service
{

	private static final String TAG = TextReceiverService.class.getSimpleName();
	/**
	 * Set true when sendQueuedMessage hands off a row and false when the queue is empty or a
	 * MESSAGE_SENT result arrives; only sendNextIfIdle reads it.
	 */
	private boolean sending;// 用来判断当前是否在发送消息
	private final Gson sendLock = new Gson();
	// 用来创建子线程的Looper和通过Message传递消息
	private Looper looper;
	private MessageHandler handler;
	private MqttEngine mqttEngine;
	private ChatDaoService chatDao;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Started before its looper is requested, because getLooper waits until the thread's
		// looper exists.
		HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		chatDao = PersistenceManager.getInstance().getChatDao();
		mqttEngine = TransportManager.getInstance().getMqtt();
		looper = thread.getLooper();
		handler = new MessageHandler(looper);
	}

	/**
	 * 把收到的Intent交给子线程处理
	 * 
	 * START_NOT_STICKY 表示服务被系统回收后不会重新实例化这个服务
	 * @param intent
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Message message = handler.obtainMessage();
		// The start id travels in arg1 so the handler can pass it to stopServiceAndRelease once
		// the intent is done.
		message.arg1 = startId;
		message.obj = intent;
		handler.sendMessage(message);
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		// Stops the worker thread; intents still waiting in its queue are dropped.
		looper.quit();
	}

	private void sendNextIfIdle()
	{
		// 当前没有状态在发送，则可以继续发送下一条
		if (!sending)
		{
			sendQueuedMessage();
		}
	}

	private void sendChatMessage(ChatMessage message)
	{
		// 发送消息启动异步
		CustomerServiceRequest req = new CustomerServiceRequest();
		// Only the text goes into the request; the ChatMessage carrying the row id is passed
		// alongside it.
		req.setContent(message.getContent());

		ChatService service = ServiceManager.getInstance().getService(ChatService.class);
		service.sendMsg(req, message);

	}

	/**
	 * Takes one row from chatDao.getQueueMessageAsc, sends it if it is text, then stores status 1
	 * and sets sending so no second row starts before its result.
	 */
	private synchronized void sendQueuedMessage()
	{
		// 查询一条队列状态的数据，然后根据状态判断是否进行发送
		MessageEntity queueMsg = chatDao.getQueueMessageAsc();
		// The stored user id string must parse as a long, and it is read even when the queue is
		// empty.
		long fromId = Long.valueOf(AppState.getInstance().getUserId());

		if (queueMsg != null)
		{
			String fromName = AppState.getInstance().getUserName();

			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setContent(queueMsg.getContent());
			chatMessage.setTime(queueMsg.getTimeStamp());
			chatMessage.setmId(queueMsg.getId());
			chatMessage.setFromId(fromId);
			chatMessage.setFromName(fromName);

			// Only text rows are queued here; images are uploaded by the chat screen's adapter.
			if (queueMsg.getContentType() == 1)// 文字消息
			{
				sendChatMessage(chatMessage);
			}
			// 更改消息发送的状态
			queueMsg.setSendStatus(1);
			// Status 1 and sending are set for every dequeued row, even one whose content type is
			// not 1 and so was not passed to sendChatMessage.
			chatDao.saveMessage(queueMsg);
			sending = true;
		}
		else
		{
			// An empty queue clears the flag so a later SEND_MESSAGE can start sending again.
			sending = false;
		}
	}

	private void saveIncomingMessage(Intent intent, int serviceId)
	{
		// 获取消息内容
		OneChat oneChat = (OneChat)intent.getSerializableExtra("content");
		long sentDate = oneChat.getPtime();

		long fromId = Long.valueOf(AppState.getInstance().getUserId());
		// Incoming messages are always filed under the session between the current user and the
		// fixed peer id 700, whatever the OneChat holds.
		long toId = Long.valueOf("700");
		long threadId = chatDao.getOrCreateThreadId(fromId, toId);

		MessageEntity entity = new MessageEntity();
		entity.setContent(oneChat.getContent());
		entity.setContentType(oneChat.getType());
		entity.setConfirm(oneChat.getIsDone());
		entity.setSessionId(threadId);
		// The row keeps the sender's ptime rather than the local receive time.
		entity.setTimeStamp(sentDate);
		// Type 1 with read 0 marks the row as incoming and unread, the opposite of the type 0,
		// read 1 rows MessageSender writes.
		entity.setType(1);
		entity.setRead(0);
		chatDao.saveMessage(entity);

		// A notification is shown unless the chat screen is visible and the app is in the
		// foreground; failing either condition is enough.
		if (!AppState.isChatVisible || !AppUtils.isAppInForeground(this))
		{
			showNotification(oneChat);
		}
	}

	@Deprecated
	private Intent buildComposeIntent(OneChat oneChat)
	{
		Intent intent = new Intent(this, ComposeMessageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("message", oneChat);
		intent.putExtra("uid", "700");
		intent.putExtra("name", "name");
		intent.putExtra("photo", "photo");
		// thread_id is computed the same way as in saveIncomingMessage, so the notification leads
		// to the session the message was just saved to.
		intent.putExtra("thread_id", chatDao.getOrCreateThreadId(Long.valueOf(AppState.getInstance().getUserId()).longValue(), Long.valueOf("700").longValue()));
		return intent;
	}

	@SuppressWarnings("deprecation")
	private void showNotification(OneChat oneChat)
	{
		NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon).setContentTitle(this.getResources().getString(R.string.app_name))
				.setContentText(oneChat.getContent()).setTicker(oneChat.getContent());

		Notification notification = builder.build();
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap opens with the latest message.
		notification.contentIntent = PendingIntent.getActivity(this, 0, buildComposeIntent(oneChat),
				PendingIntent.FLAG_UPDATE_CURRENT);

		SharedPreferences mySettings = getSharedPreferences("settings", MODE_PRIVATE | MODE_MULTI_PROCESS);
		// Sound is on unless the settings explicitly store false; vibration is used in both cases.
		boolean isSound = mySettings.getBoolean("ismSoundremind", true);

		if (isSound)
		{
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}
		else
		{
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		// A fixed id means each new message replaces the previous notification instead of adding
		// another.
		nm.notify(725, notification);
	}

	/**
	 * The serviceId parameter receives the errorCode extra but is never read; success or failure
	 * comes from the intent's result extra alone.
	 */
	private void updateSendStatus(Intent intent, int serviceId)
	{
		long messageId = intent.getLongExtra("mid", -1);
		// A missing result extra defaults to 0, which is not RESULT_OK (-1), so it counts as a
		// failure.
		int resultCode = intent.getIntExtra("result", 0);
		// If no row matches (a missing mid gives -1), no status is saved, but the queue still
		// advances below.
		MessageEntity msg = chatDao.getMessageById(messageId);
		// Cleared before sendQueuedMessage runs, so the next queued row, if any, is sent right
		// away.
		sending = false;

		if (resultCode == Activity.RESULT_OK)
		{
			if (msg != null)
			{
				msg.setSendStatus(2); // 发送成功
				chatDao.saveMessage(msg);
			}
		}
		else
		{
			if (msg != null)
			{
				msg.setSendStatus(3); // 发送失败
				chatDao.saveMessage(msg);
			}
		}

		sendQueuedMessage(); // 判断队列是否有需要发送的数据
	}

	private final class MessageHandler extends Handler
	{

		public MessageHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			int serviceId = msg.arg1;
			Intent intent = (Intent)msg.obj;
			Log.v(TAG, "handleMessage serviceId: " + serviceId + " intent: " + intent);

			// A null intent skips all work but still reaches stopServiceAndRelease below.
			if (intent != null)
			{
				String action = intent.getAction();

				int error = intent.getIntExtra("errorCode", 0);
				Log.v(TAG, "handleMessage action: " + action + " error: " + error);
				// 更新发送状态
				if ("com.valrario.transaction.MESSAGE_SENT".equals(intent.getAction()))
				{
					updateSendStatus(intent, error);
				} // 接收消息
				else if ("com.valrario.transaction.SMS_DELIVER_ACTION".equals(action))
				{
					saveIncomingMessage(intent, error);
				} // 发送消息
				else if ("com.valrario.transaction.SEND_MESSAGE".endsWith(action))
				{
					sendNextIfIdle();
				}
			}
			// NOTE: We MUST not call stopSelf() directly, since we need to
			// make sure the wake lock acquired by TextReceiver is released.
			TextReceiver.stopServiceAndRelease(TextReceiverService.this, serviceId);
		}
	}
}
