/*
 * Three states of a GPS recording: stopped, recording or paused.
 */
package com.valrario.bike.service.stopwatch;

public enum GpsRecordStatus {
	STATE_STOP, STATE_RECORDING, PAUSE
}
