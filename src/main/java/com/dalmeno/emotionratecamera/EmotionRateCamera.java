/*
 * Runs a full-screen camera that finds faces in each picture, rates each face's expression with a
 * TensorFlow Lite model and paints the result back onto the picture. Preview frames, a
 * high-resolution capture or a gallery image all become bitmap_take. setTrans then finds up to
 * three faces on a half-size copy, classifies a 100x100 crop of each, and draws boxes, labels,
 * icons, accessories and an optional coloured light beam onto bitmap_take. DemoView draws that
 * bitmap under touch icons whose mode (intro, taken shot, option menu, settings, live view) is
 * held in boolean fields that drive both drawing and touch handling. A shot freezes the result in
 * bitmap_trans for saving, sharing or discarding, and settings persist in SharedPreferences as
 * strings.
 */
package com.dalmeno.emotionratecamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

/**
 * The deprecation warnings silenced here come from the android.hardware.Camera API and the other
 * old calls used throughout. The activity keeps all of its state in fields. Its camera, timer and
 * dialog callbacks arrive on the main thread, because Camera.open is called from surfaceCreated on
 * the UI thread, so the handlers read and change the same fields without locking.
 */
@SuppressWarnings("deprecation")
public class EmotionRateCamera extends Activity {
    /**
     * Registers an already written JPEG with the media store by inserting a row whose DATA column
     * holds the file path, so gallery apps can list it. The row's time taken is the moment of the
     * insert.
     */
    public static void addImageToGallery(final String filePath, final Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Lays out the screen from its pixel size and loads every icon scaled to one square size.
     * Picture placement uses the full display (width_disp and height_disp are set before the ad
     * strip is subtracted), while icon positions use screenHeight minus that strip. On a 1080x1920
     * screen at density 3, the 50 dp strip is 150 px, screenHeight becomes 1770, and iconWidth =
     * iconHeight = 1770 / 7 = 252.
     */
    private void calParameter() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        width_disp = screenWidth;
        height_disp = screenHeight;
        // maxW and maxH keep the screen's aspect ratio while their product stays near
        // MAX_PIC_SIZE, and decodeUri uses them as the floor for subsampling. For 1080x1920: maxH
        // = (int) sqrt(480000 * 1920 / 1080) = 923 and maxW = 923 * 1080 / 1920 = 519. These are
        // computed before the ad strip is subtracted.
        maxH = (int) Math.sqrt(MAX_PIC_SIZE * 1.0f * screenHeight / screenWidth);
        maxW = maxH * screenWidth / screenHeight;
        adview_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ADVIEW_HEIGHT, getResources().getDisplayMetrics());
        // From here on screenHeight excludes the ad strip, so every icon row and the intro images
        // end above it.
        screenHeight -= adview_height;
        introX = 0;
        introY = 0;
        // The intro's skip, previous and next buttons sit in the last ninth of the height and in
        // the seventh, eighth and ninth ninths of the width. With 1080x1770 they are 120x196 boxes
        // at x 720, 840 and 960, y 1573.
        skipY = nextY = prevY = screenHeight * 8 / 9;
        skipX = screenWidth * 6 / 9;
        prevX = screenWidth * 7 / 9;
        nextX = screenWidth * 8 / 9;
        skipW = nextW = prevW = screenWidth / 9;
        skipH = nextH = prevH = screenHeight / 9;
        // Icons are square, one seventh of the usable height. Every hit test in onTouchEvent uses
        // this size, so changing it moves all touch targets together with their drawings.
        iconWidth = screenHeight / 7;
        iconHeight = iconWidth;
        soundX = screenWidth / 5 - iconWidth / 2;
        soundY = screenHeight - iconHeight * 3;
        vibrateX = soundX;
        vibrateY = iconHeight * 2;
        filterX = screenWidth / 5 * 2 - iconWidth / 2;
        filterY = screenHeight - iconHeight * 3;
        timerX = filterX;
        timerY = iconHeight * 2;
        lightX = screenWidth / 5 * 3 - iconWidth / 2;
        lightY = screenHeight - iconHeight * 3;
        cameraSwitchX = lightX;
        cameraSwitchY = iconHeight * 2;
        resolutionX = screenWidth / 5 * 4 - iconWidth / 2;
        resolutionY = iconHeight * 2;
        showIntroX = resolutionX;
        showIntroY = screenHeight - iconHeight * 3;
        // The right-hand column holds the shot, open-file and setting buttons and the self-timer
        // digit, all at one and a half icon widths from the right edge.
        shotX = screenWidth - iconWidth * 3 / 2;
        shotY = iconHeight * 3;
        openFileX = shotX;
        openFileY = screenHeight - iconHeight * 3 / 2;
        settingX = shotX;
        settingY = iconHeight / 2;
        digX = shotX;
        digY = shotY - iconHeight;
        touchX = iconWidth / 2;
        touchY = screenHeight - iconHeight * 3 / 2;
        saveX = screenWidth - iconWidth * 3 / 2;
        saveY = screenHeight - iconHeight * 3 / 2;
        shareX = screenWidth - iconWidth * 3 / 2;
        shareY = screenHeight / 2 - iconHeight / 2;
        deleteX = screenWidth - iconWidth * 3 / 2;
        deleteY = iconHeight / 2;
        // The option menu places its five toggles at 1/8 to 5/8 of the width, centred there, at a
        // height of three icons.
        showRectX = screenWidth / 8 - iconWidth / 2;
        showRectY = iconHeight * 3;
        spotLightX = screenWidth / 8 * 2 - iconWidth / 2;
        spotLightY = iconHeight * 3;
        accessoryX = screenWidth / 8 * 3 - iconWidth / 2;
        accessoryY = iconHeight * 3;
        showLabelX = screenWidth / 8 * 4 - iconWidth / 2;
        showLabelY = iconHeight * 3;
        confidenceX = screenWidth / 8 * 5 - iconWidth / 2;
        confidenceY = iconHeight * 3;
        typeX = iconWidth / 2;
        typeY = iconHeight / 2;
        editFileX = iconWidth / 2;
        editFileY = iconHeight * 3;

