package com.valrario.bike.transport.http.model.response.ridetimeline;

public class RecordAddResp {
}
