/*
 * Lazily creates one shared OkHttpClient with a 15s connect timeout and 30s read and write
 * timeouts, and hands the same instance to every caller.
 */
package com.evrotec.lovebuildingmaterials.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient every request of the app goes through.
 */
public class HttpOKClient {
    private static OkHttpClient client;

    /**
     * synchronized so two first calls on different threads can't build two clients.
     */
    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
