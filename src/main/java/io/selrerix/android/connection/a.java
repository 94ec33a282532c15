// Front class of the push client's connection, as SelreRixEngine calls it: a(ctx) starts the
// connection, a(ctx, topic, l) subscribes, c(ctx, topic, l) subscribes to presence,
// a(ctx, topic, msg, l) publishes, b(ctx, alias, l) sets the alias and e(ctx) pings. The push
// client itself (io.selrerix.android.core) is joined to it by the push job; until then these
// calls reach no server and answer nothing.
package io.selrerix.android.connection;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

public class a {

    public static void a(Context context) {
    }

    public static void a(Context context, String topic, IMqttActionListener listener) {
    }

    public static void c(Context context, String topic, IMqttActionListener listener) {
    }

    public static void a(Context context, String topic, String message, IMqttActionListener listener) {
    }

    public static void b(Context context, String alias, IMqttActionListener listener) {
    }

    public static void e(Context context) {
    }
}
