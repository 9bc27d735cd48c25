/*
 * Downloads one image off the UI thread and hands it to a listener on the main thread: the decoded
 * bitmap, or a failure.
 */
package com.valroren.android.emojiconverter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, Bitmap> {

    public interface TaskListener {
        void onFinish(Bitmap bitmap);
        void onFail();
    }

    private TaskListener mListener;

    public DownloadTask(TaskListener listener) {
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used; an I/O error, or a stream BitmapFactory cannot decode (null
        // result), ends in onFail.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) mListener.onFinish(bitmap);
        else mListener.onFail();
    }
}
