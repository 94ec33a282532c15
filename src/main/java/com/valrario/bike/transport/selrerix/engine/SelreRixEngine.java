/*
 * Wraps PushManager calls and chains alias setup and subscriptions through a main-looper Handler.
 * init must supply the Context before start or any other call, since every PushManager call passes
 * mContext. proccessSubScribePresence posts TO_ALIAS. Each library callback posts the next code,
 * and handleMsg, reached through EngineHandler, issues the next call: set the alias, subscribe to
 * the same string as a topic, then subscribe to its presence. Failure, or reaching SUBC_KICKER,
 * lands in an empty branch and stops the chain.
 */
package com.valrario.bike.transport.selrerix.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrario.bike.transport.EngineInterface;

import io.selrerix.android.connection.PushManager;

import java.lang.ref.WeakReference;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 云巴推送引擎。
 */
public class SelreRixEngine implements EngineInterface
{

	private Context mContext;
	private Handler myHandler;
	/**
	 * The same string serves as the alias, the topic and the presence topic.
	 */
	final String kickerTopicAndAlias = "700bike_android_test1";

	/**
	 * Handler message codes. The chain runs TO_ALIAS, then ALIAS_SUCCESS, then TO_PRENSENCE, then
	 * SUBC_KICKER, and SELRERIX_FAILED ends it at any step.
	 */
	final int ALIAS_SUCCESS = 101;
	final int SUBSCRIBE_SUCCESS = 102;
	final int PRENSENCE_SUCCESS = 103;
	final int SELRERIX_FAILED = 104;
	final int SUBC_KICKER = 105;
	final int TO_PRENSENCE = 106;
	final int TO_ALIAS = 107;

	public SelreRixEngine()
	{
		// Built in the constructor, so the chain works before init; messages posted from library
		// callbacks run on the main thread.
		myHandler = new EngineHandler(this);
	}

	@Override
	public void init(Context context)
	{
		this.mContext = context;
	}

	
	@Override
	public void handleMsg(Message msg)
	{
		// Reached after the alias is set; success moves on to the presence subscription.
		if (msg.what == ALIAS_SUCCESS)
		{
			subscribe(kickerTopicAndAlias, new IMqttActionListener()
				{
					@Override
					public void onSuccess(IMqttToken asyncActionToken)
					{
						myHandler.sendEmptyMessage(TO_PRENSENCE);
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception)
					{
						myHandler.sendEmptyMessage(SELRERIX_FAILED);
					}
				});
		} 
		else if (msg.what == TO_ALIAS)
		{
			setAlias(kickerTopicAndAlias, new IMqttActionListener()
				{
					@Override
					public void onSuccess(IMqttToken asyncActionToken)
					{
						myHandler.sendEmptyMessage(ALIAS_SUCCESS);
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception)
					{
						myHandler.sendEmptyMessage(SELRERIX_FAILED);
					}
				});
		}
		else if (msg.what == SUBSCRIBE_SUCCESS)
		{
		} 
		else if (msg.what == SUBC_KICKER)
		{
		} 
		else if (msg.what == SELRERIX_FAILED)
		{
		} 
		else if (msg.what == TO_PRENSENCE)
		{
			// Last step; its success code SUBC_KICKER has no further action.
			subscribePresence(kickerTopicAndAlias, new IMqttActionListener()
				{
					@Override
					public void onSuccess(IMqttToken asyncActionToken)
					{
						myHandler.sendEmptyMessage(SUBC_KICKER);
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception)
					{
						myHandler.sendEmptyMessage(SELRERIX_FAILED);
					}
				});
		}
	}

	
	
	/**
	 * 网络连接开始。
	 */
	public void start()
	{
		// Needs init first, because mContext is null until then.
		PushManager.init(mContext);
	}


	/**
	 * 订阅Topic
	 * 
	 * @param topic
	 * @param actionListener
	 */
	public void subscribe(String topic, IMqttActionListener actionListener)
	{
		PushManager.subscribe(mContext, topic, actionListener);
	}

	/*
	 * 设置Alias，成功后依次订阅Topic和Presence
	 */
	public void proccessSubScribePresence()
	{
		myHandler.sendEmptyMessage(TO_ALIAS);
	}

	/**
	 * 订阅Presence
	 * 
	 * @param topic
	 * @param actionListener
	 */
	public void subscribePresence(String topic, IMqttActionListener actionListener)
	{
		PushManager.subscribePresence(mContext, topic, actionListener);
	}

	/**
	 * 发布消息
	 */
	public void publish(String topic, String message, IMqttActionListener actionListener)
	{
		PushManager.publish(mContext, topic, message, actionListener);
	}

	/**
	 * 设置Alias
	 */
	public void setAlias(String alias, IMqttActionListener actionListener)
	{
		PushManager.setAlias(mContext, alias, actionListener);
	}

	public void ping()
	{
		PushManager.ping(mContext);
	}

	class EngineHandler extends Handler
	{

		/**
		 * Weak so that a queued message does not keep the engine alive; handleMessage casts it to
		 * EngineInterface.
		 */
		private WeakReference<Object> refer;

		public EngineHandler(Object obj)
		{
			// Bound to the main looper regardless of the thread that creates the engine.
			super(Looper.getMainLooper());
			refer = new WeakReference<Object>(obj);
		}

		@Override
		public void handleMessage(Message msg)
		{
			((EngineInterface) refer.get()).handleMsg(msg);
		}

	}
}
