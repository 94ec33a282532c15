/*
 * Pairs a chat message row with a preformatted time-interval string so both travel as one value;
 * the holder has no setters, and toString prints both fields.
 */
package com.valrario.bike.ui.mine.chat.transaction.bean;

import com.valrario.bike.persistence.db.chat.MessageEntity;

public class MessageWrapperBean
{
	private MessageEntity msgEntity;
	private String timeInterval;

	public MessageEntity getMsgEntity()
	{
		return msgEntity;
	}

	public String getTimeInterval()
	{
		return timeInterval;
	}

	public MessageWrapperBean(MessageEntity msgEntity, String timeInterval)
	{
		super();
		this.msgEntity = msgEntity;
		this.timeInterval = timeInterval;
	}

	@Override
	public String toString()
	{
		return "MessageWrapperBean [msgEntity=" + msgEntity + ", timeInterval=" + timeInterval + "]";
	}
}
