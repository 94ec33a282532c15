package com.valrario.bike.transport.http.model.response.bike.device;

public class DefenceLookResp {
}
