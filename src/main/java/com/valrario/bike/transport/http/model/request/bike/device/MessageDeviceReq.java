/*
 * Paged request built on the page base request rather than the bike base; getUrl returns the
 * device message endpoint.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

/**
 * 分页查询设备消息
 */
public class MessageDeviceReq extends BasePageRequest {

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/message/v1/device";
    }
}
