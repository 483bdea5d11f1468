package com.eltefen.codebhak.tesstwo;

import android.view.TextureView;

import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;

/**
 * Holds the factory that makes the CameraX preview for a view finder. The default one shows the
 * camera's output in the given TextureView.
 */
public class CameraHolder {

    public interface PreviewFactory {
        Preview build(PreviewConfig config, TextureView viewFinder);
    }

    /**
     * Static and public, so it can be replaced by another factory. The default sends each new
     * preview surface to viewFinder.
     */
    public static PreviewFactory previewFactory = (config, viewFinder) -> {
        Preview preview = new Preview(config);
        preview.setOnPreviewOutputUpdateListener(
                output -> viewFinder.setSurfaceTexture(output.getSurfaceTexture()));
        return preview;
    };
}
