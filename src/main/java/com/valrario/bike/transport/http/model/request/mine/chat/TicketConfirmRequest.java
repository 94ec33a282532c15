/*
 * Request model with no parameters of its own; getUrl returns a fixed ticket confirm endpoint.
 */
package com.valrario.bike.transport.http.model.request.mine.chat;

import com.valrario.bike.transport.http.model.request.base.ARequest;

public class TicketConfirmRequest extends ARequest {

	@Override
	public String getUrl() {
		return "https://api.ridehub.example/bike/ticket/v1/confirm";
	}
}
