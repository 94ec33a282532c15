/*
 * Runnable that reports a rejected alias by calling the listener's onFailure with a null token and
 * an MqttException of reason code 20000.
 */
package io.selrerix.android.connection;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;

final class SetAliasFailureTask
  implements Runnable
{
  final IMqttActionListener listener;

  SetAliasFailureTask(IMqttActionListener c)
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
