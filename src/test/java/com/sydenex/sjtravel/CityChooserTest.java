/*
 * Robolectric tests that drive CityChooseActivity from a started MainActivity. They cover choosing
 * a city from the single-country tile list, from the area tabs and grid when Common.COUNTRY_CODE
 * is "all", from search hints and from search history, and leaving with back. A choice is checked
 * in two ways: the chooser finishes with ActionCode.ACTION_CHOOSE_CITY, and the name is stored
 * under the DingdingData key "city", which MainActivity then shows. Before each test two private
 * statics of the chooser are reset by reflection, and the offline tests call that reset again
 * mid-test so that the next opening must load the list afresh. After each test the country code is
 * restored.
 */
package com.sydenex.sjtravel;

import static com.sydenex.sjtravel.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sun.net.httpserver.HttpServer;
import com.sydenex.sjtravel.util.ActionCode;
import com.sydenex.sjtravel.util.DingdingData;
import com.sydenex.sjtravel_japan.R;
import com.sydenex.sjtravelmodel.Common;
import com.sydenex.sjtravelmodel.Coupon;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityChooserTest {

    /** Each test starts as a new app process: no city list parsed yet, first tab chosen. */
    @Before
    public void newProcess() throws Exception {
        // Without this reset, a later opening reuses the list a previous opening parsed, and no
        // request or failure toast happens. offlineWithoutCacheStaysEmptyThenReusesTheParsedList
        // relies on exactly that when it leaves the flag set.
        setStatic("is_init", false);
        // Index of the chosen area tab; zero makes area mode open on the first group, which
        // areaModeShowsTabsAndTheChosenGroupsGrid expects.
        setStatic("tag_index", 0);
    }

    @After
    public void singleCountryAgain() {
        // areaModeShowsTabsAndTheChosenGroupsGrid switches this shared static to "all"; putting
        // back "日本" returns later tests to single-country mode.
        Common.COUNTRY_CODE = "日本";
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = CityChooseActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Casts the found view; an id that names a plain View throws ClassCastException, and an
     * unknown id returns null.
     */
    private static ViewGroup group(CityChooseActivity chooser, int id) {
        return (ViewGroup) chooser.findViewById(id);
    }

    /**
     * Joins the names shown in a container's rows with single spaces. For example, the area tabs
     * give "关东 关西 北海道 韩国", and an empty container gives "".
     */
    private static String texts(ViewGroup list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Inflated rows such as hints and history keep their name in an R.id.city TextView;
            // tab rows are bare TextViews, so when that lookup is null the row itself is cast.
            TextView city = (TextView) list.getChildAt(i).findViewById(R.id.city);
            names.append(city != null ? city.getText() : ((TextView) list.getChildAt(i)).getText()).append(' ');
        }
        // trim drops the space appended after the last name.
        return names.toString().trim();
    }

    @Test
    public void startOpensChooserAndShowsTheChosenCity() throws Exception {
        MainActivity main = startMain();
        CityChooseActivity chooser = openChooser(main);
        ViewGroup tiles = group(chooser, R.id.city_list_layout);
        // In the served order the third tile, index 2, is 大阪.
        tiles.getChildAt(2).performClick();

        // A tile click finishes the chooser at once, with no confirmation step.
        assertTrue(chooser.isFinishing());
        assertEquals(ActionCode.ACTION_CHOOSE_CITY, shadowOf(chooser).getResultCode());
        assertEquals("大阪", DingdingData.getData("city", main));
        // Hands the chooser's result back to main, after which main's city label shows the stored
        // name.
        returnTo(main, chooser);
        TextView city = (TextView) main.findViewById(R.id.city);
        assertEquals("大阪", city.getText().toString());

        // The city label reopens the chooser for a result, so the next started-for-result intent
        // names CityChooseActivity.
        city.performClick();
        assertEquals(CityChooseActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void startAsksForLocationAndRegistersItOnceGranted() throws Exception {
        String[] coarse = { Manifest.permission.ACCESS_COARSE_LOCATION };
        // MainActivity asks for coarse location while it is set up, before any permission answer
        // exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(coarse, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The permission answer is delivered by calling the callback directly. A denial must leave
        // the LocationManager with no registered listener.
        main.onRequestPermissionsResult(0, coarse, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());

        // The shadow grant makes later permission checks pass, so the granted answer can register
        // for updates.
        shadowOf(main.getApplication()).grantPermissions(coarse);
        main.onRequestPermissionsResult(0, coarse, new int[] { PackageManager.PERMISSION_GRANTED });
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(135.5);
        fix.setLatitude(34.69);
        shadowOf(manager).simulateLocation(fix);
        // Runs the queued location callback on the main looper so the fix is recorded before
        // coupon_detail builds its body.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject detail = new JSONObject(EntityUtils.toString(Coupon.coupon_detail("k1", "r1", main), "UTF-8"));
        assertEquals(135.5, detail.getDouble("longitude"), 0);
    }

    @Test
    public void singleCountryShowsServedIndexedCitiesFromAssetsAndCachesReply() throws Exception {
        CityChooseActivity chooser = openChooser(startMain());
        // layout1 stays hidden in single-country mode.
        assertEquals(View.GONE, chooser.findViewById(R.id.layout1).getVisibility());
        ViewGroup tiles = group(chooser, R.id.city_list_layout);
        // 神户 and 首尔 are served but not indexed (or not in Japan).
        assertEquals(5, tiles.getChildCount());
        ImageView picture = (ImageView) tiles.getChildAt(0).findViewById(R.id.image);
        // The first tile's picture is decoded to a bitmap 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The reply is cached as city_list.data inside the app's own cache directory, under
        // Common.CACHE_PATH plus "/DataCache/". Reading it back and finding 东京 shows the served
        // text was written there.
        File cache = new File(StorageUtils.getOwnCacheDirectory(chooser.getApplicationContext(),
                Common.CACHE_PATH + "/DataCache/"), "city_list.data");
        assertTrue(cache.exists());
        assertTrue(new String(java.nio.file.Files.readAllBytes(cache.toPath()), "UTF-8").contains("东京"));
    }

    @Test
    public void areaModeShowsTabsAndTheChosenGroupsGrid() throws Exception {
        // "all" selects area mode; @After restores the single-country value.
        Common.COUNTRY_CODE = "all";
        CityChooseActivity chooser = openChooser(startMain());
        ViewGroup tabs = group(chooser, R.id.container1);
        ViewGroup grid = group(chooser, R.id.container2);
        assertEquals("关东 关西 北海道 韩国", texts(tabs));
        // The first tab, 关东, holds two cities.
        assertEquals(2, grid.getChildCount());
        ImageView tile = (ImageView) grid.getChildAt(0).findViewById(R.id.city_img);
        assertNotNull(tile.getDrawable());

        // Choosing the second tab, 关西, rebuilds the grid in place with 大阪 first and 京都 second.
        tabs.getChildAt(1).performClick();
        assertEquals(2, grid.getChildCount());
        assertEquals("大阪", ((TextView) grid.getChildAt(0).findViewById(R.id.city_name)).getText());
        // The second tile of a row sits in a RelativeLayout with a positive left margin, which
        // places it beside the first.
        assertTrue(grid.getChildAt(1).getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams);
        assertTrue(((ViewGroup.MarginLayoutParams) grid.getChildAt(1).getLayoutParams()).leftMargin > 0);

        grid.getChildAt(1).performClick();
        assertEquals("京都", DingdingData.getData("city", chooser));
        assertEquals(ActionCode.ACTION_CHOOSE_CITY, shadowOf(chooser).getResultCode());
    }

    @Test
    public void offlineShowsTheCachedList() throws Exception {
        MainActivity main = startMain();
        // A first, online opening writes the cache that the offline opening reads.
        openChooser(main);
        // Clears the parsed-list flag so the next opening has to load again while offline.
        newProcess();
        backendDown();
        try {
            main.findViewById(R.id.city).performClick();
            CityChooseActivity chooser = openChooser(main);
            assertEquals(5, group(chooser, R.id.city_list_layout).getChildCount());
            // The cached list is shown and the failed request still raises the "网络连接失败" toast.
            assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        } finally {
            backendUp();
        }
    }

    @Test
    public void aReplyThatIsNoCityListKeepsTheCachedListForLater() throws Exception {
        MainActivity main = startMain();
        openChooser(main);
        // Serves a reply that is not a city list.
        HttpServer broken = backendAnswers("<html>busy</html>");
        try {
            // Opening twice proves the bad reply did not replace the cached list: the second
            // opening still finds five cities.
            for (int opening = 0; opening < 2; opening++) {
                newProcess();
                main.findViewById(R.id.city).performClick();
                assertEquals(5, group(openChooser(main), R.id.city_list_layout).getChildCount());
            }
        } finally {
            // Stops the broken server with no delay before the usual backend is brought back.
            broken.stop(0);
            backendUp();
        }
    }

    @Test
    public void offlineWithoutCacheStaysEmptyThenReusesTheParsedList() throws Exception {
        MainActivity main = startMain();
        backendDown();
        try {
            // With neither a cache nor a reachable backend, the list is empty.
            CityChooseActivity chooser = openChooser(main);
            assertEquals(0, group(chooser, R.id.city_list_layout).getChildCount());
        } finally {
            backendUp();
        }
        main.findViewById(R.id.city).performClick();
        // Back online, this opening parses the list and leaves the parsed-list flag set.
        openChooser(main);
        // Records the toast count so the next offline opening can be shown to raise no new toast.
        int toasts = ShadowToast.shownToastCount();
        backendDown();
        try {
            main.findViewById(R.id.city).performClick();
            CityChooseActivity again = openChooser(main);
            // The parsed list is reused without a request, so five tiles appear and no failure
            // toast follows.
            assertEquals(5, group(again, R.id.city_list_layout).getChildCount());
            assertEquals(toasts, ShadowToast.shownToastCount());
        } finally {
            backendUp();
        }
    }

    @Test
    public void searchListsPrefixMatchesAndChoosingOneAddsItToHistory() throws Exception {
        MainActivity main = startMain();
        CityChooseActivity chooser = openChooser(main);
        chooser.findViewById(R.id.search_city).performClick();
        // The search button shows both the search panel and the history panel; with no history the
        // clear label reads "暂无搜索记录".
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.search_container).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.historyView).getVisibility());
        assertEquals("暂无搜索记录", ((TextView) chooser.findViewById(R.id.clear_history)).getText());

        ((EditText) chooser.findViewById(R.id.search_edit_text)).setText("京");
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.tintView).getVisibility());
        // Hints match by prefix: 东京 contains 京 but does not start with it, so only 京都 is listed.
        assertEquals("京都", texts(group(chooser, R.id.tint_container)));
        chooser.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, chooser.findViewById(R.id.search_container).getVisibility());

        // performClick ignores visibility, so the hint row can still be chosen after cancel has
        // hidden the panel.
        group(chooser, R.id.tint_container).getChildAt(0).findViewById(R.id.city).performClick();
        assertEquals("京都", DingdingData.getData("city", main));
        assertEquals(ActionCode.ACTION_CHOOSE_CITY, shadowOf(chooser).getResultCode());

        main.findViewById(R.id.city).performClick();
        CityChooseActivity again = openChooser(main);
        again.findViewById(R.id.search_city).performClick();
        // The chosen hint is kept as history and shows on the next opening; a non-empty history
        // changes the clear label's text.
        assertEquals("京都", texts(group(again, R.id.history_container)));
        assertEquals("清空历史搜索记录", ((TextView) again.findViewById(R.id.clear_history)).getText());
    }

    @Test
    public void historyRowChoosesAndClearingLastsAcrossOpenings() throws Exception {
        MainActivity main = startMain();
        openChooser(main);
        // Seeds the history as a JSON array string before the chooser opens, so the opening reads
        // it.
        DingdingData.writeData("city_history", "[\"札幌\"]");
        main.findViewById(R.id.city).performClick();
        CityChooseActivity chooser = openChooser(main);
        chooser.findViewById(R.id.search_city).performClick();
        group(chooser, R.id.history_container).getChildAt(0).findViewById(R.id.city).performClick();
        assertEquals("札幌", DingdingData.getData("city", main));
        assertEquals(ActionCode.ACTION_CHOOSE_CITY, shadowOf(chooser).getResultCode());

        main.findViewById(R.id.city).performClick();
        chooser = openChooser(main);
        chooser.findViewById(R.id.search_city).performClick();
        // After 札幌 is chosen from history, the list holds two rows.
        assertEquals(2, group(chooser, R.id.history_container).getChildCount());
        chooser.findViewById(R.id.clear_history).performClick();
        assertEquals(0, group(chooser, R.id.history_container).getChildCount());

        main.findViewById(R.id.city).performClick();
        chooser = openChooser(main);
        chooser.findViewById(R.id.search_city).performClick();
        // The cleared history stays empty on a later opening, so clearing changes stored data and
        // not just the rows.
        assertEquals(0, group(chooser, R.id.history_container).getChildCount());
        assertEquals("暂无搜索记录", ((TextView) chooser.findViewById(R.id.clear_history)).getText());
    }

    @Test
    public void backLeavesOnlyWithAStoredCity() throws Exception {
        MainActivity main = startMain();
        CityChooseActivity chooser = openChooser(main);
        // Without a stored city, back raises an alert asking for a city and leaves the chooser
        // open.
        chooser.findViewById(R.id.back).performClick();
        assertFalse(chooser.isFinishing());
        assertEquals("请选择感兴趣的城市", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The back key also returns false and does not finish the chooser.
        assertFalse(chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(chooser.isFinishing());

        DingdingData.writeData("city", "东京");
        // With a city stored, the back key is handled and finishes with ACTION_BACK.
        assertTrue(chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActionCode.ACTION_BACK, shadowOf(chooser).getResultCode());
        // A chooser built on its own, outside main, behaves the same for the back button.
        CityChooseActivity other = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
        other.findViewById(R.id.back).performClick();
        assertTrue(other.isFinishing());
        assertEquals(ActionCode.ACTION_BACK, shadowOf(other).getResultCode());
        // Runs a chooser through its whole lifecycle to check that teardown does not throw.
        Robolectric.buildActivity(CityChooseActivity.class).setup().pause().stop().destroy();
    }
}
