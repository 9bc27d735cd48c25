/*
 * Keeps one process-wide cache and downloader for emoji images. A single, lazily created instance
 * owns a static map from a hex code point plus platform name to downloaded bitmaps, along with a
 * loading placeholder scaled to a fixed height. Callers first try getEmoji, which returns a
 * rescaled copy on a hit or null on a miss, and on null start downloadEmoji, whose task fills the
 * map when it succeeds. The char and surrogate-pair overloads turn their input into a lowercase
 * hex string and delegate to the String versions. getInstance must run before getLoading, since
 * only it creates the placeholder.
 */
package com.valroren.android.emojiconverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.util.HashMap;

public class DataLab {

    /**
     * Keys are the hex string joined directly to the platform, for example "1f600apple". The
     * values are the unscaled downloaded bitmaps.
     */
    private static final HashMap<String, Bitmap> storage = new HashMap<>();
    private static Context mContext;
    private static DataLab instance;

    private static final String REPO_URL = "https://emoji-images.example/repo/master/";

    private DataLab(){}

    public Bitmap getLoading() {
        return storage.get("LOADING");
    }

    /**
     * Only the first call's context and height take effect; later calls return the same instance
     * and ignore both. For example, a 64 px tall placeholder with height 32 gives factor 0.5, so
     * its width is halved.
     */
    public static DataLab getInstance(Context context, float height) {
        if (instance == null) {
            instance = new DataLab();
            mContext = context;
            Bitmap loading = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_loading);
            float factor = height / loading.getHeight();
            storage.put("LOADING", Bitmap.createScaledBitmap(loading, (int)(loading.getWidth() * factor), (int)height, true));
        }

        return instance;
    }

    public AsyncTask<String, Void, Bitmap> downloadEmoji(String hex, String platform, final float height, final DownloadTask.TaskListener listener) {
        DownloadTask.TaskListener l = new DownloadTask.TaskListener() {
            @Override
            public void onFinish(Bitmap bitmap) {
                // The listener gets a copy scaled to the requested height, while the original goes
                // into the map so that getEmoji can later rescale it to any height.
                float factor = height / bitmap.getHeight();
                listener.onFinish(Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * factor), (int)height, true));

                storage.put(hex + platform, bitmap);
            }

            @Override
            public void onFail() {
                listener.onFail();
            }
        };
        // The URL is the base (the "emojiconverter.repo" system property if set, else REPO_URL)
        // followed by hex, a dash, the platform and ".png", such as "…/1f600-apple.png".
        return new DownloadTask(l).execute(System.getProperty("emojiconverter.repo", REPO_URL) + hex + "-" + platform + ".png");
    }

    public AsyncTask<String, Void, Bitmap> downloadEmoji(char high, String platform, float height, DownloadTask.TaskListener listener) {
        String hex = Integer.toHexString(high);
        return downloadEmoji(hex, platform, height, listener);
    }

    public AsyncTask<String, Void, Bitmap> downloadEmoji(char high, char low, String platform, float height, DownloadTask.TaskListener listener) {
        // Combines a UTF-16 surrogate pair into a code point: high 0xD83D and low 0xDE00 give
        // 0x3D*0x400 + 0x200 + 0x10000 = 0x1F600, so hex is "1f600".
        int num = (high - 0xD800) * (0x400) + (low - 0xDC00) + 0x10000;
        String hex = Integer.toHexString(num);

        return downloadEmoji(hex, platform, height, listener);
    }

    /**
     * Returns a new bitmap scaled to height on every hit and null on a miss; the cached bitmap is
     * never handed out directly.
     */
    public Bitmap getEmoji(String hex, String platform, float height) {
        if(storage.keySet().contains(hex + platform)) {
            Bitmap got = storage.get(hex + platform);
            float factor = height / got.getHeight();
            return Bitmap.createScaledBitmap(got, (int)(got.getWidth() * factor), (int)height, true);
        }
        return null;
    }

    public Bitmap getEmoji(char high, String platform, float height) {
        String hex = Integer.toHexString(high);
        return getEmoji(hex, platform, height);
    }

    public Bitmap getEmoji(char high, char low, String platform, float height) {
        int num = (high - 0xD800) * (0x400) + (low - 0xDC00) + 0x10000;
        String hex = Integer.toHexString(num);

        return getEmoji(hex, platform, height);
    }
}
