package com.valrario.bike.transport.http.model.response.launcher.login;

public class ProcessResp {
    private int process1;
    private int process2;

    public int getProcess1() {
        return process1;
    }

    public int getProcess2() {
        return process2;
    }
}
