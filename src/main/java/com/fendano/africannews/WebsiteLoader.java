/*
 * Downloads the body at one URL on the loader's background thread and returns it decoded as UTF-8
 * text, or null on any I/O failure; every start of the loader begins a fresh request.
 */
package com.fendano.africannews;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the remote settings at the given url and hands back the response body as text, or null
 * when the request fails.
 */
public class WebsiteLoader extends AsyncTaskLoader<String> {
    private String mUrl;

    public WebsiteLoader(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    protected void onStartLoading() {
        // AsyncTaskLoader does not run loadInBackground by itself, so without forceLoad a started
        // loader would never fetch.
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of stream; a 10000-byte body is copied in three passes
            // of 4096, 4096 and 1808 bytes.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A failed connection or an error status (getInputStream throws for 4xx and 5xx) ends
            // here, so callers must handle null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
