/*
 * AsyncTask whose doInBackground streams the response body to the target path, reports percent
 * through publishProgress, and returns the path or null. onPostExecute passes that result to the
 * listener on the main thread.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] into the file params[1] in the background; the listener gets the file path,
 * or null when the download failed.
 */
public class DownloadFileFromURL extends AsyncTask<String, Integer, String> {
    public interface DownloaderInterface {
        void onFinished(String response);
    }

    private final Activity activity;
    private final DownloaderInterface listener;

    public DownloadFileFromURL(Activity activity, DownloaderInterface listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.connect();
            // Any status other than 200 returns null before the output file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            // getContentLength is -1 when the server sends no length; then no progress is
            // published.
            int length = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(params[1])) {
                byte[] buf = new byte[8192];
                long total = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                    // Example: 4096 of 16384 bytes gives 25. total is a long, so total * 100
                    // cannot overflow for large files.
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            }
            return params[1];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null activity is allowed. When the activity is finishing, the result is dropped and
        // the listener is not called.
        if (listener != null && (activity == null || !activity.isFinishing()))
            listener.onFinished(result);
    }
}
