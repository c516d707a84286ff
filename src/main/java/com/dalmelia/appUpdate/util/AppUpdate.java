/*
 * Asks a remote server whether a newer version exists, either for the running app or for another
 * installed package. Each init overload stores the context, package name, version code and label
 * in the singleton's fields, then immediately calls getAppUpdateInfo, which posts those values
 * with a language-country tag. When the response code is 1, the whole response is turned into JSON
 * and handed to a dialog-launching helper; failures and errors are only logged. Because all state
 * lives in fields of one shared instance, each init call overwrites the values left by the
 * previous one.
 */
package com.dalmelia.appUpdate.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dalmelia.apdemo.util.DialogFragmentConstants;
import com.dalmelia.apdemo.util.DialogFragmentUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.appUpdate.domain.UpdateInfo;
import com.example.mylibrary.utils.JsonUtil;
import com.example.mylibrary.utils.OkHttpStopCallback;
import com.example.mylibrary.utils.OkHttpUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class AppUpdate {

    String TAG = "AppUpdate-->";
    /**
     * Shared instance created on the first getInstance call; its fields are overwritten by every
     * init.
     */
    static AppUpdate appUpdate = null;
    /**
     * Only the one-argument init creates this dialog; it is set non-cancelable but this class
     * never shows it.
     */
    ProgressDialog pd;
    String appName;
    String packageName;
    /**
     * If the package lookup throws, this keeps its earlier value, or 0 on first use, and that
     * value is still posted.
     */
    int versionCode;
    Context context;

    private AppUpdate() {

    }

    /**
     * 获取实例
     */
    public static AppUpdate getInstance() {
        if (appUpdate == null) {
            appUpdate = new AppUpdate();
        }
        return appUpdate;
    }

    /**
     * 检测升级（用于本应用升级）
     */
    public void init(Context contexts) {
        context = contexts;
        pd = new ProgressDialog(context);
        pd.setCancelable(false);

        try {
            packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
            versionCode = pinfo.versionCode;

            // When the label is a literal rather than a resource, labelRes is 0 and getString
            // throws; the catch below leaves appName at its previous value.
            appName = context.getResources().getString(pinfo.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the lookup above failed, so the request may carry a stale or zero version
        // code.
        getAppUpdateInfo();
    }

    /**
     * 检测升级（用于其他应用升级）
     */
    public void init(Context contexts, String packageName) {
        context = contexts;

        try {
            // Assigned before the lookup, so a package that is not installed is still queried,
            // using the version code from an earlier call.
            this.packageName = packageName;
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
            versionCode = pinfo.versionCode;
            appName = context.getResources().getString(pinfo.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getAppUpdateInfo();
    }


    private void getAppUpdateInfo() {
        String url = "http://admin.updates.example:81";
        String language = context.getResources().getConfiguration().locale.getLanguage();
        Locale locale = context.getResources().getConfiguration().locale;
        String location = Locale.getDefault().getCountry();
        // Language comes from the context's configuration but the country from the JVM default
        // locale, e.g. "en" and "US" give "en-US"; with no default country the tag ends in "-".
        language = language + "-" + location;
        StringBuffer surl = new StringBuffer(url);
        // Without a package name no request is made and no callback ever fires.
        if (packageName != null) {
            // Two package names are routed to a different endpoint path than all other packages.
            if (packageName.equals("com.app.appstoreclient")  || packageName.equals("com.dalmelia.appsphone")){
                surl.append("/api/appstore/updateandnews");
            } else {
                surl.append("/api/appstore/apps/" + "updateandnews");
            }
            Log.e("devtag", "AppUpdate-url：" + surl.toString());


            Map<String, String> map = new HashMap<>();
            map.put("package_name", packageName);
            map.put("version_code", versionCode + "");
            map.put("accept-language",language);


            OkHttpUtils.getInstance().post(surl.toString(), map, UpdateInfo.class, new OkHttpStopCallback<UpdateInfo>() {

                @Override
                public void onSuccess(Response response, UpdateInfo updateInfo) {
                    // Only code 1 leads anywhere; every other code is ignored silently.
                    int code = updateInfo.getCode();

                    if (1 == code) {
                        Bundle bundle = new Bundle();
                        // The whole UpdateInfo is serialized so the dialog can rebuild it from the
                        // bundle's string.
                        String json = JsonUtil.toJson(updateInfo);
                        LogMgr.d("app update json = " + json);
                        bundle.putInt("dialog_fragment_action", DialogFragmentConstants.FRAGMENT_APP_UPDATE);
                        bundle.putString("dialog_fragment_data", json);
                        // Uses the context stored by the latest init, not necessarily the one that
                        // started this request.
                        DialogFragmentUtils.startActivity(bundle, context);
                    }
                }


                @Override
                public void onFailure(Request request, Exception e) {
                    super.onFailure(request, e);
                    // The failure and error paths only log; no retry and no user-visible message.
                    LogMgr.d(TAG + (e == null ? "unknown exception" : e.toString()));
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    super.onError(response, code, e);
                    LogMgr.d(TAG + code + "-->" + (e == null ? "unknown exception" : e.toString()));
                }
            });
        }
    }
}
