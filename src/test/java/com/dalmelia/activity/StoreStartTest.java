/*
 * Drives the store app's start-up screens under Robolectric against the StoreStub server, which is
 * started once for the class. The splash screen sends the user to the robot type choice or
 * straight to home, depending on what the robotfile preferences hold. The choice screen saves the
 * picked menu both in MyApplication's static fields and in those preferences, and home fills its
 * grid, its pages and its banner from served data. Every screen loads asynchronously and only
 * posts its results, so each test waits through waitFor, which pumps the main looper until a
 * condition holds. The @After hook clears the static robot fields so that one test's choice cannot
 * change how the next test is routed.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.banner.MyBannerView;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.stub.StoreStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The store's start: splash route, robot type choice, home grid and banner, against the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreStartTest {

    /** Starts with a robot type (Cubo, menu Cubo Zero) saved in the robotfile preferences. */
    public static class SavedRobotTypeApp extends MyApplication {
        /**
         * Writes the saved choice before super.onCreate, so MyApplication's start-up reads it;
         * splashWithSavedRobotTypeOpensHome checks that NOW_ROBOT_TYPE is already "2" before any
         * activity runs. commit() writes synchronously, so the values are in place when
         * super.onCreate reads them.
         */
        @Override
        public void onCreate() {
            getSharedPreferences("robotfile", MODE_PRIVATE).edit().putString("robottypestr", "Cubo Zero")
                    .putString("robottype", "2").putString("robotmenutype", "0")
                    .putString("robotmenutypescan", "8").commit();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void storeServer() throws Exception {
        // One server serves every test in the class; the tests reach it only through the app's own
        // network calls.
        StoreStub.start();
    }

    @After
    public void nothingChosen() {
        // the app's statics outlive one test in the shared sandbox, and the next test's app restores
        // them only from its own preferences
        MyApplication.NOW_ROBOT_TYPE_STR = "";
        MyApplication.NOW_ROBOT_TYPE = "";
        MyApplication.NOW_ROBOT_MENU_TYPE = "";
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = "";
        MyApplication.ismainactivity = false;
    }

    @Test
    public void splashWithoutSavedRobotTypeOpensRobotTypeChoice() {
        // With the default application the robotfile preferences are empty, so the splash has no
        // robot type to restore.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next = nextStarted(first);
        assertEquals(CheckRobotTypeActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after handing over, so going back does not return to it.
        assertTrue(first.isFinishing());
        // the category list the splash fetched on the way
        assertEquals(4, MyApplication.typelist.size());
    }

    @Test
    @Config(application = SavedRobotTypeApp.class)
    public void splashWithSavedRobotTypeOpensHome() {
        // The type has to be restored before the splash runs; if it were not, the splash would
        // route to the choice screen as in the previous test.
        assertEquals("2", MyApplication.NOW_ROBOT_TYPE);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next = nextStarted(first);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash passes this extra with a value equal to its key; the check only confirms that
        // it arrives at home.
        assertEquals("isAlive", next.getStringExtra("isAlive"));
    }

    @Test
    public void choosingAMenuOfTheServedRobotTypesSavesItAndOpensHome() {
        CheckRobotTypeActivity check = Robolectric.buildActivity(CheckRobotTypeActivity.class).setup().get();
        ListView menus = check.findViewById(R.id.list_robotlist);
        // The adapter is set only once the served reply has been parsed, so a null adapter just
        // means the reply is still in flight.
        waitFor(() -> menus.getAdapter() != null && menus.getAdapter().getCount() > 0);
        // robot types with model ids 1 to 5 and a menu become pages; "Prototype" (model 7) does not
        ViewPager pager = check.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Cubo Zero", "Cubo One", "Cubo Two"), rowNames(menus));

        // row() inflates a fresh row through the adapter, so this click works only because getView
        // sets the listener on the name view itself, not through the ListView's item click.
        row(menus, "Cubo Zero").performClick();

        // These are the same four values that SavedRobotTypeApp writes, so a start after this
        // choice would take the saved-type route.
        assertEquals("Cubo Zero", MyApplication.NOW_ROBOT_TYPE_STR);
        assertEquals("2", MyApplication.NOW_ROBOT_TYPE);
        assertEquals("0", MyApplication.NOW_ROBOT_MENU_TYPE);
        assertEquals("8", MyApplication.NOW_ROBOT_MENU_TYPE_SCAN);
        SharedPreferences prefs = check.getSharedPreferences("robotfile", Context.MODE_PRIVATE);
        assertEquals("2", prefs.getString("robottype", ""));
        assertEquals("0", prefs.getString("robotmenutype", ""));
        assertEquals("8", prefs.getString("robotmenutypescan", ""));
        // The home screen opens only after the statics and preferences are written, so a later
        // start finds the choice.
        assertEquals(MainActivity.class.getName(), nextStarted(check).getComponent().getClassName());
    }

    @Test
    public void withTheServerOutOfReachTheBuiltInListAndThenTheCachedListAreShown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that the connection can be put back later in this
        // test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection, so it neither fetches nor caches.
        shadowOf(cm).setActiveNetworkInfo(null);
        CheckRobotTypeActivity offline = Robolectric.buildActivity(CheckRobotTypeActivity.class).setup().get();
        ListView builtIn = offline.findViewById(R.id.list_robotlist);
        waitFor(() -> builtIn.getAdapter() != null && builtIn.getAdapter().getCount() > 0);
        // With no connection and nothing cached yet, the rows come from the app's built-in list,
        // whose first name differs from every served name.
        assertEquals("Cubo0", rowNames(builtIn).get(0));

        // one served reply is cached; the next start without a connection shows it
        shadowOf(cm).setActiveNetworkInfo(online);
        CheckRobotTypeActivity served = Robolectric.buildActivity(CheckRobotTypeActivity.class).setup().get();
        ListView list = served.findViewById(R.id.list_robotlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The connection is dropped again only after the served list is on screen, that is, after
        // the reply has been cached.
        shadowOf(cm).setActiveNetworkInfo(null);
        CheckRobotTypeActivity cached = Robolectric.buildActivity(CheckRobotTypeActivity.class).setup().get();
        ListView cachedList = cached.findViewById(R.id.list_robotlist);
        waitFor(() -> cachedList.getAdapter() != null && cachedList.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Cubo Zero", "Cubo One", "Cubo Two"), rowNames(cachedList));
        // Restores the connection saved at the start of the test.
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test
    public void homeShowsTheFirstPageLoadsMoreAndFiltersByInstallPosition() {
        // startHome sets the chosen menu in the statics first, so home asks the server for that
        // menu's data.
        MainActivity home = startHome();
        ViewGroup grid = home.findViewById(R.id.gv_content_view);
        // The first served page holds 12 tiles.
        waitFor(() -> grid.getChildCount() == 12);
        List<String> names = tileNames(grid);
        assertEquals("Maze Runner", names.get(0));
        assertEquals("Word Builder", names.get(11));

        // Called directly, as the pull-to-refresh layout's listener would call it; the next page
        // appends 2 tiles after the first 12, giving 14.
        home.onLoadMore((PullToRefreshLayout) home.findViewById(R.id.refresh_view));
        waitFor(() -> grid.getChildCount() == 14);
        assertEquals(Arrays.asList("Sky Pilot", "Garden Timer"), tileNames(grid).subList(12, 14));

        // The filter replaces the grid's contents rather than appending to them: 14 tiles become
        // the 3 tiles of that install position.
        home.findViewById(R.id.tv_btn_robot).performClick();
        waitFor(() -> tileNames(grid).equals(Arrays.asList("Bug Hunt", "Treasure Map", "Clock Works")));
        TextView type = grid.getChildAt(0).findViewById(R.id.tv_type);
        assertEquals(home.getString(R.string.robot_type), type.getText().toString());
    }

    @Test
    public void homeWithoutAConnectionOffersARetryThatLoadsTheGrid() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The connection is dropped before home starts, so its first load fails and the retry
        // panel is shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = startHome();
        View noWifi = home.findViewById(R.id.fl_no_wifi);
        waitFor(() -> noWifi.getVisibility() == View.VISIBLE);

        // The connection comes back before the retry, so the retry's load succeeds, fills the
        // first page of 12 tiles and hides the panel.
        shadowOf(cm).setActiveNetworkInfo(online);
        home.findViewById(R.id.no_wifi_btn).performClick();
        ViewGroup grid = home.findViewById(R.id.gv_content_view);
        waitFor(() -> grid.getChildCount() == 12);
        assertEquals(View.GONE, noWifi.getVisibility());
    }

    @Test
    public void homeBannerShowsTheServedBanners() {
        MainActivity home = startHome();
        MyBannerView banner = home.findViewById(R.id.mbv_banner);
        // The banner view turns visible only once banner data has arrived; the single image view
        // it replaces is then hidden.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.iv_banner).getVisibility());
        assertEquals(3, banner.getBannerViewPager().getAdapter().getCount());
        // ll_diandian_parent holds one child per banner, so its count matches the pager's 3 pages.
        assertEquals(3, ((ViewGroup) banner.findViewById(R.id.ll_diandian_parent)).getChildCount());
    }

    private static MainActivity startHome() {
        // These are the values a choice of that menu would leave; nothingChosen clears them after
        // the test.
        MyApplication.NOW_ROBOT_TYPE_STR = "Cubo Zero";
        MyApplication.NOW_ROBOT_TYPE = "2";
        MyApplication.NOW_ROBOT_MENU_TYPE = "0";
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = "8";
        // started as the base classes' startHomeActivity does: no extras
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * A lambda can only capture effectively final locals, so the array carries the intent out.
     * getNextStartedActivity removes the intent from the shadow's queue, so the intent found must
     * be kept rather than asked for a second time.
     */
    private static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * getView(i, null, list) builds a fresh row for every position, so the names come from the
     * adapter's data even if the ListView has laid out no rows.
     */
    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_check_robot))
                    .getText().toString());
        }
        return names;
    }

    /**
     * Returns the first row whose name matches and throws AssertionError if none does; the
     * returned view is detached from the ListView.
     */
    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = adapter.getView(i, null, list).findViewById(R.id.tv_check_robot);
            if (row.getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Unlike rowNames, this reads the children actually attached to the grid, so it sees only the
     * tiles the grid has added so far.
     */
    private static List<String> tileNames(ViewGroup grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.detail_appname)).getText().toString());
        }
        return names;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 60 s. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round advances the paused main looper clock by 100
        // ms, so delayed posts become due and run, and the 10 ms sleep gives background network
        // threads real time to finish.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // waitFor declares no checked exception, so an interrupt ends the wait as a test
                // failure.
                throw new AssertionError(e);
            }
        }
    }
}
