// Stand-in for the Nordic DFU library's GattError: names for GATT status codes and for the
// status of a lost connection.
package no.nordicsemi.android.error;

import android.bluetooth.BluetoothGatt;

public class GattError {

    /**
     * Name of a GATT operation status, as reported with a DFU error.
     */
    public static String parse(final int error) {
        switch (error) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT READ NOT PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT WRITE NOT PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT INSUFFICIENT AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT REQUEST NOT SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT INVALID OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "GATT INVALID ATTRIBUTE LENGTH";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT INSUFFICIENT ENCRYPTION";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "GATT CONNECTION CONGESTED";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT FAILURE";
            default:
                return "UNKNOWN (" + error + ")";
        }
    }

    /**
     * Name of the status given when a connection failed or dropped (Bluetooth HCI reasons).
     */
    public static String parseConnectionError(final int error) {
        switch (error) {
            case 0x00:
                return "SUCCESS";
            case 0x08:
                return "GATT CONN TIMEOUT";
            case 0x13:
                return "GATT CONN TERMINATE PEER USER";
            case 0x16:
                return "GATT CONN TERMINATE LOCAL HOST";
            case 0x22:
                return "GATT CONN LMP TIMEOUT";
            case 0x3E:
                return "GATT CONN FAIL ESTABLISH";
            case 0x85:
                return "GATT ERROR";
            default:
                return "UNKNOWN (" + error + ")";
        }
    }
}
