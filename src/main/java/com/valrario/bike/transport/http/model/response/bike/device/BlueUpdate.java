package com.valrario.bike.transport.http.model.response.bike.device;

import java.io.Serializable;

/**
 * Firmware update offer; isUpdate 1 when one is due. progress and max track its download.
 */
public class BlueUpdate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String latestVersion;
    private int isUpdate;
    private String title;
    private String content;
    private String downloadUrl;
    private boolean isDownLoad;
    private int progress;
    private int max;

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setIsDownLoad(boolean isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
