/*
 * Shows one full-screen dialog, picked by the "type" extra: 1 is a toast layout, 2 asks for a
 * Wi-Fi password, 3 shows a prompt message and 4 asks the user to confirm a choice. The activity
 * binds to DalmeliaService in onStart and unbinds in onStop, and the button handlers call the
 * service only once the binding has delivered it. A local broadcast can close the dialog from
 * elsewhere, and onStop also finishes it, so the dialog never outlives being hidden. Every close
 * goes through the overridden finish, which sets the shared ActivityConfigs.isCancel flag and
 * plays the theme's close animations.
 */
package com.dalmelia.apdemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.util.WIFIUtils;

import java.util.List;

public class DialogActivity extends Activity {
    /**
     * Set from the "type" extra. With 0, or any value outside 1 to 4, no content view is set.
     */
    private int uiType = 0;

    private LocalBroadcastManager localBroadcastManager;

    private Context mContext;

    private KillActivityReceiver killActivityReceiver;

    /**
     * This and activityCloseExitAnimation hold resource IDs read from the theme in initAnim and
     * passed to overridePendingTransition in finish. Each is 0 when the theme defines no such
     * animation.
     */
    private int activityCloseEnterAnimation;

    private int activityCloseExitAnimation;

    /**
     * Stays null until onServiceConnected runs. The button handlers check it before each call.
     */
    private DalmeliaService dalmeliaService;

