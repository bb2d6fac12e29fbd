/*
 * Robolectric tests of the shot and the result screen. live() launches, starts the preview and
 * delivers one frame with the placed face. Taps on the shot, save, share and delete icons, and
 * presses of the back key, are then checked against the files, toasts, started activities, ad
 * shows and camera state they produce. @Before clears the static face list and PictureCamera's
 * picture and counter, which every test shares.
 */
package com.dalmeno.emotionratecamera;

import static com.dalmeno.emotionratecamera.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shot and what follows it on the result screen: save, share and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FakeFaceDetector.class, PictureCamera.class})
public class ShotTest {
    // Set by live(); shot() and every tap read it.
    private EmotionRateCamera activity;

    @Before
    public void liveFrameWithAFace() {
        FakeFaceDetector.reset();
        PictureCamera.resetPicture();
        placeFace(0.9f);
    }

    private void live() {
        activity = launch();
        startPreview(activity);
        frame(activity, jpeg(picture(W, H)));
    }

    private boolean shot() {
        return get(activity, "bShot");
    }

    @Test
    public void aShotShowsThePaintedFrameWithTheResultIcons() {
        live();
        tap(activity, "shot");
        assertTrue(shot());
        // Vibrate is on by default, and a shot vibrates for 100 ms.
        assertEquals(100, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());

        Bitmap screen = screen(activity);
        // the result fills the screen: its box's left edge, x 55 of 160, stands at x 110 of 320
        assertTrue(blue(screen, 105, 250, 116, 350) > 10);
        // Each icon is sampled 30 to the right of and 10 below its stored position: save must be
        // mostly blue, and share must have more red and blue than green.
        int save = screen.getPixel((int) get(activity, "saveX") + 30, (int) get(activity, "saveY") + 10);
        int share = screen.getPixel((int) get(activity, "shareX") + 30, (int) get(activity, "shareY") + 10);
        assertTrue(Color.blue(save) > Color.red(save) + 40);
        assertTrue(Color.red(share) > Color.green(share) + 30 && Color.blue(share) > Color.green(share) + 30);
    }

    @Test
    public void aHighResolutionShotIsRatedAndPaintedAndCanBeTakenAgain() {
        prefs("HIGHRESOLUTION", "true");
        // the camera's picture is larger than its preview frames
        PictureCamera.picture = jpeg(picture(2 * W, 2 * H));
        for (boolean front : new boolean[]{true, false}) {
            prefs("FRONTCAMERA", String.valueOf(front));
            live();
            for (int n = 1; n <= 2; n++) {
                tap(activity, "shot");
                // Runs the picture callback that PictureCamera posted.
                idle();
                assertTrue(shot());
                // bitmap_trans must come back W wide whatever the picture's size, with the box's
                // left edge near x 55.
                Bitmap result = get(activity, "bitmap_trans");
                assertEquals(W, result.getWidth());
                assertEquals(1, (int) get(activity, "realNum"));
                assertTrue(blue(result, 52, 50, 59, 90) > 10);
                // the front camera's picture is mirrored like its frames
                int strip = result.getPixel(front ? W - 3 : 3, 100);
                assertTrue(Color.green(strip) > 2 * Color.red(strip));
                // The back key leaves the result, so the next pass can shoot again.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertFalse(shot());
            }
        }
        // Two cameras times two shots, each calling takePicture once.
        assertEquals(4, PictureCamera.pictures);
    }

    @Test
    public void theSelfTimerCountsDownThenShoots() {
        prefs("TIMER", "2");
        live();
        // Before the tap, no white countdown digit is drawn in the 60 x 60 square at digX, digY.
        int x = get(activity, "digX"), y = get(activity, "digY");
        assertEquals(0, count(screen(activity), x, y, x + 60, y + 60, Color.WHITE));
        tap(activity, "shot");
        assertEquals(4000, (int) get(activity, "timerCount"));
        assertTrue(count(screen(activity), x, y, x + 60, y + 60, Color.WHITE) > 20);
        // After 900 ms the count has dropped one step, to 3000, with no shot yet. 2700 ms more,
        // 3600 in all, bring it to 0 and take the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(3000, (int) get(activity, "timerCount"));
        assertFalse(shot());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertEquals(0, (int) get(activity, "timerCount"));
        assertTrue(shot());
    }

