/*
 * Runs the login gate under Robolectric. LoginTestSupport.setUp prepares the environment and
 * returns the MapLocationService, whose Geocoder one test reaches by reflection. openGate calls
 * LoginUtils.gotoCenterActivity from a plain activity and builds the TransparentActivity it
 * started; next follows each activity started for a result after checking its class and request
 * code; and handBack passes a finished child's result code and intent to its parent. In this way
 * loginState travels from LoginActivity or ForeignLoginActivity through the gate back to the
 * calling screen. UserServerStub holds the users and tokens that the login and token checks use.
 */
package com.dalmelia.learn.loginmodule;

import static com.dalmelia.learn.loginmodule.LoginTestSupport.click;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.type;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitFinished;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.dalmelia.learn.loginmodule.center.MyCenterActivity;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.stub.UserServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The store's "mine" entry: LoginUtils.gotoCenterActivity, the TransparentActivity gate and the loginState it returns. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    private Context context;
    private MapLocationService service;

    @Before
    public void setUp() throws Exception {
        service = LoginTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /** Starts the gate as the store screen does and returns the TransparentActivity it started for request 3000. */
    private ActivityController<TransparentActivity> openGate(Activity store) {
        // The third argument, "702", is what the gate stores as regSource in prefone.txt, as the
        // first test checks.
        LoginUtils.gotoCenterActivity(store, "1", "702", "1.0");
        ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(3000, started.requestCode);
        assertEquals(TransparentActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(TransparentActivity.class, started.intent).setup();
    }

    /**
     * Consumes the parent's next start-for-result, fails if its class or request code differs, and
     * builds the child from that same intent so it gets the extras.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void handBack(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // The child's launching intent is passed back so the parent's shadow can match it to the
        // request code it was started with.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void chinaLoginReturnsLoggedInAndSavesTheLogin() throws Exception {
        UserServerStub.User user = UserServerStub.addUser("13800000001", "secret1");
        user.nickName = "Tom";
        // With the location set to "1" beforehand the gate goes straight to LoginActivity with
        // request 12; the abroad test leaves it unset.
        LocationPlace.setLocation(context, "1");
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        TransparentActivity gate = openGate(store).get();
        assertEquals("702", context.getSharedPreferences("prefone.txt", Context.MODE_PRIVATE).getString("regSource", null));

        LoginActivity login = next(gate, LoginActivity.class, 12);
        type(login, R.id.edt_user_account_number, "13800000001");
        type(login, R.id.edt_pwd, "secret1");
        click(login, R.id.btn_login);
        // Waits for the login screen to finish; its result intent then carries loginState "1".
        waitFinished(login);
        assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("loginState"));
        UserData.LoginData saved = UserData.getLoginData(context);
        // The saved login stores the user id as a string, the account number as the user name, and
        // a token the server still accepts.
        assertEquals(String.valueOf(user.id), saved.strUserId);
        assertEquals("13800000001", saved.strUserName);
        assertTrue(UserServerStub.tokenValid(saved.strToken));

        handBack(gate, login);
        // Handing the result back makes the gate finish with RESULT_OK and pass loginState "1" on
        // to its caller.
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        assertEquals("1", shadowOf(gate).getResultIntent().getStringExtra("loginState"));

        // logged in now: the same menu opens the user centre
        LoginUtils.gotoCenterActivity(store, "1", "702", "1.0");
        ShadowActivity.IntentForResult centre = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(MyCenterActivity.class.getName(), centre.intent.getComponent().getClassName());
        assertEquals(3000, centre.requestCode);
    }

    @Test
    public void unknownRegionIsLocatedAbroadAndSkipReturnsNotLoggedIn() throws Exception {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A GPS provider with a last known fix and a geocoder that answers with a French address
        // make the gate treat the user as abroad.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.FRANCE);
        address.setCountryCode("FR");
        address.setCountryName("France");
        // The Geocoder is read from the service's mGeocoder field so that the shadowed answer is
        // the one the service gets.
        shadowOf((Geocoder) ReflectionHelpers.getField(service, "mGeocoder")).setFromLocation(Collections.singletonList(address));

        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        final TransparentActivity gate = openGate(store).get();
        // The gate starts its next screen only after locating, so the test waits for that start
        // instead of checking at once.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(gate).peekNextStartedActivityForResult() != null;
            }
        });
        // After the French address the stored location is "2", and the gate then opens
        // ForeignLoginActivity with request 13.
        assertEquals("2", LocationPlace.getLocation(context).locationWhere);

        ForeignLoginActivity foreign = next(gate, ForeignLoginActivity.class, 13);
        // Skipping sets result code 102, which the gate turns into loginState "0" and the checkbox
        // state "normal".
        click(foreign, R.id.btn_skip_login);
        assertEquals(102, shadowOf(foreign).getResultCode());
        handBack(gate, foreign);
        assertEquals("0", shadowOf(gate).getResultIntent().getStringExtra("loginState"));
        assertEquals("normal", LocationPlace.getCheckBoxState(context).mCheckBoxState);
    }

    @Test
    public void savedTokenIsCheckedWithTheServer() throws Exception {
        UserServerStub.User user = UserServerStub.addUser("13800000002", "secret2");
        LocationPlace.setLocation(context, "1");

        // a valid token: the gate answers logged in without a login screen
        String token = UserServerStub.login("13800000002");
        // A token issued by the server is saved as if an earlier login had happened.
        UserData.setLoginData(context, String.valueOf(user.id), "13800000002", token);
        final TransparentActivity valid = Robolectric.buildActivity(TransparentActivity.class, gateIntent()).setup().get();
        waitFinished(valid);
        assertEquals("1", shadowOf(valid).getResultIntent().getStringExtra("loginState"));
        // With a valid token the gate finishes without starting any other screen.
        assertEquals(null, shadowOf(valid).peekNextStartedActivity());

        // an expired one: the token is dropped and the login screen opens
        UserServerStub.expire(token);
        final TransparentActivity expired = Robolectric.buildActivity(TransparentActivity.class, gateIntent()).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(expired).peekNextStartedActivityForResult() != null;
            }
        });
        assertEquals("", UserData.getLoginData(context).strToken);
        next(expired, LoginActivity.class, 12);
    }

    /**
     * Builds the gate's start intent directly: a "bundle" extra holding orientation "1" and
     * regSource "702".
     */
    private Intent gateIntent() {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("orientation", "1");
        bundle.putString("regSource", "702");
        return new Intent(context, TransparentActivity.class).putExtra("bundle", bundle);
    }
}
