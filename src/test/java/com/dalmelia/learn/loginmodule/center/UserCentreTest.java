/*
 * Covers the logged-in screens: the first-login profile, the profile change screen, the user
 * centre with its avatar, password change, logout and FAQ, plus robot recording through
 * LoginUtils. setUp adds an account to the stub server and stores its id, phone and a fresh token
 * locally, so every test starts logged in as that user. Tests then act on screens and compare the
 * stub's User record, toasts and activity results. Avatars are real JPEG bytes made in memory. The
 * gallery and crop steps are answered by hand through receiveResult, and the test writes the
 * cropped file itself.
 */
package com.dalmelia.learn.loginmodule.center;

import static com.dalmelia.learn.loginmodule.LoginTestSupport.click;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.type;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitFinished;
import static com.dalmelia.learn.loginmodule.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.LoginSuccessActivity;
import com.dalmelia.learn.loginmodule.LoginTestSupport;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.TransparentActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The logged-in side: first-login profile, user centre, avatar, profile and password changes, logout, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Phone number of the one account each test uses; its password starts as secret9.
     */
    private static final String PHONE = "13800000009";
    private Context context;
    /**
     * The stub server's record for that account, whose fields tests read after each server call.
     */
    private UserServerStub.User user;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        LocationPlace.setLocation(context, "1");
        user = UserServerStub.addUser(PHONE, "secret9");
        // The token from UserServerStub.login is one the server accepts for PHONE, so no login
        // screen is needed.
        UserData.setLoginData(context, String.valueOf(user.id), PHONE, UserServerStub.login(PHONE));
    }

    /**
     * Builds a 64x64 JPEG filled with one colour; different colours give different bytes, which
     * the avatar test compares.
     */
    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Fills the date picker in the latest dialog, finding its parts by view tag, and confirms it;
     * month 6 shows as 06, as in 2015-06-15.
     */
    private static void pickDate(int year, int month, int day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View root = picker.getWindow().getDecorView();
        ((NumberPicker) root.findViewWithTag("year")).setValue(year);
        ((NumberPicker) root.findViewWithTag("month")).setValue(month);
        ((NumberPicker) root.findViewWithTag("day")).setValue(day);
        root.findViewWithTag("btnSubmit").performClick();
    }

    /** Taps the portrait, picks a photo from the gallery and hands back the cropped image, which the centre uploads. */
    private static void pickAvatar(MyCenterActivity centre, byte[] image) throws Exception {
        // Opens the photo source popup.
        click(centre, R.id.iv_portrait);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the gallery pick with a media URI, after which the centre asks for a crop.
        shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent names its output file in the output extra, and the test writes the image
        // there as a crop app would.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        // The output folder may not exist yet.
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(image);
        }
        // An OK result with an empty intent tells the centre the crop is done, and it then reads
        // the file and uploads it.
        shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void firstLoginProfileIsSavedAndShownForChange() throws Exception {
        LoginSuccessActivity profile = Robolectric.buildActivity(LoginSuccessActivity.class).setup().get();
        type(profile, R.id.edt_childname, "Lily");
        // A name alone leaves submit disabled; the birthday enables it while the email is still
        // empty.
        assertFalse(profile.findViewById(R.id.btn_success_submit).isEnabled());
        click(profile, R.id.tv_child_birthday);
        pickDate(2015, 6, 15);
        assertEquals("2015-06-15", ((TextView) profile.findViewById(R.id.tv_child_birthday)).getText().toString());
        assertTrue(profile.findViewById(R.id.btn_success_submit).isEnabled());
        type(profile, R.id.edt_email, "lily@example.org");
        click(profile, R.id.btn_success_submit);
        waitFinished(profile);
        // The profile screen finishes with loginState "1", a successful login.
        assertEquals("1", shadowOf(profile).getResultIntent().getStringExtra("loginState"));
        // The nickname is kept encoded on the server, so it is decoded before comparing.
        assertEquals("Lily", UserServerStub.decoded(user.nickName));
        assertEquals("2015-06-15", user.birthday);
        assertEquals("lily@example.org", user.email);

        // the profile screen of the centre shows what was saved, and saves a change
        final ChangeUserInfoActivity change = Robolectric.buildActivity(ChangeUserInfoActivity.class,
                new Intent(context, ChangeUserInfoActivity.class).putExtra("iamcentre", "in")).setup().get();
        // The change screen fills the name after a server reply, so the test waits for it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((EditText) change.findViewById(R.id.edt_child_name)).getText().length() > 0;
            }
        });
        assertEquals("Lily", ((EditText) change.findViewById(R.id.edt_child_name)).getText().toString());
        assertEquals("2015-06-15", ((TextView) change.findViewById(R.id.tv_child_birthday)).getText().toString());
        type(change, R.id.edt_child_name, "Lilly");
        // Choosing girl is stored as sex 0.
        click(change, R.id.radionbutton_girl);
        // Saves the change, which finishes the screen.
        click(change, R.id.xiugamssage);
        waitFinished(change);
        assertEquals("Lilly", UserServerStub.decoded(user.nickName));
        assertEquals(0, user.sex);
    }

    @Test
    public void centreShowsTheServedAvatarAndUploadsAPickedOne() throws Exception {
        UserServerStub.setAvatar(PHONE, jpeg(0x3366CC));
        // The centre saves the downloaded avatar under the hash code of the user id string plus
        // .jpg, so deleting it first means its appearance proves a new download.
        final File head = new File(UserData.USER_DATA_DIR, String.valueOf(user.id).hashCode() + ".jpg");
        head.delete();
        final MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) centre.findViewById(R.id.tv_your_account_info)).getText().toString());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return head.exists();
            }
        });
        // Keeps the served bytes to tell them apart from the upload later.
        byte[] served = UserServerStub.avatar(PHONE);

        pickAvatar(centre, jpeg(0xCC3333));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload-success toast marks the server reply.
                return context.getString(R.string.lm_upload_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotNull(UserServerStub.avatar(PHONE));
        // The server now holds the picked image, not the one it served before.
        assertFalse(java.util.Arrays.equals(served, UserServerStub.avatar(PHONE)));
        // The temporary head picture file is gone after the upload.
        assertFalse(new File(UserData.USER_DATA_DIR, "tmpHeadPic.jpg").exists());
    }

    @Test
    public void connectedRobotIsRecordedForTheUser() throws Exception {
        // The user counts as logged in because setUp stored the login data.
        assertTrue(LoginUtils.isUserLogin(context));
        LoginUtils.uploadRobotInfo(context, "5", "SN-0042");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !user.robots.isEmpty();
            }
        });
        // The stub records the robot as the two given values joined by a colon.
        assertEquals("5:SN-0042", user.robots.get(0));
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A wrong old password is paired with a valid new one.
        type(change, R.id.edt_old_pwd, "not-it");
        type(change, R.id.edt_new_pwd, "secret10");
        click(change, R.id.btn_submit);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong old password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server refused, so the password is unchanged.
        assertEquals("secret9", user.pwd);
        // Only the old password is retyped, because the new one is still in its field.
        type(change, R.id.edt_old_pwd, "secret9");
        click(change, R.id.btn_submit);
        waitFinished(change);
        assertEquals("secret10", user.pwd);
    }

    @Test
    public void logoutTellsTheServerAndReturnsLoggedOut() throws Exception {
        // Kept so the test can check that the server invalidates it on logout.
        String token = UserData.getLoginData(context).strToken;
        // A plain activity acts as the caller that opens the centre.
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        LoginUtils.gotoCenterActivity(store, "1", "702", "1.0");
        // gotoCenterActivity starts the centre for result because the user is logged in.
        ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
        ActivityController<MyCenterActivity> controller = Robolectric.buildActivity(MyCenterActivity.class, started.intent).setup();
        // a re-created centre (e.g. rotated) stays open while the login is unchanged
        controller.recreate();
        final MyCenterActivity centre = controller.get();
        assertFalse(centre.isFinishing());

        click(centre, R.id.tv_normalquestion);
        Intent faq = shadowOf(centre).getNextStartedActivity();
        assertEquals(NormalQuestionActivity.class.getName(), faq.getComponent().getClassName());
        // Building the FAQ screen from the intent checks that it opens without error.
        Robolectric.buildActivity(NormalQuestionActivity.class, faq).setup();

        click(centre, R.id.btn_logout);
        // Logout asks for confirmation in a popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_login_out).performClick();
        waitFinished(centre);
        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
        // A loginState of "2" reports a logout.
        assertEquals("2", shadowOf(centre).getResultIntent().getStringExtra("loginState"));
        assertEquals("", UserData.getLoginData(context).strToken);
        // The server no longer accepts the old token.
        assertFalse(UserServerStub.tokenValid(token));
    }

    @Test
    public void refusedAvatarUploadShowsTheServersMessage() throws Exception {
        // Makes the upload endpoint refuse with code 10006 and a Chinese message.
        StubServer.route("/v1/user.updateuseravatar", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Reads the upload body in full before replying.
                StubServer.body(exchange);
                StubServer.sendJson(exchange, "{\"code\":10006,\"msg\":\"头像上传失败\"}");
            }
        });
        try {
            MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
            // Clears earlier toasts so the wait sees only the upload reply.
            ShadowToast.reset();
            pickAvatar(centre, jpeg(0x33CC33));
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            // The server's message is shown as sent, untranslated.
            assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start().removeContext("/v1/user.updateuseravatar");
        }
    }

    @Test
    public void logoutThatTheServerFailsStillLogsOut() throws Exception {
        StubServer.route("/v1/user.logout", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The logout endpoint answers 500 with an empty body.
                StubServer.send(exchange, 500, "text/plain", new byte[0]);
            }
        });
        try {
            Activity store = Robolectric.buildActivity(Activity.class).setup().get();
            LoginUtils.gotoCenterActivity(store, "1", "702", "1.0");
            ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
            final MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class, started.intent).setup().get();
            click(centre, R.id.btn_logout);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.btn_login_out).performClick();
            waitFinished(centre);
            assertEquals("2", shadowOf(centre).getResultIntent().getStringExtra("loginState"));
            // The local logout happens even though the server call failed.
            assertEquals("", UserData.getLoginData(context).strToken);

            // "mine" now goes through the login gate, not back into the centre
            LoginUtils.gotoCenterActivity(store, "1", "702", "1.0");
            started = shadowOf(store).getNextStartedActivityForResult();
            // The same call now starts TransparentActivity instead of the centre.
            assertEquals(TransparentActivity.class.getName(), started.intent.getComponent().getClassName());
        } finally {
            // Drops the override route so that later tests do not hit this handler.
            StubServer.start().removeContext("/v1/user.logout");
        }
    }
}
