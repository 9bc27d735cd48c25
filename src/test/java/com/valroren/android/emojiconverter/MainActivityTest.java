package com.valroren.android.emojiconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Job 1: the launcher's activity shows its views and the saved platform, "apple" when none is saved
    @Test
    public void startShowsSavedPlatform() throws Exception {
        MainActivity activity = App.start();
        assertEquals("apple", ((Button) activity.findViewById(R.id.platform_button)).getText().toString());
        assertNotNull(activity.findViewById(R.id.translate_text));
        assertNotNull(activity.findViewById(R.id.clear_translate_btn));
        assertNotNull(activity.findViewById(R.id.translation_text));
        assertNotNull(activity.findViewById(R.id.adView));

        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("platform", "google").commit();
        activity = App.start();
        assertEquals("google", ((Button) activity.findViewById(R.id.platform_button)).getText().toString());
    }
}
