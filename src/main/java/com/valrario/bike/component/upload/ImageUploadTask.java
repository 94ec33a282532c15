/*
 * Runs an image upload on a background thread and gives the parsed server response to a callback
 * on the main thread. doInBackground passes the first string argument, the image path, to the
 * common HTTP service together with the token. onPostExecute then hands the result, or null, to
 * the callback.
 */
package com.valrario.bike.component.upload;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.transport.http.model.response.base.UploadImg;
import com.valrario.bike.transport.http.model.response.base.data.Data;

import java.io.IOException;

public class ImageUploadTask<T> extends AsyncTask<String, Void, T> {

    private ResultCallback<T> callback;
    private T result = null;
    private String token;

    @Override
    protected T doInBackground(String... params) {
        return uploadImage(params);
    }

    public ImageUploadTask(ResultCallback<T> callback, String token) {
        this.callback = callback;
        this.token = token;
    }

    /**
     * Only params[0] is read. Any exception is printed and swallowed, so the field result is
     * returned still null when the upload throws.
     */
    protected T uploadImage(String... params) {

        TypeToken<Data<UploadImg>> typeToken = new TypeToken<Data<UploadImg>>() {
        };
        HttpCommonService service = ServiceManager.getInstance().getService(HttpCommonService.class);

        try {
            // The response is cast to T without a check, so T must match the Data<UploadImg> shape
            // described by the type token.
            result = (T) service.uploadImg(null, "image", params[0], null, typeToken, token);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        // Runs on the main thread and receives null when the upload failed.
        callback.onResult(result);
    }
}
