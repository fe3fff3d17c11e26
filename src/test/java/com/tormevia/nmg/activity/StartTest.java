/*
 * Runs the app's start-up paths under Robolectric against a local news API server that is started
 * before each test. The first launch shows the walkthrough and later launches reach the main
 * screen. View links open an article screen, a login keeps later launches on the main screen, the
 * walkthrough's enter button leads to the interest picker, and chosen interests reach the server.
 * An installed version below the server's minimum stops the splash at an upgrade dialog. Setup
 * points every request the app makes at that server, and the assertions compare screens with what
 * the server itself returns for the same paths.
 */
package com.tormevia.nmg.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.NmgApplication;
import com.tormevia.nmg.WindowsKt;
import com.tormevia.nmg.fragment.HomePage;
import com.tormevia.nmg.model.CategoryData;
import com.tormevia.nmg.net.RetrofitClient;
import com.tormevia.nmg.utils.LotameHelper;
import com.tormevia.nmg.widget.BezierBannerDot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubs.StartApp;
import stubs.server.NewsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Base URL returned by NewsApiServer.start; the tests reuse it to read the server's answers
     * directly.
     */
    private String base;

    @Before
    public void server() {
        // RetrofitClient and the region-check URL are both set before StartApp.createProviders, so
        // whatever the providers create already sends its requests to this test's server.
        base = NewsApiServer.start();
        RetrofitClient.INSTANCE.setBaseUrl(base);
        LotameHelper.Companion.setRegionCheckUrl(base + "geoip");
        StartApp.createProviders();
    }

    @After
    public void stopServer() {
        // Teardown runs in the reverse order of setup: open windows are closed first, then the
        // server is stopped.
        WindowsKt.closeWindows();
        NewsApiServer.stop();
    }

    @Test
    public void firstStartOpensGuideThenMainWithTheServersCategories() throws Exception {
        // Launch order matters within a test: the first StartApp.launch goes to GuideActivity, and
        // the next one goes to MainActivity.
        assertTrue(StartApp.launch() instanceof GuideActivity);

        Activity main = StartApp.launch();
        assertTrue(main instanceof MainActivity);
        // The home page is taken as fragment 0 of the main ViewPager's MainPagerAdapter; the casts
        // rely on that layout.
        HomePage home = (HomePage) ((MainActivity.MainPagerAdapter) ((ViewPager) main.findViewById(R.id.mainViewPage)).getAdapter()).getFragments().get(0);
        List<String> names = new ArrayList<>();
        for (CategoryData category : home.getCategories()) {
            names.add(category.getName());
        }
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // categories response as one string.
        String served = new Scanner(new URL(base + "categories").openStream(), "UTF-8").useDelimiter("\\A").next();
        // Without this check, an empty category list would pass the loop below with no assertions
        // made.
        assertFalse(names.isEmpty());
        for (String name : names) {
            // Each name must appear in quotes somewhere in the raw JSON; this checks membership
            // only, not order.
            assertTrue(name, served.contains("\"" + name + "\""));
        }
        // The category pager must have exactly one page per category name collected above.
        assertEquals(names.size(), ((ViewPager) home.requireView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void aPostsLinkStartsTheAppOnThatArticle() {
        // The first launch is used up here so that the link launches below are not redirected to
        // the walkthrough.
        StartApp.launch(); // the first start: the walkthrough
        for (String[] post : new String[][]{{"news.example/news/mtr-new-line-opens", "港鐵新線通車 首日客量創新高"}, {"www.news.example/news/typhoon-signal-eight", "颱風逼近 天文台考慮改發八號風球"}}) {
            Activity article = StartApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + post[0])));
            assertTrue(article instanceof NewsDetailActivity);
            assertTrue(StartApp.texts(article.getWindow().getDecorView()).contains(post[1]));
        }
        // A link with the app's own nmg scheme and an unknown slug opens no article; the asserted
        // toast text is the expected message.
        StartApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("nmg://news.example/news/no-such-post")));
        assertEquals("文章不存在或已被刪除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStartsAfterALoginOpenMain() throws Exception {
        // The walkthrough launch comes first, so the login and relaunches below start from a
        // second start.
        StartApp.launch(); // the first start: the walkthrough
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.el_email)).setText("demo@news.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("demo1234");
        login.findViewById(R.id.btn_login).performClick();
        // runUntilNextScreen returns the intent the login screen starts once the server has
        // answered.
        assertEquals(MainActivity.class.getName(), StartApp.runUntilNextScreen(login).getComponent().getClassName());
        List<Throwable> crashes = new ArrayList<>(); // what would end the app
        // The current default handler is saved so it can be restored in finally, even if an
        // assertion inside the loop fails.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // During the relaunches, an uncaught exception on any thread is recorded here instead of
        // ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (int i = 0; i < 5; i++) {
                assertTrue(StartApp.launch() instanceof MainActivity);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The comparison is against an empty list, so a failure prints every recorded throwable.
        assertEquals(new ArrayList<Throwable>(), crashes);
        // The stored access token is sent to the profile endpoint of user 0, which shows the
        // server still accepts it after five relaunches.
        HttpURLConnection profile = (HttpURLConnection) new URL(base + "users/0/profile").openConnection(); // still logged in
        profile.setRequestProperty("Authorization", NmgApplication.getInstance().getPreferences().getAccessToken());
        assertTrue(new Scanner(profile.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("示範用戶"));
    }

    @Test
    public void walkthroughPagesThenEnterOpensTheInterestPicker() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp);
        // The dot indicator's page count shows that the walkthrough has two pages.
        assertEquals(2, ((BezierBannerDot) guide.findViewById(R.id.bd)).pageCount);
        // Moving the pager to its second page must update the description text.
        pager.setCurrentItem(1);
        assertEquals("方便整理收藏", ((TextView) guide.findViewById(R.id.tv_desc)).getText().toString());

        guide.findViewById(R.id.btn_enter).performClick();
        // getNextStartedActivity reads the intent recorded by the shadow, so the interest picker
        // is checked without being built.
        assertEquals(SelectInterestActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenInterestsAreSavedForTheUserThenMainOpens() throws Exception {
        SelectInterestActivity picker = Robolectric.buildActivity(SelectInterestActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gv_interest);
        // Nothing is picked until the grid has been filled from the server.
        StartApp.runUntil(() -> grid.getAdapter().getCount() > 0);
        CategoryData chosen = (CategoryData) grid.getAdapter().getItem(1);
        // getView with a null convertView builds a fresh row for position 1, and clicking its
        // label marks item 1 as chosen.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_interest).performClick();

        picker.findViewById(R.id.btn_confirm).performClick();
        Intent next = StartApp.runUntilNextScreen(picker);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Interests are stored under user 0 and keyed by the device token the app sent.
        String favors = new Scanner(new URL(base + "users/0/favors?device_token=" + RetrofitClient.token).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The chosen category's id must appear in the JSON as "id":N.
        assertTrue(favors, favors.contains("\"id\":" + chosen.getId()));
    }

    @Test
    public void minVersionAboveTheInstalledOneShowsTheUpgradeDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Version "0.9" is written into the shadow package manager's own PackageInfo, so the
        // splash reads an installed version below the server's minimum.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A null next screen means the splash stays where it is, behind the dialog.
        assertNull(StartApp.runUntilNextScreen(splash));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("請更新至最新版本", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
