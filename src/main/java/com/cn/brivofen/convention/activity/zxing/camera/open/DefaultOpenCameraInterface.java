package com.cn.brivofen.convention.activity.zxing.camera.open;

import android.hardware.Camera;

/**
 * The default implementation of {@link OpenCameraInterface}
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {
  @Override
  public Camera open() {
    // Opens the first back-facing camera. Returns null if the device has none.
    return Camera.open();
  }
}
