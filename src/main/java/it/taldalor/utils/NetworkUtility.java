/*
 * Performs blocking GETs through one shared OkHttp client. It joins a static base endpoint with a
 * relative path and returns the body as text, throwing IOException on any non-success status.
 */
package it.taldalor.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET of a path relative to the reader's API base, which FlipperBuilder sets.
 */
public class NetworkUtility {

    private static String endpoint = "";
    private static final OkHttpClient client = new OkHttpClient();

    public static void setEndpoint(String endpoint) {
        NetworkUtility.endpoint = endpoint;
    }

    /**
     * execute blocks the calling thread. The URL is plain concatenation, so the endpoint's
     * trailing slash decides how the two parts join.
     */
    public static String get(String relativeUrl) throws IOException {
        Request request = new Request.Builder().url(endpoint + relativeUrl).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + relativeUrl);
            }
            return response.body().string();
        }
    }
}
