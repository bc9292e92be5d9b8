/*
 * Caches the display size and density of the first Activity passed to GetInstance and derives
 * layout parameters from them. The single instance is created lazily, and later calls ignore their
 * argument, so the values stay those of the first call even after rotation. The two layout helpers
 * size a view to the full screen width and half that width as height.
 */
package com.cn.brivofen.convention.activity.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ScreenManager {

    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private int screenDensityDPI;

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public int getScreenDensityDPI() {
        return screenDensityDPI;
    }

    public void setScreenDensityDPI(int screenDensityDPI) {
        this.screenDensityDPI = screenDensityDPI;
    }

    private static ScreenManager instance;

    private ScreenManager(Activity activity) {

        DisplayMetrics dm;
        dm = new DisplayMetrics();
        // The fresh DisplayMetrics is replaced by the resources' own metrics, which are read only
        // once, here.
        dm = activity.getResources().getDisplayMetrics();
        this.screenDensity = dm.density;
        this.screenDensityDPI = dm.densityDpi;
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;

    }

    public static ScreenManager GetInstance(Activity activity) {
        // The instance copies the first Activity's metrics into its fields and keeps no reference
        // to the Activity.
        if (instance == null) {
            instance = new ScreenManager(activity);
        }
        return instance;
    }

    public static void SetFullScreen(Activity activity) {
        // 去掉标题栏，禁止横屏
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static FrameLayout.LayoutParams GetTopViewPageLayputParams(
            Activity activity) {
        ScreenManager manager = ScreenManager.GetInstance(activity);
        int scrollWidth = manager.getScreenWidth();
        // The height uses integer division, so a width of 1080 gives 540 and a width of 1081 also
        // gives 540.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                scrollWidth, scrollWidth / 2 * 1);
        return params;

    }


    public static LinearLayout.LayoutParams GetTopImageLayputParams(
            Activity activity) {
        ScreenManager manager = ScreenManager.GetInstance(activity);
        int scrollWidth = manager.getScreenWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                scrollWidth, scrollWidth / 2 * 1);
        return params;

    }

}
