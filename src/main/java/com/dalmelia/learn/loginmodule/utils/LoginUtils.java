/*
 * Gives the host app its way into the module. Login is judged from the saved token alone.
 * gotoCenterActivity starts either the user centre or the transparent login gate with the same
 * request code, and it passes orientation and registration source only to the gate, inside a
 * nested bundle. uploadRobotInfo posts the saved login together with the robot details on its own
 * OkHttp client and ignores the reply.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalmelia.learn.loginmodule.TransparentActivity;
import com.dalmelia.learn.loginmodule.center.MyCenterActivity;
import com.dalmelia.learn.loginmodule.userdata.UserData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The login module's entry for the app: login state, the user centre or the login gate, robot registration.
 */
public class LoginUtils {

    /** The request code the app reads the "loginState" result for. */
    public static final int REQUEST_CODE_LOGIN = 3000;

    public static boolean isUserLogin(Context context) {
        // Logged in means a non-empty saved token; blanking it with clearUserToken is enough to
        // log out, whatever the saved id.
        return !UserData.getLoginData(context).strToken.isEmpty();
    }

    /**
     * Opens the user centre when logged in, else the login gate; the result extra "loginState" comes back
     * for request code 3000.
     */
    public static void gotoCenterActivity(Activity activity, String orientation, String regSource, String version) {
        if (isUserLogin(activity)) {
            // The user centre is started without the orientation or registration extras.
            activity.startActivityForResult(new Intent(activity, MyCenterActivity.class), REQUEST_CODE_LOGIN);
        } else {
            // The gate gets its extras inside a Bundle under the key "bundle", so it has to unwrap
            // that rather than read orientation directly.
            Bundle bundle = new Bundle();
            bundle.putString("orientation", orientation);
            bundle.putString("regSource", regSource);
            Intent intent = new Intent(activity, TransparentActivity.class);
            intent.putExtra("bundle", bundle);
            activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
        }
    }

    /** Tells the user server which robot (type and serial number) the logged-in user has connected. */
    public static void uploadRobotInfo(Context context, String robotType, String serialNumber) {
        UserData.LoginData data = UserData.getLoginData(context);
        // Sends the saved id and token as they are, so a user who is not logged in posts an empty
        // token.
        FormBody body = new FormBody.Builder()
                .add("user_id", data.strUserId)
                .add("token", data.strToken)
                .add("device_id", GetPostObject.getDeviceId(context))
                .add("robot_type", robotType)
                .add("serial_number", serialNumber)
                .build();
        Request request = new Request.Builder().url("http://api.service.example:81/v1/user.uploadrobotinfo").post(body).build();
        // Asynchronous and fire-and-forget: failures are ignored and nothing is reported back to
        // the caller.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing releases the connection even though the body is never read.
                response.close();
            }
        });
    }
}
