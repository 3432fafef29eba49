package com.dorvofen.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.RestAdapter;

/**
 * Requests to the Dorvofen servers.
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    /**
     * @return The body of a 2xx answer, or null for any other status.
     * @throws IOException When the request fails.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * As {@link #get(String)}, after checking that the device is online.
     */
    public static String get(Context context, String url) throws IOException, NoInternetException {
        checkConnection(context);
        return get(url);
    }

    /**
     * Posts a JSON body.
     *
     * @param encrypt Whether to encrypt the body. The SDK holds no key for it, so only plain
     *                bodies can be sent.
     * @throws IOException When the request fails or the answer is not 2xx.
     */
    public static void post(Context context, String url, String jsonBody, boolean encrypt)
            throws IOException, NoInternetException, EncryptionException {
        if (encrypt) {
            throw new EncryptionException("No key to encrypt the body with");
        }
        checkConnection(context);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(jsonBody.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("POST " + url + " answered " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Gives a REST client of the service interface on baseUrl. The body is the one that the
     * interface's method is then called with; body and method are only logged here.
     */
    public static <T> T getRestService(Context context, Object body, String baseUrl, String method,
            Class<T> service) throws NoInternetException {
        checkConnection(context);
        PwLog.d(TAG, method + " " + baseUrl + " through " + service.getSimpleName()
                + ", body " + body.getClass().getSimpleName());
        return new RestAdapter.Builder().setEndpoint(baseUrl).build().create(service);
    }

    private static void checkConnection(Context context) throws NoInternetException {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new NoInternetException("The device has no network connection");
        }
    }
}
