/*
 * Posts a local JPEG file as a multipart form to a fixed server endpoint and reports the HTTP
 * status to a listener. The class is a Runnable, so callers run it on a worker thread, and the
 * listener is called on that same thread. setBikeToken returns the task, so it can be chained
 * after construction and before run. The form carries fixed app and key fields, the user id when a
 * user is logged in, and the file as the pic part.
 */
package com.valrario.bike.component.upload;

import com.valrario.bike.application.AppState;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadTask implements Runnable {
    public interface UploadListener {
        /**
         * @param result
         *            HTTP status code of the upload response
         * @param resultCode:
         *            request code .
         */
        void onUploadResult(int result, int resultCode);
    }

    private final String uploadUrl = "https://appapi.example/bike/upload";
    private final String ticketUrl = "https://appapi.example/bike/ticket/v1/create/pic";
    private String bikeToken;

    private String filePath;
    private UploadListener callback;
    /**
     * Opaque request code returned unchanged in every listener call, so one listener can tell
     * several uploads apart.
     */
    private int resultCode;

    public UploadTask(String filePath, UploadListener callback, int resultCode) {
        this.filePath = filePath;
        this.callback = callback;
        this.resultCode = resultCode;
    }

    /**
     * Call before run. The token is sent as a cookie only when AppState has a user.
     */
    public UploadTask setBikeToken(String bikeToken) {
        this.bikeToken = bikeToken;
        return this;
    }

    /**
     * Any exception, including one thrown by upload, is reported as -1, so the listener sees
     * either -1 or a real HTTP status.
     */
    @Override
    public void run() {
        // Failures are printed and reported to the listener with a result of -1.
        try {
            upload();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onUploadResult(-1, resultCode);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUploadResult(-1, resultCode);
        }
    }

    /**
     * Exceptions from building the body or executing the request propagate to run, which turns
     * them into a -1 result.
     */
    private void upload() throws Exception, IOException {
        HttpPost postReq = new HttpPost(ticketUrl);
        Scheme schemeFact = null;
        if (uploadUrl.startsWith("https")) {
            SSLSocketFactory ssf = SSLSocketFactory.getSocketFactory();
            schemeFact = new Scheme("https", ssf, 443);
        }
        // Only the presence of a logged-in user is checked here, not whether bikeToken was set.
        if (AppState.getUser() != null) {
            postReq.setHeader("Cookie", "BikeToken=" + bikeToken);
        }
        MultipartEntity entity = new MultipartEntity();
        StringBody app = new StringBody("bike_app");
        entity.addPart("app", app);
        StringBody key = new StringBody("YOUR_APP_KEY");
        entity.addPart("key", key);
        // The userId field is added only when both the user and its id are non-null.
        if (AppState.getUser() != null && AppState.getUser().getUserId() != null) {
            StringBody userId = new StringBody(AppState.getUser().getUserId());
            entity.addPart("userId", userId);
        }
        File file = new File(filePath);
        // The file part is always labelled image/jpeg, whatever the file actually contains.
        FileBody imgBody = new FileBody(file, "image/jpeg", "UTF-8");
        entity.addPart("pic", imgBody);

        postReq.setEntity(entity);
        HttpClient client = new DefaultHttpClient();
        client.getConnectionManager().getSchemeRegistry().register(schemeFact);

        HttpResponse response = client.execute(postReq);
        // Both branches report the status code, so a status of 500 reaches the listener as 500
        // rather than -1. The listener has to compare against 200 itself.
        if (response.getStatusLine().getStatusCode() == 200) {
            callback.onUploadResult(response.getStatusLine().getStatusCode(), resultCode);
        } else {
            callback.onUploadResult(response.getStatusLine().getStatusCode(), resultCode);
        }
    }
}
