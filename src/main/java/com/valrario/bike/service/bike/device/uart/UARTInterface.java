package com.valrario.bike.service.bike.device.uart;

/**
 * Sends text to the bike over the UART link.
 */
public interface UARTInterface {
	void send(String text);
}
