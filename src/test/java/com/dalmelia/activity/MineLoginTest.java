/*
 * Walks the home screen's "mine" entry through login and logout with Robolectric. Each screen is
 * built by hand from the intent its parent started, and handBack passes a finished child's result
 * back to its parent, so the chains home, TransparentActivity, LoginActivity and home,
 * MyCenterActivity are replayed one step at a time. The application class is
 * StoreStartTest.SavedRobotTypeApp, and cleanup is delegated to StoreStartTest.nothingChosen.
 */
package com.dalmelia.activity;

import static com.dalmelia.learn.loginmodule.LoginTestSupport.click;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.type;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.dalmelia.appsphone.R;
import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.LoginTestSupport;
import com.dalmelia.learn.loginmodule.TransparentActivity;
import com.dalmelia.learn.loginmodule.center.MyCenterActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.stub.StoreStub;
import com.dalmelia.stub.UserServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's "mine" menu: the login gate and the user centre, and the loginState the home screen gets back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreStartTest.SavedRobotTypeApp.class)
public class MineLoginTest {

    @After
    public void nothingChosen() {
        // A fresh StoreStartTest instance is made only to call its cleanup method.
        new StoreStartTest().nothingChosen();
    }

    @Test
    public void mineLogsInThenOutAndHomeGetsTheLoginState() throws Exception {
        StoreStub.start();
        LoginTestSupport.setUp();
        Context context = RuntimeEnvironment.getApplication();
        // The account typed into the login form below must exist on the user server before the
        // login is tried.
        UserServerStub.addUser("13800000021", "secret21").nickName = "Ann";
        LocationPlace.setLocation(context, "1");
        // opened for an app by the robot's brain while nobody is logged in: the app waits for the login
        Intent start = new Intent(context, MainActivity.class).putExtra("brain_data", "org.example.store.mazerunner");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertEquals("org.example.store.mazerunner", ReflectionHelpers.getField(home, "braindataloading"));

        // With nobody logged in, "mine" opens TransparentActivity, which in turn starts
        // LoginActivity.
        TransparentActivity gate = openMine(home, TransparentActivity.class);
        LoginActivity login = next(gate, LoginActivity.class);
        type(login, R.id.edt_user_account_number, "13800000021");
        type(login, R.id.edt_pwd, "secret21");
        click(login, R.id.btn_login);
        waitFinished(login);
        // The login result goes to the gate first, then the gate's result to home, which must
        // carry loginState "1".
        handBack(gate, login);
        assertEquals("1", handBack(home, gate));
        // logged in: the app it was opened for is asked for now
        assertEquals("", ReflectionHelpers.getField(home, "braindataloading"));

        // Now logged in, the same menu entry opens MyCenterActivity instead.
        MyCenterActivity centre = openMine(home, MyCenterActivity.class);
        click(centre, R.id.btn_logout);
        // The logout button opens a popup; its btn_login_out confirms.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_login_out).performClick();
        waitFinished(centre);
        // Clears queued activities so the final peek sees only those started when home receives
        // the logout result, which must be none.
        shadowOf(home).clearNextStartedActivities();
        assertEquals("2", handBack(home, centre));
        assertFalse(LoginUtils.isUserLogin(context));
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /** Taps "mine" and its menu entry on the home screen; returns the screen it started for request code 3000. */
    private static <T extends Activity> T openMine(MainActivity home, Class<T> type) {
        home.findViewById(R.id.ll_mine).performClick();
        home.findViewById(R.id.rl_menu_mine).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3000, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished child's result to the activity that started it; returns its loginState. */
    private static String handBack(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultIntent().getStringExtra("loginState");
    }
}
