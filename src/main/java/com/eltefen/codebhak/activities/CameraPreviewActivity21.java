/*
 * Shows a back-camera preview and, on the first tap of the capture button, takes one photo while
 * it plays the scanner media and sweeps a scan line. CaptureCallback then runs on-device text
 * recognition on the photo. The recognized text and the current translation mode go back to the
 * caller as the activity result. The camera is set up only after the view finder is attached,
 * because the display metrics and rotation come from its display. The shared Settings translation
 * mode sets the language icon and, for some OCR languages, opens a notice dialog that closes the
 * screen.
 */
package com.eltefen.codebhak.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraX;
import androidx.camera.core.FlashMode;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureConfig;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.lifecycle.LifecycleOwner;

import com.eltefen.codebhak.data.state.TranslationMode;
import com.eltefen.codebhak.tesstwo.CameraHolder;

import app.core.LayoutIds;
import app.core.MiscIds;
import app.core.ViewIds;
import app.core.main.settings.Settings;
import app.ui.util.ViewUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class CameraPreviewActivity21 extends AppCompatActivity implements LifecycleOwner {
    /**
     * Created on the first capture and never cleared, so it also marks that a capture has begun,
     * and startCapture does its work only once per activity.
     */
    private ExecutorService cameraExecutor;
    private TextureView viewFinder;
    /**
     * Null until the posted setupCamera runs, so the capture-button code checks it before each
     * use.
     */
    private ImageCapture imageCapture;
    private Preview preview;
    private int displayId;
    /**
     * The mode read by applyLanguageMode; returnResult sends it back as the "language" extra.
     */
    private TranslationMode languageMode;
    private MediaPlayer mediaPlayer;
    /**
     * The shared mode as it was when the activity opened; the notice dialog puts it back if it was
     * main-to-another.
     */
    private TranslationMode initialMode;
    /**
     * Set only by the two flash toggle buttons and read when the capture button is tapped.
     */
    private boolean flashOn;
    private HashMap<Integer, View> cachedViews;

    private void startScanning(TranslateAnimation translateAnimation) {
        // A new player is created for each scan, and stopScanning releases it when the capture
        // ends.
        mediaPlayer = MediaPlayer.create(this, MiscIds.scanner);
        mediaPlayer.start();
        findCachedViewById(ViewIds.lineTextScanner).setVisibility(View.VISIBLE);
        startScannerAnimation(translateAnimation);
    }

    private void startCapture() {
        ImageCapture finalImageCapture;
        if (cameraExecutor == null) {
            // The line slides straight down from its place by 200 dp, converted to pixels for this
            // screen, with no sideways movement.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(0.0f, 0.0f, 0.0f, ViewUtils.Companion.convertDpToPixel(200.0f, this));
            startScanning(translateAnimation);
            // The capture callback runs on this single thread, and returnResult shuts it down.
            cameraExecutor = Executors.newSingleThreadExecutor();
            finalImageCapture = imageCapture;
            if (finalImageCapture != null) {
                // The callback gets the same animation object so it can cancel the sweep started
                // above.
                finalImageCapture.takePicture(
                        cameraExecutor, new CaptureCallback(this, translateAnimation));
            }
        }
    }

    /**
     * Every capture outcome ends here, so the caller always gets RESULT_OK, with an empty string
     * on failure rather than a cancelled result. The capture is over, so its executor's thread is
     * let go.
     */
    void returnResult(String result) {
        cameraExecutor.shutdown();
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("language", languageMode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setupCamera() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getDisplay works only once the view is attached, which is why onCreate posts setupCamera
        // to the view finder.
        viewFinder.getDisplay().getRealMetrics(metrics);
        // Real metrics include the system bars, so the ratio is that of the whole screen.
        AspectRatio screenAspectRatio = ViewUtils.Companion.aspectRatio(metrics.widthPixels, metrics.heightPixels);
        PreviewConfig.Builder previewConfigBuilder = new PreviewConfig.Builder();
        previewConfigBuilder.setLensFacing(CameraX.LensFacing.BACK);
        previewConfigBuilder.setTargetAspectRatio(screenAspectRatio);
        previewConfigBuilder.setTargetRotation(viewFinder.getDisplay().getRotation());
        PreviewConfig previewConfig = previewConfigBuilder.build();
        preview = CameraHolder.previewFactory.build(previewConfig, viewFinder);
        // Preview and capture share lens, aspect ratio and rotation, so the photo matches what the
        // preview shows; MIN_LATENCY favours capture speed over image quality.
        ImageCaptureConfig.Builder builder = new ImageCaptureConfig.Builder();
        builder.setLensFacing(CameraX.LensFacing.BACK);
        builder.setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY);
        builder.setTargetAspectRatio(screenAspectRatio);
        builder.setTargetRotation(viewFinder.getDisplay().getRotation());
        ImageCaptureConfig config = builder.build();
        imageCapture = new ImageCapture(config);
        // Binding to this activity's lifecycle lets CameraX open the camera while the activity
        // runs and close it when it stops or is destroyed.
        CameraX.bindToLifecycle(this, preview, imageCapture);
    }

    private void startScannerAnimation(TranslateAnimation translateAnimation) {
        translateAnimation.setDuration(500L);
        // The sweep repeats forever, and REVERSE makes the line sweep down and
        // back up, each pass 500 ms, until stopScanning cancels it.
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        findCachedViewById(ViewIds.lineTextScanner).startAnimation(translateAnimation);
    }

    /**
     * Runs on the main thread: the recognition listeners are called there and a capture error is
     * handed over to it.
     */
    void stopScanning(TranslateAnimation translateAnimation) {
        findCachedViewById(ViewIds.lineTextScanner).setVisibility(View.GONE);
        translateAnimation.cancel();
        // stop is called only while the clip is playing, because a short clip may already have
        // ended by itself.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Each capture ends here once, so its player is released.
        mediaPlayer.release();
    }

    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Notice!!!");
        builder.setMessage("Text detection available only in english.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // switchLanguage may have changed the shared mode; if the screen opened in
                // main-to-another, that mode is restored before the activity closes.
                if (CameraPreviewActivity21.this.initialMode == TranslationMode.MODE_MAIN_TO_ANOTHER) {
                    Settings.sharedInstance().translationMode = TranslationMode.MODE_MAIN_TO_ANOTHER;
                }
                CameraPreviewActivity21.this.finish();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The dialog can't be dismissed any other way, so the only exit is Ok, which closes the
        // activity.
        builder.setCancelable(false);
        builder.show();
    }

    private void updateLanguageImage(TranslationMode mode) {
        Drawable drawable;
        if (TranslationMode.MODE_ANOTHER_TO_MAIN == mode) {
            drawable = Settings.sharedInstance().anotherToMainIcon;
        } else if (TranslationMode.MODE_MAIN_TO_ANOTHER == mode) {
            drawable = Settings.sharedInstance().mainToAnotherIcon;
        } else {
            // Only the two modes have icons, and any other TranslationMode value throws here.
            throw new NoWhenBranchMatchedException();
        }
        // newDrawable gives the view its own Drawable built from the icon's constant state, not
        // the instance held by Settings.
        Drawable newDrawable = drawable.getConstantState().newDrawable();
        ((ImageView) findCachedViewById(ViewIds.languageImage)).setImageDrawable(newDrawable);
    }

    private void applyLanguageMode(boolean cameraStart) {
        // Reads the shared mode again, so after switchLanguage this is the newly chosen mode.
        languageMode = Settings.sharedInstance().translationMode;
        if (languageMode == TranslationMode.MODE_ANOTHER_TO_MAIN) {
            String langKey = Settings.sharedInstance().ocrLanguage;
            ViewUtils.Companion utilsView = ViewUtils.Companion;
            // Supported non-Latin languages skip the notice
            if (!utilsView.isSupportLanguage(langKey)
                    || utilsView.isLanguageLatin(Settings.sharedInstance().LANGUAGE_NAME, this)) {
                // This writes back the same value that was read above, so the shared mode stays as
                // it is.
                Settings.sharedInstance().translationMode = languageMode;
                showNoticeDialog();
            }
        }
    }

    private void switchLanguage() {
        // Toggles the shared mode between its two values. It then checks the new mode again, which
        // may show the notice dialog, and refreshes the icon.
        if (Settings.sharedInstance().translationMode == TranslationMode.MODE_ANOTHER_TO_MAIN) {
            Settings.sharedInstance().translationMode = TranslationMode.MODE_MAIN_TO_ANOTHER;
        } else {
            Settings.sharedInstance().translationMode = TranslationMode.MODE_ANOTHER_TO_MAIN;
        }
        applyLanguageMode(true);
        updateLanguageImage(Settings.sharedInstance().translationMode);
    }

    private void setupFlashToggle() {
        // The two buttons swap visibility so only one shows at a time; the flash mode itself is
        // set only when the capture button is tapped.
        findCachedViewById(ViewIds.flash_21_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view)  {
                flashOn = true;
                findCachedViewById(ViewIds.flash_21_off).setVisibility(View.GONE);
                findCachedViewById(ViewIds.flash_21_on).setVisibility(View.VISIBLE);
            }
        });

        findCachedViewById(ViewIds.flash_21_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view)  {
                flashOn = false;
                findCachedViewById(ViewIds.flash_21_off).setVisibility(View.VISIBLE);
                findCachedViewById(ViewIds.flash_21_on).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up a view once and keeps it in a map keyed by id. For example, the first call for
     * ViewIds.capture finds and stores the view, and later calls return it from the map. A null
     * result is stored too, but because get then returns null, findViewById is called again next
     * time.
     */
    public View findCachedViewById(int id) {
        if (this.cachedViews == null) {
            cachedViews = new HashMap<>();
        }
        View view = cachedViews.get(id);
        if (view != null) {
            return view;
        }
        view = findViewById(id);
        cachedViews.put(id, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_camera_preview21);
        // Saved before any language switch so the notice dialog can restore it.
        initialMode = Settings.sharedInstance().translationMode;
        ((ImageView)this.findCachedViewById(ViewIds.capture)).setImageResource(Settings.sharedInstance().captureIconRes);
        ((ImageView)this.findCachedViewById(ViewIds.flash_21_on)).setImageResource(Settings.sharedInstance().flashOnIconRes);
        ((ImageView)this.findCachedViewById(ViewIds.flash_21_off)).setImageResource(Settings.sharedInstance().flashOffIconRes);
        updateLanguageImage(Settings.sharedInstance().translationMode);
        // May show the notice dialog; the rest of the setup below still runs under it.
        applyLanguageMode(false);
        viewFinder = findViewById(ViewIds.view_finder);
        if (viewFinder != null) {
            // Posting waits until the view finder is attached and has a display before the camera
            // is set up.
            viewFinder.post(new  Runnable() {
                @Override
                public final void run() {
                    displayId = viewFinder.getDisplay().getDisplayId();
                    setupCamera();
                }
            });
            setupFlashToggle();
            findCachedViewById(ViewIds.capture).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // With the flash toggle on, flip the capture's flash mode before shooting
                    if (flashOn) {
                        FlashMode flashMode = imageCapture != null ? imageCapture.getFlashMode() : null;
                        if (flashMode == FlashMode.ON) {
                            if (imageCapture != null) {
                                imageCapture.setFlashMode(FlashMode.OFF);
                            }
                        } else {
                            if (imageCapture != null) {
                                imageCapture.setFlashMode(FlashMode.ON);
                            }
                        }
                    }
                    startCapture();
                }
            });
            findCachedViewById(ViewIds.closeCamera).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    finish();
                }
            });
            findCachedViewById(ViewIds.languageImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    switchLanguage();
                }
            });
        } else {
            // A missing view finder ends onCreate with an exception rather than a screen without
            // camera controls.
            Intrinsics.throwUninitializedPropertyAccessException("viewFinder");
            throw null;
        }
    }
}
