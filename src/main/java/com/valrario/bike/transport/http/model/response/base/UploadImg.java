package com.valrario.bike.transport.http.model.response.base;

import java.util.List;

/**
 * Result of an image upload: the server urls of the stored files.
 */
public class UploadImg {
    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }
}
