/*
 * Shadow camera whose takePicture counts each call in pictures and posts the JPEG callback, with
 * the test's picture bytes, to the main looper. A test must idle the looper before the shot
 * appears. resetPicture clears both statics between tests.
 */
package com.dalmeno.emotionratecamera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The phone's camera, whose takePicture hands the test's JPEG to the picture callback. */
@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    static byte[] picture;
    static int pictures;

    @RealObject
    private Camera self;

    public static void resetPicture() {
        picture = null;
        pictures = 0;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        pictures++;
        // Only the jpeg callback is called; shutter and raw are ignored.
        new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, self));
    }
}
