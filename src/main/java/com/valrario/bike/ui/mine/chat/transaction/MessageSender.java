/*
 * Queues outgoing chat messages by writing them to the chat database and then broadcasting
 * SEND_MESSAGE to TextReceiver, which starts TextReceiverService to pick up the queued row. The
 * two send methods do this on a new background thread and return true at once, before the row is
 * saved; resendMessage runs on the caller's thread. When chatDao reports the other user as
 * blacklisted, a new row is stored with status 4 (a resent row is left untouched) and no broadcast
 * is sent.
 */
package com.valrario.bike.ui.mine.chat.transaction;

import android.content.Context;
import android.content.Intent;

import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.persistence.db.chat.MessageEntity;

/**
 * 用来发送消息，具体发送操作交给TextReceiverService进行处理<br>
 * 
 */
public class MessageSender
{
	private Context context;
	private ChatDaoService chatDao;

	public MessageSender(Context context)
	{
		// The application context outlives any Activity passed in, so the background thread's
		// later broadcast does not hold on to that Activity.
		this.context = context.getApplicationContext();
		this.chatDao = PersistenceManager.getInstance().getChatDao();
	}

	/**
	 * Same as sendMessageType1 except the saved row gets content type 3; both write an outgoing
	 * row (type 0), already marked read (1) and stamped with the current time.
	 */
	public boolean sendMessageType3(final long messageId, final long userId, final String userName, final String content, final long sessionId)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				MessageEntity entity = new MessageEntity();
				entity.setContent(content);
				entity.setSessionId(sessionId);
				entity.setTimeStamp(System.currentTimeMillis());
				entity.setRead(1);
				entity.setType(0);
				entity.setContentType(3);
				// The blacklist query runs on the background thread along with the save.
				if (chatDao.isBlackUser(userId))
				{
					entity.setSendStatus(4);
					chatDao.saveMessage(entity);
				}
				else
				{
					entity.setSendStatus(0);
					chatDao.saveMessage(entity);
					// The explicit component sends the broadcast to TextReceiver, and it goes out
					// only after saveMessage so the service finds the row already stored.
					context.sendBroadcast(new Intent("com.valrario.transaction.SEND_MESSAGE", null, context,
							TextReceiver.class));
				}
			}
		}).start();

		return true;
	}

	/**
	 * Content type 1 is the only type that TextReceiverService passes to ChatService for sending.
	 */
	public boolean sendMessageType1(final long messageId, final long userId, final String userName, final String content, final long sessionId)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				MessageEntity entity = new MessageEntity();
				entity.setContent(content);
				entity.setSessionId(sessionId);
				entity.setTimeStamp(System.currentTimeMillis());
				entity.setRead(1);
				entity.setType(0);
				entity.setContentType(1);
				if (chatDao.isBlackUser(userId))
				{
					entity.setSendStatus(4);
					chatDao.saveMessage(entity);
				}
				else
				{
					entity.setSendStatus(0);
					chatDao.saveMessage(entity);
					context.sendBroadcast(new Intent("com.valrario.transaction.SEND_MESSAGE", null, context,
							TextReceiver.class));
				}
			}
		}).start();

		return true;
	}

	/**
	 * 重发消息
	 * 
	 * @param messageId
	 * @return
	 */
	public boolean resendMessage(long messageId)
	{
		MessageEntity entity = chatDao.getMessageById(messageId); // 数据设置待发送状态
		// Only the message id is given, so the peer for the blacklist check is looked up from the
		// message's session.
		long otherId = chatDao.getOtherIdBySession(entity.getSessionId());

		if (!chatDao.isBlackUser(otherId))
		{
			// The row gets back the same pending status 0 the send methods give new rows, before
			// the broadcast wakes the service.
			entity.setSendStatus(0);
			chatDao.saveMessage(entity);
			context.sendBroadcast(new Intent("com.valrario.transaction.SEND_MESSAGE", null, context, TextReceiver.class));
		}
		return true;
	}

}
