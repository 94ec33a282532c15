/*
 * Checked exception with an optional message, for failures that callers must declare or catch.
 */
package com.valrario.bike.component;

public class ComponentException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComponentException() {
        super();
    }

    public ComponentException(String message) {
        super(message);
    }
}
