/*
 * Sends the app's form-encoded POST calls through a Volley queue, and uploads single files through
 * Apache HttpClient. A caller first runs init to create and start the queue, then submits an
 * ARequest through one of the two execute entry points. The request's fields become POST
 * parameters, and the JSON reply is converted to the caller's TypeToken type and handed to an
 * HttpListener. Every outgoing Volley request gets channel, app version and cookie headers. Every
 * reply passes its token headers to checkSessionCookie, so the tokens saved in UserLogInfoPref
 * flow from replies into later requests.
 */
package com.valrario.bike.transport.http.engine;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.reflect.TypeToken;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.transport.http.engine.listener.HttpListener;
import com.valrario.bike.transport.http.model.request.base.ARequest;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpEngine {
    private static final String TAG = HttpEngine.class.getSimpleName();
    /**
     * Private sentinel tag: no caller outside this class can obtain the object, so cancelRequest
     * can never be given it.
     */
    private static final Object NOT_CANCEL = new Object();// 不能取消的请求

    public static final String COOKIE_KEY = "Cookie";// cookie key
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    public static final String SESSION_COOKIE = "PassToken";// session cookie
    public static final String BIKE_TOKEN = "BikeToken";
    private static final String EXPERIENCE_TOKEN = "ExperienceToken";// experience cookie

    /**
     * Created in init. excute uses it without a null check, so init must run first, while
     * cancelRequest and close tolerate it being null.
     */
    private RequestQueue mHttpRequestQueue;

    private Context mCon;

    private UserLogInfoPref logPref;

    private final String UPLOAD_URL = "https://appapi.cycleshop.example/bike/upload";
    private final String CUSTOMER_SERVICE_URL = "https://appapi.cycleshop.example/bike/ticket/v1/create/pic";

    /**
     * Uses NoCache, so every request goes to the network and no reply is served from a cache, then
     * starts the dispatcher threads. The context is kept for reading manifest metadata in
     * getHeaders.
     */
    public void init(Context context) {
        mCon = context;
        logPref = new UserLogInfoPref(mCon);
        BasicNetwork mNetwork = new BasicNetwork(new HurlStack());
        mHttpRequestQueue = new RequestQueue(new NoCache(), mNetwork);
        mHttpRequestQueue.start();
    }

    /**
     * 检查是否存在登录session，如有保存
     */
    private void checkSessionCookie(Map<String, String> headers) {
        // Stores tokens found in a reply's headers. The pass token comes from a Set-Cookie value
        // that begins with the PassToken name: the part before the first ';' is split once on '=',
        // so "PassToken=ab=c; Path=/" saves "ab=c". BikeToken and ExperienceToken are read as
        // plain headers, and an empty value leaves the saved one unchanged.
        String passToken = null;
        if (headers.containsKey(SET_COOKIE_KEY) && headers.get(SET_COOKIE_KEY).startsWith(SESSION_COOKIE)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            if (cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                String[] splitSessionId = splitCookie[0].split("=", 2);
                cookie = splitSessionId[1];
                passToken = cookie;
                logPref.setLoginPassToken(passToken);
            }
        }
        if (headers.containsKey(BIKE_TOKEN)) {
            String bikeToken = headers.get(BIKE_TOKEN);
            if (bikeToken.length() > 0) {
                logPref.setLoginBikeToken(bikeToken);
            }

        }
        if (headers.containsKey(EXPERIENCE_TOKEN)) {
            String expToken = headers.get(EXPERIENCE_TOKEN);
            if (expToken.length() > 0) {
                logPref.setExperienceToken(expToken);
            }
        }
    }

    /**
     * Writes the Cookie header from the saved tokens and relies on the three getters returning
     * non-null strings. With a pass token the result is like "PassToken=p; BikeToken=b;
     * ExperienceToken=e": empty tokens are left out, and any Cookie already in the map is appended
     * at the end. Without a pass token the header is replaced by the experience token alone, which
     * drops any earlier cookie and sends "ExperienceToken=" when that token is empty too.
     */
    private void addSessionCookie(Map<String, String> headers) {
        String sessionId = logPref.getLoginPassToken();
        String bikeToken = logPref.getLoginBikeToken();
        String expToken = logPref.getExperienceToken();
        StringBuilder builder = new StringBuilder();
        if (sessionId.length() > 0) {// sessionId存在
            builder.append(SESSION_COOKIE).append("=").append(sessionId);
            if (bikeToken.length() > 0) {
                builder.append("; ").append(BIKE_TOKEN).append("=").append(bikeToken);
            }
            if (expToken.length() > 0) {
                builder.append("; ").append(EXPERIENCE_TOKEN).append("=").append(expToken);
            }
            if (headers.containsKey(COOKIE_KEY)) {// 已存在手动设置的cookie
                builder.append("; ").append(headers.get(COOKIE_KEY));
            }
            headers.put(COOKIE_KEY, builder.toString());
        } else {
            headers.put(COOKIE_KEY, EXPERIENCE_TOKEN + "=" + expToken);
        }
    }

    /**
     * Tags the request with the caller's object, so a later cancelRequest with the same object can
     * cancel it.
     */
    public <T> void excuteCanCancel(ARequest request, TypeToken<T> typeToken, final HttpListener<T> listener, Object tag) {
        excute(request, typeToken, tag, listener);
    }

    /**
     * Uses the private sentinel tag, so cancelRequest cannot reach this request.
     */
    public <T> void excuteCannotCancel(ARequest request, TypeToken<T> typeToken, final HttpListener<T> listener) {
        excute(request, typeToken, NOT_CANCEL, listener);
    }

    private <T> void excute(ARequest request, TypeToken<T> typeToken, Object tag, final HttpListener<T> listener) {
        String url = request.getUrl();
        HashMap<String, String> params = null;
        // If reading the fields by reflection fails, an empty map is used, so the request is still
        // sent, just without parameters.
        try {
            params = request.getParams();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            params = new HashMap<String, String>();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            params = new HashMap<String, String>();
        }

        // Both Volley callbacks only forward to the listener, which may be null when the caller
        // does not need the result.
        GsonRequest<T> request1 = new GsonRequest<T>(url, params, typeToken, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {

                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        // Per Volley's policy each retry adds timeout × multiplier, so the single retry waits
        // 20000 + 20000 × 1.0 = 40000 ms after a first attempt of 20000 ms.
        request1.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        request1.setTag(tag);
        mHttpRequestQueue.add(request1);
    }

    /**
     * Cancels every queued or running request whose tag is this object; does nothing before init.
     */
    public void cancelRequest(Object tag) {
        if (mHttpRequestQueue != null) {
            mHttpRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Always a POST whose body Volley builds from getParams; the reply body is parsed as JSON into
     * the TypeToken's type.
     */
    private class GsonRequest<T> extends Request<T> {

        private TypeToken<T> mTypeToken;
        private Response.Listener<T> mListener;

        private HashMap<String, String> mParams;

        public GsonRequest(String url,
                           HashMap<String, String> params, TypeToken<T> typeToken, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, errorListener);
            mTypeToken = typeToken;
            mListener = listener;
            mParams = params;
        }


        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {

            // Tokens are saved before parsing, so a reply whose body fails to parse still updates
            // the stored login state.
            checkSessionCookie(response.headers);
            try {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // Decodes the bytes with the charset named in Content-Type, then converts the
                // JSON. Any exception from either step becomes a ParseError that goes to the error
                // listener.
                return Response.success(JsonUtils.<T>fromJson(json, mTypeToken),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }

        }


        @Override
        protected void deliverResponse(T response) {
            mListener.onResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            // Volley's default getHeaders returns an immutable empty map, so it is swapped for a
            // HashMap; otherwise the puts below would fail.
            if (headers == null || headers.equals(Collections.emptyMap())) {
                headers = new HashMap<String, String>();
            }
            headers.put("channel", AppUtils.getMetaData(mCon, "channel"));
            headers.put("appversion", AppConfig.getAppVersion());
            // Added last, so it can append any Cookie value already present in the map.
            addSessionCookie(headers);
            return headers;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }
    }

    /**
     * Stops the dispatcher threads; init must run again before more Volley requests are processed.
     */
    public void close() {
        if (mHttpRequestQueue != null) {
            mHttpRequestQueue.stop();
        }
    }

    /**
     * 上传一张照片
     *
     * @throws IOException
     */
    public String uploadFile(String photoType, String localUrl, String field_name) throws Exception, IOException {
        // Blocks until the server answers, so it must run off the main thread. A non-null
        // field_name selects the customer-service endpoint and, for images, names the file part
        // after it; otherwise the upload endpoint and the part name myfile are used. Returns the
        // URL-decoded body on status 200 and null on any other status.
        String result = null;
        HttpPost httpPost;
        if (field_name != null) {
            httpPost = new HttpPost(CUSTOMER_SERVICE_URL);
        } else {
            httpPost = new HttpPost(UPLOAD_URL);
        }
        if (AppState.getInstance() != null) {
            httpPost.setHeader("Cookie", "JSESSIONID=123");
        }

        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("app", new StringBody("YOUR_APP_ID"));
        reqEntity.addPart("key", new StringBody("YOUR_UPLOAD_KEY"));
        if (AppState.getInstance() != null && AppState.getInstance().getUserId() != null) {
            reqEntity.addPart("userId", new StringBody(AppState.getInstance().getUserId()));
        }

        File file = null;
        if ("image".equals(photoType)) {
            file = new File(localUrl);

            if (field_name == null) {
                reqEntity.addPart("myfile", new FileBody(file, "image/jpeg", "UTF-8"));
            } else {
                reqEntity.addPart(field_name, new FileBody(file, "image/jpeg", "UTF-8"));
            }
        } else {
            file = new File(localUrl);
            reqEntity.addPart("myfile", new FileBody(file, "video/*", "UTF-8"));
        }

        httpPost.setEntity(reqEntity);
        // A new client and connection manager are built for every upload.
        HttpResponse response = getNewHttpClient().execute(httpPost);
        if (response.getStatusLine().getStatusCode() == 200) {
            result = EntityUtils.toString(response.getEntity());
            return URLDecoder.decode(result, "UTF-8");
        }
        return result;
    }

    /**
     * 重写httpclient的接口https和http
     */
    private HttpClient getNewHttpClient() {
        // Registers http on port 80 and https on 443 with the default SSL socket factory behind a
        // thread-safe connection manager. If setup throws, a plain DefaultHttpClient is returned
        // instead.
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

}
