/*
 * Tests the home screen's version check. The version the server names is set through the
 * stub.version system property, and the installed versionName is set on Robolectric's package
 * manager. One test follows the update prompt through the download to the install Intent; the
 * other confirms that no prompt appears. setUp starts the app, stores a user and mounts external
 * storage, where the APK is expected to land. tearDown clears the property so later tests do not
 * inherit it.
 */
package com.cn.brivofen.convention.activity.version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
        // Reports external storage as mounted, since the downloaded APK is expected under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Without this, the version set by one test would still be named by the server in the
        // next.
        System.clearProperty("stub.version");
    }

    /** When the server names a newer version (1.10 after 1.9), the home page prompts, and OK downloads the served APK and opens it. */
    @Test
    public void newerVersionPromptsAndDownloadsApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed version through the mutable PackageInfo, so the app reads "1.9". With
        // the server naming "1.10", this passes only if versions are compared part by part (10 >
        // 9). A plain string or decimal comparison would rank 1.10 below 1.9 and show no prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        System.setProperty("stub.version", "1.10");
        ExhibitionMainActivity main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        // The check answers asynchronously, so the dialog is awaited rather than read right after
        // setup.
        AppTestSupport.waitUntil("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_updateversion), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The install Intent is the next activity the home screen starts once the download has
        // finished.
        Intent install = AppTestSupport.nextStarted(main);
        // The download is expected under download/ on external storage, in a file named after the
        // served version.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/1.10");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // Asks the version endpoint again and takes ADDRESS from the first entry of the first
        // result. The saved file must then match, byte for byte, what that address serves.
        String address = GsonUtil.format(CommenMethods.getStringByURLGet(Constant.getZltVersion)).get(0).getAl().get(0).get("ADDRESS").toString();
        try (InputStream served = new URL(address).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    /** When the server names the app's own version, no prompt shows. */
    @Test
    public void sameVersionShowsNoPrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server names exactly the installed versionName, so there is nothing newer to offer.
        System.setProperty("stub.version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        Robolectric.buildActivity(ExhibitionMainActivity.class).setup();
        AppTestSupport.waitLoaded(); // the home page's own replies end in this test, not in the next one
        boolean[] checked = {false};
        // execute() on the default serial executor runs tasks one at a time in order. Once this
        // marker's onPostExecute has run, a task queued before it has finished as well, and only
        // then does an absent dialog prove anything.
        new AsyncTask<Void, Void, Void>() { // queued after the version check's own task
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                checked[0] = true;
            }
        }.execute();
        AppTestSupport.waitUntil("the version check", () -> checked[0]);
        // Checks for any dialog at all, not only the update prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
