package com.valroren.android.emojiconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import emojirepo.EmojiRepository;

// Drives the app as a person would, for the start and the tests: the emoji repository stand-in
// runs behind DataLab's setting, and downloads run when the app is left to settle.
class App {

    static final EmojiRepository REPOSITORY = new EmojiRepository();
    private static String sRepositoryUrl;
    private static PausedExecutorService sBackground;

    // Starts the activity that the launcher starts, as Android does
    static MainActivity start() throws Exception {
        // The repository starts once and its address is reused. Each start sets the property again
        // because a test may point it elsewhere.
        if (sRepositoryUrl == null) sRepositoryUrl = REPOSITORY.start();
        System.setProperty("emojiconverter.repo", sRepositoryUrl);
        // Each start gets a fresh paused executor. AsyncTask work then waits until settle runs it,
        // so the loading picture can be seen first.
        sBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sBackground);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valroren.android.emojiconverter");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    // Lets the downloads finish and the screen catch up
    static void settle() {
        // Idling the main looper can queue new downloads, and finished downloads post back to it.
        // The loop alternates until a pass runs no background task.
        do shadowOf(Looper.getMainLooper()).idle();
        while (sBackground.runAll() > 0);
    }

    // What the translation view draws: its words, and its pictures as bitmaps
    static List<Object> drawn(Activity activity) {
        final List<Object> drawn = new ArrayList<>();
        // This canvas records what is drawn instead of painting it. Empty strings are dropped, so
        // an empty translation records nothing.
        activity.findViewById(R.id.translation_text).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (!text.isEmpty()) drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        return drawn;
    }

    static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.translate_text)).setText(text);
        settle();
    }

    // Taps the platform button and picks the platform's radio button in the dialog
    static void choosePlatform(MainActivity activity, String platform) {
        activity.findViewById(R.id.platform_button).performClick();
        settle();
        // The id is looked up by the name radiobtn_<platform>. An unknown name gives 0, which
        // matches no view.
        int id = activity.getResources().getIdentifier("radiobtn_" + platform, "id", activity.getPackageName());
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }
}
