/*
 * Holds only an empty test method; it has no state or other behaviour.
 */
package com.valrario.bike.transport.ble.engine;

public class BleEngine {

    public void test() {
    }
}
