/*
 * Runs the picture viewer activity under Robolectric with native graphics against three 40×20
 * JPEGs that are written to the shared folder before each test. open() builds the activity and
 * lets its posted work run. shown() and assertShows() then read the HTML last loaded into the web
 * view to find which file is displayed. click() presses a button and drains the main looper, so
 * each assertion sees the state after that press has been handled. Each test covers one control:
 * seek bar and arrows, delete, share, rotate, back, and the sound and vibration settings.
 */
package com.dalmeno.emotionratecamera;

import static com.dalmeno.emotionratecamera.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The saved-picture viewer, started as the camera screen starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowPictureTest {
    private static final String OLDEST = "EmotionRateCamera0101000000.jpg";
    private static final String MIDDLE = "EmotionRateCamera0202000000.jpg";
    private static final String NEWEST = "EmotionRateCamera0303000000.jpg";
    private showPicture activity;

    @Before
    public void threeSavedPictures() throws IOException {
        // The pictures are saved out of date order, so the newest-first order the tests expect
        // must come from the viewer itself and not from write order. The stored index of 0 makes
        // the viewer open on the first picture.
        clearFileProviderCache();
        folder().mkdirs();
        for (String name : new String[]{MIDDLE, NEWEST, OLDEST})
            save(name, jpeg(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        prefs("RESIND", "0");
    }

    private static File save(String name, byte[] bytes) throws IOException {
        File file = new File(folder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private void open() {
        activity = Robolectric.buildActivity(showPicture.class).setup().get();
        // Advancing the clock by 100 ms runs work the activity posted during setup, including
        // delayed work, before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String shown() {
        WebView web = activity.findViewById(R.id.webView_main);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private void assertShows(String name) {
        // The HTML is passed as the failure message, so a mismatch prints what was actually
        // loaded.
        assertTrue(shown(), shown().contains("<img") && shown().contains("src=\"file://" + new File(folder(), name).getAbsolutePath() + "\""));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Draining the looper makes dialogs, toasts and reloads triggered by the click visible to
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsingShowsTheNewestFirstAndWrapsBothWays() {
        open();
        SeekBar bar = activity.findViewById(R.id.seekBar_picture);
        assertShows(NEWEST);
        // Three pictures give seek positions 0 to 2, and position 0 is the newest.
        assertEquals(2, bar.getMax());
        assertEquals(0, bar.getProgress());
        bar.setProgress(1);
        assertShows(MIDDLE);
        click(R.id.imageButton_next);
        assertShows(OLDEST);
        // From index 2, next wraps to 0 (NEWEST); from 0, previous wraps back to 2 (OLDEST).
        click(R.id.imageButton_next);
        assertShows(NEWEST);
        click(R.id.imageButton_previous);
        assertShows(OLDEST);

        // A stored index of 7 is past the last position, 2. The viewer must open at 2, so the
        // result is not 7 mod 3, which would be 1.
        prefs("RESIND", "7");
        open();
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.seekBar_picture)).getProgress());
        assertShows(OLDEST);
    }

    @Test
    public void withNoSavedPictureTheViewerCloses() {
        for (File file : folder().listFiles())
            assertTrue(file.delete());
        open();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksThenDeletesTheShownPictureAndShowsTheNext() {
        open();
        click(R.id.imageButton_deleteFile);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.deleteConfirm), shadowOf(ask).getMessage().toString());
        // The negative button must leave the file in place; only the positive button deletes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(folder(), NEWEST).exists());

        click(R.id.imageButton_deleteFile);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder(), NEWEST).exists());
        assertShows(MIDDLE);
        // After NEWEST is deleted, the picture that slides into position 0 is MIDDLE, and the
        // bar's maximum drops from 2 to 1.
        assertEquals(1, ((SeekBar) activity.findViewById(R.id.seekBar_picture)).getMax());
    }

    @Test
    public void shareOffersTheShownPictureThroughTheFileProvider() {
        open();
        click(R.id.imageButton_shareFile);
        assertSharedJpeg(activity, NEWEST);
    }

    @Test
    public void rotateTurnsTheShownPictureOrSaysItCantBeRead() throws IOException {
        open();
        click(R.id.imageButton_rotate);
        Bitmap turned = BitmapFactory.decodeFile(new File(folder(), NEWEST).getPath());
        // Rotation rewrites the file on disk, so the 40×20 source reads back as 20×40.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertShows(NEWEST);

        // Three bytes that are not a JPEG, saved under a later number in the same name pattern, so
        // the reopened viewer shows this file first and rotating it must fail to decode.
        save("EmotionRateCamera0404000000.jpg", new byte[]{1, 2, 3});
        open();
        click(R.id.imageButton_rotate);
        assertEquals(activity.getString(R.string.error_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheViewer() {
        open();
        click(R.id.imageButton_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundAndVibrationFollowTheStoredPrefs() {
        // Gives every media source default info so the shadow player can prepare and start without
        // real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        prefs("SOUND", "false", "VIBRATE", "false");
        open();
        click(R.id.imageButton_next);
        // With sound off, the mpSound field is never assigned, and with vibration off the vibrator
        // records 0 ms.
        assertNull(get(activity, "mpSound"));
        assertEquals(0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        prefs("SOUND", "true", "VIBRATE", "true");
        open();
        click(R.id.imageButton_next);
        MediaPlayer player = get(activity, "mpSound");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }
}
