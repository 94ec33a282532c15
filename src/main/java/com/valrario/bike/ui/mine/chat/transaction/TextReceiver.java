/*
 * Forwards every received broadcast to TextReceiverService and keeps the device awake from the
 * broadcast until the service has handled its last start request.
 */
package com.valrario.bike.ui.mine.chat.transaction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * BroadCast处理消息发送及接收广播的，真正的工作有 TextReceiverService 完成
 * 
 */
public class TextReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		startService(context, intent, false);
	}

	protected void startService(Context context, Intent intent, boolean sending)
	{
		// Retargets the same intent, so the service sees the broadcast's original action and
		// extras.
		intent.setClass(context, TextReceiverService.class);
		acquireWakeLockAndStart(context, intent);
	}

	private static PowerManager.WakeLock wakeLock;
	private static final Object lock = new Object();

	public static void acquireWakeLockAndStart(Context context, Intent intent)
	{
		synchronized (lock)
		{
			if (wakeLock == null)
			{
				PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartingAlertService");
				// Not reference counted, so one release undoes any number of earlier acquires.
				wakeLock.setReferenceCounted(false);
			}

			wakeLock.acquire();
			context.startService(intent);
		}
	}

	public static void stopServiceAndRelease(Service service, int serviceId)
	{
		synchronized (lock)
		{
			// stopSelfResult is true only when serviceId is the latest start id, so the lock stays
			// held while newer intents are still waiting.
			if (wakeLock != null && service.stopSelfResult(serviceId))
			{
				wakeLock.release();
			}
		}
	}
}
