/*
 * Robolectric tests that drive the camera screen through taps on its drawing view, using Phone's
 * helpers, and check the results in stored prefs, toasts, fields read by reflection and drawn
 * pixels. The @Before method resets the shared face list and places one face at confidence 0.9, so
 * every frame delivered in a test has one face to rate. Each test builds its own activity with
 * launch() and keeps it in the activity field, which text and middle read. startPreview must come
 * before frame, since it creates the camera that frames are fed through.
 */
package com.dalmeno.emotionratecamera;

import static com.dalmeno.emotionratecamera.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The camera screen's panels: effects, settings, intro, a picked picture, saved pictures, focus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FakeFaceDetector.class, PictureCamera.class})
public class CameraScreenTest {
    private EmotionRateCamera activity;

    @Before
    public void oneFace() {
        // The face list is static and outlives each test, so without this reset faces placed by
        // earlier tests would pile up and be reported again.
        FakeFaceDetector.reset();
        placeFace(0.9f);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    // Each effect starts on. A tap on the type icon opens the effect panel, and a tap on an effect
    // icon stores "false" for its pref and closes the panel, which is why type is tapped again on
    // every pass.
    @Test
    public void eachEffectIconFlipsItsOverlayForTheNextFrame() {
        activity = launch();
        startPreview(activity);
        String[] icons = {"showRect", "spotLight", "accessory", "showLabel", "confidence"};
        String[] prefs = {"SHOWRECT", "SPOTLIGHT", "ACCESSORY", "SHOWLABEL", "CONFIDENCE"};
        for (int i = 0; i < icons.length; i++) {
            tap(activity, "type");
            assertTrue(get(activity, "bSetType"));
            tap(activity, icons[i]);
            assertEquals(icons[i], "false", pref(prefs[i]));
            assertFalse(get(activity, "bSetType"));
        }
        byte[] jpeg = jpeg(picture(W, H));
        frame(activity, jpeg);
        // all five off: only the (mirrored) picture is left
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded in RGB_565 so that its pixels can equal take's exactly. With all effects off,
        // column x of take must match column W - 1 - x of the picture, e.g. x 0 against x 319.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap plain = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        Bitmap take = get(activity, "bitmap_take");
        for (int x = 0; x < W; x++)
            for (int y = 0; y < H; y++)
                assertEquals(plain.getPixel(W - 1 - x, y), take.getPixel(x, y));

        tap(activity, "type");
        tap(activity, "showRect");
        assertEquals("true", pref("SHOWRECT"));
        frame(activity, jpeg);
        // Turning showRect back on must redraw the box: the rectangle x 108..113, y 160..180
        // straddles the box's left edge at x 110 of the full-size frame.
        assertTrue(blue(get(activity, "bitmap_take"), 108, 160, 113, 180) > 50);
    }

    @Test
    public void settingsToggleAndStoreSoundVibrationTimerAndResolution() {
        activity = launch();
        tap(activity, "setting");
        assertTrue(get(activity, "bSetting"));
        tap(activity, "sound");
        assertEquals("true", pref("SOUND"));
        assertEquals(text(R.string.sound_on), toast());
        tap(activity, "sound");
        assertEquals("false", pref("SOUND"));
        assertEquals(text(R.string.sound_off), toast());
        tap(activity, "vibrate");
        assertEquals("false", pref("VIBRATE"));
        assertEquals(text(R.string.vibrate_off), toast());

        int[] messages = {R.string.sec2, R.string.sec5, R.string.sec10, R.string.no_timer};
        // TIMER cycles "1", "2", "3" and back to "0": the third tap (i = 2) stores "3" with the
        // sec10 message, and the fourth wraps to "0" with no_timer.
        for (int i = 0; i < 4; i++) {
            tap(activity, "timer");
            assertEquals(String.valueOf((i + 1) % 4), pref("TIMER"));
            assertEquals(text(messages[i]), toast());
        }
        // Resolution starts low, so the first tap switches it to high.
        tap(activity, "resolution");
        assertEquals("true", pref("HIGHRESOLUTION"));
        assertEquals(text(R.string.resolution_high), toast());
        tap(activity, "resolution");
        assertEquals("false", pref("HIGHRESOLUTION"));
        assertEquals(text(R.string.resolution_low), toast());

        // The intro icon in the settings panel restarts the intro from its first page.
        tap(activity, "showIntro");
        assertTrue(get(activity, "bIntro"));
        assertEquals(0, (int) get(activity, "introStage"));
    }

    @Test
    public void filterLightAndCameraSwitchFollowWhatTheCameraHas() {
        // This camera lists no colour effects and no torch, so the filter and light icons can only
        // report failure in a toast.
        activity = launch();
        Camera camera = startPreview(activity);
        tap(activity, "setting");
        // the camera lists no colour effects and no torch
        tap(activity, "filter");
        assertEquals(text(R.string.set_filter_fail), toast());
        tap(activity, "light");
        assertEquals(text(R.string.flash_disable), toast());

        Camera.Parameters params = camera.getParameters();
        // Camera.Parameters reads its supported colour effects from the "effect-values" key. These
        // edits reach the app's next getParameters call, which the asserts below rely on.
        params.set("effect-values", "none,mono,sepia");
        ((ShadowCamera.ShadowParameters) Shadow.extract(params)).setSupportedFlashModes("off", "torch");
        // Starting from none, each filter tap steps to the next listed effect, and after sepia it
        // wraps back to none.
        String[] effects = {"mono", "sepia", "none"};
        int[] names = {R.string.mono, R.string.sepia, R.string.no_filter};
        for (int i = 0; i < 3; i++) {
            tap(activity, "filter");
            assertEquals(text(names[i]), toast());
            assertEquals(effects[i], camera.getParameters().getColorEffect());
        }
        // The light icon toggles the flash between torch and off.
        tap(activity, "light");
        assertEquals(text(R.string.flash_on), toast());
        assertEquals("torch", camera.getParameters().getFlashMode());
        tap(activity, "light");
        assertEquals(text(R.string.flash_off), toast());
        assertEquals("off", camera.getParameters().getFlashMode());

        // With one camera, the switch icon only shows a toast and the screen stays. With two, it
        // stores FRONTCAMERA as "false", releases the camera and restarts the activity.
        ShadowCamera.clearCameraInfo();
        cameras(1);
        tap(activity, "cameraSwitch");
        assertEquals(text(R.string.camera_one), toast());
        assertFalse(activity.isFinishing());
        cameras(2);
        tap(activity, "cameraSwitch");
        assertEquals("false", pref("FRONTCAMERA"));
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        assertEquals(EmotionRateCamera.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // Reads a pixel near the bottom middle of the drawn view; the intro test uses it to tell one
    // intro page from another.
    private int middle() {
        return screen(activity).getPixel(160, 200);
    }

    @Test
    public void theIntroStepsThroughItsPagesAndIsStoredAsSeen() {
        // With INTRODUCTION "true", launch asks whether to show the intro, and the positive button
        // starts it.
        prefs("INTRODUCTION", "true");
        activity = launch();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.showIntro), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        int first = middle();
        tap(activity, "next");
        int second = middle();
        assertNotEquals(first, second);
        tap(activity, "prev");
        assertEquals(first, middle());
        // Back on the first page after prev, five next taps move through the remaining pages and
        // end the intro. Ending it stores INTRODUCTION as "false" so the intro is not offered
        // again.
        for (int page = 1; page <= 5; page++)
            tap(activity, "next");
        assertFalse(get(activity, "bIntro"));
        assertEquals("false", pref("INTRODUCTION"));
        assertEquals(text(R.string.intro_msg), toast());

        prefs("INTRODUCTION", "true");
        activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // skip ends the intro at once, with the same pref and toast.
        tap(activity, "skip");
        assertFalse(get(activity, "bIntro"));
        assertEquals("false", pref("INTRODUCTION"));
        assertEquals(text(R.string.intro_msg), toast());
    }

    /** A 400x200 picture whose left sixth is red. */
    private static byte[] picked() {
        // Worked numbers: a centre crop to the 4:3 frame keeps 200 × 4/3 ≈ 267 columns, about 67
        // to 333, so red columns 0..59 fall outside. A stretch to 320 wide keeps 60 × 0.8 = 48 red
        // columns, so x 2 stays red.
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.GRAY);
        canvas.clipRect(0, 0, 60, 200);
        canvas.drawColor(Color.RED);
        return jpeg(b);
    }

    // Runs the pick flow. The edit icon starts an ACTION_PICK for images, the result hands back a
    // content URI whose stream is picked(), and the app asks whether to resize, answered with
    // button. The fake detector still reports the placed face, so the returned take is the picked
    // picture fitted to W x H with the face box drawn on it.
    private Bitmap pick(int button) {
        tap(activity, "editFile");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = picked();
        // The supplier makes a fresh stream on each open, so the app can read the URI more than
        // once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.resizebg), shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        idle();
        Bitmap take = get(activity, "bitmap_take");
        assertEquals(W, take.getWidth());
        assertEquals(H, take.getHeight());
        assertTrue(blue(take, 108, 160, 113, 180) > 50);
        return take;
    }

    @Test
    public void aPickedPictureIsCroppedOrStretchedThenRatedAndKept() {
        activity = launch();
        startPreview(activity);
        frame(activity, jpeg(picture(W, H)));

        // OK crops the red left sixth away around the centre
        Bitmap cropped = pick(DialogInterface.BUTTON_POSITIVE);
        int edge = cropped.getPixel(2, 120);
        assertFalse(Color.red(edge) > 2 * Color.green(edge));
        // While a picked picture is shown, a live frame does not replace it.
        frame(activity, jpeg(picture(W, H)));
        assertSame(cropped, get(activity, "bitmap_take"));

        // the edit icon again: live frames come back; then Cancel stretches the whole picture
        tap(activity, "editFile");
        frame(activity, jpeg(picture(W, H)));
        assertNotSame(cropped, get(activity, "bitmap_take"));
        Bitmap stretched = pick(DialogInterface.BUTTON_NEGATIVE);
        edge = stretched.getPixel(2, 120);
        assertTrue(Color.red(edge) > 2 * Color.green(edge));
    }

    @Test
    public void theOpenFileIconOpensTheNewestSavedPicture() throws Exception {
        activity = launch();
        tap(activity, "openFile");
        assertEquals(text(R.string.no_file), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // newer's name holds the larger number, and the toast must name that file.
        File older = new File(folder(), "EmotionRateCamera0101000000.jpg");
        File newer = new File(folder(), "EmotionRateCamera1216120000.jpg");
        assertTrue(older.createNewFile() && newer.createNewFile());
        // A stored RESIND of "2" is set back to "0" when a picture is opened.
        prefs("RESIND", "2");
        tap(activity, "openFile");
        assertEquals(text(R.string.file_path) + newer.getAbsolutePath(), toast());
        assertEquals("0", pref("RESIND"));
        assertEquals(showPicture.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnNoIconFocusesTheCamera() {
        activity = launch();
        Camera camera = startPreview(activity);
        // Clears any focus request made while the preview started, so the assert sees only the
        // request from the tap at (160, 100), which hits no icon.
        camera.cancelAutoFocus();
        touch(activity, 160, 100);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }
}
