// Stand-in for android.net.http.AndroidHttpClient, which left the Android SDK at API 23: the
// members UpdateVersionActivity calls, handed on to the platform's HttpURLConnection (the Apache
// HttpClient 4.5 builder cannot start next to the old org.apache.http classes of the platform).
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class AndroidHttpClient {

    private final String userAgent;
    private HttpURLConnection connection;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /** Sends the request (its method and headers); the answer's body streams from the connection. */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        connection.setRequestMethod(request.getMethod());
        connection.setRequestProperty("User-Agent", userAgent);
        for (org.apache.http.Header header : request.getAllHeaders()) {
            connection.setRequestProperty(header.getName(), header.getValue());
        }
        int code = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(
                new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
        InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (body != null) {
            InputStreamEntity entity = new InputStreamEntity(body, connection.getContentLengthLong());
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
        }
        return response;
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
