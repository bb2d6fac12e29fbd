/*
 * Robolectric tests of the launch permission flow and of a single live frame. A placed face is
 * rated, boxed, labelled, decorated and spotlit, once for each camera. A face under the confidence
 * line leaves the frame unpainted and uncounted. Each frame test resets the face list, places its
 * face, launches, starts the preview and only then delivers a frame.
 */
package com.dalmeno.emotionratecamera;

import static com.dalmeno.emotionratecamera.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The launch and the live view: each frame's faces rated by the model and painted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FakeFaceDetector.class, PictureCamera.class})
public class LiveViewTest {

    @Test
    public void launchAsksForBothPermissionsAndFollowsTheAnswer() {
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Built directly rather than through launch, which would grant both permissions first;
        // with none granted, the app asks for both.
        EmotionRateCamera refused = Robolectric.buildActivity(EmotionRateCamera.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertArrayEquals(both, request.requestedPermissions);
        refused.onRequestPermissionsResult(request.requestCode, both,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.grant), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        EmotionRateCamera granted = Robolectric.buildActivity(EmotionRateCamera.class).setup().get();
        // The same request code is answered on the second activity. Granting both makes it start a
        // fresh copy of itself rather than finish.
        granted.onRequestPermissionsResult(request.requestCode, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent restart = shadowOf(granted).getNextStartedActivity();
        assertEquals(EmotionRateCamera.class.getName(), restart.getComponent().getClassName());
        assertFalse(granted.isFinishing());
    }

    @Test
    public void aFaceIsRatedAndPaintedWithEitherCamera() {
        for (boolean front : new boolean[]{true, false}) {
            // The pref is stored before launch, where the app reads which camera to open, and the
            // face list is reset on each pass.
            prefs("FRONTCAMERA", String.valueOf(front));
            FakeFaceDetector.reset();
            placeFace(0.9f);
            EmotionRateCamera activity = launch();
            startPreview(activity);
            byte[] jpeg = jpeg(picture(W, H));
            frame(activity, jpeg);

            Bitmap take = get(activity, "bitmap_take");
            Bitmap plain = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // realNum counts the faces the app kept, here the one placed at confidence 0.9.
            assertEquals(1, (int) get(activity, "realNum"));
            // the model's rule picks Happy for the bright band across the face
            assertEquals(3, ((int[]) get(activity, "faceInd"))[0]);
            // box: blue, from (110, 80) to (210, 196) at full size
            assertTrue(blue(take, 108, 160, 113, 180) > 50);
            // label "Happy" in yellow below the box, emotion icon (yellow) above it
            assertTrue(count(take, 120, 198, 200, 224, Color.YELLOW) > 20);
            // (160, 45) lies above the box's top at y 80, where the emotion icon is drawn.
            assertTrue(near(take.getPixel(160, 45), 255, 255, 0));
            // accessory: red blush on both cheeks
            assertTrue(near(take.getPixel(126, 136), 255, 82, 82));
            // The cheeks sit on either side of the face's middle at x 160, at x 126 and x 193.
            assertTrue(near(take.getPixel(193, 136), 255, 82, 82));
            // spotlight: a corner is dimmed to about two thirds, the face keeps its light
            assertTrue(Color.red(take.getPixel(5, 230)) < Color.red(plain.getPixel(314, 230)) * 0.8);
            // The face's centre must keep over 85 percent of its red.
            assertTrue(Color.red(take.getPixel(160, 160)) > Color.red(plain.getPixel(160, 160)) * 0.85);
            // the front camera's frames are mirrored: the green strip moves to the right edge
            int strip = take.getPixel(front ? W - 5 : 5, 100);
            assertTrue(front + " camera", Color.green(strip) > 2 * Color.red(strip));
        }
    }

    @Test
    public void aFaceBelowTheConfidenceIsNeitherPaintedNorCounted() {
        FakeFaceDetector.reset();
        // 0.3 is below the confidence the app requires to keep a face.
        placeFace(0.3f);
        EmotionRateCamera activity = launch();
        startPreview(activity);
        frame(activity, jpeg(picture(W, H)));

        Bitmap take = get(activity, "bitmap_take");
        assertEquals(0, (int) get(activity, "realNum"));
        // The picture holds no blue or yellow pixels, so any counted here could only come from
        // painting.
        assertEquals(0, blue(take, 0, 0, W, H));
        assertEquals(0, count(take, 0, 0, W, H, Color.YELLOW));
    }
}
