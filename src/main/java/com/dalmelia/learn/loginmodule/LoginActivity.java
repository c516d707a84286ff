/*
 * Shows a phone-number and password login screen and reports the outcome to the screen that
 * started it through an activity result. On create it reads a stored location marker and, when
 * none is usable, binds MapLocationService so a callback can fill mLocationInfo, which is later
 * handed to the foreign login screen. Every resume checks for a stored token and closes the screen
 * with "loginState" set to "1" if one exists. A successful login saves user id, name and token
 * through UserData, then either finishes or opens LoginSuccessActivity when the returned nick name
 * is empty. Results from registration, foreign login and that follow-up screen come back through
 * onActivityResult under request codes 99, 97 and 100.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Login;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MainUtils;
import com.dalmelia.learn.loginmodule.utils.MatchEditText;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.learn.loginmodule.utils.photo.TimePickerUtils;
import com.dalmelia.learn.loginmodule.utils.res.GlobalConfig;

import java.util.HashMap;

public class LoginActivity extends MyBaseActivity {

    private ImageView mBack;
    private EditText mAccountPhoneNum;
    private Button mLoginButton;
    private TextView mRegisterButton;
    private TextView mForgetPwd;
    private TextView mSkipToForeign;
    private TextView mSkipLoginBtn;
    private ImageView mThirdPartyLogin;
    private EditText mPassword;
    private ImageView mPwdShowHide;
    private Dialog mLoginDialog;
    /**
     * Set to true only in startBDlocation and checked in onStop, so unbindService runs only after
     * bindService was called.
     */
    private boolean mIsServiceBind = false;
    /**
     * Passed to MainUtils.setEdittextShowHide before being flipped, so the first tap passes true
     * and each later tap alternates.
     */
    private boolean mShowPwd = true;
    /**
     * Read from the "isOUTtoINtf" extra; when true, the foreign-login link just finishes this
     * screen instead of opening another ForeignLoginActivity.
     */
    private boolean mIsForeignToLocal;
    /**
     * Stays 0 until a stored "1" or "2" is read or the bound service reports a value; forwarded as
     * "foreignlogin_show_skip_btn" when the foreign login screen is opened.
     */
    private int mLocationInfo = 0;
    private GetInfoFromBDloaction mInfoFromBDloaction;

    /**
     * Same key LoginSuccessActivity uses, and the key read back from ForeignLoginActivity's result
     * data.
     */
    private static final String STRKEY = "loginState";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_login);
        // Only fills the package name when it is unset, so a value already assigned elsewhere is
        // kept.
        if (GlobalConfig.APP_PACKAGE_NAME == null || GlobalConfig.APP_PACKAGE_NAME.isEmpty()) {
            GlobalConfig.APP_PACKAGE_NAME = getPackageName();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsForeignToLocal = getIntent().getBooleanExtra("isOUTtoINtf", false);
        checkNeedStartBDservice();
        initView();
    }

    /**
     * Only the exact strings "1" and "2" are parsed. A null or any other stored value leaves
     * mLocationInfo at 0 and starts the service. Example: stored "2" gives mLocationInfo = 2 and
     * no binding; stored "3" stays 0 and binds.
     */
    private void checkNeedStartBDservice() {
        LocationPlace.LocationData locationplace = LocationPlace.getLocation(this);
        if (locationplace.locationWhere != null) {
            String testString = locationplace.locationWhere;
            if (testString.equals("1") || testString.equals("2")) {
                mLocationInfo = Integer.parseInt(testString);
            }
        }
        if (mLocationInfo == 0) {
            startBDlocation();
        }
    }

    /**
     * The connection object is kept in a field and the flag is set before binding, because onStop
     * needs both to unbind the same connection.
     */
    private void startBDlocation() {
        Intent intent = new Intent(this, MapLocationService.class);
        mInfoFromBDloaction = new GetInfoFromBDloaction();
        mIsServiceBind = true;
        bindService(intent, mInfoFromBDloaction, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 本地已有token时直接结束登录页
        checkTokenValidity();
    }

    /**
     * An empty token means not logged in; any other token finishes the screen with "loginState"
     * "1" and returns false. strToken must not be null since isEmpty is called on it. onResume
     * ignores the returned value.
     */
    private boolean checkTokenValidity() {
        boolean notLoggedIn = true;
        UserData.LoginData data = UserData.getLoginData(this);
        String localToken = data.strToken;
        if (!localToken.isEmpty()) {
            settingRestultData(STRKEY, "1", RESULT_OK);
            Toast.makeText(this, getResources().getString(R.string.lm_login_completed), Toast.LENGTH_LONG).show();
            finish();
            notLoggedIn = false;
        }
        return notLoggedIn;
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        mBack.setVisibility(View.INVISIBLE);
        mAccountPhoneNum = (EditText) findViewById(R.id.edt_user_account_number);
        mRegisterButton = (TextView) findViewById(R.id.tv_regist);
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mSkipLoginBtn = (TextView) findViewById(R.id.btn_skip_login);
        mForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        mSkipToForeign = (TextView) findViewById(R.id.tv_skip_foreign);
        mThirdPartyLogin = (ImageView) findViewById(R.id.iv_third_party_login);
        mPassword = (EditText) findViewById(R.id.edt_pwd);
        mPwdShowHide = (ImageView) findViewById(R.id.iv_pwd_showhide);
        String locaUserData = UserData.getLoginData(this).strUserName;
        //保存的用户名是手机号时，自动填入登录的手机号框
        if (MatchEditText.testPhoneNumber(locaUserData)) {
            mAccountPhoneNum.setText(locaUserData);
        }
        // Both fields share one watcher, so editing either one re-evaluates the login button from
        // the current text of both.
        mPassword.addTextChangedListener(mTextWatcher);
        mAccountPhoneNum.addTextChangedListener(mTextWatcher);
        viewClickListener();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable mEditable) {
            // Reads both fields directly instead of the edited Editable, because the button state
            // depends on the pair.
            String pwdData = mPassword.getText().toString();
            String userData = mAccountPhoneNum.getText().toString();
            MainUtils.testBtnsSatetwo(pwdData, userData, mLoginButton);
        }
    };

    private void viewClickListener() {
        // Clears only the token and keeps user id and name, so the phone number is prefilled next
        // time while checkTokenValidity sees no login. Result 102 is the same one onBackPressed
        // returns.
        mSkipLoginBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                UserData.LoginData mData = UserData.getLoginData(LoginActivity.this);
                mData.strToken = "";
                UserData.setLoginData(LoginActivity.this, mData.strUserId, mData.strUserName, mData.strToken);
                setResult(102);
                finish();
            }
        });

        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
            }
        });

        mRegisterButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, 99);
            }
        });

        mLoginButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // The phone format is checked locally first; an invalid number shows a toast and
                // nothing is sent. The dialog is stored in a field so both request callbacks can
                // close it.
                if (MatchEditText.testPhoneNumber(getEditTextData(mAccountPhoneNum))) {
                    mLoginDialog = LoadingDialogUtils.createLoadingDialog(LoginActivity.this);
                    loginSubmit();
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.lm_constant_error_photo_number), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mSkipToForeign.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Opens the foreign screen with request code 97, whose result is forwarded in
                // onActivityResult.
                if (mIsForeignToLocal) {
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, ForeignLoginActivity.class);
                    intent.putExtra("isINtoOUTtf", true);
                    intent.putExtra("foreignlogin_show_skip_btn", mLocationInfo);
                    startActivityForResult(intent, 97);
                }
            }
        });

        mThirdPartyLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
            }
        });

        mForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a request code, so nothing from it comes back through
                // onActivityResult.
                skipToOtherActivity(LoginActivity.this, ForgetPasswordActivity.class);
            }
        });

        mPwdShowHide.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                MainUtils.setEdittextShowHide(mPassword, mPwdShowHide, mShowPwd);
                mShowPwd = !mShowPwd;
            }
        });
    }

    private void loginSubmit() {
        HashMap<String, String> map = new HashMap<>();
        // The general parameters go in first, so "mobile" and "pwd" put afterwards replace any
        // entries with the same keys.
        map.putAll(GetPostObject.getInstance(this).getGeneralMap());
        map.put("mobile", getEditTextData(mAccountPhoneNum));
        map.put("pwd", getEditTextData(mPassword));
        MyOkHttpUtils.getInstance().postByQueue(LoginActivity.this, "http://api.robotshop.example:81/v1/user.login", map, Login.class, new MyOkHttpUtils.GetTextCallback<Login>() {
            @Override
            public void getText(Login result) {
                // 登录接口访问成功，关闭loading框
                LoadingDialogUtils.closeDialog(mLoginDialog);
                // A non-zero code means the login was refused: the password is cleared and the
                // server message shown, and the screen stays open.
                if (result.getCode() != 0) {
                    mPassword.setText("");
                    ServerReturnMessageHelper.showServerMessage(LoginActivity.this, result.getCode(), result.getMsg());
                } else {
                    // A non-empty nick name means the profile already exists and the screen
                    // finishes; an empty one opens LoginSuccessActivity under request 100.
                    // getNick_name must not return null here.
                    Boolean isSkipToMessage = testUserMessageExists(result);
                    ServerReturnMessageHelper.showServerMessage(LoginActivity.this, result.getCode(), result.getMsg());
                    // Saved before either branch so LoginSuccessActivity can read the user id and
                    // token from UserData.
                    SaveUseMessage(result);
                    if (isSkipToMessage) {
                        Intent i = new Intent();
                        i.putExtra(STRKEY, "1");
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        Intent i = new Intent(LoginActivity.this, LoginSuccessActivity.class);
                        startActivityForResult(i, 100);
                    }
                }
            }

            private boolean testUserMessageExists(Login result) {
                return !result.getData().getNick_name().equals("");
            }

            // On a network failure a token already stored still counts as logged in and the screen
            // finishes with "1"; with no token the password is cleared and a check-network toast
            // is shown.
            @Override
            public void fail() {
                LoadingDialogUtils.closeDialog(mLoginDialog);
                UserData.LoginData data = UserData.getLoginData(LoginActivity.this);
                String localToken = data.strToken;
                if (localToken.equals("")) {
                    mPassword.setText("");
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_LONG).show();
                } else {
                    settingRestultData(STRKEY, "1", RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void skipToOtherActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        startActivity(intent);
    }

    /**
     * The user name stored is the phone number as typed, which initView later prefills when it
     * passes the phone test.
     */
    private void SaveUseMessage(Login result) {
        // 保存登录信息
        UserData.setLoginData(this, String.valueOf(result.getUser_id()), getEditTextData(mAccountPhoneNum), result.getToken());
    }

    @Override
    public void onBackPressed() {
        // 102 is the same result the skip-login link returns.
        setResult(102);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // RESULT_OK forwards the foreign screen's "loginState" value, and 102 is passed
            // straight through; any other result leaves this screen open.
            case 97:
                if (resultCode == RESULT_OK) {
                    settingRestultData(STRKEY, data.getStringExtra(STRKEY), RESULT_OK);
                    finish();
                }
                if (resultCode == 102) {
                    setResult(102);
                    finish();
                }
                break;

            case 99:
                // After registration the stored user name is copied into the phone field, and the
                // user still has to log in here.
                if (resultCode == RESULT_OK) {
                    String usr = UserData.getLoginData(this).strUserName;
                    mAccountPhoneNum.setText(usr);
                }
                break;
            case 100:
                // LoginSuccessActivity returns RESULT_OK on submit success, its back arrow and
                // back press, so every one of those ends login here with "1".
                if (resultCode == RESULT_OK) {
                    settingRestultData(STRKEY, "1", RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        TimePickerUtils.hintKeyBoard(LoginActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The field is nulled after unbinding, so a second onStop does not unbind the same
        // connection again.
        if (mInfoFromBDloaction != null && mIsServiceBind) {
            unbindService(mInfoFromBDloaction);
            mInfoFromBDloaction = null;
        }
    }

    /**
     * Once connected, registers a MapData callback on the binder; only getInOrForeign acts,
     * storing the reported value in mLocationInfo for the foreign-login link to forward. The cast
     * requires the service to return a MapDataBinder.
     */
    class GetInfoFromBDloaction implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MapLocationService.MapDataBinder binder = (MapLocationService.MapDataBinder) service;
            binder.setMapData(new MapLocationService.MapData() {

                @Override
                public void getMapData(double latitude, double longitude, String province, String district, String countryCode, String countryName, String cityCode, String cityName) {

                }

                @Override
                public void getInOrForeign(int isInOrForeign) {
                    mLocationInfo = isInOrForeign;
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

}
