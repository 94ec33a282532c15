/*
 * Shared constants for talking to a Bluetooth LE device: command strings, expected reply texts, a
 * scan length and a descriptor UUID.
 */
package com.valrario.bike.transport.ble.constant;

public class BleConstant {
    /**
     * 扫描蓝牙设备的时长
     */
    public static final int SCAN_DURATION = 5000;

    public static final String FACTORY_MODE_COMMAND = "fmode1";

    public static final String UI_MODE_COMMAND = "fmode0";

    /**
     * Starts with the UI_MODE_COMMAND text and adds further characters after it.
     */
    public static final String BACK_TO_UI = "fmode0000-";

    public static final String READ_SN_COMMAND = "rsn";

    public static final String WRITE_SN_COMMAND = "wsn";

    public static final String LCDOFF_COMMAND = "lcdoff";

    public static final String LCDON_COMMAND = "lcdon";

    public static final String SYS_OFF_COMMAND = "sysoff";

    public static final String RESET_COMMAND = "reset";

    public static final String GPSOFF_COMMAND = "gpsoff";

    /**
     * Only this command and the next two end in a newline; the other commands carry none.
     */
    public static final String GETBATT_COMMAND = "getbatt\n";

    public static final String SOFTWARE_VERSION_COMMAND = "swver\n";

    public static final String OTA_COMMAND = "ota\n";

    public static final String OTA_RESPONSE = "ook";

    public static final String SN_PREFIX = "str:";

    public static final String SN_ERROR = "111111111111111";

    /**
     * This is the standard Client Characteristic Configuration descriptor UUID. It is not final,
     * so any code can reassign it.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static final String authRespOK = "ok";
    public static final String authRespSAME = "same";
    public static final String authRespFAILED = "failed";
}
