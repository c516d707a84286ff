/*
 * Drives the phone-number login, registration and password-reset screens end to end against the
 * stub user server. It checks toasts, screen results, the stored login data and the stub's
 * records. Each test starts from setUp, which prepares the shared support and stores location "1";
 * the email tests store "2" instead. Server replies are awaited with waitUntil. Results between
 * screens are passed by hand with receiveResult, because Robolectric does not launch started
 * activities itself.
 */
package com.dalmelia.learn.loginmodule;

import static com.dalmelia.learn.loginmodule.LoginTestSupport.click;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.pass;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.type;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitFinished;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Phone accounts (China): login, registration with a verification code, password reset. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {

    /**
     * Application context, used to read the saved login data through UserData.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        LocationPlace.setLocation(context, "1");
    }

    /**
     * Opens a fresh login screen, fills both fields and taps login, and the caller waits for the
     * outcome.
     */
    private LoginActivity login(String phone, String pwd) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user_account_number, phone);
        type(login, R.id.edt_pwd, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndClearsIt() throws Exception {
        UserServerStub.addUser("13800000003", "secret3");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user_account_number, "13800000003");
        // With only the number filled, the login button stays disabled; it enables once a password
        // is typed.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.edt_pwd, "wrong-one");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.btn_login);
        // The screen empties the password field when the server rejects it, so an empty field
        // marks that the reply has been handled.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((EditText) login.findViewById(R.id.edt_pwd)).getText().length() == 0;
            }
        });
        // the server's Chinese message, shown in the app's language (English here)
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A failed login leaves no token stored.
        assertEquals("", UserData.getLoginData(context).strToken);
        // The cleared password disables the button again.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void serverMessagesFollowTheAppLanguage() throws Exception {
        UserServerStub.addUser("13800000006", "secret6");
        // Switching the qualifiers to Traditional Chinese (Taiwan) changes the language the toast
        // is shown in.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        login("13800000006", "wrong-six");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The Traditional Chinese form of the wrong-number-or-password message.
        assertEquals("手機號或密碼錯誤", ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.setQualifiers("de-rDE");
        // Clears the last toast so the wait below sees only the reply to the second login.
        ShadowToast.reset();
        login("13800000006", "secret6");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // Under a German locale, the successful-login toast is in German.
        assertEquals("Angemeldet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerWithCodeThenLogIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_regist);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Registration is started for result with request code 99; the email screens use 98.
        assertEquals(99, started.requestCode);
        // Robolectric does not start the intent, so the register screen is built from it here.
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        type(register, R.id.edt_user_phone_number, "13900000004");
        click(register, R.id.tv_request_verify_code);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the code the stub issued and the toast for the request.
                return UserServerStub.code("reg", "13900000004") != null && ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // Picks whichever of 000000 and 111111 differs from the issued code, so this attempt is
        // always wrong.
        type(register, R.id.edt_verify_code, "000000".equals(UserServerStub.code("reg", "13900000004")) ? "111111" : "000000");
        type(register, R.id.edt_set_pwd, "newpass4");
        click(register, R.id.btn_register);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong verification code".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The wrong code creates no account.
        assertEquals(null, UserServerStub.user("13900000004"));

        type(register, R.id.edt_verify_code, UserServerStub.code("reg", "13900000004"));
        click(register, R.id.btn_register);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserServerStub.user("13900000004") != null;
            }
        });
        // Advances looper time by 1.5 s so anything the screen delays after registering comes due
        // before the wait for it to finish.
        pass(1500);
        waitFinished(register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Hands the register screen's result back to the login screen, which then fills in the new
        // number.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("13900000004", ((EditText) login.findViewById(R.id.edt_user_account_number)).getText().toString());

        // a first login without a nickname goes on to the profile screen
        type(login, R.id.edt_pwd, "newpass4");
        click(login, R.id.btn_login);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the login screen starts its next activity for result, which is the
                // profile screen.
                return shadowOf(login).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult profile = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginSuccessActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The stored token is one the stub server accepts.
        assertTrue(UserServerStub.tokenValid(UserData.getLoginData(context).strToken));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        // A nickname is set so that login finishes at once instead of opening the profile screen,
        // unlike the new account in the test above.
        UserServerStub.addUser("13800000005", "oldpass5").nickName = "Ann";
        final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_phone_number, "13800000005");
        click(forget, R.id.tv_get_verify_code);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserServerStub.code("repwd", "13800000005") != null;
            }
        });
        type(forget, R.id.et_verify_code, UserServerStub.code("repwd", "13800000005"));
        type(forget, R.id.et_new_pwd, "newpass5");
        click(forget, R.id.btn_submit);
        waitFinished(forget);

        // Logs in with the new password; the old one would be refused.
        LoginActivity login = login("13800000005", "newpass5");
        waitFinished(login);
        assertNotNull(shadowOf(login).getResultIntent());
        // A loginState of "1" marks a successful login; logout in the centre tests returns "2".
        assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("loginState"));
    }

    @Test
    public void signupReplyAfterTheScreenIsClosedStillSavesTheAccount() throws Exception {
        // Released once the register screen is destroyed, so it holds back the signup reply until
        // then.
        final CountDownLatch closed = new CountDownLatch(1);
        // Overrides the signup route with a handler that waits on the latch for at most 20 s and
        // then answers as the stub server normally does.
        StubServer.route("/v1/user.signup_v", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    closed.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still answers the request.
                    Thread.currentThread().interrupt();
                }
                new UserServerStub().handle(exchange);
            }
        });
        try {
            ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
            RegisterActivity register = controller.get();
            type(register, R.id.edt_user_phone_number, "13900000007");
            click(register, R.id.tv_request_verify_code);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return UserServerStub.code("reg", "13900000007") != null;
                }
            });
            type(register, R.id.edt_verify_code, UserServerStub.code("reg", "13900000007"));
            type(register, R.id.edt_set_pwd, "newpass7");
            click(register, R.id.btn_register);
            // Closes the screen while its signup request is still in flight.
            controller.pause().stop().destroy();
            // Only now may the server reply, so the reply arrives after the destroy.
            closed.countDown();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The reply is still handled: the new number is saved as the login user name.
                    return "13900000007".equals(UserData.getLoginData(context).strUserName);
                }
            });
            pass(1500);
            assertNotNull(UserServerStub.user("13900000007"));
        } finally {
            // Releases the handler even if the test failed before the first countDown, so its
            // thread does not stay blocked.
            closed.countDown();
            // Drops the override route so that later tests do not hit this handler.
            StubServer.start().removeContext("/v1/user.signup_v");
        }
    }
}
