/*
 * Contract for transport engines: setup from a Context, and Android Message handling.
 */
package com.valrario.bike.transport;

import android.content.Context;
import android.os.Message;

public interface EngineInterface {

    public void init(Context context);

    public void handleMsg(Message msg);
}
