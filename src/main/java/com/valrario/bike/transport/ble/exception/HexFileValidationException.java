package com.valrario.bike.transport.ble.exception;

import java.io.IOException;

/**
 * An IOException carrying only a message, so handlers that catch IOException also catch it.
 */
public class HexFileValidationException extends IOException {

    private static final long serialVersionUID = -6467104024030837875L;

    public HexFileValidationException(String msg) {
        super(msg);
    }

}
