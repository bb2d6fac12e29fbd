package com.dalmeno.emotionratecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Plays the phone's part for the app under Robolectric: prefs, cameras, surface, frames and taps. */
final class Phone {
    static final String PREF = "DALMENO_EMOTIONRATECAMERA";
    static final int W = 320, H = 240;

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores prefs as the app does, every value a string: key, value, key, value... */
    static void prefs(String... keyValues) {
        android.content.SharedPreferences.Editor editor = app().getSharedPreferences(PREF, 0).edit();
        for (int i = 0; i < keyValues.length; i += 2)
            editor.putString("EMOTIONRATECAMERA_" + keyValues[i], keyValues[i + 1]);
        editor.commit();
    }

    static String pref(String key) {
        return app().getSharedPreferences(PREF, 0).getString("EMOTIONRATECAMERA_" + key, null);
    }

    /** Camera 0 faces back and camera 1 front; count is 1 or 2. */
    static void cameras(int count) {
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Two cameras and both permissions granted, then the launcher activity built. */
    static EmotionRateCamera launch() {
        if (Camera.getNumberOfCameras() == 0)
            cameras(2);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clearFileProviderCache();
        return Robolectric.buildActivity(EmotionRateCamera.class).setup().get();
    }

    /** The surface appears and gets its size; the camera then previews JPEG frames. */
    static Camera startPreview(EmotionRateCamera activity) {
        SurfaceView preview = get(activity, "preview");
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) preview;
        callback.surfaceCreated(preview.getHolder());
        Camera camera = get(activity, "camera");
        camera.getParameters().setPreviewFormat(ImageFormat.JPEG);
        callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        return camera;
    }

    static void frame(EmotionRateCamera activity, byte[] jpeg) {
        Camera camera = get(activity, "camera");
        shadowOf(camera).invokePreviewCallback(jpeg);
    }

    /**
     * A dark picture with a bright band across the face placed at (80, 60) of the half-size frame,
     * which makes the model's fourth score (Happy) the highest, and a green strip at its left edge.
     */
    static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.rgb(60, 60, 60));
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.rgb(230, 230, 230));
        canvas.drawRect(0, h * 128 / 240f, w, h * 148 / 240f, paint);
        paint.setColor(Color.rgb(0, 200, 0));
        canvas.drawRect(0, 0, w / 16f, h, paint);
        return b;
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The usual face: at the middle of the 160x120 half-size frame, eyes 20 apart. */
    static void placeFace(float confidence) {
        FakeFaceDetector.place(80, 60, 20, confidence);
    }

    /**
     * A tap on the icon whose position calParameter keeps in nameX and nameY, right of its middle:
     * the effect icons overlap, and each one's right part is its own.
     */
    static void tap(EmotionRateCamera activity, String name) {
        int x = get(activity, name + "X"), y = get(activity, name + "Y");
        touch(activity, x + 26, y + 20);
    }

    static void touch(EmotionRateCamera activity, float x, float y) {
        View demoView = get(activity, "demoView");
        demoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the camera screen's drawing view shows. */
    static Bitmap screen(EmotionRateCamera activity) {
        View demoView = get(activity, "demoView");
        Bitmap b = Bitmap.createBitmap(demoView.getWidth(), demoView.getHeight(), Bitmap.Config.ARGB_8888);
        demoView.draw(new Canvas(b));
        return b;
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "EmotionRateCamera");
    }

    static boolean near(int color, int r, int g, int b) {
        return Math.abs(Color.red(color) - r) < 40 && Math.abs(Color.green(color) - g) < 40
                && Math.abs(Color.blue(color) - b) < 40;
    }

    /** How many pixels in the rectangle are near the colour. */
    static int count(Bitmap b, int left, int top, int right, int bottom, int color) {
        int n = 0;
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (near(b.getPixel(x, y), Color.red(color), Color.green(color), Color.blue(color)))
                    n++;
        return n;
    }

    /** How many pixels in the rectangle are clearly blue, as the face box is. */
    static int blue(Bitmap b, int left, int top, int right, int bottom) {
        int n = 0;
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++) {
                int c = b.getPixel(x, y);
                if (Color.blue(c) > Color.red(c) + 60 && Color.blue(c) > Color.green(c) + 60)
                    n++;
            }
        return n;
    }

    /** The activity started a chooser to send the file as a JPEG, by the FileProvider, readable. */
    static void assertSharedJpeg(android.app.Activity activity, String fileName) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dalmeno.emotionratecamera.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + fileName));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The support FileProvider keeps its roots across tests; each test starts without them. */
    static void clearFileProviderCache() {
        Map<?, ?> cache = get(null, FileProvider.class, "sCache");
        cache.clear();
    }

    static <T> T get(Object target, String name) {
        return get(target, target.getClass(), name);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, Class<?> type, String name) {
        try {
            Field field = find(type, name);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            find(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
