package com.dalmeno.emotionratecamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here, with Robolectric as the phone: launches the camera screen, delivers one
 * preview frame from the JPEG named by -Dpicture (default.jpg when none), and saves the screen to
 * target/screen.png. Only the start command runs it: mvn -q test -Dtest=RunApp [-Dpicture=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void start() throws Exception {
        String picture = System.getProperty("picture", "");
        byte[] jpeg;
        if (picture.isEmpty()) {
            try (InputStream in = RunApp.class.getResourceAsStream("/default.jpg")) {
                jpeg = in.readAllBytes();
            }
        } else {
            jpeg = Files.readAllBytes(Paths.get(picture));
        }
        EmotionRateCamera activity = Phone.launch();
        Phone.startPreview(activity);
        Phone.frame(activity, jpeg);

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File out = new File("target", "screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
    }
}
