/*
 * Drives the app's launch chain in a Robolectric sandbox with native graphics. After the stubs are
 * started, each screen's next started intent is read from its shadow and built as the following
 * activity, so control passes from FirstActivity through whatever screens it starts until a
 * MainActivity is reached. Every wait goes through idle(), which advances the main looper and also
 * sleeps in real time so request threads can deliver replies, and every wait ends after 60
 * seconds. The system properties start.mine and start.scan each choose one further path from the
 * home screen, and show() prints and renders whichever screen ends a path.
 */
package com.dalmelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmelia.activity.FirstActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.learn.loginmodule.LoginTestSupport;
import com.dalmelia.stub.BrowseStub;
import com.dalmelia.stub.DownloadStub;
import com.dalmelia.stub.StoreStub;
import com.dalmelia.stub.UpdateServer;
import com.dalmelia.stub.UpdateStub;
import com.dalmelia.stub.UserServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher would, against the store stand-in: the splash screen, the robot type
 * screen (the first menu of the first robot type is chosen, as a user would tap it) and the home screen;
 * then prints the home screen's activity and visible texts and saves it as target/home.png.
 * With -Dstart.mine=true it then taps "mine" on the home screen, follows the login gate to the login screen
 * and prints and saves that too (target/login.png).
 * Run with: mvn -B -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (not in the default test set: surefire's default includes skip this name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The stubs are started before any activity is built, because setup() runs create, start,
        // resume and visible in one call, so a screen may reach them during that call.
        StoreStub.start();
        BrowseStub.start();
        DownloadStub.start();
        UpdateStub.start();
        UpdateServer.start();
        UserServerStub.install();
        // FirstActivity is the only screen built directly; every later screen comes from an intent
        // that a previous screen started.
        Activity current = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // follow the screens the app starts, until it reaches the home screen
        while (!(current instanceof MainActivity)) {
            // waitForNext throws after 60 s if the screen starts nothing, so a screen that never
            // moves on fails the run instead of looping forever.
            Intent next = waitForNext(current);
            System.out.println("started: " + next.getComponent().getShortClassName());
            // The class is taken from the intent's own component, so the loop follows whichever
            // screen the app chose, and passing the intent hands its extras to the new screen.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            current = c.get();
            // Every screen between FirstActivity and MainActivity is treated as the robot type
            // screen and given its first menu tap; the home screen needs no tap.
            if (!(current instanceof MainActivity)) {
                chooseFirstMenu(current);
            }
        }
        // The home screen counts as loaded once the grid has at least one child and the banner is
        // visible. Unlike waitForNext, this wait does not fail when its 60 s run out; it simply
        // goes on to the screenshot.
        ViewGroup grid = current.findViewById(com.dalmelia.appsphone.R.id.gv_content_view);
        View banner = current.findViewById(com.dalmelia.appsphone.R.id.mbv_banner);
        long end = System.currentTimeMillis() + 60000;
        while ((grid.getChildCount() == 0 || banner.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < end) {
            idle();
        }
        // give the image loader time to bring the icons and banners
        for (int i = 0; i < 30; i++) {
            idle();
        }
        show(current, "target/home.png");
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // When both properties are set, start.mine wins because of the else.
        if (Boolean.getBoolean("start.mine")) {
            // as a user would: allow storage, then tap "mine" and its menu entry; the login gate picks the login screen
            LoginTestSupport.setUp();
            // Intents the home screen started earlier are dropped, so the waits below see only
            // what the taps start.
            shadowOf(current).clearNextStartedActivities();
            current.findViewById(com.dalmelia.appsphone.R.id.ll_mine).performClick();
            current.findViewById(com.dalmelia.appsphone.R.id.rl_menu_mine).performClick();
            // Exactly two hops are followed: the screen the taps start and the screen that one
            // starts in turn. Only the second is saved.
            for (int screen = 0; screen < 2; screen++) {
                Intent next = waitForNext(current);
                System.out.println("started: " + next.getComponent().getShortClassName());
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            show(current, "target/login.png");
        } else if (Boolean.getBoolean("start.scan")) {
            // the scan icon: the robot screen that the chosen robot type connects through
            shadowOf(current).clearNextStartedActivities();
            // Only one hop is followed here, and the screen it starts is the one saved.
            current.findViewById(com.dalmelia.appsphone.R.id.iv_scan).performClick();
            Intent next = waitForNext(current);
            System.out.println("started: " + next.getComponent().getShortClassName());
            current = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(current, "target/scan.png");
        }
    }

    /** Prints the screen's activity and visible texts and saves the screen as a PNG. */
    private static void show(Activity current, String file) throws Exception {
        System.out.println("activity: " + current.getClass().getName());
        StringBuilder texts = new StringBuilder();
        // Each visible text lands on its own indented line, in depth-first view order.
        collectTexts(current.getWindow().getDecorView(), texts);
        System.out.println("texts:" + texts);

        View root = current.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap rejects a zero width or
        // height, so this needs a screen that has already been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(file);
        // The relative path resolves against the working directory, and the target folder must
        // already exist. The try block closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** On the robot type screen: taps the first menu row of the robot type shown. */
    private static void chooseFirstMenu(Activity check) {
        // Waits up to 60 s for the robot list's adapter to hold at least one row. When the time
        // runs out the loop just ends, and the lines below run against whatever the adapter then
        // holds.
        android.widget.ListView menus = check.findViewById(com.dalmelia.appsphone.R.id.list_robotlist);
        long end = System.currentTimeMillis() + 60000;
        while ((menus.getAdapter() == null || menus.getAdapter().getCount() == 0)
                && System.currentTimeMillis() < end) {
            idle();
        }
        // Row 0 is taken from the adapter with no view to reuse. The tap therefore reaches the
        // click listener the adapter puts on the tv_check_robot label, whether or not the list has
        // drawn that row yet.
        View row = menus.getAdapter().getView(0, null, menus);
        View label = row.findViewById(com.dalmelia.appsphone.R.id.tv_check_robot);
        System.out.println("robot type menu chosen: " + ((TextView) label).getText());
        label.performClick();
    }

    /**
     * Polls the shadow's queue of started intents; each call removes the intent it returns. Every
     * empty poll idles the looper so posted work can start a screen, and after 60 s an
     * AssertionError names the activity that started nothing.
     */
    private static Intent waitForNext(Activity activity) {
        long end = System.currentTimeMillis() + 60000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
            }
            idle();
        }
        return next;
    }

    /**
     * Moves the main looper 100 ms forward in its own clock, then sleeps 20 ms of real time so
     * background threads can post their results. An interrupt is rethrown unchecked.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An invisible or gone view ends its whole branch. Empty TextViews add nothing, and this
     * includes buttons and edit texts, since they extend TextView.
     */
    private static void collectTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
