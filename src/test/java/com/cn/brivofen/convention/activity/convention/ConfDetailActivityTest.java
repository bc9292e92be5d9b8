/*
 * Opens ConfDetailActivity for conference 1001 through SubPages.open and waits for the conference
 * title among the screen's texts. It then checks each fact against the stub's data, and checks the
 * page the WebView loaded.
 */
package com.cn.brivofen.convention.activity.convention;

import static com.cn.brivofen.convention.activity.AppTestSupport.texts;
import static com.cn.brivofen.convention.activity.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfDetailActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The exhibition's info button: the conference's facts, its halls and addresses joined, and its page. */
    @Test
    public void conferenceFactsHallsAndPage() {
        ConfDetailActivity info = SubPages.open(ConfDetailActivity.class, "CONF_ID", "1001");
        View content = info.findViewById(android.R.id.content);
        waitUntil("the facts", () -> texts(content).contains("2027中国(上海)国际汽车零部件博览会"));
        String shown = texts(content);
        // Hall names are joined by " , ", and the addresses likewise, one address per hall in the
        // same order. Halls sharing a venue therefore repeat its address.
        for (String fact : new String[]{"2027-04-21 09:00:00至2027-04-24 17:00:00", "1H馆 , 2H馆 , 3H馆 , W1馆",
                "上海市青浦区崧泽大道333号 , 上海市青浦区崧泽大道333号 , 上海市青浦区崧泽大道333号 , 上海市浦东新区龙阳路2345号",
                "180000平方米", "6500", "http://www.autoparts-sh.example", "汽车"}) {
            // The fact followed by a newline must appear, so each fact has to end a shown text.
            assertTrue(fact, shown.contains(fact + "\n"));
        }
        // The page is Constant.URLPATH plus content/<CONF_ID>.html.
        assertEquals(Constant.URLPATH + "content/1001.html", shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
