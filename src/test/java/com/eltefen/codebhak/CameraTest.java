/*
 * Robolectric tests of capturing camera text. The first test goes end to end: Home's camera icon
 * asks for CAMERA permission, then starts CameraPreviewActivity21. That activity recognises a
 * picture drawn into FakeCameraDevice, and the result becomes Translate's input and its
 * translation. The other tests call CaptureCallback's rotation mapping by reflection, check empty
 * results when capture or recognition fails, cover both camera screens' language notices, and
 * count how often the captured image is closed. Settings is a shared singleton, so each test's
 * changes are undone afterwards.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.Image;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.FakeCameraDevice;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.fragment.app.Fragment;

import com.eltefen.codebhak.activities.CameraPreviewActivity;
import com.eltefen.codebhak.activities.CameraPreviewActivity21;
import com.eltefen.codebhak.activities.CaptureCallback;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.data.state.TranslationMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.R;
import app.core.common.Constant;
import app.core.main.settings.Settings;
import app.favorites.ui.HomeFragment;
import app.favorites.ui.TranslateFragment;

/** Camera text capture: from the camera icon through recognition of a picture to the translated text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTest {

    @Before
    public void registerScannerSound() {
        // MediaPlayer.create gives null under Robolectric unless the raw sound's source is known.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.scanner),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void resetSettings() {
        FakeCameraDevice.setFrame(null);
        Settings.sharedInstance().translationMode = TranslationMode.MODE_MAIN_TO_ANOTHER;
        Settings.sharedInstance().ocrLanguage = "ben";
    }

    @Test
    public void cameraIconCapturesPrintedWordsIntoTranslate() throws Exception {
        // Home is taken from the started main activity, because the camera icon lives in its view.
        MainActivity main = TestSupport.startMain().get();
        ShadowActivity shadowMain = shadowOf(main);
        Fragment home = TestSupport.page(main, HomeFragment.class);

        // Without the permission the icon asks for it and starts no camera.
        home.requireView().findViewById(R.id.camera).performClick();
        // Robolectric records a permission request as an activity started for result with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowMain.getNextStartedActivityForResult().intent.getAction());
        // getNextStartedActivityForResult consumes the queue, so null here proves that no camera
        // screen was started alongside the request.
        assertNull(shadowMain.getNextStartedActivityForResult());
        assertEquals(Manifest.permission.CAMERA, shadowMain.getLastRequestedPermission().requestedPermissions[0]);

        // With the permission granted, the same click now starts the camera screen directly.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.requireView().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult started = shadowMain.getNextStartedActivityForResult();
        assertEquals(CameraPreviewActivity21.class.getName(), started.intent.getComponent().getClassName());
        assertEquals((int) Constant.cameraRequestCode, started.requestCode);

        // Two blocks of words: recognition reads them with a blank line between, which collapses to a space.
        FakeCameraDevice.setFrame(picture("HELLO", "WATER"));
        // The activity is built from the intent main started, so it sees the same extras.
        Intent result = capture(Robolectric.buildActivity(CameraPreviewActivity21.class, started.intent).setup().get());
        assertEquals("HELLO WATER", result.getStringExtra("result"));

        // receiveResult delivers the result to main as if the camera screen had returned, and main
        // then shows it on the Translate page.
        shadowMain.receiveResult(started.intent, Activity.RESULT_OK, result);
        TranslateFragment translate = (TranslateFragment) TestSupport.page(main, TranslateFragment.class);
        TextView input = translate.requireView().findViewById(R.id.textToTranslate);
        assertEquals("HELLO WATER", input.getText().toString());
        TextView translated = translate.requireView().findViewById(R.id.translatedText);
        // Translation arrives asynchronously, so the test waits until the text is non-empty, with
        // a 10000 limit.
        TestSupport.idleUntil(() -> translated.getText().length() > 0, 10000);
        assertEquals("হ্যালো পানি", translated.getText().toString());
    }

    @Test
    public void rotationNoticeAndFailures() throws Exception {
        // This test never starts MainActivity, so Settings is loaded here before the camera
        // screens read it.
        Settings.load(RuntimeEnvironment.getApplication());

        // Capture degrees map to the recognizer's rotation constants; other angles are refused.
        Method toRotation = CaptureCallback.class.getDeclaredMethod("toRotationValue", int.class);
        // The mapping method is private and is reached only through reflection.
        toRotation.setAccessible(true);
        Constructor<?> newCallback = CaptureCallback.class.getDeclaredConstructors()[0];
        newCallback.setAccessible(true);
        // The two nulls match the constructor's two parameters, and the mapping is then called on
        // that bare instance.
        Object callback = newCallback.newInstance(null, null);
        int[] degrees = {0, 90, 180, 270};
        for (int i = 0; i < degrees.length; i++) {
            // The array index is the expected value, so 0, 90, 180 and 270 map to 0, 1, 2 and 3.
            assertEquals(i, toRotation.invoke(callback, degrees[i]));
        }
        try {
            toRotation.invoke(callback, 45);
            // This AssertionError is not an InvocationTargetException, so it escapes the catch and
            // fails the test if 45 is accepted.
            throw new AssertionError("45 degrees accepted");
        } catch (InvocationTargetException e) {
            // Reflection wraps the method's exception, so the message is read from getCause.
            assertEquals("Rotation must be 0, 90, 180, or 270.", e.getCause().getMessage());
        }

        // A recognition failure (a picture too wide for the recognizer) and a capture error (the
        // camera has no frame) both still return, with an empty result.
        for (Bitmap frame : new Bitmap[]{blank(40000, 2), null}) {
            // A white strip 40000 px wide makes recognition fail, while a null frame leaves the
            // camera with nothing to capture. Both are expected to give "".
            FakeCameraDevice.setFrame(frame);
            assertEquals("", capture(Robolectric.buildActivity(CameraPreviewActivity21.class).setup().get())
                    .getStringExtra("result"));
        }

        // Other-to-main with an OCR language the recognizer lacks: the notice, whose Ok closes the camera.
        Settings.sharedInstance().translationMode = TranslationMode.MODE_ANOTHER_TO_MAIN;
        // The screen is built without an intent, and the mode set above makes it show the notice.
        CameraPreviewActivity21 camera = Robolectric.buildActivity(CameraPreviewActivity21.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Text detection available only in english.",
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen closes itself asynchronously after Ok, so the test waits for isFinishing,
        // with a limit of 1000.
        TestSupport.idleUntil(camera::isFinishing, 1000);

        // A supported non-Latin OCR language opens the camera without the notice.
        Settings.sharedInstance().ocrLanguage = "tel";
        camera = Robolectric.buildActivity(CameraPreviewActivity21.class).setup().get();
        // If the latest dialog is still the earlier notice, no new one was shown for "tel".
        assertTrue(notice == ShadowDialog.getLatestDialog() && !camera.isFinishing());
    }

    @Test
    public void captureClosesItsImage() throws Exception {
        // The camera's image is given back (closed) once recognition has its picture.
        Settings.load(RuntimeEnvironment.getApplication());
        FakeCameraDevice.setFrame(picture("HELLO"));
        CameraPreviewActivity21 camera = Robolectric.buildActivity(CameraPreviewActivity21.class).setup().get();
        // This lets queued start-up work run before the private imageCapture field is swapped.
        TestSupport.idleUntil(() -> true, 0);
        // A one-element array lets the anonymous class count calls, since the local variable
        // itself must stay effectively final.
        int[] closed = {0};
        Field imageCapture = CameraPreviewActivity21.class.getDeclaredField("imageCapture");
        imageCapture.setAccessible(true);
        // The replacement still takes a real picture, but it wraps the listener so the activity
        // receives a proxy whose close only counts calls.
        imageCapture.set(camera, new ImageCapture(null) {
            @Override
            public void takePicture(Executor executor, OnImageCapturedListener listener) {
                super.takePicture(executor, new OnImageCapturedListener() {
                    @Override
                    public void onCaptureSuccess(ImageProxy image, int rotationDegrees) {
                        listener.onCaptureSuccess(new ImageProxy() {
                            // getImage passes the real image through, so recognition still reads
                            // the picture.
                            public Image getImage() { return image.getImage(); }
                            public void close() { closed[0]++; }
                        }, rotationDegrees);
                    }

                    @Override
                    public void onError(ImageCaptureError error, String message, Throwable cause) {
                        // Errors are forwarded unchanged, so failure handling behaves as it would
                        // without the wrapper.
                        listener.onError(error, message, cause);
                    }
                });
            }
        });
        assertEquals("HELLO", capture(camera).getStringExtra("result"));
        // Exactly one close means the image was given back once and not twice.
        assertEquals(1, closed[0]);
    }

    @Test
    public void olderCameraNoticeSurvivesRotation() throws Exception {
        // The older camera screen's notice for an OCR language it cannot read, after a rotation.
        Settings.load(RuntimeEnvironment.getApplication());
        // This is other-to-main with "mon", a language the older screen does not read, so it shows
        // its notice.
        Settings.sharedInstance().translationMode = TranslationMode.MODE_ANOTHER_TO_MAIN;
        Settings.sharedInstance().ocrLanguage = "mon";
        ActivityController<CameraPreviewActivity> camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        // recreate destroys the activity and builds a new one as a rotation would, so the notice
        // seen afterwards comes from the new instance.
        camera.recreate();
        // The older screen's dialog content is a ScrollView whose first child holds the message
        // text.
        ScrollView message = (ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Text dectection avalaible only in english.",
                ((TextView) message.getChildAt(0)).getText().toString());
    }

    /** Taps capture and waits until recognition has returned the result. */
    private static Intent capture(CameraPreviewActivity21 camera) throws Exception {
        // Idling first lets the camera screen finish its setup before the tap.
        TestSupport.idleUntil(() -> true, 0);
        camera.findViewById(R.id.capture).performClick();
        // Recognition can take long, hence the 30000 limit on waiting for the screen to finish.
        TestSupport.idleUntil(camera::isFinishing, 30000);
        // The result code is RESULT_OK even after a failure, as the empty-result cases above rely
        // on.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        return shadowOf(camera).getResultIntent();
    }

    private static Bitmap blank(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Recognition sees the white as background, and this blank is reused as the too-wide
        // frame.
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /** Black words in a large font on white, one word a block with wide space between. */
    private static Bitmap picture(String... words) {
        // Each word gets a 300 px band, so two words make an 800x600 picture.
        Bitmap bitmap = blank(800, 300 * words.length);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(120);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < words.length; i++) {
            // Baselines fall at 200, 500 and so on, 60 px in from the left, and the 120 px text
            // leaves a wide gap between blocks.
            canvas.drawText(words[i], 60, 200 + 300 * i, paint);
        }
        return bitmap;
    }
}