    private ServiceConnection mServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogMgr.d("#### ANR onCreate");
        // An existing instance that was only reordered to the front closes at once and skips all
        // setup. Its animation fields are still 0 at this point.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
            return;
        }

        Utils.updateLanguage(this);
        mContext = this;

        killActivityReceiver = new KillActivityReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Until this callback runs, dalmeliaService stays null. The click handlers that
                // check for null simply do nothing, or only close the dialog, in that case.
                dalmeliaService = ((DalmeliaService.DalmeliaBinder) service).getService();
            }
        };

        // The window feature must be requested before setContentView, which happens inside init(),
        // so these two steps must stay ahead of init().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initAnim();
        init();
    }

    @Override
    protected void onStart() {
        Intent service = new Intent(this.getApplicationContext(), DalmeliaService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is paired with
        // unbindService in onStop.
        this.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        registBroadCastReceiver();
        super.onStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // peekDecorView returns null while the window has no decor yet. A touch that no child view
        // handles closes the soft keyboard.
        View view=getWindow().peekDecorView();
        if(view!=null){
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    private void initAnim() {
        LogMgr.d("#### ANR initAnim start ");
        // The lookup takes two steps: first the theme's windowAnimationStyle resource, then the
        // close animations inside that style. getResourceId falls back to 0 when a value is
        // absent, and each TypedArray is recycled once it has been read.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{ android.R.attr.windowAnimationStyle });
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();

        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{ android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
        LogMgr.d("#### ANR initAnim end");
    }

    private void init() {
        LogMgr.d("#### ANR init start ");
        Utils.closeKeyboard(this);

        // With no extras, no layout is set and the window size is left unchanged.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            uiType = bundle.getInt("type");
            switch (uiType) {
            case 1:
                this.setContentView(Utils.getResourceIdByName("R.layout.braind_toast_layout"));
                break;
            case 2:
                this.setContentView(Utils.getResourceIdByName("R.layout.wifi_chaining_dialog_new"));
                String wifiName = bundle.getString("wifiName");
                showWifiDialog(wifiName);
                break;
            case 3:
                this.setContentView(Utils.getResourceIdByName("R.layout.confirm_prompt_dialog_new"));
                String message = bundle.getString("message");
                int errorType = bundle.getInt("errorType");
                LogMgr.d("3message:" + message);
                showPromptDialog(message, errorType);
                break;
            case 4:
                LogMgr.d("#### ANR showSelectDialog start ");
                this.setContentView(Utils.getResourceIdByName("R.layout.confirm_select_dialog_new"));
                showSelectDialog(bundle);
                LogMgr.d("#### ANR showSelectDialog end ");
                break;
            default:
                break;
            }

            // Runs after setContentView so that the dialog-styled window fills the whole screen.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LogMgr.d("#### ANR init end ");
        }
    }

    private void showWifiDialog(final String wifiName) {
        // The shared static flag is false while the dialog is shown and becomes true once Next is
        // tapped.
        ActivityConfigs.isNext = false;

        final TextView etWifiName = (TextView) findViewById(Utils.getResourceIdByName("R.id.et_wifi_name"));
        final EditText etWifiPas = (EditText) findViewById(Utils.getResourceIdByName("R.id.et_wifi_pas"));
        TextView btnNext = (TextView) findViewById(Utils.getResourceIdByName("R.id.btn_next"));
        Button btnBack = (Button) findViewById(Utils.getResourceIdByName("R.id.btn_back"));

        etWifiName.setText(wifiName);
        etWifiName.requestFocus();

        OnClickListener btnNextListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the null check, so it becomes true even when the tap is
                // ignored because the service is not bound.
                ActivityConfigs.isNext = true;
                String wifiPas = etWifiPas.getText().toString().trim();
                if (dalmeliaService == null) {
                    return;
                } else {
                    // finish runs before the service call, so isCancel is already set when next()
                    // receives the SSID and the trimmed password.
                    DialogActivity.this.finish();
                    dalmeliaService.next(wifiName, wifiPas);
                }
            }
        };
        OnClickListener btnBackListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dalmeliaService != null) {
                    dalmeliaService.nextBack();
                }
                DialogActivity.this.finish();
            }
        };

        btnNext.setOnClickListener(btnNextListener);
        btnBack.setOnClickListener(btnBackListener);

    }

    /**
     * Returns the security type of the first scan result whose SSID equals ssid exactly, as given
     * by WIFIUtils.getSecurity. It returns 0 when startScan is refused or no result matches. The
     * results read are whatever the WifiManager holds now, not necessarily from the scan just
     * requested.
     */
    private int getWiFIType(String ssid) {
        int cipherType = 0;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.startScan()) {
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            LogMgr.d("ssid:" + ssid);
            for (int i = 0; i < scanResultList.size(); i++) {
                android.net.wifi.ScanResult scanRet = scanResultList.get(i);
                if (scanRet.SSID != null && scanRet.SSID.equals(ssid)) {
                    return WIFIUtils.getSecurity(scanRet.capabilities);
                }
            }
        }

        return cipherType;
    }

    private void showSelectDialog(Bundle bundle) {
        // The extra holds a resource name, not text, and it is resolved to a string resource by
        // name.
        String messageId = bundle.getString(ActivityConfigs.BUNDLE_KEY_MESSAGE);
        String message = mContext.getResources().getString(Utils.getResourceIdByName(messageId));
        LogMgr.d("4  message:" + message);
        final String appVersion = bundle.getString(ActivityConfigs.BUNDLE_KEY_APP_VERSION);
        final int appType = bundle.getInt(ActivityConfigs.BUNDLE_KEY_APP_TYPE);

        OnClickListener btnConfirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the service is not bound yet, Confirm is ignored and the dialog stays open.
                if (dalmeliaService == null) {
                    return;
                }
                // The order is: drop connections, store the chosen app type and version in
                // GlobalConfig, persist the version under "app_version", open the scan screen,
                // turn off reconnecting, then close.
                dalmeliaService.closeAllConnection();
                GlobalConfig.APP_TYPE = appType;
                GlobalConfig.APP_VERSION = appVersion;
                GlobalConfig.IS_CARRY_OUT_OFF = false;
                SharedPreferencesUtils.putString(mContext, "app_version", GlobalConfig.APP_VERSION);
                Intent intent = new Intent();
                // The brain type picks the screen. ScanC0Activity also gets an "activity_action"
                // extra, while ScanActivity gets none.
                if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {// 智能盒子扫描
                    intent.setClass(mContext, ScanC0Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("activity_action", C0Constants.FRAGMENT_ACTION_SCAN_RESOULT);
                    intent.putExtras(bundle);
                } else {
                    intent.setClass(mContext, ScanActivity.class);
                }
                startActivity(intent);
                GlobalConfig.IS_CONNECT_AGAIN = false;// 不再自动重连
                // Auto-reconnect is also turned off on the shared scan task, together with the
                // GlobalConfig flag above.
                ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);

                DialogActivity.this.finish();
            }
        };

        TextView tvConfirm_content = (TextView) findViewById(Utils.getResourceIdByName("R.id.tv_confirm_content"));
        tvConfirm_content.setText(message);

        findViewById(Utils.getResourceIdByName("R.id.btn_confirm")).setOnClickListener(btnConfirmListener);

        findViewById(Utils.getResourceIdByName("R.id.btn_cancel")).setOnClickListener(btnCancelListener);

    }

    /**
     * The field is initialized when the instance is constructed, before onCreate, so it is ready
     * when showSelectDialog attaches it. Cancel always closes the dialog, and it stops
     * reconnecting only if the service is bound.
     */
    private OnClickListener btnCancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dalmeliaService != null) {
                dalmeliaService.cancelReconnect();
            }
            DialogActivity.this.finish();
        }
    };

    private void showPromptDialog(String message, int errorType) {
        final TextView tvConfirm_content = (TextView) findViewById(Utils.getResourceIdByName("R.id.tv_confirm_content"));

        final Button btnConfirm = (Button) findViewById(Utils.getResourceIdByName("R.id.btn_confirm"));

        tvConfirm_content.setText(message);
        btnConfirm.requestFocus();

        btnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Auto-reconnect is turned off even when the service is not bound yet.
                ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
                // This call is skipped if dalmeliaService is not bound yet.
                if (dalmeliaService != null) {
                    dalmeliaService.cancelWifi40STimeout();
                }
                DialogActivity.this.finish();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinding and unregistering here mirror onStart. The finish after them means any stop,
        // such as pressing Home, closes the dialog for good.
        unbindService(mServiceConnection);
        unRegistBroadCastReceiver();

        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set on every close path, including Next and Confirm, not only on cancel.
        ActivityConfigs.isCancel = true;
        // The shared scan is closed only when the app is no longer in the foreground.
        if (!Utils.isAppOnForeground(this)) {
            ScanQRAsyncTask.getAsyncTask().closeScan();
        }
        // Called right after super.finish() so the theme's close animations apply to this exit.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens a second DialogActivity of type 1, the toast layout. FLAG_ACTIVITY_NEW_TASK is needed
     * because the start goes through the application context rather than an activity.
     */
    private void showWIFILoadingDialog() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this.getBaseContext(), DialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        this.getApplicationContext().startActivity(intent);
    }

    /**
     * 注册广播接收器
     */
    private void registBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        // The receiver is registered in onStart and removed in onStop, so the kill broadcast only
        // works while the dialog is started.
        filter.addAction(ActivityConfigs.BROADCAST_EVENT_KILL_DIALOGACTIVITY);
        localBroadcastManager.registerReceiver(killActivityReceiver, filter);
    }

    /**
     * 注销广播接收器
     */
    private void unRegistBroadCastReceiver() {
        localBroadcastManager.unregisterReceiver(killActivityReceiver);
    }

    public class KillActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogMgr.d(">>>> KillActivityReceiver action = " + action + "  context = "
                    + context.getClass().toString());
            // Only the kill action closes the dialog, and it does so through the overridden
            // finish.
            if (ActivityConfigs.BROADCAST_EVENT_KILL_DIALOGACTIVITY.equals(action)) {
                DialogActivity.this.finish();
            }
        }
    }
}
