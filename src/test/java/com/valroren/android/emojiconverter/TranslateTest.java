/*
 * Robolectric tests of the translation view: which emoji are fetched from App.REPOSITORY, the
 * loading picture drawn while downloads wait, reuse of fetched pictures and line wrapping.
 * App.settle runs wherever downloads must finish.
 */
package com.valroren.android.emojiconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

// DataLab keeps its pictures for the whole sandbox: each test types emoji of its own
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateTest {

    // Each emoji, a surrogate pair or one of the exceptions table, is fetched for the platform and drawn at
    // the text size, in place of the loading picture; a symbol outside the table stays text
    @Test
    public void emojiAreFetchedAndDrawnAtTextSize() throws Exception {
        MainActivity activity = App.start();
        App.REPOSITORY.getRequests().clear();
        ((EditText) activity.findViewById(R.id.translate_text)).setText("a\uD83D\uDE00b\u2764c\u2605");
        // Runs only the main looper, not the paused background executor, so both emoji still draw
        // DataLab's loading bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap loading = DataLab.getInstance(activity, 0).getLoading();
        List<Object> drawn = App.drawn(activity);
        assertEquals(Arrays.asList("a", loading, "b", loading, "c\u2605"), drawn);

        App.settle();
        // Paths give each code point in lowercase hex with the default platform: the pair D83D
        // DE00 gives 1f600; 2605 is never requested.
        assertEquals(Arrays.asList("/1f600-apple.png", "/2764-apple.png"), App.REPOSITORY.getRequests());
        drawn = App.drawn(activity);
        assertEquals(Arrays.asList("a", "b", "c\u2605"), Arrays.asList(drawn.get(0), drawn.get(2), drawn.get(4)));
        for (Bitmap picture : new Bitmap[] {(Bitmap) drawn.get(1), (Bitmap) drawn.get(3)}) {
            assertFalse(picture.sameAs(loading));
            // Served images are 72 pixels, so a height of 24 shows they were scaled to the text
            // size.
            assertEquals(24, picture.getHeight());
        }

        App.type(activity, "d\uD83D");
        // A lone high surrogate is not drawn at all, leaving only "d".
        assertEquals(Arrays.asList("d"), App.drawn(activity));
    }

    @Test
    public void sameEmojiIsNotFetchedAgain() throws Exception {
        MainActivity activity = App.start();
        App.type(activity, "\uD83D\uDE03");
        App.REPOSITORY.getRequests().clear();
        App.type(activity, "x\uD83D\uDE03\uD83D\uDE03");
        // Both new copies reuse the picture fetched earlier, so the cleared log stays empty and
        // the second copy is no longer the loading bitmap.
        assertTrue(App.REPOSITORY.getRequests().isEmpty());
        assertFalse(((Bitmap) App.drawn(activity).get(2)).sameAs(DataLab.getInstance(activity, 0).getLoading()));
    }

    @Test
    public void longTextWrapsOntoMoreLines() throws Exception {
        MainActivity activity = App.start();
        View translation = activity.findViewById(R.id.translation_text);
        App.type(activity, "short");
        int oneLine = translation.getHeight();
        App.type(activity, "a longer text \uD83D\uDE04 that cannot stand on one line of this screen \uD83D\uDE04");
        // More than twice the one-line height means at least three lines.
        assertTrue(translation.getHeight() > 2 * oneLine);
    }
}
