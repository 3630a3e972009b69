/*
 * Builds gateway requests in two ways: xUtils RequestParams for asynchronous calls, and a blocking
 * HttpURLConnection form post that returns parsed JSON. Both add buzType and, when BaseApp holds
 * one, the token. Both send the URL through gatewayUrl, so one system property can redirect every
 * call.
 */
package com.melriza.sxszgjj.Common.Net;

import com.melriza.sxszgjj.Common.Base.BaseApp;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The gateway calls. Every request carries its trade code (buzType) and, once logged in, the
 * session token. The system property "gateway" (scheme and host, e.g. http://127.0.0.1:8085)
 * replaces the scheme and host of each URL when it is set.
 */
public class NetApi {
    /**
     * Serves as the connect timeout in both paths and as the read timeout in the blocking post.
     */
    private static final int TIMEOUT_MS = 15000;

    /** Common parameters of an xUtils request to the gateway. */
    public RequestParams getGgParams(String buzType, String url) {
        RequestParams params = new RequestParams(gatewayUrl(url));
        params.setConnectTimeout(TIMEOUT_MS);
        params.addBodyParameter("buzType", buzType);
        String token = BaseApp.getInstance().getToken();
        // With a null token, as before login, the field is left out instead of being sent.
        if (token != null) {
            params.addBodyParameter("__token", token);
        }
        return params;
    }

    /** Common parameters of the login request, which names the account being logged in. */
    public RequestParams getLoginGgParams(String userId, String userIdType, String buzType, String url) {
        // Builds on the common parameters, so buzType and any token are added before the account
        // fields.
        RequestParams params = getGgParams(buzType, url);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userIdType", userIdType);
        return params;
    }

    /**
     * Posts the parameters and waits for the reply, so it must run off the UI thread.
     * Returns null when no JSON reply came back.
     */
    public JSONObject getZdyRequest(Map<String, String> params, String buzType, String url) {
        HttpURLConnection conn = null;
        try {
            // The body is built by hand as a form-encoded string, starting with buzType.
            StringBuilder body = new StringBuilder("buzType=").append(URLEncoder.encode(buzType, "UTF-8"));
            String token = BaseApp.getInstance().getToken();
            if (token != null) {
                body.append("&__token=").append(URLEncoder.encode(token, "UTF-8"));
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are skipped. Every key and value is URL-encoded as
                // UTF-8, so an '&' or '=' inside a value cannot split the form.
                if (entry.getValue() != null) {
                    body.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(gatewayUrl(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an error status, and the catch below turns that into null
            // like any other failure.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // A reply that is not a JSON object also throws, and the method returns null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after success and failure alike, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String gatewayUrl(String url) {
        String gateway = System.getProperty("gateway");
        if (gateway == null || gateway.isEmpty()) {
            return url;
        }
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return gateway + (hostEnd < 0 ? "" : url.substring(hostEnd));
    }
}
