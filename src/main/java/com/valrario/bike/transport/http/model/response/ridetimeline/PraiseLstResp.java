package com.valrario.bike.transport.http.model.response.ridetimeline;

import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;

public class PraiseLstResp extends ArrayData<Praise> {
}
