package com.valroren.android.emojiconverter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The start: Emoji Converter under Robolectric, used as a person would, with the emoji repository
// stand-in behind DataLab's setting; it saves a screenshot of the screen under target/.
//   mvn test -Dtest=Launcher -Dtext="..." [-Dplatform=NAME]
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = App.start();
        // Without -Dplatform, the saved or default platform stays.
        String platform = System.getProperty("platform");
        if (platform != null) App.choosePlatform(activity, platform);
        // The text defaults to empty, which gives a screenshot with no translation.
        App.type(activity, System.getProperty("text", ""));

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view laid out by setup. createBitmap throws if the width
        // or height is 0.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
