package com.valrario.bike.transport.selrerix.model;

public class GroupChat {
}
