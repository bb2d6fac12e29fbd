/*
 * Shadow that replaces FaceDetector.findFaces for every detector the app makes. Tests add faces to
 * one static list with place, and each findFaces call copies them into new Face objects by
 * reflection, so the app rates exactly the placed faces. reset must run before each test's place,
 * since the list is shared.
 */
package com.dalmeno.emotionratecamera;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The phone's face finder: reports the faces a test places, in the half-size frame's coordinates. */
@Implements(FaceDetector.class)
public class FakeFaceDetector {
    /**
     * Each entry holds x, y, eye distance and confidence, in the order findFaces writes them.
     */
    private static final List<float[]> faces = new ArrayList<>();

    @RealObject
    private FaceDetector real;

    /** A face with its eyes' mid point at (x, y), its eye distance and the finder's confidence. */
    public static void place(float x, float y, float eyesDistance, float confidence) {
        faces.add(new float[]{x, y, eyesDistance, confidence});
    }

    public static void reset() {
        faces.clear();
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) throws Exception {
        // Face has no public constructor; it is an inner class and needs its detector.
        Constructor<FaceDetector.Face> make = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
        make.setAccessible(true);
        // At most found.length faces are written, and that count is returned, as the real method
        // returns its count.
        int n = Math.min(faces.size(), found.length);
        for (int i = 0; i < n; i++) {
            FaceDetector.Face face = make.newInstance(real);
            String[] names = {"mMidPointX", "mMidPointY", "mEyesDist", "mConfidence"};
            for (int k = 0; k < names.length; k++) {
                Field field = FaceDetector.Face.class.getDeclaredField(names[k]);
                field.setAccessible(true);
                field.setFloat(face, faces.get(i)[k]);
            }
            found[i] = face;
        }
        return n;
    }
}
