/*
 * Robolectric tests for the watermark camera. CameraModule.openCamera is called from a page, the
 * CameraActivity intent it starts is built into a live screen, and that screen's buttons, pinch
 * gestures and lifecycle are then driven directly. The JpegCamera shadow replaces the picture with
 * a known two-colour JPEG, and native graphics mode makes bitmaps hold real pixels, so rotation
 * and watermark drawing are checked by sampling colours. The screen ignores taps less than a
 * second apart, so tap() sleeps before each guarded click, and controller is kept so that a test
 * can end the lifecycle itself. WatermarkUtil, Watermark and GravityUtils are also exercised
 * directly.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenbelor.mylibrary.watermarkcamera.activity.CameraActivity;
import com.fenbelor.mylibrary.watermarkcamera.utils.GravityUtils;
import com.fenbelor.mylibrary.watermarkcamera.utils.WatermarkUtil;
import com.fenbelor.mylibrary.watermarkcamera.widget.Watermark;
import com.fenbelor.ymlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraModuleTest.JpegCamera.class)
public class CameraModuleTest {

    /** Robolectric's camera hands takePicture an empty array; this one a 640x480 JPEG, left half red, right half blue. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The camera most recently opened through this shadow. The open() helper clears it first,
         * so afterwards it points at the screen's own camera.
         */
        static Camera last;
        @RealObject
        Camera real;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to Robolectric's own open, so its record of the last opened camera id
            // still works for the assertions.
            return last = ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            Paint red = new Paint();
            red.setColor(Color.RED);
            new Canvas(picture).drawRect(0, 0, 320, 480, red);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            // The JPEG goes to the jpeg callback only, before takePicture returns; the shutter and
            // raw callbacks are never called.
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /**
     * The first test shows orderType 3 displayed as a fixed order name and the blank orderNum
     * displayed as a dash.
     */
    private static final String OPTIONS = "{\"orderType\":\"3\",\"netName\":\"城东网点\",\"orderNum\":\" \","
            + "\"userName\":\"张三\",\"phoneTime\":\"2024-01-01 08:30\",\"address\":\"解放路1号\"}";
    private final Replies replies = new Replies();
    private ActivityController<CameraActivity> controller;

    /** openCamera from a page, as the host calls it; then the screen from the Intent it started. */
    private CameraActivity open(String options) {
        Activity page = Replies.page();
        Replies.hosted(new CameraModule(), page).openCamera(JSON.parseObject(options), replies);
        Intent intent = shadowOf(page).getNextStartedActivity();
        JpegCamera.last = null;
        // setup runs create, start and resume, so the preview is live by the time this returns.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        return controller.get();
    }

    /** Taps past the screen's one-second double-tap guard, which reads the real clock. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // Waiting 1001 ms clears the one-second guard whichever way it compares the elapsed time.
        Thread.sleep(1001);
        activity.findViewById(id).performClick();
    }

    private static boolean reddish(int c) {
        // JPEG compression shifts colours slightly, so these checks use channel thresholds instead
        // of exact equality.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean bluish(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    @Test
    public void openCameraShowsTheWatermarkOverTheOpenPreview() {
        CameraActivity activity = open(OPTIONS);

        Intent intent = activity.getIntent();
        assertEquals("处警工单", intent.getStringExtra("orderName"));
        assertEquals("-", intent.getStringExtra("orderNum"));
        // sameAs needs identical size, config and pixels, so the expected style-1 bitmap is built
        // from the same texts the intent carries and passed through the same byte-array round
        // trip.
        Bitmap expected = Watermark.byteArr2Bitmap(Watermark.bitmap2ByteArr(Watermark.getStyle1(activity,
                "处警工单", "城东网点", "-", "张三", "2024-01-01 08:30", "解放路1号")));
        assertTrue(activity.getWaterBitmap().sameAs(expected));
        ShadowCamera camera = Shadow.extract(JpegCamera.last);
        assertTrue(camera.isPreviewing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void takePhotoTurnsItUprightAndDrawsTheWatermarkAtTheBottom() {
        CameraActivity activity = open(OPTIONS);
        // The first record click needs no wait, since no earlier click falls within the guard; the
        // shadow delivers the photo before performClick returns.
        activity.findViewById(R.id.iv_record).performClick();

        Bitmap photo = activity.getPhotoBitmap();
        // A 640x480 picture coming back as 480x640 shows the quarter turn.
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // turned a quarter clockwise: the red left half is now on top
        assertTrue(reddish(photo.getPixel(240, 100)));
        assertTrue(bluish(photo.getPixel(240, 400)));
        // the watermark's shaded block sits at the bottom left
        int corner = photo.getPixel(5, 634);
        assertTrue(Color.blue(corner) < 200 && Color.blue(corner) > 60);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_confirm).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_retake).getVisibility());
    }

    @Test
    public void confirmSavesTheJpegAndRepliesWithItsPath() throws Exception {
        CameraActivity activity = open(OPTIONS);
        activity.findViewById(R.id.iv_record).performClick();
        // Confirm follows the record click within a second, so it has to go through tap.
        tap(activity, R.id.ll_confirm);

        JSONObject reply = replies.reply(0);
        assertEquals(5, reply.get("type"));
        File file = new File(reply.getString("path"));
        // The file lands in the app's external DCIM directory, named IMG_ followed by eight
        // digits, an underscore and six digits.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), file.getParentFile());
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded; a height of 640 confirms that the saved photo is the upright
        // one.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(640, bounds.outHeight);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retakeFlashSwitchZoomAndBack() throws Exception {
        // Zoom is declared supported, with a maximum of 30, on camera 0 before the screen opens;
        // the pinch assertions below depend on this.
        Camera.Parameters parameters = Camera.open(0).getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        parameters.setZoom(0);
        CameraActivity activity = open(OPTIONS);

        activity.findViewById(R.id.iv_record).performClick();
        // Keeps the camera that took the photo, which retake must release and replace with a newly
        // opened one.
        Camera first = JpegCamera.last;
        tap(activity, R.id.rl_retake);
        assertNull(activity.getPhotoBitmap());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_record).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_confirm).getVisibility());
        assertTrue(((ShadowCamera) Shadow.extract(first)).isReleased());
        assertNotSame(first, JpegCamera.last);
        assertTrue(((ShadowCamera) Shadow.extract(JpegCamera.last)).isPreviewing());

        tap(activity, R.id.iv_splash);
        activity.findViewById(R.id.iv_splash).performClick(); // within a second: ignored
        // Only the first of the two quick clicks counted, so the torch is now on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, JpegCamera.last.getParameters().getFlashMode());
        tap(activity, R.id.iv_splash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, JpegCamera.last.getParameters().getFlashMode());

        // pinch out: two zoom steps, shown on the zoom bar
        activity.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Half spans of 150, 200 and 250 widen the finger distance from 200 to 500 px, which ends
        // at zoom 2 on both the bar and the camera.
        for (int span : new int[] {150, 200, 250}) {
            activity.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, span));
        }
        SeekBar zoomBar = activity.findViewById(R.id.sb_scale);
        assertEquals(View.VISIBLE, zoomBar.getVisibility());
        assertEquals(2, zoomBar.getProgress());
        assertEquals(2, JpegCamera.last.getParameters().getZoom());

        tap(activity, R.id.iv_switch);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_splash).getVisibility());

        tap(activity, R.id.camera_img_back_arrow);
        assertTrue(activity.isFinishing());
        Camera front = JpegCamera.last;
        // Driving the lifecycle through to destroy must release the front camera that the switch
        // opened.
        controller.pause().stop().destroy();
        assertTrue(((ShadowCamera) Shadow.extract(front)).isReleased());
    }

    @Test
    public void openCameraFromAContextThatIsNoActivityOrWithNoInstanceOpensNothing() {
        // Without hosting, the module has no context. Hosted on the application, which is not an
        // Activity, it still starts nothing.
        new CameraModule().openCamera(JSON.parseObject(OPTIONS), replies);
        Replies.hosted(new CameraModule(), RuntimeEnvironment.getApplication())
                .openCamera(JSON.parseObject(OPTIONS), replies);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void retakeAfterAConfirmWithNoCallbackShowsThePreviewAgain() throws Exception {
        CameraActivity activity = open(OPTIONS);
        // With no callback to answer, confirm must not leave the screen stuck: retake still brings
        // back the record button and a live preview.
        CameraActivity.jsCallback = null;
        activity.findViewById(R.id.iv_record).performClick();
        tap(activity, R.id.ll_confirm);
        tap(activity, R.id.rl_retake);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_record).getVisibility());
        assertTrue(((ShadowCamera) Shadow.extract(JpegCamera.last)).isPreviewing());
    }

    @Test
    public void addWatermarkSavesThePhotoWithTheWatermarkDrawnOnIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted, since the result is looked for under the external
        // files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // A 40x20 red mark goes over a 300x300 blue photo, which has been written as a JPEG to the
        // cache directory.
        Bitmap mark = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        WatermarkUtil.addWatermark(file.getPath(), mark, context);

        // Exactly one file must appear in BarcodeBitmap under the external files directory.
        File[] saved = new File(context.getExternalFilesDir(null), "BarcodeBitmap").listFiles();
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        int red = 0;
        // Samples every fifth pixel, which gives 60 by 60 = 3600 points. A 40x20 area holds at
        // most 32 of them, so more than 100 red points means the mark was drawn enlarged.
        for (int x = 0; x < 300; x += 5) {
            for (int y = 0; y < 300; y += 5) {
                red += reddish(result.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue(red > 100);
    }

    @Test
    public void viewBitmapTakesAnOpaqueBackgroundAndRightGravityKeepsTheOverlayWidth() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setText("水印");
        assertEquals(Color.WHITE, Watermark.getBitmapFromView(text, Color.WHITE).getPixel(0, 0));
        assertEquals(Color.BLACK, Watermark.getBitmapFromView(text, Color.BLACK).getPixel(0, 0));
        // With no colour given, the corner stays fully transparent.
        assertEquals(0, Watermark.getBitmapFromView(text).getPixel(0, 0));

        Bitmap overlay = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        float[] quad = GravityUtils.getVerData(overlay, Gravity.RIGHT | Gravity.BOTTOM, 1000f, 500f, 0);
        // The x span is 1 minus 0.8, which is 0.2: twice the overlay's 100/1000 share of the
        // width.
        assertEquals(0.8f, quad[0], 1e-6f); // left bottom x
        assertEquals(1f, quad[3], 1e-6f);   // right bottom x
        assertEquals(0.8f, quad[6], 1e-6f); // left top x
    }

    /** Two fingers at 160 ± halfSpan px on one line. */
    private static MotionEvent pinch(int action, int halfSpan) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at 160 minus halfSpan and pointer 1 at 160 plus it, so a halfSpan of
            // 100 gives x 60 and 260, a span of 200.
            coords[i].x = 160 + (i == 0 ? -halfSpan : halfSpan);
            coords[i].y = 240;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
