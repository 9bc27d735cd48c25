/*
 * Robolectric tests of MainActivity's platform choice, clear button and offline alert. Each starts
 * the app through App.start and checks the views, the "MainActivity" preferences, the paths
 * App.REPOSITORY logs and the dialogs ShadowDialog records. Saved preferences outlast a start
 * within one test.
 */
package com.valroren.android.emojiconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

// DataLab keeps its pictures for the whole sandbox: each test types emoji of its own
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The preferences file the activity keeps its platform in, used to seed it before a start or
     * check it after a choice.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private static String platformButton(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.platform_button)).getText().toString();
    }

    // The launcher's activity shows its views and the saved platform, "apple" when none is saved
    @Test
    public void startShowsSavedPlatform() throws Exception {
        MainActivity activity = App.start();
        assertEquals("apple", platformButton(activity));
        assertNotNull(activity.findViewById(R.id.translate_text));
        assertNotNull(activity.findViewById(R.id.clear_translate_btn));
        assertNotNull(activity.findViewById(R.id.translation_text));
        assertNotNull(activity.findViewById(R.id.adView));

        // commit writes before the next start, so the second activity must read "google" instead
        // of the default.
        preferences().edit().putString("platform", "google").commit();
        assertEquals("google", platformButton(App.start()));
    }

    // The picked platform closes the dialog, shows on the button, is saved for the next start and redraws
    @Test
    public void choosingPlatformSavesItAndRedraws() throws Exception {
        MainActivity activity = App.start();
        App.type(activity, "\uD83D\uDE0E");
        // Drops the first emoji's fetch so the log shows only what the platform change causes: one
        // refetch of U+1F60E for twitter.
        App.REPOSITORY.getRequests().clear();
        App.choosePlatform(activity, "twitter");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Change Emoji Language", shadowOf(dialog).getTitle().toString());
        // The title identifies the dialog the platform button opened; after a choice it is no
        // longer showing.
        assertFalse(dialog.isShowing());
        assertEquals("twitter", platformButton(activity));
        assertEquals("twitter", preferences().getString("platform", null));
        assertEquals(Arrays.asList("/1f60e-twitter.png"), App.REPOSITORY.getRequests());
        assertEquals("twitter", platformButton(App.start()));
    }

    @Test
    public void closingPlatformDialogWithoutChoiceChangesNothing() throws Exception {
        MainActivity activity = App.start();
        activity.findViewById(R.id.platform_button).performClick();
        App.settle();
        // cancel closes the dialog without clicking any radio button, so neither the button nor
        // the preferences may change.
        ShadowDialog.getLatestDialog().cancel();
        App.settle();
        assertEquals("apple", platformButton(activity));
        // contains checks that the key is absent, not only that its value is unchanged.
        assertFalse(preferences().contains("platform"));
    }

    // The clear button is grey while pressed, and empties the input box and so the translation
    @Test
    public void clearButtonEmptiesInputAndTranslation() throws Exception {
        MainActivity activity = App.start();
        App.type(activity, "hi \uD83D\uDE09");
        ImageButton clear = activity.findViewById(R.id.clear_translate_btn);
        // The cast assumes the pressed background is a plain ColorDrawable; the matching ACTION_UP
        // then triggers the click, which App.settle lets run.
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(Color.LTGRAY, ((ColorDrawable) clear.getBackground()).getColor());
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        App.settle();
        assertEquals("", ((EditText) activity.findViewById(R.id.translate_text)).getText().toString());
        // An empty list means the view draws no non-empty text and no bitmap.
        assertTrue(App.drawn(activity).isEmpty());
    }

    // Failed downloads open the offline alert once, and its OK closes it
    @Test
    public void failedDownloadsOpenOfflineAlertOnce() throws Exception {
        MainActivity activity = App.start();
        int port;
        // Binds a free loopback port and closes it at once, so connections to it should be refused
        // and each download fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        // Set after start, so only downloads begun by the typing below aim at the closed port.
        System.setProperty("emojiconverter.repo", "http://127.0.0.1:" + port + "/");
        App.type(activity, "\uD83D\uDE31 \uD83D\uDE32 \u2603");

        // getShownDialogs counts every dialog shown during the test, so 1 means the several failed
        // downloads opened a single alert.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are offline", shadowOf(alert).getTitle().toString());
        assertEquals("This application requires a working internet connection. Unable to download emoji translation.",
                shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertFalse(alert.isShowing());
    }
}