    /** The interstitial stand-in, counted; it keeps the app's listener, so the app reloads it. */
    static class CountedAd extends InterstitialAd {
        /**
         * Counts the show calls the app makes once this ad has replaced its interstitial.
         */
        int shown;

        CountedAd(Context context, InterstitialAd app) {
            super(context);
            // The app's listener is read from InterstitialAd's listener field and set on this ad,
            // so its callbacks still reach the app.
            setAdListener(Phone.<AdListener>get(app, InterstitialAd.class, "listener"));
            loadAd(new AdRequest.Builder().build());
        }

        @Override
        public void show() {
            shown++;
            super.show();
        }
    }

    @Test
    public void saveWritesTheResultRegistersItAndShowsTheAdOnTheFirstAndTenthSave() throws Exception {
        // Registered under the media authority before launch, so the app's media store insert
        // reaches PhoneMediaStore.
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        live();
        // The app's own interstitial is swapped for a counted one before any save.
        CountedAd ad = new CountedAd(activity, get(activity, "interstitial"));
        set(activity, "interstitial", ad);
        tap(activity, "shot");
        tap(activity, "save");

        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        // Ten digits follow the prefix, and the saved file must still show the face box.
        assertTrue(saved[0].getName().matches("EmotionRateCamera\\d{10}\\.jpg"));
        assertEquals(activity.getString(R.string.savefile) + saved[0].getName(), ShadowToast.getTextOfLatestToast());
        Bitmap file = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        assertTrue(blue(file, 52, 50, 59, 90) > 10);
        ContentValues row = PhoneMediaStore.inserted.get(0);
        // The DATA column must hold the saved file's canonical path.
        assertEquals(saved[0].getCanonicalPath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(1, ad.shown);

        // Nine more saves make ten. Every save adds a media row, and the ad shows a second time at
        // the tenth.
        for (int n = 2; n <= 10; n++)
            tap(activity, "save");
        assertEquals(10, PhoneMediaStore.inserted.size());
        assertEquals(2, ad.shown);
    }

    @Test
    public void shareOffersTheResultThroughTheFileProvider() {
        live();
        tap(activity, "shot");
        tap(activity, "share");

        // Sharing writes the result under a fixed name in the folder before offering it.
        assertTrue(new File(folder(), "EmotionRateCameraShare.jpg").isFile());
        assertSharedJpeg(activity, "EmotionRateCameraShare.jpg");
    }

    @Test
    public void theBackIconReleasesTheCameraAndRestarts() {
        live();
        Camera camera = get(activity, "camera");
        tap(activity, "shot");
        // The delete icon on the result releases the camera, finishes and starts a new camera
        // screen.
        tap(activity, "delete");
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        assertEquals(EmotionRateCamera.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackKeyStepsOutOfEachStateThenAsksToExit() {
        live();
        Camera camera = get(activity, "camera");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        tap(activity, "shot");
        // Stopping the preview first makes the isPreviewing check below prove that the back key
        // restarted it.
        camera.stopPreview();
        activity.dispatchKeyEvent(back);
        assertFalse(shot());
        assertTrue(shadowOf(camera).isPreviewing());

        // Back then closes the settings panel, and after that the effect panel, one per press.
        tap(activity, "setting");
        activity.dispatchKeyEvent(back);
        assertFalse((boolean) get(activity, "bSetting"));
        tap(activity, "type");
        activity.dispatchKeyEvent(back);
        assertFalse((boolean) get(activity, "bSetType"));

        // With nothing left open, back asks whether to exit: the negative button keeps the
        // activity, and the positive one finishes it.
        activity.dispatchKeyEvent(back);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exitMessage), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
