package com.dravotro.teenmail.register;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON answers of the web service. Each call is one GET of the given URL with the given
 * User-Agent; the body is parsed as a JSON object or array. Any failure (connection, a status other
 * than 2xx, a body that is not the expected JSON) gives null. The port argument is the one the
 * callers pass (80); the URL is used as given.
 */
public class GetJSONDataUser {

    private static final String TAG = "GetJSONDataUser";

    private static final int TIMEOUT = 20000;

    public static JSONObject getJSONfromURL(String url, int port, String userAgent)
            throws SSLPeerUnverifiedException {
        String body = getBody(url, userAgent);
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
        String body = getBody(url, userAgent);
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
     * The body of a GET as UTF-8 text, or null when the request fails or the status is not 2xx.
     */
    private static String getBody(String url, String userAgent) throws SSLPeerUnverifiedException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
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
