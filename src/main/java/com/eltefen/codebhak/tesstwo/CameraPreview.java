package com.eltefen.codebhak.tesstwo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Live preview of one android.hardware.Camera. The camera is opened on construction; the
 * OnPreviewReadyListener then hears whether that worked. The preview starts once the surface has
 * its size, which is reported to the OnSurfaceReadyListener. The view measures itself to the
 * preview's aspect ratio: FitToParent fits inside the space given, NoBlank covers all of it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public enum LayoutMode {
        FitToParent,
        NoBlank
    }

    public interface OnPreviewReadyListener {
        void onPreviewReady();

        void onErrorOpeningCamera();
    }

    public interface OnSurfaceReadyListener {
        void onSurfaceReady(int width, int height);
    }

    public interface OnPictureTakenListener {
        void onPictureTaken(Bitmap bitmap);
    }

    /** Clockwise angle that turns a captured picture upright on the current display. */
    public int rotationDegrees;

    private final LayoutMode layoutMode;
    private Camera camera;
    private Camera.Size previewSize;
    private int displayOrientation;
    private OnSurfaceReadyListener surfaceReadyListener;

    public CameraPreview(Activity activity, int cameraId, LayoutMode layoutMode) {
        super(activity);
        this.layoutMode = layoutMode;
        // Registered before the camera opens, so surface callbacks arrive even when opening fails;
        // surfaceChanged then returns early.
        getHolder().addCallback(this);

        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // No such camera, or it is in use: camera stays null and the error is reported.
            return;
        }

        // Camera orientation relative to the screen's natural orientation, as the Camera
        // documentation computes it; a front camera is mirrored.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Front camera: (orientation + degrees) % 360, mirrored for display. E.g. orientation 270
        // at rotation 90 gives 0 and display 0; at rotation 0 it gives 270 and display 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotationDegrees = (info.orientation + degrees) % 360;
            displayOrientation = (360 - rotationDegrees) % 360;
        } else {
            // Back camera: adding 360 keeps the result non-negative. E.g. orientation 90 at
            // rotation 270 gives (90 - 270 + 360) % 360 = 180.
            rotationDegrees = (info.orientation - degrees + 360) % 360;
            displayOrientation = rotationDegrees;
        }
        camera.setDisplayOrientation(displayOrientation);
        // Read once here. It stays null when opening failed, which onMeasure relies on.
        previewSize = camera.getParameters().getPreviewSize();
    }

    /**
     * The outcome is reported at once, when the listener is set.
     */
    public void setOnPreviewReadyListener(OnPreviewReadyListener listener) {
        if (camera == null) {
            listener.onErrorOpeningCamera();
        } else {
            listener.onPreviewReady();
        }
    }

    /**
     * Must be set before the surface changes in order to hear the first size.
     */
    public void setOnSurfaceReadyListener(OnSurfaceReadyListener listener) {
        surfaceReadyListener = listener;
    }

    /**
     * Takes a picture and gives it, decoded from the camera's JPEG, to the listener. The camera
     * stops previewing after a picture.
     */
    public void takePicture(OnPictureTakenListener listener) {
        // Needs an open camera: camera is null after stop() or after a failed open.
        camera.takePicture(null, null, (data, takenBy) ->
                listener.onPictureTaken(BitmapFactory.decodeByteArray(data, 0, data.length)));
    }

    /**
     * Releases the camera and takes the preview out of its parent. Calling it again does nothing.
     */
    public void stop() {
        releaseCamera();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Clears camera, so stop() and surfaceDestroyed() may both call this.
     */
    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Without a camera, the view takes the size it is given.
        if (previewSize != null) {
            // Preview sizes are in the sensor's orientation; turned by 90 or 270 they swap.
            boolean turned = displayOrientation % 180 != 0;
            float previewWidth = turned ? previewSize.height : previewSize.width;
            float previewHeight = turned ? previewSize.width : previewSize.height;
            // E.g. a 640x480 preview turned to 480x640 in 1080x1920: FitToParent scales by
            // min(2.25, 3.0) to 1080x1440; NoBlank scales by 3.0 to 1440x1920.
            float scale = layoutMode == LayoutMode.FitToParent
                    ? Math.min(width / previewWidth, height / previewHeight)
                    : Math.max(width / previewWidth, height / previewHeight);
            width = Math.round(previewWidth * scale);
            height = Math.round(previewHeight * scale);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Nothing to do here: the preview waits for surfaceChanged, which carries the size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // The IOException is rethrown unchecked to whoever called the surface callback.
            throw new RuntimeException(e);
        }
        // The preview restarts on every size change, and the listener hears each new size.
        camera.startPreview();
        if (surfaceReadyListener != null) {
            surfaceReadyListener.onSurfaceReady(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera goes with its surface, so a recreated surface finds camera null and shows no
        // preview.
        releaseCamera();
    }
}
