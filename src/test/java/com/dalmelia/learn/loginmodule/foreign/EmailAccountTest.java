/*
 * Runs the email account screens used when the location is stored as "2": registration with a
 * country chosen from the country list, login, and password reset, all against the stub user
 * server. Country choice goes through pickCountry, which builds the list screen from the register
 * screen's intent and hands its result back by hand. Tests wait on the codes and accounts the stub
 * records, then check the loginState result and the saved login data.
 */
package com.dalmelia.learn.loginmodule.foreign;

import static com.dalmelia.learn.loginmodule.LoginTestSupport.click;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.pass;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.type;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitFinished;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.LoginTestSupport;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.stub.StubServer;
import com.dalmelia.stub.UserServerStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

/** Email accounts (abroad): registration with a country from the list, login, password reset. */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        LocationPlace.setLocation(context, "2");
    }

    @Test
    public void registerWithCountryThenLogIn() throws Exception {
        final ForeignLoginActivity login = Robolectric.buildActivity(ForeignLoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The email register screen is started with request code 98.
        assertEquals(98, started.requestCode);
        final ForeignRegisterActivity register = Robolectric.buildActivity(ForeignRegisterActivity.class, started.intent).setup().get();

        // Picks France by its Chinese name, as the list shows it.
        CountryListActivity countries = pickCountry(register, "法国");
        // the list is sorted by pinyin: agenting first
        assertEquals("阿根廷", ((ListView) countries.findViewById(R.id.lv_country)).getAdapter().getItem(0).toString());
        // The list returns the English name along with the pick.
        assertEquals("France", shadowOf(countries).getResultIntent().getStringExtra("english"));
        // The register screen shows the Chinese name.
        assertEquals("法国", ((TextView) register.findViewById(R.id.tv_country_list)).getText().toString());

        type(register, R.id.edt_email, "ann@example.org");
        click(register, R.id.tv_request_verifycode);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code is keyed by the email address under reg.
                return UserServerStub.code("reg", "ann@example.org") != null;
            }
        });
        type(register, R.id.edt_verify_code, UserServerStub.code("reg", "ann@example.org"));
        type(register, R.id.edt_your_pwd, "annpass1");
        click(register, R.id.btn_register);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserServerStub.user("ann@example.org") != null;
            }
        });
        pass(1500);
        waitFinished(register);
        // Passes the register result back, and the login screen fills in the new email.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("ann@example.org", ((EditText) login.findViewById(R.id.edt_uesr_email)).getText().toString());

        // A nickname set on the server lets this login finish rather than open the profile screen.
        UserServerStub.user("ann@example.org").nickName = "Ann";
        type(login, R.id.edt_pwd, "annpass1");
        click(login, R.id.btn_login);
        waitFinished(login);
        assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("loginState"));
        assertEquals("ann@example.org", UserData.getLoginData(context).strUserName);
    }

    @Test
    public void passwordResetByEmailWorksWithNoEarlierLogin() throws Exception {
        UserServerStub.addUser("bob@example.org", "oldpass2").nickName = "Bob";
        final ForeignForgetPasswordActivity forget = Robolectric.buildActivity(ForeignForgetPasswordActivity.class).setup().get();
        // For an address without a domain suffix, the format check fails locally, so the toast is
        // there at once with no server wait.
        type(forget, R.id.edt_email, "bob@example");
        // These code and password values stay in their fields for the later submit.
        type(forget, R.id.edt_verify_code, "123456");
        type(forget, R.id.edt_your_pwd, "newpass2");
        click(forget, R.id.btn_submit);
        assertEquals(context.getString(R.string.lm_constant_error_email_format), ShadowToast.getTextOfLatestToast());

        type(forget, R.id.edt_email, "bob@example.org");
        click(forget, R.id.tv_request_verifycode);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserServerStub.code("repwd", "bob@example.org") != null;
            }
        });
        type(forget, R.id.edt_verify_code, UserServerStub.code("repwd", "bob@example.org"));
        // The new password field still holds its earlier value.
        click(forget, R.id.btn_submit);
        waitFinished(forget);

        ForeignLoginActivity login = Robolectric.buildActivity(ForeignLoginActivity.class).setup().get();
        type(login, R.id.edt_uesr_email, "bob@example.org");
        type(login, R.id.edt_pwd, "newpass2");
        click(login, R.id.btn_login);
        waitFinished(login);
        assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("loginState"));
        // A token was saved even though this device had no earlier login.
        assertFalse(UserData.getLoginData(context).strToken.isEmpty());
    }

    @Test
    public void registrationSendsThePickedCountry() throws Exception {
        // A one-slot array, so the handler thread can hand the parsed form back to the test.
        final Map<?, ?>[] sent = new Map<?, ?>[1];
        StubServer.route("/v1/user.signup_en", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sent[0] = StubServer.params(exchange);
                // Replies with a verification error, since only the sent parameters matter here.
                StubServer.sendJson(exchange, "{\"code\":10002,\"msg\":\"验证码错误\"}");
            }
        });
        try {
            ForeignRegisterActivity register = Robolectric.buildActivity(ForeignRegisterActivity.class).setup().get();
            // Japan, as the country list names it in Chinese.
            pickCountry(register, "日本");

            type(register, R.id.edt_email, "cai@example.org");
            type(register, R.id.edt_verify_code, "123456");
            type(register, R.id.edt_your_pwd, "caipass1");
            click(register, R.id.btn_register);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return sent[0] != null;
                }
            });
            // The English name of the picked country is sent as country_name.
            assertEquals("Japan", sent[0].get("country_name"));
        } finally {
            StubServer.start().removeContext("/v1/user.signup_en");
        }
    }

    /** Opens the country list from the register screen, taps the named country and hands the choice back. */
    private static CountryListActivity pickCountry(ForeignRegisterActivity register, String name) {
        // Opens the list screen for result from the register screen.
        click(register, R.id.tv_country_list);
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class, pick.intent).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.lv_country);
        // Scans the whole list; if a name appears twice the last row wins, and a missing name
        // fails the assert below.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Taps the row, passing its position as the id too, and the list screen then sets its
        // result.
        list.performItemClick(null, row, row);
        // Forwards that result to the register screen, which then shows the country.
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        return countries;
    }
}
