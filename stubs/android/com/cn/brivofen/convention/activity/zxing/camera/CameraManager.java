package com.cn.brivofen.convention.activity.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * Stands in for the camera device: each preview frame is the picture in the image file that the
 * system property camera.frame names (none when it is unset or unreadable).
 */
public class CameraManager {

    /**
     * Sends message what to handler with the next frame (a LuminanceSource, or null) as obj.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        LuminanceSource frame = null;
        String path = System.getProperty("camera.frame");
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            frame = new RGBLuminanceSource(width, height, pixels);
        }
        handler.obtainMessage(what, frame).sendToTarget();
    }
}
