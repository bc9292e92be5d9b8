package com.cn.brivofen.convention.activity.zxing.camera.open;

import android.hardware.Camera;

/**
 * Callers must release the returned handle so other apps can use the camera.
 */
public interface OpenCameraInterface {
    /**
     * Opens and returns a {@link Camera} handle.
     * @return handle to {@link Camera}
     */
    Camera open();
}
