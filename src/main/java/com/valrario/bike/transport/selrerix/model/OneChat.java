package com.valrario.bike.transport.selrerix.model;

import java.io.Serializable;

/**
 * Chat message pushed to the user; type 1 is text, 3 image.
 */
public class OneChat implements Serializable {
    private static final long serialVersionUID = 1L;

    private long ptime;
    private String content;
    private int type;
    private int isDone;

    public long getPtime() {
        return ptime;
    }

    public void setPtime(long ptime) {
        this.ptime = ptime;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getIsDone() {
        return isDone;
    }
}
