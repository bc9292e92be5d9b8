/*
 * Tests the QR path from a camera frame to the screen a code opens. frame writes a QR picture, or
 * a blank one, to a temporary PNG whose path goes to CaptureActivity through the camera.frame
 * system property. CaptureActivity starts ScanResultActivity with the decoded text, and
 * ScanResultActivity parses codes such as t=ZP&id=5&CONF_ID=1 to start the matching screen, always
 * with TYPE "scan". Tests of parsing skip the camera and build ScanResultActivity directly through
 * scan. tearDown clears the property, and TemporaryFolder deletes the PNG files after each test.
 */
package com.cn.brivofen.convention.activity.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionDetailActivity;
import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.convention.ExhibitionActActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitorsInfoActivity;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.frame");
    }

    /** The home page's scan entry opens the scanner; a QR frame of an exhibitor code opens that exhibitor. */
    @Test
    public void homeScanOfExhibitorCodeOpensExhibitor() throws Exception {
        AppTestSupport.storeUser();
        // An exhibitor code: type ZS, id 2, conference 1. The id must arrive as ENT_ID and the
        // conference as CONF_ID.
        System.setProperty("camera.frame", frame("t=ZS&id=2&CONF_ID=1").getPath());
        ExhibitionMainActivity main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        AppTestSupport.waitLoaded(); // the home page's own replies end in this test, not in the next one
        // Each screen is built from the Intent the previous one started, chaining home, scanner
        // and result as the system would.
        main.findViewById(R.id.tx_scan).performClick();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, AppTestSupport.nextStarted(main)).setup().get();
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, AppTestSupport.nextStarted(capture)).setup().get();

        // The result screen starts the exhibitor screen during setup, with no further input.
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(ExhibitorsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("ENT_ID"));
        assertEquals("1", next.getStringExtra("CONF_ID"));
        assertEquals("scan", next.getStringExtra("TYPE"));
    }

    /** A frame without a code opens nothing; the scanner reads the next frame half a second later. */
    @Test
    public void frameWithoutCodeIsReadAgain() throws Exception {
        // A blank frame decodes to nothing.
        System.setProperty("camera.frame", frame(null).getPath());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Runs the pending main-thread work, including the first read; a failed read must start
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(capture).getNextStartedActivity());

        // The property is changed before the clock moves, so the retry has to read the frame path
        // anew rather than reuse the blank frame.
        System.setProperty("camera.frame", frame("t=ZH&id=1").getPath());
        // Advances Robolectric's clock by half a second, which runs the retry scheduled after the
        // failed read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The scanner passes the raw decoded text on in the scanResult extra, the same key scan
        // uses.
        assertEquals("t=ZH&id=1", shadowOf(capture).getNextStartedActivity().getStringExtra("scanResult"));
    }

    /** Product, exhibition and event codes open their screens with the ids the code holds. */
    @Test
    public void productExhibitionAndEventCodesOpenTheirScreens() {
        // ZP maps id to ENTPROD_ID and keeps CONF_ID.
        Intent product = started(scan("t=ZP&id=5&CONF_ID=1"), ZpDetailActivity.class);
        assertEquals("5", product.getStringExtra("ENTPROD_ID"));
        assertEquals("1", product.getStringExtra("CONF_ID"));
        // For ZH the code's id itself becomes CONF_ID: "t=ZH&id=3" gives CONF_ID "3", with no
        // CONF_ID in the code.
        assertEquals("3", started(scan("t=ZH&id=3"), ExhibitionDetailActivity.class).getStringExtra("CONF_ID"));
        // HD maps id to ACTIVITY_ID and keeps CONF_ID.
        Intent event = started(scan("t=HD&id=4&CONF_ID=1"), ExhibitionActActivity.class);
        assertEquals("4", event.getStringExtra("ACTIVITY_ID"));
        assertEquals("1", event.getStringExtra("CONF_ID"));
    }

    /** A code of another kind, or one too short to hold a type, opens nothing and shows the error text. */
    @Test
    public void unknownOrShortCodeShowsErrorText() {
        // One code has no t= type at all; "t=Z" stops after one letter, where every type used here
        // has two.
        for (String code : new String[] {"http://127.0.0.1/x", "t=Z"}) {
            ScanResultActivity result = scan(code);
            assertNull(shadowOf(result).getNextStartedActivity());
            // The screen stays open so the error text can be read.
            assertFalse(result.isFinishing());
            // The expected text is the head string, the raw code, a newline, then the tail string.
            assertEquals(result.getString(R.string.scan_error_head) + code + "\n" + result.getString(R.string.scan_error_exhibition_tail),
                    ((TextView) result.findViewById(R.id.scanresultTextview)).getText().toString());
        }
    }

    /** The result screen as the scanner opens it with the decoded text. */
    private static ScanResultActivity scan(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class).putExtra("scanResult", code);
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    private static Intent started(ScanResultActivity result, Class<?> screen) {
        // getNextStartedActivity removes the Intent it returns, so each result screen can be
        // checked only once.
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // TYPE "scan" is expected on every screen a code opens, whatever its kind.
        assertEquals("scan", next.getStringExtra("TYPE"));
        return next;
    }

    /** A PNG picture of the text as a QR code, as the camera would see it (all white for null). */
    private File frame(String text) throws Exception {
        // For null, a 200×200 matrix with no bit set, which gives an all-white picture. Otherwise
        // the text is encoded as a 200×200 QR matrix.
        BitMatrix m = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set bits become black pixels and unset bits white; get takes x before y,
                // matching setRGB.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // Each call gets a new file, so two frames in one test have different paths.
        File file = tmp.newFile();
        ImageIO.write(img, "png", file);
        return file;
    }
}