        // One options object serves every decode below. RGB_565 stores two bytes per pixel and
        // keeps no alpha channel, so any transparency in the drawables is lost.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        //採用16 bit讀取
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOpenCamera = BitmapFactory.decodeResource(getResources(), R.drawable.return_shooting, options);
        // Each icon is decoded at resource size and then replaced by a copy scaled to iconWidth x
        // iconHeight. The unscaled bitmap is dropped for the garbage collector.
        bitmapOpenCamera = Bitmap.createScaledBitmap(bitmapOpenCamera, iconWidth, iconHeight, true);
        bitmapEditFile = BitmapFactory.decodeResource(getResources(), R.drawable.search_photo, options);
        bitmapEditFile = Bitmap.createScaledBitmap(bitmapEditFile, iconWidth, iconHeight, true);
        bitmapTouch = BitmapFactory.decodeResource(getResources(), R.drawable.touch, options);
        bitmapTouch = Bitmap.createScaledBitmap(bitmapTouch, iconWidth, iconHeight, true);
        bitmapShot = BitmapFactory.decodeResource(getResources(), R.drawable.shooting, options);
        bitmapShot = Bitmap.createScaledBitmap(bitmapShot, iconWidth, iconHeight, true);
        bitmapSetting = BitmapFactory.decodeResource(getResources(), R.drawable.setting, options);
        bitmapSetting = Bitmap.createScaledBitmap(bitmapSetting, iconWidth, iconHeight, true);
        bitmapBack = BitmapFactory.decodeResource(getResources(), R.drawable.back, options);
        bitmapBack = Bitmap.createScaledBitmap(bitmapBack, iconWidth, iconHeight, true);
        bitmapVibrateOn = BitmapFactory.decodeResource(getResources(), R.drawable.shock_on, options);
        bitmapVibrateOn = Bitmap.createScaledBitmap(bitmapVibrateOn, iconWidth, iconHeight, true);
        bitmapVibrateOff = BitmapFactory.decodeResource(getResources(), R.drawable.shock_off, options);
        bitmapVibrateOff = Bitmap.createScaledBitmap(bitmapVibrateOff, iconWidth, iconHeight, true);
        bitmapSoundOn = BitmapFactory.decodeResource(getResources(), R.drawable.sound_on, options);
        bitmapSoundOn = Bitmap.createScaledBitmap(bitmapSoundOn, iconWidth, iconHeight, true);
        bitmapSoundOff = BitmapFactory.decodeResource(getResources(), R.drawable.sound_off, options);
        bitmapSoundOff = Bitmap.createScaledBitmap(bitmapSoundOff, iconWidth, iconHeight, true);
        bitmapCameraSwitch = BitmapFactory.decodeResource(getResources(), R.drawable.camera_switch, options);
        bitmapCameraSwitch = Bitmap.createScaledBitmap(bitmapCameraSwitch, iconWidth, iconHeight, true);
        bitmapOpenFile = BitmapFactory.decodeResource(getResources(), R.drawable.selectphoto, options);
        bitmapOpenFile = Bitmap.createScaledBitmap(bitmapOpenFile, iconWidth, iconHeight, true);
        bitmapLightOn = BitmapFactory.decodeResource(getResources(), R.drawable.light, options);
        bitmapLightOn = Bitmap.createScaledBitmap(bitmapLightOn, iconWidth, iconHeight, true);
        bitmapLightOff = BitmapFactory.decodeResource(getResources(), R.drawable.light_off, options);
        bitmapLightOff = Bitmap.createScaledBitmap(bitmapLightOff, iconWidth, iconHeight, true);
        bitmapHigh = BitmapFactory.decodeResource(getResources(), R.drawable.high, options);
        bitmapHigh = Bitmap.createScaledBitmap(bitmapHigh, iconWidth, iconHeight, true);
        bitmapLow = BitmapFactory.decodeResource(getResources(), R.drawable.low, options);
        bitmapLow = Bitmap.createScaledBitmap(bitmapLow, iconWidth, iconHeight, true);
        bitmapDig1 = BitmapFactory.decodeResource(getResources(), R.drawable.dig1, options);
        bitmapDig1 = Bitmap.createScaledBitmap(bitmapDig1, iconWidth, iconHeight, true);
        bitmapDig2 = BitmapFactory.decodeResource(getResources(), R.drawable.dig2, options);
        bitmapDig2 = Bitmap.createScaledBitmap(bitmapDig2, iconWidth, iconHeight, true);
        bitmapDig3 = BitmapFactory.decodeResource(getResources(), R.drawable.dig3, options);
        bitmapDig3 = Bitmap.createScaledBitmap(bitmapDig3, iconWidth, iconHeight, true);
        bitmapDig4 = BitmapFactory.decodeResource(getResources(), R.drawable.dig4, options);
        bitmapDig4 = Bitmap.createScaledBitmap(bitmapDig4, iconWidth, iconHeight, true);
        bitmapDig5 = BitmapFactory.decodeResource(getResources(), R.drawable.dig5, options);
        bitmapDig5 = Bitmap.createScaledBitmap(bitmapDig5, iconWidth, iconHeight, true);
        bitmapDig6 = BitmapFactory.decodeResource(getResources(), R.drawable.dig6, options);
        bitmapDig6 = Bitmap.createScaledBitmap(bitmapDig6, iconWidth, iconHeight, true);
        bitmapDig7 = BitmapFactory.decodeResource(getResources(), R.drawable.dig7, options);
        bitmapDig7 = Bitmap.createScaledBitmap(bitmapDig7, iconWidth, iconHeight, true);
        bitmapDig8 = BitmapFactory.decodeResource(getResources(), R.drawable.dig8, options);
        bitmapDig8 = Bitmap.createScaledBitmap(bitmapDig8, iconWidth, iconHeight, true);
        bitmapDig9 = BitmapFactory.decodeResource(getResources(), R.drawable.dig9, options);
        bitmapDig9 = Bitmap.createScaledBitmap(bitmapDig9, iconWidth, iconHeight, true);
        bitmapDig10 = BitmapFactory.decodeResource(getResources(), R.drawable.dig10, options);
        bitmapDig10 = Bitmap.createScaledBitmap(bitmapDig10, iconWidth, iconHeight, true);
        bitmapNoFilter = BitmapFactory.decodeResource(getResources(), R.drawable.no_filter, options);
        bitmapNoFilter = Bitmap.createScaledBitmap(bitmapNoFilter, iconWidth, iconHeight, true);
        bitmapAqua = BitmapFactory.decodeResource(getResources(), R.drawable.aqua, options);
        bitmapAqua = Bitmap.createScaledBitmap(bitmapAqua, iconWidth, iconHeight, true);
        bitmapBlackBoard = BitmapFactory.decodeResource(getResources(), R.drawable.black_board, options);
        bitmapBlackBoard = Bitmap.createScaledBitmap(bitmapBlackBoard, iconWidth, iconHeight, true);
        bitmapMono = BitmapFactory.decodeResource(getResources(), R.drawable.mono, options);
        bitmapMono = Bitmap.createScaledBitmap(bitmapMono, iconWidth, iconHeight, true);
        bitmapNegative = BitmapFactory.decodeResource(getResources(), R.drawable.negative, options);
        bitmapNegative = Bitmap.createScaledBitmap(bitmapNegative, iconWidth, iconHeight, true);
        bitmapPosterize = BitmapFactory.decodeResource(getResources(), R.drawable.posterize, options);
        bitmapPosterize = Bitmap.createScaledBitmap(bitmapPosterize, iconWidth, iconHeight, true);
        bitmapSepia = BitmapFactory.decodeResource(getResources(), R.drawable.sepia, options);
        bitmapSepia = Bitmap.createScaledBitmap(bitmapSepia, iconWidth, iconHeight, true);
        bitmapSolarize = BitmapFactory.decodeResource(getResources(), R.drawable.solarize, options);
        bitmapSolarize = Bitmap.createScaledBitmap(bitmapSolarize, iconWidth, iconHeight, true);
        bitmapWhiteBoard = BitmapFactory.decodeResource(getResources(), R.drawable.white_board, options);
        bitmapWhiteBoard = Bitmap.createScaledBitmap(bitmapWhiteBoard, iconWidth, iconHeight, true);
        bitmapNoTimer = BitmapFactory.decodeResource(getResources(), R.drawable.time_off, options);
        bitmapNoTimer = Bitmap.createScaledBitmap(bitmapNoTimer, iconWidth, iconHeight, true);
        bitmapSec2 = BitmapFactory.decodeResource(getResources(), R.drawable.sec2, options);
        bitmapSec2 = Bitmap.createScaledBitmap(bitmapSec2, iconWidth, iconHeight, true);
        bitmapSec5 = BitmapFactory.decodeResource(getResources(), R.drawable.sec5, options);
        bitmapSec5 = Bitmap.createScaledBitmap(bitmapSec5, iconWidth, iconHeight, true);
        bitmapSec10 = BitmapFactory.decodeResource(getResources(), R.drawable.sec10, options);
        bitmapSec10 = Bitmap.createScaledBitmap(bitmapSec10, iconWidth, iconHeight, true);
        bitmapShowIntro = BitmapFactory.decodeResource(getResources(), R.drawable.intro, options);
        bitmapShowIntro = Bitmap.createScaledBitmap(bitmapShowIntro, iconWidth, iconHeight, true);
        bitmapSave = BitmapFactory.decodeResource(getResources(), R.drawable.save, options);
        bitmapSave = Bitmap.createScaledBitmap(bitmapSave, iconWidth, iconHeight, true);
        bitmapShare = BitmapFactory.decodeResource(getResources(), R.drawable.share_file, options);
        bitmapShare = Bitmap.createScaledBitmap(bitmapShare, iconWidth, iconHeight, true);
        bitmapShowRect = BitmapFactory.decodeResource(getResources(), R.drawable.icon_blue_box, options);
        bitmapShowRect = Bitmap.createScaledBitmap(bitmapShowRect, iconWidth, iconHeight, true);
        bitmapSpotLight = BitmapFactory.decodeResource(getResources(), R.drawable.icon_spotlight, options);
        bitmapSpotLight = Bitmap.createScaledBitmap(bitmapSpotLight, iconWidth, iconHeight, true);
        bitmapAccessory = BitmapFactory.decodeResource(getResources(), R.drawable.icon_magic, options);
        bitmapAccessory = Bitmap.createScaledBitmap(bitmapAccessory, iconWidth, iconHeight, true);
        bitmapShowLabel = BitmapFactory.decodeResource(getResources(), R.drawable.icon_label, options);
        bitmapShowLabel = Bitmap.createScaledBitmap(bitmapShowLabel, iconWidth, iconHeight, true);
        bitmapConfidence = BitmapFactory.decodeResource(getResources(), R.drawable.icon_face, options);
        bitmapConfidence = Bitmap.createScaledBitmap(bitmapConfidence, iconWidth, iconHeight, true);
        bitmapNoShowRect = BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_blue_box, options);
        bitmapNoShowRect = Bitmap.createScaledBitmap(bitmapNoShowRect, iconWidth, iconHeight, true);
        bitmapNoSpotLight = BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_spotlight, options);
        bitmapNoSpotLight = Bitmap.createScaledBitmap(bitmapNoSpotLight, iconWidth, iconHeight, true);
        bitmapNoAccessory = BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_magic, options);
        bitmapNoAccessory = Bitmap.createScaledBitmap(bitmapNoAccessory, iconWidth, iconHeight, true);
        bitmapNoShowLabel = BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_label, options);
        bitmapNoShowLabel = Bitmap.createScaledBitmap(bitmapNoShowLabel, iconWidth, iconHeight, true);
        bitmapNoConfidence = BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_face, options);
        bitmapNoConfidence = Bitmap.createScaledBitmap(bitmapNoConfidence, iconWidth, iconHeight, true);
        bitmapRightHorn = BitmapFactory.decodeResource(getResources(), R.drawable.icon_horn_right, options);
        bitmapRightHorn = Bitmap.createScaledBitmap(bitmapRightHorn, iconWidth, iconHeight, true);
        bitmapLeftHorn = BitmapFactory.decodeResource(getResources(), R.drawable.icon_horn_left, options);
        bitmapLeftHorn = Bitmap.createScaledBitmap(bitmapLeftHorn, iconWidth, iconHeight, true);
        bitmapRightDrop = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tear_right, options);
        bitmapRightDrop = Bitmap.createScaledBitmap(bitmapRightDrop, iconWidth, iconHeight, true);
        bitmapLeftDrop = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tear_left, options);
        bitmapLeftDrop = Bitmap.createScaledBitmap(bitmapLeftDrop, iconWidth, iconHeight, true);
        bitmapRedCircle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_blush_red, options);
        bitmapRedCircle = Bitmap.createScaledBitmap(bitmapRedCircle, iconWidth, iconHeight, true);
        bitmapGreenCircle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_blush_green, options);
        bitmapGreenCircle = Bitmap.createScaledBitmap(bitmapGreenCircle, iconWidth, iconHeight, true);
        bitmapBlueCircle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_blush_blue, options);
        bitmapBlueCircle = Bitmap.createScaledBitmap(bitmapBlueCircle, iconWidth, iconHeight, true);
        bitmapExclamation = BitmapFactory.decodeResource(getResources(), R.drawable.icon_exclamation_mark, options);
        bitmapExclamation = Bitmap.createScaledBitmap(bitmapExclamation, iconWidth, iconHeight, true);
        bitmapAngry = BitmapFactory.decodeResource(getResources(), R.drawable.icon_angry, options);
        bitmapAngry = Bitmap.createScaledBitmap(bitmapAngry, iconWidth, iconHeight, true);
        bitmapDisgust = BitmapFactory.decodeResource(getResources(), R.drawable.icon_disgust, options);
        bitmapDisgust = Bitmap.createScaledBitmap(bitmapDisgust, iconWidth, iconHeight, true);
        bitmapFear = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fear, options);
        bitmapFear = Bitmap.createScaledBitmap(bitmapFear, iconWidth, iconHeight, true);
        bitmapHappy = BitmapFactory.decodeResource(getResources(), R.drawable.icon_happy, options);
        bitmapHappy = Bitmap.createScaledBitmap(bitmapHappy, iconWidth, iconHeight, true);
        bitmapSad = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sad, options);
        bitmapSad = Bitmap.createScaledBitmap(bitmapSad, iconWidth, iconHeight, true);
        bitmapSurprise = BitmapFactory.decodeResource(getResources(), R.drawable.icon_surpris, options);
        bitmapSurprise = Bitmap.createScaledBitmap(bitmapSurprise, iconWidth, iconHeight, true);
        bitmapNeutral = BitmapFactory.decodeResource(getResources(), R.drawable.icon_neutral, options);
        bitmapNeutral = Bitmap.createScaledBitmap(bitmapNeutral, iconWidth, iconHeight, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is looked at. onCreate asks for camera and storage in one request
        // under CAMERA_PERMISSION, camera first, so grantResults[0] is the camera answer. On a
        // grant, a new instance of this activity is started and goes through onCreate and surface
        // creation again with the permission held. On a refusal, a toast explains and the activity
        // finishes.
        switch (requestCode) {
            case CAMERA_PERMISSION:
            case WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, EmotionRateCamera.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.grant), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Sets folder, the directory that every save, share and file listing uses. If external storage
     * is present, the folder is EmotionRateCamera under its root; otherwise it is a relative path
     * of the same name. The result of mkdirs is not checked, so a folder that cannot be made shows
     * up later as a failed save or a null listing.
     */
    private void createFolder() {
        if (Environment.getExternalStorageDirectory().exists()) {
            folder = new File(Environment.getExternalStorageDirectory(), "EmotionRateCamera");
            if (!folder.exists())
                folder.mkdirs();
        } else {
            folder = new File("EmotionRateCamera");
            if (!folder.exists())
                folder.mkdirs();
        }
    }

    /**
     * Reads the one preference whose default depends on the layout, so it must run after
     * calParameter. mosaicLen defaults to iconWidth >> 4; with iconWidth 252 that is 15. A stored
     * value that is not a number makes parseInt throw.
     */
    private void getPref2() {
        //init
        SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
        mosaicLen = Integer.parseInt(mainPref.getString(PREF_MOSAICLEN, String.valueOf(iconWidth >> 4)));
    }

    //把型態紀錄一次讀出
    private void getPref() {
        // Loads the saved options, each stored as a string and parsed here; a value that fails to
        // parse throws out of onCreate. The filter index is reset to 0 instead of read. The
        // defaults turn on vibration, the front camera and all five overlay toggles, and turn off
        // sound, high resolution and the intro.
        SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
        // type records which of the five option toggles was pressed last (0 to 4). It is written
        // back on every press in the option menu.
        type = Integer.parseInt(mainPref.getString(PREF_TYPE, "0"));
        filterInd = 0;
        timerInd = Integer.parseInt(mainPref.getString(PREF_TIMER, "0"));
        if (mainPref.getString(PREF_SOUND, "false").equals("true"))
            bSound = true;
        else bSound = false;
        if (mainPref.getString(PREF_VIBRATE, "true").equals("true"))
            bVibrate = true;
        else bVibrate = false;
        if (mainPref.getString(PREF_FRONTCAMERA, "true").equals("true"))
            bFrontCamera = true;
        else bFrontCamera = false;
        if (mainPref.getString(PREF_HIGHRESOLUTION, "false").equals("true"))
            bHighResolution = true;
        else bHighResolution = false;
        if (mainPref.getString(PREF_INTRODUCTION, "false").equals("true"))
            bIntro = true;
        else bIntro = false;
        colorInd = Integer.parseInt(mainPref.getString(PREF_COLORIND, "0"));
        widenRatio = Float.parseFloat(mainPref.getString(PREF_WIDENRATIO, String.valueOf(WIDEN_INIT)));
        heightenRatio = Float.parseFloat(mainPref.getString(PREF_HEIGHTENRATIO, String.valueOf(HEIGHTEN_INIT)));
        preangle = Float.parseFloat(mainPref.getString(PREF_PREANGLE, String.valueOf(PREANGLE_INIT)));
        shuffleNum = Integer.parseInt(mainPref.getString(PREF_SHUFFLENUM, String.valueOf(SHUFFLE_INIT)));
        bweffect = Integer.parseInt(mainPref.getString(PREF_BWEFFECT, "0"));
        if (mainPref.getString(PREF_SHOWRECT, "true").equals("true"))
            bShowRect = true;
        else bShowRect = false;
        if (mainPref.getString(PREF_SPOTLIGHT, "true").equals("true"))
            bSpotLight = true;
        else bSpotLight = false;
        if (mainPref.getString(PREF_ACCESSORY, "true").equals("true"))
            bAccessory = true;
        else bAccessory = false;
        if (mainPref.getString(PREF_SHOWLABEL, "true").equals("true"))
            bShowLabel = true;
        else bShowLabel = false;
        if (mainPref.getString(PREF_CONFIDENCE, "true").equals("true"))
            bConfidence = true;
        else bConfidence = false;
        // folder is created here so it exists before any save or listing.
        createFolder();
    }

    /**
     * Sets up in a fixed order: window flags and layout, a permission request that does not wait
     * for its answer, preferences, layout figures, the layout-dependent preference, the capture
     * callback, the views, the ad, the preview surface, the tick timer, the optional intro dialog
     * and finally the model. getPref2 needs the iconWidth that calParameter computes, and the
     * model is loaded synchronously, so it is in place before the first preview frame reaches
     * setTrans on this same thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隱藏Title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //vibrator
        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

        setContentView(R.layout.activity_emotion_rate_camera);
        //權限檢查
        int camera_granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int write_granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request is asynchronous: onCreate carries on, and the answer arrives later in
        // onRequestPermissionsResult. If the camera cannot be opened in the meantime,
        // surfaceCreated shows a toast and finishes.
        if (camera_granted != PackageManager.PERMISSION_GRANTED || write_granted != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
        }
        //取得偏好設定
        getPref();
        //計算參數
        calParameter();
        //取得偏好設定
        getPref2();
        //PictureCallback
        pic_callback = new Camera.PictureCallback() {
            // Receives the JPEG that takePicture in shot asks for. The previous picture is
            // recycled first to free its pixels, and the new one is decoded mutable. A failed
            // decode only clears bShotCheck, so the next press can try again. setTrans then runs
            // on the full-size picture and shot2 runs it a second time, so bitmap_trans is scaled
            // from the already marked picture.
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (bitmap_take != null) {
                    bitmap_take.recycle();
                    bitmap_take = null;
                }
                //回傳高解析度picture
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // inMutable is needed because setTrans draws on bitmap_take through a Canvas and
                // writes it with setPixels, and both throw on an immutable bitmap.
                options.inMutable = true;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // inNativeAlloc is reached by reflection so the code still compiles and runs where
                // the field does not exist. Any failure is ignored and the decode goes ahead
                // without it.
                try {
                    Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
                    f.setBoolean(options, true);
                } catch (Exception ex) {
                }
                bitmap_take = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap_take == null) {
                    bShotCheck = false;
                    return;
                }
                width_take = bitmap_take.getWidth();
                height_take = bitmap_take.getHeight();
                // Front-camera pictures are mirrored left to right by scaling x by -1, the same
                // way previewCallback mirrors live frames, so captures and frames face the same
                // way.
                if (bFrontCamera) {
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1, 1);
                    bitmap_take = Bitmap.createBitmap(bitmap_take, 0, 0, width_take, height_take, matrix, false);
                }
                setTrans();
                shot2();
                bShotCheck = false;
            }
        };

        // DemoView draws the processed picture and the icons. Preview only hosts the camera
        // surface that frames come from.
        layoutDemo = findViewById(R.id.DrawLayout);
        demoView = new DemoView(this);
        layoutDemo.addView(demoView);

        //Initial Ad
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // One interstitial is requested at start, and another each time one closes, so once
        // loading succeeds an ad is waiting for the next displayInterstitial call.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        });
        preview = new Preview(this);
        frameLayout = findViewById(R.id.preview);
        frameLayout.addView(preview);
        demoView.invalidate();

        //開啟計時器
        mt = new MyTimer(24 * 60 * 60 * 1000, TICK_INTERVAL);
        // The timer runs for a day with a tick every 900 ms and is used only for its ticks, which
        // count down the self-timer held in timerCount. onResume restarts it; onPause, onStop and
        // every press cancel it.
        mt.start();
        // bIntro comes from preferences. This dialog lets the user keep the intro or switch it off
        // for good.
        if (bIntro) {
            //是否展示功能說明
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.showIntro));
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Turning the intro off stores false only when the stored value reads true, so the
            // explanatory toast shows once. An absent value counts as true here.
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    bIntro = false;
                    SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                    if (mainPref.getString(PREF_INTRODUCTION, "true").equals("true")) {
                        mainPref.edit().putString(PREF_INTRODUCTION, "false").commit();
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.intro_msg), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    demoView.invalidate();
                }
            });
            dialog.show();
        }

        // The model is mapped from the assets and run with two threads. If loading fails, a toast
        // shows the exception text and tflite stays null.
        try {
            //tflite
            Interpreter.Options options = new Interpreter.Options();
            options.setNumThreads(2);
            tflite = new Interpreter(loadModelFile(this), options);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the model straight from the APK. openFd only works for assets stored uncompressed, and
     * the start offset and declared length select the file's bytes within the package. The mapping
     * stays valid after the stream and descriptor are closed.
     */
    private MappedByteBuffer loadModelFile(Activity activity) throws IOException {
        AssetFileDescriptor fileDescriptor = activity.getAssets().openFd("my_model2.tflite");
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        MappedByteBuffer model = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        inputStream.close();
        fileDescriptor.close();
        return model;
    }

    /**
     * Writes the bitmap to the file as a quality-100 JPEG. A failed write throws, and the file is
     * closed either way.
     */
    static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                throw new IOException("The JPEG could not be written.");
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Shows the interstitial only if it has finished loading. Otherwise the call does nothing,
     * while the save count in adCnt has still moved on.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Redraws and restarts the tick timer that onPause cancelled; start after cancel begins a
     * fresh one-day countdown.
     */
    @Override
    public void onResume() {
        demoView.invalidate();
        super.onResume();
        mt.start();
    }

    /**
     * Cancelling the timer first means no later tick can reach shot and setTrans, which use the
     * interpreter closed next.
     */
    @Override
    public void onDestroy() {
        mt.cancel();
        tflite.close();
        super.onDestroy();
    }

    /**
     * Frees the click-sound player, which playSound creates again on demand, and stops the ticks
     * so a pending self-timer does not fire while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mpSound != null) {
            mpSound.stop();
            mpSound.release();
            mpSound = null;
        }
        mt.cancel();
    }

    /**
     * Cancelling again has no effect when onPause has already cancelled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mt.cancel();
    }

    /**
     * Demo View Class object*
     */

    private class DemoView extends View {
        /**
         * Full-screen view that draws the current picture and the icons for the active mode, and
         * turns presses into mode and option changes. onDraw and onTouchEvent both branch on the
         * mode flags, the intro first and the taken shot next.
         */
        public DemoView(Context context) {
            super(context);
        }

        /**
         * Acts only on ACTION_DOWN and always returns true to claim the whole gesture. Every press
         * first cancels the tick timer, so a running self-timer stops unless the press is on the
         * shot button, which restarts it. The first matching branch wins: intro buttons,
         * taken-shot buttons, the option icon and menu, the setting icon and menu, then the
         * live-view buttons. A press on nothing in live view asks the camera to autofocus. One
         * redraw follows any press.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float px = event.getX();
            float py = event.getY();
            super.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //取消timer計時
                mt.cancel();

                // Hit tests include both edges, so a point exactly on a box border counts as
                // inside.
                if (bIntro) {
                    //是否展示功能說明
                    if (px >= skipX && px <= skipX + skipW && py >= skipY && py <= skipY + skipH) {
                        bIntro = false;
                        playSound(1);
                        SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                        if (mainPref.getString(PREF_INTRODUCTION, "true").equals("true")) {
                            mainPref.edit().putString(PREF_INTRODUCTION, "false").commit();
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.intro_msg), Toast.LENGTH_LONG);
                            toast.show();
                        }
                        demoView.invalidate();
                    } else if (px >= prevX && px <= prevX + prevW && py >= prevY && py <= prevY + prevH) {
                        // introStage never goes below 0.
                        if (introStage > 0) introStage--;
                        playSound(1);
                        demoView.invalidate();
                    } else if (px >= nextX && px <= nextX + nextW && py >= nextY && py <= nextY + nextH) {
                        introStage++;
                        playSound(1);
                        // Stages 0 to 4 each have a page in onDraw. Reaching 5 ends the intro and
                        // stores it as off, as skip does.
                        if (introStage == 5) {
                            bIntro = false;
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            if (mainPref.getString(PREF_INTRODUCTION, "true").equals("true")) {
                                mainPref.edit().putString(PREF_INTRODUCTION, "false").commit();
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.intro_msg), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                        demoView.invalidate();
                    }
                } else {
                    if (bShot) {
                        // Save writes bitmap_trans, the half-size picture frozen by shot2, under a
                        // name built from month, day and time; a save on 7 January at 15:04:05
                        // becomes EmotionRateCamera0107150405.jpg. The file is then added to the
                        // media store. An interstitial is offered on the 1st, 10th, 19th and later
                        // saves, since adCnt % 9 == 1 then.
                        if (px >= saveX && px <= saveX + iconWidth && py >= saveY && py <= saveY + iconHeight) {
                            playSound(1);

                            //存檔
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
                                String fname = "EmotionRateCamera" + sdf.format(new Date()) + ".jpg";
                                File file = new File(folder, fname);

                                writeJpeg(bitmap_trans, file);

                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.savefile) + fname, Toast.LENGTH_LONG);
                                toast.show();
                                addImageToGallery(file.getCanonicalPath(), getContext());
                                adCnt++;
                                if (adCnt % 9 == 1)
                                    displayInterstitial();
                            } catch (Exception e) {
                                // Any failure, from writing the file to the media store insert,
                                // lands here with one generic toast. A failure after the write
                                // leaves the file in place.
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error_savefile), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else if (px >= shareX && px <= shareX + iconWidth && py >= shareY && py <= shareY + iconHeight) {
                            // Share overwrites one fixed file, EmotionRateCameraShare.jpg, and
                            // hands it out through the FileProvider authority made of the package
                            // name plus .provider. getUriForFile throws unless a provider with
                            // that authority is declared. FLAG_GRANT_READ_URI_PERMISSION lets the
                            // receiving app read the content URI.
                            playSound(1);
                            try {
                                File file = new File(folder, "EmotionRateCameraShare.jpg");
                                writeJpeg(bitmap_trans, file);
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.savefile) + "EmotionRateCameraShare.jpg", Toast.LENGTH_LONG);
                                toast.show();

                                //分享
                                Intent tgt = new Intent(Intent.ACTION_SEND);

                                tgt.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
                                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                                tgt.putExtra(Intent.EXTRA_STREAM, contentUri);
                                tgt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                tgt.setType("image/jpeg");
                                startActivity(Intent.createChooser(tgt, getString(R.string.share_choose)));
                            } catch (Exception e) {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error_savefile), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else if (px >= deleteX && px <= deleteX + iconWidth && py >= deleteY && py <= deleteY + iconHeight) {
                            // Discarding the shot releases the camera and restarts the activity
                            // with its own intent, so preview, surface and state are all built
                            // again. The camera is released first so the new instance can open it.
                            bShot = false;
                            playSound(1);
                            if (camera != null) {
                                camera.setPreviewCallback(null);
                                camera.release();
                                camera = null;
                            }
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    } else if (!bSetType && px >= typeX && px <= typeX + iconWidth && py >= typeY && py <= typeY + iconHeight) {
                        // The touch icon opens the option menu. This branch is tested before the
                        // menu's own, and only while the menu is closed.
                        bSetType = true;
                        playSound(1);
                    } else if (bSetType) {
                        // In the option menu each icon flips its overlay option, records its index
                        // in type, clears dataIndex, closes the menu and stores the new value. A
                        // press on the setting spot closes the menu without a change; a press
                        // elsewhere leaves it open. Either way type is stored again below, and
                        // while a picked image is on show, setTrans runs so its marks follow the
                        // options.
                        if (px >= showRectX && px <= showRectX + iconWidth && py >= showRectY && py <= showRectY + iconHeight) {
                            playSound(1);
                            type = 0;
                            dataIndex = null;
                            bSetType = false;
                            bShowRect = !bShowRect;
                            demoView.invalidate();
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            String string = bShowRect ? "true" : "false";
                            mainPref.edit().putString(PREF_SHOWRECT, string).commit();
                        } else if (px >= spotLightX && px <= spotLightX + iconWidth && py >= spotLightY && py <= spotLightY + iconHeight) {
                            playSound(1);
                            type = 1;
                            dataIndex = null;
                            bSetType = false;
                            bSpotLight = !bSpotLight;
                            demoView.invalidate();
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            String string = bSpotLight ? "true" : "false";
                            mainPref.edit().putString(PREF_SPOTLIGHT, string).commit();
                        } else if (px >= accessoryX && px <= accessoryX + iconWidth && py >= accessoryY && py <= accessoryY + iconHeight) {
                            playSound(1);
                            type = 2;
                            dataIndex = null;
                            bSetType = false;
                            bAccessory = !bAccessory;
                            demoView.invalidate();
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            String string = bAccessory ? "true" : "false";
                            mainPref.edit().putString(PREF_ACCESSORY, string).commit();
                        } else if (px >= showLabelX && px <= showLabelX + iconWidth && py >= showLabelY && py <= showLabelY + iconHeight) {
                            playSound(1);
                            type = 3;
                            dataIndex = null;
                            bSetType = false;
                            bShowLabel = !bShowLabel;
                            demoView.invalidate();
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            String string = bShowLabel ? "true" : "false";
                            mainPref.edit().putString(PREF_SHOWLABEL, string).commit();
                        } else if (px >= confidenceX && px <= confidenceX + iconWidth && py >= confidenceY && py <= confidenceY + iconHeight) {
                            playSound(1);
                            type = 4;
                            dataIndex = null;
                            bSetType = false;
                            bConfidence = !bConfidence;
                            demoView.invalidate();
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            String string = bConfidence ? "true" : "false";
                            mainPref.edit().putString(PREF_CONFIDENCE, string).commit();
                        } else if (px >= settingX && px <= settingX + iconWidth && py >= settingY && py <= settingY + iconHeight) {
                            playSound(1);
                            bSetType = false;
                        }
                        if (bEditFile) {
                            setTrans();
                        }
                        SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                        mainPref.edit().putString(PREF_TYPE, String.valueOf(type)).commit();
                    } else if (px >= settingX && px <= settingX + iconWidth && py >= settingY && py <= settingY + iconHeight) {
                        // From live view the setting icon toggles the settings menu. In the option
                        // menu the same spot is handled above as its close button.
                        bSetting = !bSetting;
                        playSound(1);
                    } else if (bSetting) {
                        // In the settings menu a press on no icon closes it. Each icon press
                        // stores its new value at once with commit, which writes synchronously.
                        if (px >= soundX && px <= soundX + iconWidth && py >= soundY && py <= soundY + iconHeight) {
                            bSound = !bSound;
                            demoView.invalidate();
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            String bSoundString = bSound ? "true" : "false";
                            mainPref.edit().putString(PREF_SOUND, bSoundString).commit();
                            playSound(1);
                            if (bSound) {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.sound_on), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.sound_off), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else if (px >= vibrateX && px <= vibrateX + iconWidth && py >= vibrateY && py <= vibrateY + iconHeight) {
                            bVibrate = !bVibrate;
                            demoView.invalidate();
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            String vibrateString = bVibrate ? "true" : "false";
                            mainPref.edit().putString(PREF_VIBRATE, vibrateString).commit();
                            playSound(1);
                            if (bVibrate) {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.vibrate_on), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.vibrate_off), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else if (px >= filterX && px <= filterX + iconWidth && py >= filterY && py <= filterY + iconHeight) {
                            // setFilter picks the next colour effect the camera supports and
                            // applies it at once.
                            setFilter();
                            demoView.invalidate();
                            playSound(1);
                        } else if (px >= timerX && px <= timerX + iconWidth && py >= timerY && py <= timerY + iconHeight) {
                            // The self-timer cycles 0, 1, 2, 3, 0, meaning none, 2 s, 5 s and 10
                            // s, matching the delays that the shot button sets.
                            timerInd = (timerInd == 3) ? 0 : (timerInd + 1);
                            demoView.invalidate();
                            //Store the value with index to SP
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            mainPref.edit().putString(PREF_TIMER, String.valueOf(timerInd)).commit();
                            playSound(1);
                            switch (timerInd) {
                                case 1: {
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.sec2), Toast.LENGTH_SHORT);
                                    toast.show();
                                    break;
                                }
                                case 2: {
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.sec5), Toast.LENGTH_SHORT);
                                    toast.show();
                                    break;
                                }
                                case 3: {
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.sec10), Toast.LENGTH_SHORT);
                                    toast.show();
                                    break;
                                }
                                default: {
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.no_timer), Toast.LENGTH_SHORT);
                                    toast.show();
                                    break;
                                }
                            }
                        } else if (px >= cameraSwitchX && px <= cameraSwitchX + iconWidth && py >= cameraSwitchY && py <= cameraSwitchY + iconHeight) {
                            playSound(1);
                            // With one camera there is nothing to switch to, so the setting is
                            // left as it is.
                            if (Camera.getNumberOfCameras() <= 1) {
                                //手機只有一興攝影機
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.camera_one), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                // The new choice is stored before restarting, because the new
                                // instance reads bFrontCamera in getPref and surfaceCreated opens
                                // the camera from it.
                                bFrontCamera = !bFrontCamera;
                                SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                                String frontCameraString = bFrontCamera ? "true" : "false";
                                mainPref.edit().putString(PREF_FRONTCAMERA, frontCameraString).commit();
                                if (camera != null) {
                                    camera.setPreviewCallback(null);
                                    camera.release();
                                    camera = null;
                                }
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }
                        } else if (px >= lightX && px <= lightX + iconWidth && py >= lightY && py <= lightY + iconHeight) {
                            demoView.invalidate();
                            playSound(1);
                            // Parameters are fetched here if surfaceChanged has not filled them
                            // yet. Flash is offered only as torch, the continuous light mode; a
                            // camera whose list lacks FLASH_MODE_TORCH, or that reports no flash
                            // modes, gets the unsupported toast. A failing setParameters shows the
                            // same toast.
                            if (cameraParameters == null && camera != null)
                                cameraParameters = camera.getParameters();
                            if (cameraParameters == null) {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.flash_disable), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                List<String> flashParameters = cameraParameters.getSupportedFlashModes();
                                if (flashParameters == null) {
                                    //不支援閃光燈
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.flash_disable), Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    if (flashParameters.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                        bLight = !bLight;
                                        if (bLight) {
                                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.flash_on), Toast.LENGTH_SHORT);
                                            toast.show();
                                        } else {
                                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.flash_off), Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                        try {
                                            camera.setParameters(cameraParameters);
                                        } catch (Exception ex) {
                                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.flash_disable), Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    } else {
                                        //不支援閃光燈
                                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.flash_disable), Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }
                            }
                        } else if (px >= resolutionX && px <= resolutionX + iconWidth && py >= resolutionY && py <= resolutionY + iconHeight) {
                            // The resolution choice only affects shot. High sends a takePicture
                            // request for a full picture; low freezes the last processed preview
                            // frame.
                            bHighResolution = !bHighResolution;
                            demoView.invalidate();
                            //Store the value with index to SP
                            SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                            String string = bHighResolution ? "true" : "false";
                            mainPref.edit().putString(PREF_HIGHRESOLUTION, string).commit();
                            playSound(1);
                            if (bHighResolution) {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.resolution_high), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.resolution_low), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            dataIndex = null;
                        } else if (px >= showIntroX && px <= showIntroX + iconWidth && py >= showIntroY && py <= showIntroY + iconHeight) {
                            // Showing the intro again starts at its first page.
                            playSound(1);
                            bIntro = true;
                            introStage = 0;
                            demoView.invalidate();
                        } else {
                            bSetting = false;
                            playSound(1);
                        }
                    } else if (px >= openFileX && px <= openFileX + iconWidth && py >= openFileY && py <= openFileY + iconHeight) {
                        // Looks for the newest saved picture, then opens the viewer activity.
                        // listFiles returns null when the folder cannot be read, and that is
                        // reported as no memory card.
                        demoView.invalidate();
                        playSound(1);
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.open_file), Toast.LENGTH_SHORT);
                        toast.show();
                        File[] files = folder.listFiles();
                        if (files == null)
                            Toast.makeText(getApplicationContext(), getString(R.string.no_memory_card), Toast.LENGTH_SHORT).show();
                        else {
                            // Sorting by path puts the date-named files in month, day and time
                            // order, so the loop from the end finds the latest name with the
                            // prefix. EmotionRateCameraShare.jpg has a letter after the prefix, so
                            // it sorts after all of them.
                            Arrays.sort(files);
                            int i;
                            boolean bFile = false;
                            for (i = files.length - 1; i >= 0; i--) {
                                if (files[i].isDirectory() || !files[i].getName().startsWith("EmotionRateCamera"))
                                    continue;
                                bFile = true;
                                break;
                            }
                            if (!bFile)
                                Toast.makeText(getApplicationContext(), getString(R.string.no_file), Toast.LENGTH_SHORT).show();
                            else {
                                // The path found is only shown in a toast. The viewer is told,
                                // through PREF_RESIND, to start at index 0.
                                Toast.makeText(getApplicationContext(), getString(R.string.file_path) + files[i].getAbsolutePath(), Toast.LENGTH_LONG).show();
                                //Store the current browsing index to SP
                                SharedPreferences mainPref = getSharedPreferences(PREF, MODE_PRIVATE);
                                mainPref.edit().putString(PREF_RESIND, String.valueOf(0)).commit();
                                //Jump to showPicture
                                Intent intent = new Intent();
                                intent.setClass(EmotionRateCamera.this, showPicture.class);
                                startActivity(intent);
                            }
                        }
                    } else if (px >= shotX && px <= shotX + iconWidth && py >= shotY && py <= shotY + iconHeight) {
                        // With no self-timer the shot is taken now. Otherwise timerCount is set in
                        // milliseconds and the timer restarted. Each tick takes 1000 off, so 5000
                        // reaches 0 and calls shot on the fifth tick, about 4.5 s later at 900 ms
                        // per tick.
                        if (timerInd == 0)
                            shot();
                        else {
                            playSound(1);
                            mt.cancel();
                            if (timerInd == 1)
                                timerCount = 2000;
                            else if (timerInd == 2)
                                timerCount = 5000;
                            else timerCount = 10000;
                            mt.start();
                        }
                    } else if (px >= editFileX && px <= editFileX + iconWidth && py >= editFileY && py <= editFileY + iconHeight) {
                        // Toggles between live view and a picked image. Turning it on opens the
                        // gallery picker, and onActivityResult loads the choice. While bEditFile
                        // is set, previewCallback ignores frames so the picked image stays;
                        // turning it off lets the next frame replace it.
                        playSound(1);
                        bEditFile = !bEditFile;
                        if (bEditFile) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            EmotionRateCamera.this.startActivityForResult(intent, SELECT_IMAGE);
                        }
                    } else if (camera != null)
                        camera.autoFocus(null);
                }
                demoView.invalidate();
            }
            return true;
        }

        /**
         * Draws one of five screens chosen by the mode flags. Pictures are fitted to the display
         * by scaling the canvas, drawing at 0,0 and scaling back by the inverse, so the icons
         * after them are placed in screen pixels. Pictures and menu icons use alpha 0xff, while
         * the shot screen's buttons and the live-view buttons use 0x90 and let the picture show
         * through.
         */
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            //draw intro
            if (bIntro) {
                // Intro pages are scaled to the screen size, and createScaledBitmap throws on a
                // zero size, so nothing is drawn until calParameter has run.
                if (screenWidth <= 0 || screenHeight <= 0)
                    return;
                // The intro pages and buttons are decoded and scaled on every draw and not kept. A
                // failed page decode leaves introBitmap null, and then nothing of the intro is
                // drawn.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                //採用16 bit讀取
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap introBitmap;
                //load and scale intro resource
                switch (introStage) {
                    // Stage 0, and any value outside 1 to 4, shows the first page.
                    case 1:
                        introBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.explanation_camera_effect, options);
                        if (introBitmap != null && introBitmap.getWidth() > 0 && introBitmap.getHeight() > 0)
                            introBitmap = Bitmap.createScaledBitmap(introBitmap, screenWidth, screenHeight, true);
                        break;
                    case 2:
                        introBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.explanation_camera_setting, options);
                        if (introBitmap != null && introBitmap.getWidth() > 0 && introBitmap.getHeight() > 0)
                            introBitmap = Bitmap.createScaledBitmap(introBitmap, screenWidth, screenHeight, true);
                        break;
                    case 3:
                        introBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.explanation_share, options);
                        if (introBitmap != null && introBitmap.getWidth() > 0 && introBitmap.getHeight() > 0)
                            introBitmap = Bitmap.createScaledBitmap(introBitmap, screenWidth, screenHeight, true);
                        break;
                    case 4:
                        introBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.explanation_looking, options);
                        if (introBitmap != null && introBitmap.getWidth() > 0 && introBitmap.getHeight() > 0)
                            introBitmap = Bitmap.createScaledBitmap(introBitmap, screenWidth, screenHeight, true);
                        break;
                    default:
                        introBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.explanation01, options);
                        if (introBitmap != null && introBitmap.getWidth() > 0 && introBitmap.getHeight() > 0)
                            introBitmap = Bitmap.createScaledBitmap(introBitmap, screenWidth, screenHeight, true);
                        break;
                }
                Bitmap skipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.skip, options);
                skipBitmap = Bitmap.createScaledBitmap(skipBitmap, skipW, skipH, true);
                Bitmap prevBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.prev, options);
                prevBitmap = Bitmap.createScaledBitmap(prevBitmap, prevW, prevH, true);
                Bitmap nextBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.next, options);
                nextBitmap = Bitmap.createScaledBitmap(nextBitmap, nextW, nextH, true);

                //draw intro to canvas
                if (introBitmap != null) {
                    canvas.drawBitmap(introBitmap, introX, introY, paint);
                    canvas.drawBitmap(skipBitmap, skipX, skipY, paint);
                    canvas.drawBitmap(prevBitmap, prevX, prevY, paint);
                    canvas.drawBitmap(nextBitmap, nextX, nextY, paint);
                }
            } else {
                //draw BitmapShot
                if (bShot) {
                    paint.setAlpha(BUTTON_SELECT_ALPHA);
                    if (bitmap_trans != null) {
                        // Scales the half-size shot to the whole display, ad strip included, since
                        // height_disp covers it. With width_disp 1080 and width_trans 320, the
                        // canvas grows 3.375 times across, and the second scale shrinks it back.
                        canvas.scale(1.0f * width_disp / width_trans, 1.0f * height_disp / height_trans);
                        canvas.drawBitmap(bitmap_trans, 0, 0, paint);
                        canvas.scale(1.0f * width_trans / width_disp, 1.0f * height_trans / height_disp);
                    }
                    paint.setAlpha(BUTTON_ALPHA);
                    canvas.drawBitmap(bitmapSave, saveX, saveY, paint);
                    canvas.drawBitmap(bitmapShare, shareX, shareY, paint);
                    canvas.drawBitmap(bitmapBack, deleteX, deleteY, paint);
                } else if (bSetting) {
                    //draw settings
                    paint.setAlpha(BUTTON_SELECT_ALPHA);
                    // In both menus the setting spot shows a back icon, and pressing it closes
                    // that menu.
                    canvas.drawBitmap(bitmapBack, settingX, settingY, paint);
                    if (bSound)
                        canvas.drawBitmap(bitmapSoundOn, soundX, soundY, paint);
                    else
                        canvas.drawBitmap(bitmapSoundOff, soundX, soundY, paint);
                    if (bVibrate)
                        canvas.drawBitmap(bitmapVibrateOn, vibrateX, vibrateY, paint);
                    else
                        canvas.drawBitmap(bitmapVibrateOff, vibrateX, vibrateY, paint);
                    // The filter icon follows filterInd, which setFilter keeps in 0 to 8.
                    switch (filterInd) {
                        case 1:
                            canvas.drawBitmap(bitmapAqua, filterX, filterY, paint);
                            break;
                        case 2:
                            canvas.drawBitmap(bitmapBlackBoard, filterX, filterY, paint);
                            break;
                        case 3:
                            canvas.drawBitmap(bitmapMono, filterX, filterY, paint);
                            break;
                        case 4:
                            canvas.drawBitmap(bitmapNegative, filterX, filterY, paint);
                            break;
                        case 5:
                            canvas.drawBitmap(bitmapPosterize, filterX, filterY, paint);
                            break;
                        case 6:
                            canvas.drawBitmap(bitmapSepia, filterX, filterY, paint);
                            break;
                        case 7:
                            canvas.drawBitmap(bitmapSolarize, filterX, filterY, paint);
                            break;
                        case 8:
                            canvas.drawBitmap(bitmapWhiteBoard, filterX, filterY, paint);
                            break;
                        case 0:
                        default:
                            canvas.drawBitmap(bitmapNoFilter, filterX, filterY, paint);
                            break;
                    }
                    switch (timerInd) {
                        case 1: {
                            canvas.drawBitmap(bitmapSec2, timerX, timerY, paint);
                            break;
                        }
                        case 2: {
                            canvas.drawBitmap(bitmapSec5, timerX, timerY, paint);
                            break;
                        }
                        case 3: {
                            canvas.drawBitmap(bitmapSec10, timerX, timerY, paint);
                            break;
                        }
                        default:
                            canvas.drawBitmap(bitmapNoTimer, timerX, timerY, paint);
                    }
                    canvas.drawBitmap(bitmapCameraSwitch, cameraSwitchX, cameraSwitchY, paint);
                    if (bLight)
                        canvas.drawBitmap(bitmapLightOn, lightX, lightY, paint);
                    else
                        canvas.drawBitmap(bitmapLightOff, lightX, lightY, paint);
                    if (bHighResolution)
                        canvas.drawBitmap(bitmapHigh, resolutionX, resolutionY, paint);
                    else
                        canvas.drawBitmap(bitmapLow, resolutionX, resolutionY, paint);
                    canvas.drawBitmap(bitmapShowIntro, showIntroX, showIntroY, paint);
                } else if (bSetType) {
                    canvas.drawBitmap(bitmapBack, settingX, settingY, paint);
                    if (bShowRect)
                        canvas.drawBitmap(bitmapShowRect, showRectX, showRectY, paint);
                    else
                        canvas.drawBitmap(bitmapNoShowRect, showRectX, showRectY, paint);
                    if (bSpotLight)
                        canvas.drawBitmap(bitmapSpotLight, spotLightX, spotLightY, paint);
                    else
                        canvas.drawBitmap(bitmapNoSpotLight, spotLightX, spotLightY, paint);
                    if (bAccessory)
                        canvas.drawBitmap(bitmapAccessory, accessoryX, accessoryY, paint);
                    else
                        canvas.drawBitmap(bitmapNoAccessory, accessoryX, accessoryY, paint);
                    if (bShowLabel)
                        canvas.drawBitmap(bitmapShowLabel, showLabelX, showLabelY, paint);
                    else
                        canvas.drawBitmap(bitmapNoShowLabel, showLabelX, showLabelY, paint);
                    if (bConfidence)
                        canvas.drawBitmap(bitmapConfidence, confidenceX, confidenceY, paint);
                    else
                        canvas.drawBitmap(bitmapNoConfidence, confidenceX, confidenceY, paint);
                } else {
                    //draw BitmapTake
                    if (bitmap_take != null) {
                        // The live picture is bitmap_take, with the marks of its last setTrans
                        // already painted on.
                        canvas.scale(1.0f * width_disp / width_take, 1.0f * height_disp / height_take);
                        canvas.drawBitmap(bitmap_take, 0, 0, paint);
                        canvas.scale(1.0f * width_take / width_disp, 1.0f * height_take / height_disp);
                    }
                    //draw timer
                    if (timerCount > 0) {
                        // While the self-timer runs, the digit shows the whole seconds left: 5000
                        // shows 5, 4000 shows 4, and 1000 shows 1.
                        paint.setAlpha(BUTTON_SELECT_ALPHA);
                        switch (timerCount / 1000) {
                            case 10: {
                                canvas.drawBitmap(bitmapDig10, digX, digY, paint);
                                break;
                            }
                            case 9: {
                                canvas.drawBitmap(bitmapDig9, digX, digY, paint);
                                break;
                            }
                            case 8: {
                                canvas.drawBitmap(bitmapDig8, digX, digY, paint);
                                break;
                            }
                            case 7: {
                                canvas.drawBitmap(bitmapDig7, digX, digY, paint);
                                break;
                            }
                            case 6: {
                                canvas.drawBitmap(bitmapDig6, digX, digY, paint);
                                break;
                            }
                            case 5: {
                                canvas.drawBitmap(bitmapDig5, digX, digY, paint);
                                break;
                            }
                            case 4: {
                                canvas.drawBitmap(bitmapDig4, digX, digY, paint);
                                break;
                            }
                            case 3: {
                                canvas.drawBitmap(bitmapDig3, digX, digY, paint);
                                break;
                            }
                            case 2: {
                                canvas.drawBitmap(bitmapDig2, digX, digY, paint);
                                break;
                            }
                            case 1:
                            case 0:
                                canvas.drawBitmap(bitmapDig1, digX, digY, paint);
                                break;
                        }
                    }
                    //draw buttons
                    paint.setAlpha(BUTTON_ALPHA);
                    canvas.drawBitmap(bitmapTouch, typeX, typeY, paint);
                    if (bEditFile)
                        canvas.drawBitmap(bitmapOpenCamera, editFileX, editFileY, paint);
                    else
                        canvas.drawBitmap(bitmapEditFile, editFileX, editFileY, paint);
                    canvas.drawBitmap(bitmapShot, shotX, shotY, paint);
                    canvas.drawBitmap(bitmapOpenFile, openFileX, openFileY, paint);
                    canvas.drawBitmap(bitmapSetting, settingX, settingY, paint);
                    //draw numberOfFaceDetected
                    paint.setColor(Color.WHITE);
                    // realNum, the count of faces that passed FACE_CONFIDENCE in the last
                    // setTrans, is drawn in 240-pixel white text at the bottom left. Its baseline
                    // is half an icon above the ad strip.
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(240);
                    canvas.drawText(String.valueOf(realNum), touchX, touchY + iconHeight, paint);
                }
            }
        }
    }

    /**
     * SurfaceView that owns the camera's lifetime. The camera is opened when the surface appears,
     * configured and started once the size is known, and released when the surface goes away;
     * frames reach previewCallback in between.
     */
    class Preview extends SurfaceView implements SurfaceHolder.Callback {
        SurfaceHolder mHolder;

        Preview(Context context) {
            super(context);

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(this);
            // The camera preview needs push buffers on old platform versions; newer versions set
            // this type themselves and ignore the call.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Opens the camera once per surface. bFrontCamera picks camera id 1, taken here as the
         * front camera; otherwise the default camera opens. Any failure shows a toast and finishes
         * the activity, leaving camera null.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            if (camera == null) {
                if (bFrontCamera) {
                    //Open the front camera if there is one
                    try {
                        camera = Camera.open(1);
                    } catch (Exception e) {
                        camera = null;
                        Toast.makeText(getApplicationContext(), getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    try {
                        //open default camera
                        camera = Camera.open();
                    } catch (Exception e) {
                        camera = null;
                        Toast.makeText(getApplicationContext(), getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                if (camera != null && holder != null) {
                    try {
                        // The preview callback is attached here, before startPreview in
                        // surfaceChanged, so the first frame already reaches previewCallback. If
                        // the display cannot be set, the camera is released again.
                        camera.setPreviewDisplay(holder);
                        camera.setPreviewCallback(previewCallback);
                    } catch (IOException exception) {
                        camera.release();
                        camera = null;
                        Toast.makeText(getApplicationContext(), getString(R.string.error_camera), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }

        /**
         * Clearing the preview callback before release stops frames arriving for a camera that is
         * gone.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera is not a shared resource, so release it when the surface goes away.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

        /**
         * Chooses the picture size and the preview size by the same rule, then starts the preview.
         * Sizes are ranked by width + height, only those of at most MAX_PIC_SIZE pixels are kept,
         * and among the ranked ones the height/width closest to screenHeight/screenWidth wins.
         * cameraParameters and supportColorEffects set here are reused later by the flash and
         * filter buttons and by previewCallback.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Now that the size is known, set up the camera parameters and begin
            // the preview.
            float target_ratio = 1.0f * screenHeight / screenWidth;
            if (camera != null) {
                cameraParameters = camera.getParameters();
                final List<Camera.Size> cameraPicSizes = cameraParameters.getSupportedPictureSizes();
                if (cameraPicSizes != null) {
                    //find the resolution which fits most from the lowest half resolution
                    int mostFits = 0;
                    // Example with sizes 1920x1080, 1280x720, 800x600, 640x480, 320x240 and
                    // 176x144. There are 3 slots, entry 0 is never looked at, and 1280x720 is over
                    // 480000 pixels. The slots fill with 800x600, 640x480 and 320x240 (sums 1400,
                    // 1120 and 560). Slot 0 is then skipped; the other two both have ratio 0.75,
                    // the first wins on the strict comparison, and 640x480 is chosen.
                    float minDif = 9999.f;
                    // c holds width + height in falling order, and ci the matching list index. -1
                    // marks an empty slot, and since every sum is above -1, an eligible size
                    // always fills an empty slot. There are size()/2 slots, so a list of one size
                    // gives none and mostFits stays 0.
                    int[] c = new int[cameraPicSizes.size() / 2];
                    int i;
                    for (i = 0; i < c.length; i++) {
                        c[i] = -1;
                    }
                    int[] ci = new int[cameraPicSizes.size() / 2];
                    for (i = 0; i < ci.length; i++) {
                        ci[i] = -1;
                    }
                    for (int ind = 1; ind < cameraPicSizes.size(); ind++) {
                        for (i = 0; i < c.length; i++) {
                            // A size goes into the first slot whose sum it is not below, after the
                            // later slots shift down one; the last slot's entry falls off. Sizes
                            // over MAX_PIC_SIZE pass every slot and are never ranked.
                            if (cameraPicSizes.get(ind).width + cameraPicSizes.get(ind).height < c[i] || cameraPicSizes.get(ind).width * cameraPicSizes.get(ind).height > MAX_PIC_SIZE)
                                continue;
                            for (int j = c.length - 1; j > i; j--) {
                                c[j] = c[j - 1];
                                ci[j] = ci[j - 1];
                            }
                            ci[i] = ind;
                            c[i] = cameraPicSizes.get(ind).width + cameraPicSizes.get(ind).height;
                            break;
                        }
                    }
                    // The search starts at slot 1, so the largest ranked size is never chosen. If
                    // no later slot is filled, mostFits stays 0, the first size in the camera's
                    // list.
                    for (i = 1; i < c.length; i++) {
                        if (ci[i] == -1)
                            continue;
                        // The size whose height/width comes nearest target_ratio wins, and ties go
                        // to the earlier, larger slot.
                        if (minDif > Math.abs(1.0f * cameraPicSizes.get(ci[i]).height / cameraPicSizes.get(ci[i]).width - target_ratio)) {
                            minDif = Math.abs(1.0f * cameraPicSizes.get(ci[i]).height / cameraPicSizes.get(ci[i]).width - target_ratio);
                            mostFits = ci[i];
                        }
                    }
                    final Camera.Size picSize = cameraPicSizes.get(mostFits);
                    highWidth = picSize.width;
                    highHeight = picSize.height;
                    cameraParameters.setPictureSize(highWidth, highHeight);
                }

                // Preview sizes go through the same ranking and choice as picture sizes.
                final List<Camera.Size> cameraPreviewSizes = cameraParameters.getSupportedPreviewSizes();
                if (cameraPreviewSizes != null) {
                    //find the resolution which fits most from the lowest half resolution
                    int c[] = new int[cameraPreviewSizes.size() / 2];
                    int i;
                    for (i = 0; i < c.length; i++) {
                        c[i] = -1;
                    }
                    int ci[] = new int[cameraPreviewSizes.size() / 2];
                    for (i = 0; i < ci.length; i++) {
                        ci[i] = -1;
                    }
                    for (int ind = 1; ind < cameraPreviewSizes.size(); ind++) {
                        for (i = 0; i < c.length; i++) {
                            if (cameraPreviewSizes.get(ind).width + cameraPreviewSizes.get(ind).height < c[i] || cameraPreviewSizes.get(ind).width * cameraPreviewSizes.get(ind).height > MAX_PIC_SIZE)
                                continue;
                            for (int j = c.length - 1; j > i; j--) {
                                c[j] = c[j - 1];
                                ci[j] = ci[j - 1];
                            }

                            ci[i] = ind;

                            c[i] = cameraPreviewSizes.get(ind).width + cameraPreviewSizes.get(ind).height;
                            break;
                        }
                    }
                    int mostFits = 0;
                    float minDif = 9999.f;
                    // Same start at slot 1 and the same strict comparison as for the picture size.
                    for (i = 1; i < c.length; i++) {
                        if (ci[i] == -1)
                            continue;
                        if (minDif > Math.abs(1.0f * cameraPreviewSizes.get(ci[i]).height / cameraPreviewSizes.get(ci[i]).width - target_ratio)) {
                            minDif = Math.abs(1.0f * cameraPreviewSizes.get(ci[i]).height / cameraPreviewSizes.get(ci[i]).width - target_ratio);
                            mostFits = ci[i];
                        }
                    }
                    final Camera.Size picSize = cameraPreviewSizes.get(mostFits);
                    cameraParameters.setPreviewSize(picSize.width, picSize.height);
                }
                //supported_color_effects
                supportColorEffects = cameraParameters.getSupportedColorEffects();
                //set camera parameters
                camera.setParameters(cameraParameters);
                // By now supportColorEffects is cached for setFilter; it is null when the camera
                // offers no effects. The sizes and any flash or effect already on cameraParameters
                // have gone to the camera in one setParameters call. A failed start shows an error
                // and finishes.
                try {
                    camera.startPreview();
                    if (camera == null) {
                        return;
                    }
                } catch (Exception ep) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_camera), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // One autofocus request follows the start. If it throws, the exception is ignored.
                try {
                    camera.autoFocus(null);
                } catch (Exception ep) {
                }
            }
        }
    }

    /**
     * Reads a picked image at reduced size in two passes: first only its bounds, then its pixels
     * with a power-of-two inSampleSize. The factor doubles while halving both sides still leaves
     * them at least maxW by maxH. A 4000x3000 image with maxW 519 and maxH 923 halves once (2000
     * and 1500 pass), stops at the next step (750 < 923), and decodes at 2000x1500. decodeStream
     * returns null for undecodable data, which the callers check.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(in, null, o);
        in.close();
        // The new size we want to scale to
        int W = o.outWidth;
        int H = o.outHeight;
        int imageScale = 1;
        // W and H are halved inside the test, and H is halved only when W still passes.
        while ((W /= 2) >= maxW && (H /= 2) >= maxH) {
            imageScale *= 2;
        }
        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // RGB_565 matches the other pictures here; FaceDetector only accepts bitmaps in that
        // format. The stream is opened again because the bounds pass consumed it.
        o2.inSampleSize = imageScale;
        o2.inPurgeable = true;
        o2.inInputShareable = true;
        o2.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
            f.setBoolean(o2, true);
        } catch (Exception e) {
        }
        in = getContentResolver().openInputStream(selectedImage);
        Bitmap picked = BitmapFactory.decodeStream(in, null, o2);
        in.close();
        return picked;
    }

    /**
     * Handles the gallery pick. The old picture is recycled and the URI kept, and a dialog asks
     * whether to crop. OK trims the picture to the last frame's aspect ratio and then scales it;
     * Cancel scales the whole picture. Both end at exactly width_take x height_take, so setTrans
     * and onDraw treat the result like a camera frame.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (bitmap_take != null) {
                        bitmap_take.recycle();
                        bitmap_take = null;
                    }
                    selectedImage = imageReturnedIntent.getData();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage(getString(R.string.resizebg));
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Bitmap tempSelectBitmap = decodeUri(selectedImage);
                                if (tempSelectBitmap != null) {
                                    // target_ratio here is the picked picture's width/height,
                                    // compared with the frame's. A wider picture loses columns at
                                    // both sides, a taller one rows at top and bottom.
                                    float target_ratio = 1.0f * tempSelectBitmap.getWidth() / tempSelectBitmap.getHeight();
                                    // width_take and height_take come from the last frame. If no
                                    // frame has arrived they are 0, the scaling throws, and the
                                    // catch below says the picture could not be read.
                                    float real_ratio = 1.0f * width_take / height_take;
                                    // cutwidth is half the excess width, so equal strips go from
                                    // the left and the right.
                                    if (target_ratio > real_ratio) {
                                        int cutwidth = (int) (tempSelectBitmap.getWidth() - tempSelectBitmap.getHeight() * real_ratio) >> 1;
                                        bitmap_take = Bitmap.createBitmap(tempSelectBitmap, cutwidth, 0, tempSelectBitmap.getWidth() - (cutwidth << 1), tempSelectBitmap.getHeight());
                                    } else if (target_ratio < real_ratio) {
                                        // With a 2000x1500 pick and a 640x360 frame (ratio 1.333
                                        // against 1.778), cutheight = (int) (1500 - 2000 / 1.778)
                                        // >> 1 = 187, giving a 2000x1126 band that is then scaled
                                        // to 640x360.
                                        int cutheight = (int) (tempSelectBitmap.getHeight() - tempSelectBitmap.getWidth() / real_ratio) >> 1;
                                        bitmap_take = Bitmap.createBitmap(tempSelectBitmap, 0, cutheight, tempSelectBitmap.getWidth(), tempSelectBitmap.getHeight() - (cutheight << 1));
                                    } else bitmap_take = tempSelectBitmap.copy(Bitmap.Config.RGB_565, true);
                                    // Scaling to the frame size stretches the picture where its
                                    // ratio still differs; after a crop the only difference left
                                    // is rounding.
                                    bitmap_take = Bitmap.createScaledBitmap(bitmap_take, width_take, height_take, true);
                                    tempSelectBitmap.recycle();
                                    setTrans();
                                    demoView.invalidate();
                                } else
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Bitmap tempSelectBitmap = decodeUri(selectedImage);
                                if (tempSelectBitmap != null) {
                                    // Cancel keeps the whole picture and stretches it to the frame
                                    // size, changing its proportions when the two ratios differ.
                                    bitmap_take = tempSelectBitmap.copy(Bitmap.Config.RGB_565, true);
                                    bitmap_take = Bitmap.createScaledBitmap(bitmap_take, width_take, height_take, true);
                                    tempSelectBitmap.recycle();
                                    setTrans();
                                    demoView.invalidate();
                                } else
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Turns each preview frame into bitmap_take, runs setTrans on it, and redraws. Frames are
     * ignored while a picked image or a taken shot is on show, so those stay frozen. The previous
     * bitmap is recycled before decoding, so a frame that fails to decode leaves bitmap_take null
     * until the next one.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera cam) {
            // cameraParameters is filled in surfaceChanged before startPreview, so it is set
            // whenever frames arrive.
            int format = cameraParameters.getPreviewFormat();
            if (bEditFile)
                return;
            else if (bShot)
                return;
            if (bitmap_take != null) {
                bitmap_take.recycle();
                bitmap_take = null;
            }
            if (format == ImageFormat.NV21 || format == ImageFormat.YUY2 || format == ImageFormat.NV16) {
                // The preview size comes from the parameters chosen in surfaceChanged, and
                // YuvImage reads the frame with these dimensions.
                int w = cameraParameters.getPreviewSize().width;
                int h = cameraParameters.getPreviewSize().height;

                // Java 上轉換類型
                //要轉換圖片的類型 通常為NV21(ImageFormat.NV21)  data要轉換的資料、w h 寬高
                final YuvImage image = new YuvImage(data, format, w, h, null);

                ByteArrayOutputStream os = new ByteArrayOutputStream();

                //進行壓縮
                image.compressToJpeg(new Rect(0, 0, w, h), 80, os);

                byte[] tmp = os.toByteArray();
                //data轉換出來如果為NV21 需要先通過上方類別轉換成jpg格式 才可以轉換成bitmap 否則會報null指標問題
                final BitmapFactory.Options options = new BitmapFactory.Options();
                //採用16 bit讀取
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inMutable = true;
                bitmap_take = BitmapFactory.decodeByteArray(tmp, 0, tmp.length, options);
            } else {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                //採用16 bit讀取
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inMutable = true;
                bitmap_take = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            // The sizes are refreshed from every decoded frame, and onActivityResult later scales
            // picked images to them.
            if (bitmap_take != null) {
                width_take = bitmap_take.getWidth();
                height_take = bitmap_take.getHeight();
                // Mirroring matches pic_callback, so live frames and captures face the same way.
                if (bFrontCamera) {
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1, 1);
                    bitmap_take = Bitmap.createBitmap(bitmap_take, 0, 0, width_take, height_take, matrix, false);
                }
                setTrans();
                demoView.invalidate();
            }
        }
    };

    /**
     * Gives feedback for a press: a vibration when enabled, then, only when sound is on, one short
     * clip chosen by playCode. Code 1 is the click; 0 and any code outside 1 to 3 give the camera
     * click. The previous player is stopped and released first, so only one exists.
     * MediaPlayer.create returns null when it fails, and then nothing plays.
     */
    private void playSound(int playCode) {
        if (bVibrate)
            vibrator.vibrate(VIBRATE_TIME);
        if (!bSound) {
            return;
        }
        if (mpSound != null) {
            mpSound.stop();
            mpSound.release();
            mpSound = null;
        }
        switch (playCode) {
            case 1:
                mpSound = MediaPlayer.create(this, R.raw.click);
                break;
            case 2:
                mpSound = MediaPlayer.create(this, R.raw.deleteme);
                break;
            case 3:
                mpSound = MediaPlayer.create(this, R.raw.rotate2);
                break;
            default:
                mpSound = MediaPlayer.create(this, R.raw.cameraclick);
                break;
        }
        if (mpSound != null)
            mpSound.start();
    }

    /**
     * Back steps out of one layer at a time: the taken shot first, then the settings menu, then
     * the option menu; only in live view does it ask before finishing. Leaving the shot clears
     * dataIndex and calls startPreview, which resumes a preview that takePicture stopped on the
     * high-resolution path.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bShot) {
                bShot = false;
                dataIndex = null;
                camera.startPreview();
                return true;
            } else if (bSetting) {
                bSetting = false;
                return true;
            } else if (bSetType) {
                bSetType = false;
                return true;
            } else {
                // In live view Back asks for confirmation; Cancel leaves everything as it is.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getString(R.string.exitMessage));
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * At low resolution, freezes the last processed preview frame through shot2, and does nothing
     * if none has arrived yet. At high resolution, asks the camera for a full picture and leaves
     * the rest to pic_callback. The preview is started just before takePicture because the camera
     * takes pictures only while previewing.
     */
    private void shot() {
        if (bHighResolution) {
            // bShotCheck blocks a second takePicture until pic_callback clears it, or until
            // the picture fails.
            if (bShotCheck)
                return;
            else if (camera != null) {
                bShotCheck = true;
                try {
                    camera.stopPreview();
                    preview.mHolder.addCallback(preview);
                    preview.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    camera.startPreview();
                    // takePicture answers later in pic_callback. The null arguments ask for no
                    // shutter and no raw callback.
                    camera.takePicture(null, null, pic_callback);
                } catch (Exception ex) {
                    // Any failure here clears bShotCheck, so the next press can try again.
                    bShotCheck = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (bitmap_take == null)
            return;
        else shot2();
    }

    /**
     * Freezes the current picture. It plays the camera click and runs setTrans once more, so
     * bitmap_trans is rebuilt from bitmap_take. It then sets bShot, which stops previewCallback
     * and switches the screen to save, share and discard. bitmap_take already carries the marks of
     * the last setTrans, so the bitmap_trans shown and saved includes them at half size.
     */
    private void shot2() {
        playSound(0);
        dataIndex = null;
        setTrans();
        bShot = true;
        demoView.invalidate();
    }

    /**
     * Steps filterInd to the next of nine colour effects (0 none, 1 aqua up to 8 whiteboard,
     * wrapping after 8), skipping any effect the camera does not list. With supported effects
     * none, mono and sepia and filterInd 0, aqua and blackboard are skipped and mono (3) is set.
     * The choice is written to cameraParameters inside the loop, announced, then applied; with no
     * parameters or effect list the method ends with a failure toast.
     */
    private void setFilter() {
        String modes = "";
        int result = 0;
        boolean bfound;
        if (cameraParameters == null && camera != null)
            cameraParameters = camera.getParameters();
        do {
            // filterInd moves before the first check, so a press always leaves the current effect
            // unless that effect is the only one supported.
            filterInd++;
            if (filterInd >= 9)
                filterInd = 0;
            bfound = true;
            if (cameraParameters == null && camera != null)
                cameraParameters = camera.getParameters();
            if (cameraParameters == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            if (supportColorEffects == null)
                supportColorEffects = cameraParameters.getSupportedColorEffects();
            if (supportColorEffects == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
                return;
            } else {
                switch (filterInd) {
                    case 1:
                        modes = Camera.Parameters.EFFECT_AQUA;
                        // indexOf searches the camera's list; -1 means the effect is not
                        // supported, and the loop tries the next index.
                        result = supportColorEffects.indexOf(modes);
                        boolean bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                    case 2:
                        modes = Camera.Parameters.EFFECT_BLACKBOARD;
                        result = supportColorEffects.indexOf(modes);
                        bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                    case 3:
                        modes = Camera.Parameters.EFFECT_MONO;
                        result = supportColorEffects.indexOf(modes);
                        bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                    case 4:
                        modes = Camera.Parameters.EFFECT_NEGATIVE;
                        result = supportColorEffects.indexOf(modes);
                        bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                    case 5:
                        modes = Camera.Parameters.EFFECT_POSTERIZE;
                        result = supportColorEffects.indexOf(modes);
                        bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                    case 6:
                        modes = Camera.Parameters.EFFECT_SEPIA;
                        result = supportColorEffects.indexOf(modes);
                        bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                    case 7:
                        modes = Camera.Parameters.EFFECT_SOLARIZE;
                        result = supportColorEffects.indexOf(modes);
                        bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                    case 8:
                        modes = Camera.Parameters.EFFECT_WHITEBOARD;
                        result = supportColorEffects.indexOf(modes);
                        bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                    default:
                        modes = Camera.Parameters.EFFECT_NONE;
                        result = supportColorEffects.indexOf(modes);
                        bfound1 = result != -1;
                        if (bfound && bfound1)
                            cameraParameters.setColorEffect(modes);
                        bfound = bfound && bfound1;
                        break;
                }
            }
        } while (!bfound || cameraParameters.getColorEffect() == null);
        switch (filterInd) {
            case 1:
                Toast.makeText(getApplicationContext(), getString(R.string.aqua), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(), getString(R.string.blackboard), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getApplicationContext(), getString(R.string.mono), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(getApplicationContext(), getString(R.string.negative), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(getApplicationContext(), getString(R.string.posterize), Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(getApplicationContext(), getString(R.string.sepia), Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(getApplicationContext(), getString(R.string.solarize), Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(getApplicationContext(), getString(R.string.whiteboard), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getApplicationContext(), getString(R.string.no_filter), Toast.LENGTH_SHORT).show();
                break;
        }
        // The effect reaches the camera only here, after the toast has announced it.
        try {
            if (camera != null && cameraParameters != null)
                camera.setParameters(cameraParameters);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * bitmap_take is the full-size working picture (frame, capture or picked image) that setTrans
     * paints on. bitmap_trans is its half-size copy, used for face detection and, after a shot,
     * for display and saving.
     */
    private Bitmap bitmap_trans = null, bitmap_take = null;
    /**
     * URI of the last gallery pick, kept for the dialog buttons that decode it after
     * onActivityResult has returned.
     */
    private Uri selectedImage;
    /**
     * Labels indexed by the position of the largest of the model's seven outputs.
     */
    private static final String[] EMOTIONS = {"Angry", "Disgust", "Fear", "Happy", "Sad", "Surprise", "Neutral"};
    /**
     * Parallel to EMOTIONS, giving each label's colour, the same colour the spotlight mask in
     * setTrans keeps for that index.
     */
    private static final int[] EMOTIONCOLOR = {Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.BLUE, Color.MAGENTA, Color.WHITE};

    /**
     * Builds dataIndex to bend the picture across its width. The source width lies on an arc of
     * angle preangle with radius R = width_take / preangle, and the output width is that arc's
     * chord, 2R sin(preangle / 2). For 640 pixels and preangle π/2, R ≈ 407 and the output is 576
     * wide; column 288 reads source 320 and column 0 reads 0. Indices are clamped to the last
     * source column.
     */
    private void transHConcave() {
        double R = width_take / preangle;
        width_trans = (int) (2 * R * Math.sin(preangle / 2));
        height_trans = height_take;
        dataIndex = new int[width_trans];
        for (int i = 0; i < width_trans; i++) {
            dataIndex[i] = (int) (R * (preangle / 2 - Math.asin((width_trans / 2 - i) / R)));
            if (dataIndex[i] >= width_take)
                dataIndex[i] = width_take - 1;
        }
    }

    /**
     * The opposite bend. The source width is the chord of an arc of angle preangle, with R =
     * width_take / (2 sin(preangle / 2)), and the output width is the arc length R * preangle.
     * Each half maps output column i through R sin(i / R), measured from its own edge. For 640
     * pixels and π/2, R ≈ 452.5 and the output is 710 wide; column 0 reads 0 and column 354 reads
     * 318.
     */
    private void transHConvex() {
        double R = width_take / 2.0 / Math.sin(preangle / 2);
        width_trans = (int) (R * preangle);
        height_trans = height_take;
        dataIndex = new int[width_trans];
        for (int i = 0; i < width_trans; i++) {
            if (i < width_trans / 2)
                dataIndex[i] = (int) (R * Math.sin(i / R));
            else
                dataIndex[i] = (int) (width_take - R * Math.sin(preangle / 2 - (i - width_trans / 2) / R));
            if (dataIndex[i] >= width_take)
                dataIndex[i] = width_take - 1;
        }
    }

    /**
     * Same mapping as transHConcave, applied along the height: output rows map to source rows.
     */
    private void transVConcave() {
        double R = height_take / preangle;
        height_trans = (int) (2 * R * Math.sin(preangle / 2));
        width_trans = width_take;
        dataIndex = new int[height_trans];
        for (int i = 0; i < height_trans; i++) {
            dataIndex[i] = (int) (R * (preangle / 2 - Math.asin((height_trans / 2 - i) / R)));
            if (dataIndex[i] >= height_take)
                dataIndex[i] = height_take - 1;
        }
    }

    /**
     * Same mapping as transHConvex, applied along the height: output rows map to source rows.
     */
    private void transVConvex() {
        double R = height_take / 2.0 / Math.sin(preangle / 2);
        height_trans = (int) (R * preangle);
        width_trans = width_take;
        dataIndex = new int[height_trans];
        for (int i = 0; i < height_trans; i++) {
            if (i < height_trans / 2)
                dataIndex[i] = (int) (R * Math.sin(i / R));
            else
                dataIndex[i] = (int) (height_take - R * Math.sin(preangle / 2 - (i - height_trans / 2) / R));
            if (dataIndex[i] >= height_take)
                dataIndex[i] = height_take - 1;
        }
    }

    /**
     * Maps each column to the first column of its block of mosaic_n; with 4, columns 0 to 3 read 0
     * and 4 to 7 read 4. mosaic_n must be at least 1, or the division throws ArithmeticException.
     */
    private void transMosaic(int mosaic_n) {
        width_trans = width_take;
        height_trans = height_take;
        dataIndex = new int[width_trans];
        for (int i = 0; i < width_trans; i++) {
            dataIndex[i] = i / mosaic_n * mosaic_n;
        }
    }

    /**
     * Identity map: output column i reads source column i, with the output the same size as the
     * source.
     */
    private void transNormal() {
        width_trans = width_take;
        height_trans = height_take;
        dataIndex = new int[width_trans];
        for (int i = 0; i < width_trans; i++) {
            dataIndex[i] = i;
        }
    }

    private void showMosaic(int level) {
        for (int i = 0; i < height_trans; i++) {
            if (i % level == 0)
                bitmap_take.getPixels(tempInData, 0, width_take, 0, i, width_take, 1);
            for (int j = 0; j < width_trans; j++) {
                tempOutData[j] = tempInData[dataIndex[j]];
            }
            bitmap_trans.setPixels(tempOutData, 0, width_trans, 0, i, width_trans, 1);
        }
    }

    /**
     * Copies source row dataIndex[i] into output row i through tempInData, one row at a time. The
     * row length is width_trans, which equals width_take for the vertical maps.
     */
    private void showVertical() {
        for (int i = 0; i < height_trans; i++) {
            bitmap_take.getPixels(tempInData, 0, width_trans, 0, dataIndex[i], width_trans, 1);
            bitmap_trans.setPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
        }
    }

    private void showHorizontal() {
        for (int i = 0; i < width_trans; i++) {
            bitmap_take.getPixels(tempInData, 0, 1, dataIndex[i], 0, 1, height_trans);
            bitmap_trans.setPixels(tempInData, 0, 1, i, 0, 1, height_trans);
        }
    }

    /**
     * Keeps the top three bits of each colour channel by clearing the low five, leaving eight
     * levels per channel; 0xff7f3a21 becomes 0xff602020. Alpha is untouched.
     */
    private void showPainting() {
        for (int i = 0; i < height_trans; i++) {
            bitmap_take.getPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
            for (int j = 0; j < width_trans; j++) {
                tempInData[j] = tempInData[j] & ~0x1f1f1f;
            }
            bitmap_trans.setPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
        }
    }

    /**
     * Thresholds each pixel's approximate brightness, (3R + 4G + B) / 8, against 0x80. bweffect 1
     * makes every pixel black or white; 2 turns only bright pixels white; 0 or any other value
     * turns only dark pixels black. For (100, 150, 60): (300 + 600 + 60) >> 3 = 120, so the pixel
     * counts as dark.
     */
    private void showBW() {
        for (int i = 0; i < height_trans; i++) {
            bitmap_take.getPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
            for (int j = 0; j < width_trans; j++) {
                switch (bweffect) {
                    default:
                        if ((Color.red(tempInData[j]) * 3 + (Color.green(tempInData[j]) << 2) + Color.blue(tempInData[j])) >> 3 < 0x80)
                            tempInData[j] = 0xff000000;
                        break;
                    case 1:
                        if ((Color.red(tempInData[j]) * 3 + (Color.green(tempInData[j]) << 2) + Color.blue(tempInData[j])) >> 3 < 0x80) {
                            tempInData[j] = 0xff000000;
                        } else
                            tempInData[j] = 0xffffffff;
                        break;
                    case 2:
                        if ((Color.red(tempInData[j]) * 3 + (Color.green(tempInData[j]) << 2) + Color.blue(tempInData[j])) >> 3 >= 0x80)
                            tempInData[j] = 0xffffffff;
                        break;
                }
            }
            bitmap_trans.setPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
        }
    }

    /**
     * ANDs every pixel with an opaque colour, keeping only the channels that colour has. colorInd
     * 0 keeps red, 1 green, 2 blue, 3 cyan, 4 magenta, 5 yellow, and any other value keeps the
     * initial red. With cyan, 0xff8040c0 becomes 0xff0040c0.
     */
    private void showColor() {
        int colors = Color.rgb(255, 0, 0);
        switch (colorInd) {
            case 0:
                colors = Color.rgb(255, 0, 0);
                break;
            case 1:
                colors = Color.rgb(0, 255, 0);
                break;
            case 2:
                colors = Color.rgb(0, 0, 255);
                break;
            case 3:
                colors = Color.rgb(0, 255, 255);
                break;
            case 4:
                colors = Color.rgb(255, 0, 255);
                break;
            case 5:
                colors = Color.rgb(255, 255, 0);
                break;
        }
        for (int i = 0; i < height_trans; i++) {
            bitmap_take.getPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
            for (int j = 0; j < width_trans; j++) {
                tempInData[j] = tempInData[j] & colors;
            }
            bitmap_trans.setPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
        }
    }

    /**
     * Applies one mask entry from setTrans to one pixel. Channels that are zero in the mask are
     * divided by 1.1, then transformH scales the whole colour by the mask's alpha over 255.
     * Outside a beam the mask is 0xaaffffff, so a pixel (200, 100, 50) dims to (133, 66, 33).
     * Inside a beam for index 3, the mask is opaque with blue cleared, so the pixel becomes (200,
     * 100, 44).
     */
    int transformColor(int color, int transColor) {
        float f1 = Color.alpha(transColor) * 1.f / 255;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // darken the channels the mask has switched off
        if (Color.red(transColor) == 0)
            r = (int) (r / 1.1f);
        if (Color.green(transColor) == 0)
            g = (int) (g / 1.1f);
        if (Color.blue(transColor) == 0)
            b = (int) (b / 1.1f);
        return transformH(Color.rgb(r, g, b), 0, 1, f1);
    }

    /**
     * Multiplies the colour by a 3x3 matrix built from a hue angle in degrees, a saturation s and
     * a brightness value, truncating each result. With angle 0 the sine terms vanish, and the
     * matrix is value times the identity except for -0.001 * value in the blue row; transformColor
     * uses it that way to scale brightness. Results are not clamped, so each sum must stay within
     * 0 to 255 for Color.rgb to pack it.
     */
    int transformH(int color, float angle, float s, float value) {
        double cosh, sinh;
        cosh = (float) (Math.cos(angle * Math.PI / 180.0) * s * value);
        sinh = (float) (Math.sin(angle * Math.PI / 180.0) * s * value);
        double x11 = 0.299 * value + 0.701 * cosh + 0.168 * sinh;
        double x12 = 0.587 * value - 0.587 * cosh + 0.330 * sinh;
        double x13 = 0.114 * value - 0.114 * cosh - 0.497 * sinh;

        double x21 = 0.299 * value - 0.299 * cosh - 0.328 * sinh;
        double x22 = 0.587 * value + 0.413 * cosh + 0.035 * sinh;
        double x23 = 0.114 * value - 0.114 * cosh + 0.292 * sinh;

        double x31 = 0.299 * value - 0.300 * cosh + 1.250 * sinh;
        double x32 = 0.587 * value - 0.588 * cosh - 1.050 * sinh;
        double x33 = 0.114 * value + 0.886 * cosh - 0.203 * sinh;

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.rgb((int) (x11 * r + x12 * g + x13 * b),
                (int) (x21 * r + x22 * g + x23 * b),
                (int) (x31 * r + x32 * g + x33 * b));

    }

    /**
     * Per-pixel ARGB mask for the spotlight, indexed [x][y]. Its alpha sets the brightness, and
     * zero colour channels mark the channels to dim.
     */
    int[][] bitmap_mask;

    /**
     * Runs the whole analysis on bitmap_take and paints the results onto it. It makes the
     * half-size copy bitmap_trans and finds up to numberOfFace faces there. For each face with
     * confidence at least FACE_CONFIDENCE, it builds a box from the eye distance, feeds a 100x100
     * crop to the model and keeps the most likely of seven classes. With the spotlight on, it dims
     * the picture and lights a coloured beam toward each face, then draws box, label, icon and
     * accessory at full size.
     */
    private void setTrans() {
        // tempInData and bitmap_mask are sized from the frame, and allocated again when a frame of
        // another size, such as a high-resolution picture, reaches here. bitmap_mask is indexed [x][y].
        if (tempInData == null || bitmap_mask.length != width_take || bitmap_mask[0].length != height_take) {
            tempInData = new int[width_take];
            bitmap_mask = new int[width_take][height_take];
        }
        // The whole mask starts at alpha 0xaa with all channels on, which transformColor turns
        // into two-thirds brightness with no tint.
        if (bSpotLight) {
            for (int w = 0; w < width_take; w++)
                for (int h = 0; h < height_take; h++)
                    bitmap_mask[w][h] = 0xaaffffff;
        }
        width_trans = width_take >> 1;
        height_trans = height_take >> 1;
        // bitmap_trans is taken before this call paints anything, so it holds bitmap_take as it
        // was on entry.
        bitmap_trans = Bitmap.createScaledBitmap(bitmap_take, width_trans, height_trans, true);
        // A new detector is made on each call because its size must equal the bitmap searched.
        // findFaces fills faceDetected and returns how many faces it found, at most numberOfFace
        // (3).
        faceDetected = new FaceDetector.Face[numberOfFace];
        myFaceDetect = new FaceDetector(width_trans, height_trans, numberOfFace);

        numberOfFaceDetected = myFaceDetect.findFaces(bitmap_trans, faceDetected);
        for (int f = 0; f < numberOfFaceDetected; f++) {
            FaceDetector.Face face = faceDetected[f];
            // Faces below FACE_CONFIDENCE are marked in bFaceSkip, so the drawing pass and realNum
            // skip them too.
            if (face.confidence() < FACE_CONFIDENCE) {
                bFaceSkip[f] = true;
                continue;
            } else bFaceSkip[f] = false;
            PointF myMidPoint = new PointF();
            face.getMidPoint(myMidPoint);
            // The eye distance is truncated to a whole pixel.
            float eyeDist = (int) face.eyesDistance();
            // The box, in half-size pixels, is 2.5 eye distances wide, centred on the mid point,
            // and 2.9 tall, starting one eye distance above it. For eyes 40 apart with mid point
            // (200, 150), it spans x 150 to 250 and y 110 to 226. It is then clipped to the
            // bitmap.
            nx[f] = (int) myMidPoint.x - eyeDist * 2.5f / 2;
            nw[f] = eyeDist * 2.5f;
            ny[f] = (int) myMidPoint.y - eyeDist * 2.9f / 2.9f;
            nh[f] = eyeDist * 2.9f;
            if (nx[f] < 0)
                nx[f] = 0;
            if (ny[f] < 0)
                ny[f] = 0;
            // Clipping keeps the crop inside bitmap_trans; createBitmap throws for a region that
            // reaches outside it.
            if (nx[f] + nw[f] >= width_trans)
                nw[f] = width_trans - nx[f];
            if (ny[f] + nh[f] >= height_trans)
                nh[f] = height_trans - ny[f];
            // The crop is scaled to 100x100, and each pixel's R, G and B go into the buffer as
            // three four-byte big-endian ints, row by row, 120000 bytes in all.
            final int cropSize = 100;
            ByteBuffer data = ByteBuffer.allocate(4 * 3 * cropSize * cropSize);
            Bitmap tempBitmap = Bitmap.createBitmap(bitmap_trans, (int) nx[f], (int) ny[f], (int) nw[f], (int) nh[f]);
            tempBitmap = Bitmap.createScaledBitmap(tempBitmap, cropSize, cropSize, true);
            for (int y = 0; y < cropSize; y++) {
                for (int x = 0; x < cropSize; x++) {
                    int pixel = tempBitmap.getPixel(x, y);
                    int R = Color.red(pixel);
                    int G = Color.green(pixel);
                    int B = Color.blue(pixel);
                    data.order(ByteOrder.BIG_ENDIAN).putInt(R);
                    data.order(ByteOrder.BIG_ENDIAN).putInt(G);
                    data.order(ByteOrder.BIG_ENDIAN).putInt(B);
                }
            }
            ByteBuffer buffer = ByteBuffer.allocate(2 * 2 * 7);
            TensorImage inputImageBuffer = new TensorImage(tflite.getInputTensor(0).dataType());
            TensorBuffer outputProbabilityBuffer = TensorBuffer.createFixedSize(tflite.getOutputTensor(0).shape(), tflite.getOutputTensor(0).dataType());
            // Shape 100x100x12 in UINT8 gives 120000 elements, one per byte written into data, so
            // the two sizes match.
            TensorBuffer tb = TensorBuffer.createFixedSize(new int[]{cropSize, cropSize, 12}, DataType.UINT8);
            ((Buffer) data).flip();
            // The flip just above sets the limit to the bytes written and the position to 0, so
            // loading reads from the start. The call goes through Buffer because ByteBuffer's own
            // flip override exists only on newer Java runtimes.
            tb.loadBuffer(data);
            inputImageBuffer.load(tb);
            // rewind puts the output buffer's position at 0 before the interpreter writes its
            // results into it.
            tflite.run(inputImageBuffer.getBuffer(), ((Buffer) outputProbabilityBuffer.getBuffer()).rewind());
            ByteBuffer outputBuffer = outputProbabilityBuffer.getBuffer();
            ((Buffer) outputBuffer).flip();
            // Reads the seven outputs as little-endian floats and keeps the largest; >= lets a
            // later index win a tie. For outputs 0.1, 0.05, 0.02, 0.6, 0.1, 0.1 and 0.03, the face
            // gets index 3, Happy, drawn in yellow. maskInd takes the same index for the beam
            // below.
            float[] values = new float[7];
            faceProb[f] = 0;
            for (int ind = 0; ind < 7; ind++) {
                values[ind] = outputBuffer.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                if (values[ind] >= faceProb[f]) {
                    faceProb[f] = values[ind];
                    faceInd[f] = ind;
                    maskInd = ind;
                }
            }
            // light beam from a point above the image down onto the face
            float beamTopX = width_trans * (f + 1) / (numberOfFaceDetected + 1), beamTopY = -height_trans * 1.f / 1.8f;
            // The beam apexes spread faces evenly across the top; with width_trans 320 and two
            // faces they sit at x 106 and 213 (integer division), 1/1.8 of the half height above
            // the top edge. The two edges run from the apex to points 1.5 eye distances either
            // side of the face centre, one eye distance below the mid point. The slopes are dy/dx
            // of those lines.
            float beamDy = beamTopY - ((int) myMidPoint.y + eyeDist);
            float beamDxLeft = (beamTopX - ((int) myMidPoint.x - eyeDist * 1.5f));
            float beamDxRight = (beamTopX - ((int) myMidPoint.x + eyeDist * 1.5f));
            float leftSlope = beamDy / beamDxLeft;
            float rightSlope = beamDy / beamDxRight;
            // ratiox and ratioy come from integer division, so they are whole numbers: 2 for these
            // half-size copies of any picture at least two pixels across.
            float ratiox = width_take / width_trans;
            float ratioy = height_take / height_trans;
            // Rows are walked at full size. For each row, the two edge lines give the span
            // [startX, endX) to light, clamped to the bitmap.
            for (int y = 0; y < height_take; y++) {
                int startX = (int) (ratiox * beamTopX - ratioy * (beamTopY - y) / leftSlope);
                if (startX < 0) startX = 0;
                int endX = (int) (ratiox * beamTopX - ratioy * (beamTopY - y) / rightSlope);
                if (endX > width_take) endX = width_take;
                // Without the spotlight, the span is computed but the mask is left as it is.
                if (!bSpotLight) continue;
                for (int x = startX; x < endX; x++) {
                    //情緒
                    switch (maskInd) {
                        // Inside the beam the alpha becomes 0xff, and the channels outside the
                        // emotion's colour are cleared, matching EMOTIONCOLOR. Index 1 keeps
                        // green, 2 green and blue, 3 red and green, 4 blue, 5 red and blue, 0 and
                        // the default red, and 6 sets white. Where beams overlap, a pixel keeps
                        // only the channels both leave, unless one beam is index 6, which turns
                        // everything back on.
                        case 1:
                            bitmap_mask[x][y] |= 0xff << 24;
                            bitmap_mask[x][y] &= ~0xff00ff;
                            break;
                        case 2:
                            bitmap_mask[x][y] |= 0xff << 24;
                            bitmap_mask[x][y] &= ~0xff0000;
                            break;
                        case 3:
                            bitmap_mask[x][y] |= 0xff << 24;
                            bitmap_mask[x][y] &= ~0xff;
                            break;
                        case 4:
                            bitmap_mask[x][y] |= 0xff << 24;
                            bitmap_mask[x][y] &= ~0xffff00;
                            break;
                        case 5:
                            bitmap_mask[x][y] |= 0xff << 24;
                            bitmap_mask[x][y] &= ~0xff00;
                            break;
                        case 6:
                            bitmap_mask[x][y] |= 0xffffffff;
                            break;
                        default:
                            bitmap_mask[x][y] |= 0xff << 24;
                            bitmap_mask[x][y] &= ~0xffff;
                            break;
                    }
                }
            }
        }
        //apply spotlight mask
        if (bSpotLight) {
            // The mask is applied row by row through tempInData. Any exception, such as setPixels
            // on a bitmap that cannot be changed, quietly ends the pass, and the rows already done
            // stay as they are.
            try {
                for (int y = 0; y < height_take; y++) {
                    bitmap_take.getPixels(tempInData, 0, width_take, 0, y, width_take, 1);
                    for (int x = 0; x < width_take; x++) {
                        tempInData[x] = transformColor(tempInData[x], bitmap_mask[x][y]);
                    }
                    bitmap_take.setPixels(tempInData, 0, width_take, 0, y, width_take, 1);
                }
            } catch (Exception ex) {
            }
        }
        // Everything below is painted onto bitmap_take at full size, so the marks become part of
        // the picture. Box coordinates from the half-size copy are scaled up by scaleX and scaleY,
        // about 2.
        Canvas myCanvas = new Canvas(bitmap_take);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        // realNum counts the faces that passed the confidence test; onDraw shows it.
        realNum = 0;
        for (int f = 0; f < numberOfFaceDetected; f++) {
            if (bFaceSkip[f])
                continue;
            else realNum++;
            float scaleX = 1.f * width_take / width_trans;
            float scaleY = 1.f * height_take / height_trans;
            if (bShowRect) {
                //set color
                paint.setColor(Color.BLUE);
                paint.setStyle(Paint.Style.STROKE);
                //draw the rectangle
                myCanvas.drawRect(nx[f] * scaleX, ny[f] * scaleY, (nx[f] + nw[f]) * scaleX, (ny[f] + nh[f]) * scaleY, paint);
            }

            if (bShowLabel) {
                //set paint property
                paint.setColor(EMOTIONCOLOR[faceInd[f]]);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setStyle(Paint.Style.FILL);
                // The label text is half the box width high and centred below the box.
                paint.setTextSize(nw[f] / 2);
                //draw the label
                myCanvas.drawText(EMOTIONS[faceInd[f]], (nx[f] + nw[f] / 2) * scaleX, (ny[f] + nh[f]) * scaleY + nh[f] / 2.5f, paint);
            }

            if (bConfidence) {
                // The emotion icon is a square half the full-size box width, centred over the box
                // and lifted 1.2 of its own height above the top edge. With nw 100 and scaleX 2,
                // it is 100 pixels.
                Bitmap confidenceBitmap;
                switch (faceInd[f]) {
                    case 1:
                        confidenceBitmap = Bitmap.createScaledBitmap(bitmapDisgust, (int) (nw[f] * scaleX / 2), (int) (nw[f] * scaleX / 2), true);
                        break;
                    case 2:
                        confidenceBitmap = Bitmap.createScaledBitmap(bitmapFear, (int) (nw[f] * scaleX / 2), (int) (nw[f] * scaleX / 2), true);
                        break;
                    case 3:
                        confidenceBitmap = Bitmap.createScaledBitmap(bitmapHappy, (int) (nw[f] * scaleX / 2), (int) (nw[f] * scaleX / 2), true);
                        break;
                    case 4:
                        confidenceBitmap = Bitmap.createScaledBitmap(bitmapSad, (int) (nw[f] * scaleX / 2), (int) (nw[f] * scaleX / 2), true);
                        break;
                    case 5:
                        confidenceBitmap = Bitmap.createScaledBitmap(bitmapSurprise, (int) (nw[f] * scaleX / 2), (int) (nw[f] * scaleX / 2), true);
                        break;
                    case 6:
                        confidenceBitmap = Bitmap.createScaledBitmap(bitmapNeutral, (int) (nw[f] * scaleX / 2), (int) (nw[f] * scaleX / 2), true);
                        break;
                    default:
                        confidenceBitmap = Bitmap.createScaledBitmap(bitmapAngry, (int) (nw[f] * scaleX / 2), (int) (nw[f] * scaleX / 2), true);
                        break;
                }
                myCanvas.drawBitmap(confidenceBitmap, (nx[f] + nw[f] / 2) * scaleX - confidenceBitmap.getWidth() / 2, ny[f] * scaleY - confidenceBitmap.getHeight() * 1.2f, paint);
            }

            if (!bAccessory)
                continue;
            // Accessories follow the class: horns at the top corners for 0, a green or blue circle
            // over the whole box for 1 and 2, two red circles a little below the top corners for
            // 3, tear drops there for 4, an exclamation mark at the top right for 5, and nothing
            // for 6. Corner items are squares a third of the box width.
            switch (faceInd[f]) {
                case 1: {
                    Bitmap accessoryBitmap = Bitmap.createScaledBitmap(bitmapGreenCircle, (int) (nw[f] * scaleX * 1.1), (int) (nh[f] * scaleY * 1.1), true);
                    myCanvas.drawBitmap(accessoryBitmap, nx[f] * scaleX, ny[f] * scaleY, paint);
                    break;
                }
                case 2: {
                    Bitmap accessoryBitmap = Bitmap.createScaledBitmap(bitmapBlueCircle, (int) (nw[f] * scaleX * 1.1), (int) (nh[f] * scaleY * 1.1), true);
                    myCanvas.drawBitmap(accessoryBitmap, nx[f] * scaleX, ny[f] * scaleY, paint);
                    break;
                }
                case 3: {
                    Bitmap accessoryBitmap = Bitmap.createScaledBitmap(bitmapRedCircle, (int) (nw[f] * scaleX / 3), (int) (nw[f] * scaleX / 3), true);
                    float x = nx[f] * scaleX;
                    float y = ny[f] * scaleY + accessoryBitmap.getHeight() * 1.2f;
                    myCanvas.drawBitmap(accessoryBitmap, x, y, paint);
                    x = nx[f] * scaleX + nw[f] * scaleX - accessoryBitmap.getWidth();
                    myCanvas.drawBitmap(accessoryBitmap, x, y, paint);
                    break;
                }
                case 4: {
                    Bitmap accessoryBitmap = Bitmap.createScaledBitmap(bitmapLeftDrop, (int) (nw[f] * scaleX / 3), (int) (nw[f] * scaleX / 3), true);
                    float x = nx[f] * scaleX;
                    float y = ny[f] * scaleY + accessoryBitmap.getHeight() * 1.2f;
                    myCanvas.drawBitmap(accessoryBitmap, x, y, paint);
                    accessoryBitmap = Bitmap.createScaledBitmap(bitmapRightDrop, (int) (nw[f] * scaleX / 3), (int) (nw[f] * scaleX / 3), true);
                    x = nx[f] * scaleX + nw[f] * scaleX - accessoryBitmap.getWidth();
                    myCanvas.drawBitmap(accessoryBitmap, x, y, paint);
                    break;
                }
                case 5: {
                    Bitmap accessoryBitmap = Bitmap.createScaledBitmap(bitmapExclamation, (int) (nw[f] * scaleX / 3), (int) (nw[f] * scaleX / 3), true);
                    float x = (nx[f] + nw[f]) * scaleX;
                    float y = ny[f] * scaleY;
                    myCanvas.drawBitmap(accessoryBitmap, x, y, paint);
                    break;
                }
                case 6:
                    break;
                default: {
                    Bitmap accessoryBitmap = Bitmap.createScaledBitmap(bitmapLeftHorn, (int) (nw[f] * scaleX / 3), (int) (nw[f] * scaleX / 3), true);
                    float x = nx[f] * scaleX;
                    float y = ny[f] * scaleY - accessoryBitmap.getHeight() / 2;
                    myCanvas.drawBitmap(accessoryBitmap, x, y, paint);
                    // The right horn's x uses the left horn's width; both are scaled to the same
                    // square, so the result is the same.
                    x = nx[f] * scaleX + nw[f] * scaleX - accessoryBitmap.getWidth();
                    accessoryBitmap = Bitmap.createScaledBitmap(bitmapRightHorn, (int) (nw[f] * scaleX / 3), (int) (nw[f] * scaleX / 3), true);
                    myCanvas.drawBitmap(accessoryBitmap, x, y, paint);
                    break;
                }
            }
        }
    }

    /**
     * A CountDownTimer used as a repeating tick. Each onTick takes 1000 off a running self-timer,
     * calls shot when it reaches 0, and redraws. With no self-timer running a tick does nothing,
     * and onFinish after a full day does nothing either.
     */
    private class MyTimer extends CountDownTimer {
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timerCount > 0) {
                timerCount -= 1000;
                if (timerCount <= 0) {
                    timerCount = 0;
                    shot();
                }
                demoView.invalidate();
            }
        }

        @Override
        public void onFinish() {
        }
    }

    private FrameLayout frameLayout = null;
    private DemoView demoView;
    private LinearLayout layoutDemo = null;
    private Vibrator vibrator;
    private MediaPlayer mpSound = null;
    /**
     * Mode and option flags shared by drawing, touch handling and setTrans. bSetting, bSetType and
     * bIntro pick the screen; the others hold the stored options and the torch state.
     */
    private boolean bSetting = false, bSound, bVibrate, bLight, bShowRect, bSpotLight, bAccessory, bShowLabel, bConfidence, bFrontCamera, bIntro;
    /**
     * timerCount is the self-timer's remaining milliseconds (0 when idle), and timerInd its
     * setting, from 0 for none to 3 for 10 s. The rest are icon top-left corners from
     * calParameter.
     */
    private int timerCount = 0, timerInd, cameraSwitchX, cameraSwitchY, lightX, lightY, soundX, soundY, shotX, shotY, openFileX, openFileY, settingX, settingY, vibrateX, vibrateY, filterX, filterY, timerX, timerY, resolutionX, resolutionY, showIntroX, showIntroY;
    private int touchX, touchY, shareY, shareX, saveX, saveY, deleteX, deleteY, showRectX, showRectY, spotLightX, spotLightY, accessoryX, accessoryY, showLabelX, showLabelY, confidenceX, confidenceY, typeX, typeY, editFileX, editFileY;
    /**
     * introStage is the page of the intro, 0 to 4.
     */
    private int introX, introY, skipX, skipY, nextX, nextY, prevX, prevY, skipW, skipH, nextW, nextH, prevW, prevH, introStage = 0;
    private int iconWidth, iconHeight, filterInd;
    private Bitmap bitmapVibrateOn, bitmapVibrateOff, bitmapSoundOn, bitmapSoundOff, bitmapOpenFile, bitmapCameraSwitch, bitmapOpenCamera, bitmapEditFile;
    private Bitmap bitmapLightOn, bitmapLightOff, bitmapAccessory, bitmapConfidence, bitmapShowLabel, bitmapSpotLight, bitmapShowRect;
    private Bitmap bitmapNoShowRect, bitmapNoSpotLight, bitmapNoAccessory, bitmapNoShowLabel, bitmapNoConfidence;
    private Bitmap bitmapTouch, bitmapBack, bitmapShot, bitmapAqua, bitmapBlackBoard, bitmapMono, bitmapNegative, bitmapPosterize, bitmapSepia, bitmapSolarize, bitmapWhiteBoard, bitmapNoFilter;
    private Bitmap bitmapHigh, bitmapLow, bitmapDig1, bitmapDig2, bitmapDig3, bitmapDig4, bitmapDig5, bitmapDig6, bitmapDig7, bitmapDig8, bitmapDig9, bitmapDig10, bitmapShowIntro, bitmapSetting, bitmapNoTimer, bitmapSec2, bitmapSec5, bitmapSec10, bitmapShare, bitmapSave;
    private Bitmap bitmapRightHorn, bitmapLeftHorn, bitmapRightDrop, bitmapLeftDrop, bitmapRedCircle, bitmapGreenCircle, bitmapBlueCircle, bitmapExclamation;
    private Bitmap bitmapAngry, bitmapDisgust, bitmapFear, bitmapHappy, bitmapSad, bitmapSurprise, bitmapNeutral;
    /**
     * Parameters read in surfaceChanged and edited in place by the flash and filter buttons; each
     * change reaches the camera through setParameters.
     */
    private Camera.Parameters cameraParameters = null;
    /**
     * Request code shared by the permission request in onCreate and its answer.
     */
    private static final int CAMERA_PERMISSION = 1;
    private static final int LOCATION_PERMISSION = 2;
    private static final int WRITE_PERMISSION = 3;
    private static final int AUDIO_PERMISSION = 4;
    private static final int MAX_FACE_NUM = 10;
    private static final int SHUFFLE_MAX = 40;
    private static final int SHUFFLE_INIT = 10;
    private static final float WIDEN_MAX = 3.f;
    private static final float WIDEN_INIT = 1.5f;
    private static final float HEIGHTEN_MAX = 3.f;
    private static final float HEIGHTEN_INIT = 1.5f;
    private static final int MOSAIC_MIN = 4;
    private static final float WIDEN_INTERVAL = 0.5f;
    private static final float HEIGHTEN_INTERVAL = 0.5f;
    private static final int SHUFFLE_INTERVAL = 10;
    private static final double PREANGLE_MAX = Math.PI;
    private static final double PREANGLE_INIT = 2.670353755551324;
    private static final double PREANGLE_INTERVAL = 0.15707963267948966;
    /**
     * SharedPreferences file name; the keys below each hold a value as a string.
     */
    private static final String PREF = "DALMENO_EMOTIONRATECAMERA";
    /**
     * Start index handed to the picture viewer activity.
     */
    private static final String PREF_RESIND = "EMOTIONRATECAMERA_RESIND";
    private static final String PREF_TYPE = "EMOTIONRATECAMERA_TYPE";
    private static final String PREF_TIMER = "EMOTIONRATECAMERA_TIMER";
    private static final String PREF_SOUND = "EMOTIONRATECAMERA_SOUND";
    private static final String PREF_VIBRATE = "EMOTIONRATECAMERA_VIBRATE";
    private static final String PREF_FRONTCAMERA = "EMOTIONRATECAMERA_FRONTCAMERA";
    private static final String PREF_HIGHRESOLUTION = "EMOTIONRATECAMERA_HIGHRESOLUTION";
    private static final String PREF_INTRODUCTION = "EMOTIONRATECAMERA_INTRODUCTION";
    private static final String PREF_COLORIND = "EMOTIONRATECAMERA_COLORIND";
    private static final String PREF_MOSAICLEN = "EMOTIONRATECAMERA_MOSAICLEN";
    private static final String PREF_WIDENRATIO = "EMOTIONRATECAMERA_WIDENRATIO";
    private static final String PREF_HEIGHTENRATIO = "EMOTIONRATECAMERA_HEIGHTENRATIO";
    private static final String PREF_PREANGLE = "EMOTIONRATECAMERA_PREANGLE";
    private static final String PREF_BWEFFECT = "EMOTIONRATECAMERA_BWEFFECT";
    private static final String PREF_SHUFFLENUM = "EMOTIONRATECAMERA_SHUFFLENUM";
    private static final String PREF_SHOWRECT = "EMOTIONRATECAMERA_SHOWRECT";
    private static final String PREF_SPOTLIGHT = "EMOTIONRATECAMERA_SPOTLIGHT";
    private static final String PREF_ACCESSORY = "EMOTIONRATECAMERA_ACCESSORY";
    private static final String PREF_SHOWLABEL = "EMOTIONRATECAMERA_SHOWLABEL";
    private static final String PREF_CONFIDENCE = "EMOTIONRATECAMERA_CONFIDENCE";
    /**
     * Request code for the gallery pick that onActivityResult answers.
     */
    private static final int SELECT_IMAGE = 100;
    private static final int VIBRATE_TIME = 100;
    /**
     * Pixel-count ceiling used by both the size ranking in surfaceChanged and maxW and maxH.
     */
    private static final int MAX_PIC_SIZE = 480000;
    /**
     * Paint alpha for the live-view and shot-screen buttons, 0x90 of 0xff, so the picture shows
     * through; pictures and menu icons use 0xff.
     */
    private static final int BUTTON_ALPHA = 0x90;
    private static final int BUTTON_SELECT_ALPHA = 0xff;
    /**
     * Height in dp kept free at the bottom for the ad, converted to pixels in calParameter.
     */
    private static final int ADVIEW_HEIGHT = 50;
    private Camera camera = null;
    /**
     * Milliseconds between MyTimer ticks.
     */
    private static final int TICK_INTERVAL = 900;
    private Preview preview;
    private Camera.PictureCallback pic_callback;
    private List<String> supportColorEffects = null;
    /**
     * bShot: a taken picture is on show. bShotCheck: a high-resolution capture is in progress.
     * bEditFile: a picked image replaces the live frames.
     */
    private boolean bShot = false, bShotCheck = false, bHighResolution = false, bEditFile = false;
    private File folder = null;
    /**
     * width_disp and height_disp cover the whole display, and screenWidth and screenHeight the
     * part above the ad strip. The _take and _trans pairs are the sizes of bitmap_take and
     * bitmap_trans.
     */
    private int screenWidth, screenHeight, width_disp, height_disp, width_take, height_take, width_trans, height_trans, adview_height;
    /**
     * Picture size chosen in surfaceChanged.
     */
    private int highWidth, highHeight;
    private InterstitialAd interstitial;
    private int type = 0;
    private static final int TRANS_SCALE = 1;
    private Random rnd = new Random();
    private MyTimer mt;
    /**
     * Most faces FaceDetector is asked for; the per-face arrays below have room for MAX_FACE_NUM.
     */
    private static final int numberOfFace = 3;
    private int maxW, maxH, digX, digY;
    private float widenRatio = WIDEN_INIT, heightenRatio = HEIGHTEN_INIT;
    private double preangle = PREANGLE_INIT;
    private boolean bSetType = false;
    /**
     * dataIndex is the lookup map that the trans methods fill. tempInData holds one row of
     * bitmap_take and is sized in setTrans.
     */
    private int[] dataIndex = null, tempInData = null, tempOutData = null;
    private int colorInd = 0, mosaicLen = 0;
    private int mirrorInd = 0, bweffect = 0;
    private int shuffleNum = SHUFFLE_INIT;
    /**
     * Counts saves for the interstitial rule in the save branch.
     */
    private int adCnt = 0;
    /**
     * Interpreter for the emotion model, loaded in onCreate and closed in onDestroy.
     */
    protected Interpreter tflite;
    /**
     * Per-face box in half-size pixels, indexed like faceDetected and filled by setTrans.
     */
    float nx[] = new float[MAX_FACE_NUM];
    float ny[] = new float[MAX_FACE_NUM];
    float nw[] = new float[MAX_FACE_NUM];
    float nh[] = new float[MAX_FACE_NUM];
    /**
     * Highest model output and its index for each face.
     */
    float faceProb[] = new float[MAX_FACE_NUM];
    int faceInd[] = new int[MAX_FACE_NUM];
    private int realNum;
    /**
     * True for detected faces below FACE_CONFIDENCE, which are left out of drawing and realNum.
     */
    boolean bFaceSkip[] = new boolean[MAX_FACE_NUM];
    /**
     * Emotion index of the face setTrans is processing; it selects the beam colour.
     */
    int maskInd = 0;
    private FaceDetector myFaceDetect;
    private FaceDetector.Face[] faceDetected;
    private int numberOfFaceDetected;
    /**
     * Lowest FaceDetector confidence accepted for a face.
     */
    private static final float FACE_CONFIDENCE = 0.5F;
}
