package com.dravotro.teenmail.register;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON answers of the web service. Each call is one GET of the given URL with the given
 * User-Agent, or one POST of a form, for the calls that carry a password or an answer; the body is
 * parsed as a JSON object or array. Any failure (connection, a status other than 2xx, a body that is
 * not the expected JSON) gives null. The port argument is the one the callers pass; the URL is used
 * as given.
 */
public class GetJSONDataUser {

    private static final String TAG = "GetJSONDataUser";

    private static final int TIMEOUT = 20000;

    public static JSONObject getJSONfromURL(String url, int port, String userAgent)
            throws SSLPeerUnverifiedException {
        return postJSONfromURL(url, null, port, userAgent);
    }

    /** POSTs the form (name=value&..., values URL-encoded) to the URL, and reads the answer; a null form GETs it. */
    public static JSONObject postJSONfromURL(String url, String form, int port, String userAgent)
            throws SSLPeerUnverifiedException {
        String body = getBody(url, form, userAgent);
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
            return null;
        }
    }

    public static JSONArray getJSONArrayfromURL(String url, int port, String userAgent)
            throws SSLPeerUnverifiedException {
        String body = getBody(url, null, userAgent);
        if (body == null) {
            return null;
        }
        try {
            return new JSONArray(body);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
            return null;
        }
    }

    /**
     * The body of the answer as UTF-8 text, or null when the request fails or the status is not 2xx:
     * a GET, or a POST of the form when there is one.
     */
    private static String getBody(String url, String form, String userAgent) throws SSLPeerUnverifiedException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(form == null ? "GET" : "POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, "HTTP " + code + " for " + url);
                return null;
            }
            InputStream is = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                is.close();
            }
        } catch (SSLPeerUnverifiedException e) {
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "Error in http connection " + e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
