/*
 * Checks the home page fragment, tagged "首页", inside ExhibitionMainActivity: its banner pager and
 * tile grid, the search box, the entries to all functions and to the e-ticket screen, the push
 * message line, and the redirect to login for refused stored credentials. home() stores a user,
 * builds the launcher, keeps the activity and its controller in fields, and waits until the tile
 * grid has children; banners() then taps each pager page in turn. Started intents are taken one at
 * a time from the activity and compared, flattened by AppTestSupport.opened or by their component
 * class name.
 */
package com.cn.brivofen.convention.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.login.LoginActivity;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home page of the launcher, with a stored user: banners, tiles, search, entries and the push line. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionHomePageActivityTest {

    private ExhibitionMainActivity main;
    /**
     * Kept from home() so a test can drive the lifecycle later, as the push test does with
     * destroy.
     */
    private ActivityController<ExhibitionMainActivity> launcher;

    @Before
    public void setUp() {
        // No user is stored here: home() stores one, and rejectedStoredUserGoesToLogin stores its
        // own instead.
        AppTestSupport.start();
    }

    /** Starts the launcher as after a login and waits for the home page's tiles. */
    private View home() {
        AppTestSupport.storeUser();
        main = (launcher = Robolectric.buildActivity(ExhibitionMainActivity.class).setup()).get();
        // The fragment is found by tag right after setup, without waiting; only its grid's content
        // is waited on.
        View home = main.getFragmentManager().findFragmentByTag("首页").getView();
        GridView grid = (GridView) home.findViewById(R.id.main_image_grid);
        // Child views, not the adapter count, are waited on, so that the tests can click the cells
        // through getChildAt.
        AppTestSupport.waitUntil("the tiles", () -> grid.getChildCount() > 0);
        return home;
    }

    /** Taps every banner in turn; what each opens. */
    private List<Intent> banners(View home) {
        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.mTagViewPager)).getChildAt(0);
        // A ViewPager keeps by default only the pages next to the current one as children; raising
        // the limit to the adapter count makes every banner a child, so the wait can expect all 5.
        banners.setOffscreenPageLimit(banners.getAdapter().getCount());
        AppTestSupport.waitUntil("every banner page", () -> banners.getChildCount() == 5);
        List<Intent> opened = new ArrayList<>();
        // The expected list of the first test treats child order as banner order.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            opened.add(AppTestSupport.nextStarted(main));
        }
        return opened;
    }

    /** getFirstPageDate fills banners and tiles; each opens its screen by LINKTYPE ("无" pages are the server's). */
    @Test
    public void bannersAndTilesOpenTheirScreensByLinkType() {
        View home = home();
        GridView grid = (GridView) home.findViewById(R.id.main_image_grid);
        // startsWith allows for more tiles; the first four are two conferences, an exhibitor and a
        // product, as their targets below show.
        assertTrue(AppTestSupport.texts(grid).startsWith("深圳电子展\n北京医博会\n苏州恒驰汽车部件有限公司\n便携式多参数监护仪\n"));
        // a tile recycled for another position shows that position's item
        assertEquals("北京医博会\n", AppTestSupport.texts(grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid)));
        List<String> opened = new ArrayList<>();
        // The five banners come first in opened, then the seven tiles, for 12 expected entries.
        for (Intent banner : banners(home)) {
            opened.add(AppTestSupport.opened(banner));
        }
        for (int i = 0; i < grid.getCount(); i++) {
            // The tile's own view is passed, so the grid's listener receives it as it would a
            // tapped cell.
            grid.performItemClick(grid.getChildAt(i), i, i);
            opened.add(AppTestSupport.opened(AppTestSupport.nextStarted(main)));
        }
        // A banner of a server page gets Constant.URLPATH plus content/ and its id, while an outer
        // link is passed unchanged.
        assertEquals(Arrays.asList("ExhibitionDetailActivity CONF_ID=1001",
                "ZpDetailActivity CONF_ID=1001 ENTPROD_ID=3005",
                "ExhibitorsInfoActivity CONF_ID=1002 ENT_ID=2013",
                "WebActivity LINKURL=" + Constant.URLPATH + "content/6001.html",
                "WebActivity LINKURL=http://www.autoparts-sh.example",
                "ExhibitionDetailActivity CONF_ID=1002",
                "ExhibitionDetailActivity CONF_ID=1003",
                "ExhibitorsInfoActivity CONF_ID=1001 ENT_ID=2001",
                "ZpDetailActivity CONF_ID=1003 ENTPROD_ID=3009",
                "ExhibitionActActivity ACTIVITY_ID=4001",
                "ExhibitionDetailActivity CONF_ID=1004",
                "WebActivity LINKURL=http://www.cite-sz.example"), opened);
    }

    /** A banner of a link type the home page has no screen for (an event, "hd") opens nothing. */
    @Test
    @SuppressWarnings("unchecked")
    public void bannerOfAnotherLinkTypeOpensNothing() {
        View home = home();
        // imgList is the fragment's private banner data; rewriting each map's LINKTYPE in place
        // changes what a tap on an already built page does, without reloading.
        for (Object banner : (List<Object>) AppTestSupport.field(main.getFragmentManager().findFragmentByTag("首页"), "imgList")) {
            ((Map<String, Object>) banner).put("LINKTYPE", "hd");
        }
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.mTagViewPager)).getChildAt(0)).getChildAt(0).performClick();
        // Null means the tap started no activity at all, not merely a different one.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A "URL" banner's page is shown in WebActivity, whose back key closes it. */
    @Test
    public void urlBannerShowsItsPageInWebActivity() {
        // Index 4 is the fifth banner, the outer link, as the first test's expected list shows.
        Intent url = banners(home()).get(4);
        // WebActivity is built from the very intent the banner started, so it gets exactly the
        // extras the home page sent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, url).setup().get();
        assertEquals("http://www.autoparts-sh.example",
                shadowOf((WebView) web.findViewById(R.id.web_activity_webview)).getLastLoadedUrl());
        web.findViewById(R.id.details_imageview_gohome).performClick();
        // isFinishing after the click shows the back control calls finish.
        assertTrue(web.isFinishing());
    }

    /** The search key with text opens the site-wide search with the trimmed text; with none it stays. */
    @Test
    public void searchOpensMultipleInfoListWithItsText() {
        EditText search = (EditText) home().findViewById(R.id.et_search);
        search.requestFocus();
        shadowOf(main).setCurrentFocus(search); // Robolectric keeps the activity's focus apart
        search.setText("   ");
        // Blank text counts as none, so the search key starts nothing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(main).getNextStartedActivity());
        search.setText(" 汽车 ");
        // The spaces around the word are trimmed before it becomes the SEARCH_MSG extra.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("MultipleInfoListActivity SEARCH_MSG=汽车", AppTestSupport.opened(AppTestSupport.nextStarted(main)));
    }

    /** 全部 lists the functions the home data names; 电子票 there opens the e-ticket screen. */
    @Test
    public void allFunctionsListsFunctionsAndOpensETicket() {
        home().findViewById(R.id.main_all).performClick();
        // MorePhoneFuncActivity is built from the intent the home page started, so it receives the
        // extras the home data put there.
        MorePhoneFuncActivity all = Robolectric.buildActivity(MorePhoneFuncActivity.class, AppTestSupport.nextStarted(main)).setup().get();
        GridView grid = (GridView) all.findViewById(R.id.more_phone_func_grid);
        String names = "";
        View cell = null; // each cell recycled for the next position, as scrolling does
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell's text ends in a newline, so the concatenation gives one line per function
            // in adapter order.
            names += AppTestSupport.texts(cell = grid.getAdapter().getView(i, cell, grid));
        }
        assertEquals("电子票\n公共服务\n展会服务\n展会\n", names);
        // Position 0 is 电子票, the first name.
        grid.performItemClick(null, 0, 0);
        // The full class name is compared because ETicketMainActivity is in another package and is
        // not imported here.
        assertEquals("com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity",
                AppTestSupport.nextStarted(all).getComponent().getClassName());
    }

    @Test
    public void eTicketEntryOpensETicketMain() {
        // fun_eticket is the home page's own entry to the same screen, without going through 全部.
        home().findViewById(R.id.fun_eticket).performClick();
        assertEquals("com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity",
                AppTestSupport.nextStarted(main).getComponent().getClassName());
    }

    /** The push line shows the message and extras of the broadcast the push service sends. */
    @Test
    public void pushLineShowsTheReceivedMessage() {
        TextView push = (TextView) home().findViewById(R.id.main_push_message);
        // The action and extra keys are the page's own public constants, so the test follows any
        // change to them.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ExhibitionHomePageActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(ExhibitionHomePageActivity.KEY_MESSAGE, "上海汽配展明日开幕")
                .putExtra(ExhibitionHomePageActivity.KEY_EXTRAS, "1001"));
        // The line shows message and extras joined by a comma.
        AppTestSupport.waitUntil("the push text", () -> push.getText().toString().equals("上海汽配展明日开幕,1001"));
        launcher.destroy(); // the closed page no longer listens
        // getReceiversForIntent lists the dynamically registered receivers still matching the
        // action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ExhibitionHomePageActivity.MESSAGE_RECEIVED_ACTION)).isEmpty());
    }

    /** Stored credentials that the server no longer accepts send the user to log in again. */
    @Test
    public void rejectedStoredUserGoesToLogin() {
        // A user with a password the server refuses is stored directly, without storeUser.
        UserInfoBean user = new UserInfoBean();
        user.setMEMBER_ID("1");
        user.setUSER_NO("test");
        user.setPASSWORD("changed-elsewhere");
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveUerInfo(user);
        main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        // No wait is needed: the login screen is already started when setup returns.
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(main).getComponent().getClassName());
        // The launcher finishes itself as well as starting login.
        assertTrue(main.isFinishing());
    }
}
