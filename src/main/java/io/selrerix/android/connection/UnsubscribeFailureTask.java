/*
 * Runnable that reports a rejected unsubscribe by passing its listener a null token and a new
 * MqttException with reason code 20000.
 */
package io.selrerix.android.connection;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;

final class UnsubscribeFailureTask
  implements Runnable
{
  final IMqttActionListener listener;

  UnsubscribeFailureTask(IMqttActionListener c)
  {
    this.listener = c;
  }

  @Override
  public final void run()
  {
    MqttException e = new MqttException(20000);
    this.listener.onFailure(null, e);
  }
}
