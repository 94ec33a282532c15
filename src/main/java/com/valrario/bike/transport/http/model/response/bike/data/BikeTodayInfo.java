package com.valrario.bike.transport.http.model.response.bike.data;

/**
 * Riding data of today.
 */
public class BikeTodayInfo extends BikeDayInfo {
}
