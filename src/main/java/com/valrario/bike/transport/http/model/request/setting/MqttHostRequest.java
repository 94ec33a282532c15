/*
 * Parameterless request whose getUrl returns a fixed endpoint for the RPC server info setting.
 */
package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.model.request.base.ARequest;

public class MqttHostRequest extends ARequest {

    @Override
    public String getUrl() {
        return "https://api.ridehub.example/bike/app/setting/v1/rpc_server/info";
    }
}
