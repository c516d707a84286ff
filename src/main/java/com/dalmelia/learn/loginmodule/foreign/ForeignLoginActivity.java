/*
 * Drives an email-and-password sign-in screen. It fills the email field from stored login data and
 * keeps the login button in step with both fields. It then posts the credentials, along with
 * shared general parameters, through a queued HTTP call. A successful reply stores the user id,
 * email and token, then either finishes with RESULT_OK and "loginState" "1" or, when the returned
 * nick name is empty, opens LoginSuccessActivity and waits for its result. Registration,
 * LoginActivity and LoginSuccessActivity are started under request codes 98, 96 and 101, which
 * onActivityResult routes, while result code 102 is passed to the caller whenever the screen is
 * left through back or skip.
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.LoginSuccessActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Login_en;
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

import java.util.HashMap;

public class ForeignLoginActivity extends MyBaseActivity {

    private TextView mRegister;
    private EditText mUserEmail;
    private Button mLoginBtn;
    private TextView mForgetPwd;
    private TextView mSkipToChina;
    private EditText mPwd;
    private ImageView mPwdMode;
    /**
     * Starts true and is flipped after each toggle click, so it holds the value
     * MainUtils.setEdittextShowHide receives on the next click.
     */
    private boolean mShowPwd = true;
    /**
     * True when the "isINtoOUTtf" extra says LoginActivity opened this screen, so switching back
     * only finishes instead of stacking another LoginActivity.
     */
    private boolean mIsChinatoForeign;
    private static final String STRKEY = "loginState";
    private TextView mSkipLogin;
    private CheckBox mNotShowLoginAgain;
    private ImageView mBack;
    private Dialog mForeignLoginDialog;
    private int mLocationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_foregin_login);
        // A missing extra gives false, so a plain launch opens a new LoginActivity when the user
        // switches.
        mIsChinatoForeign = getIntent().getBooleanExtra("isINtoOUTtf", false);
        mLocationInfo = getIntent().getIntExtra("foreignlogin_show_skip_btn", 0);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        // The back arrow is hidden and its handler does nothing, so leaving goes through
        // onBackPressed or the skip button.
        mBack.setVisibility(View.INVISIBLE);
        mUserEmail = (EditText) findViewById(R.id.edt_uesr_email);
        mRegister = (TextView) findViewById(R.id.tv_register);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        mSkipToChina = (TextView) findViewById(R.id.tv_skip_china);
        mPwd = (EditText) findViewById(R.id.edt_pwd);
        mPwdMode = (ImageView) findViewById(R.id.edt_pwd_mode);
        mSkipLogin = (TextView) findViewById(R.id.btn_skip_login);
        mNotShowLoginAgain = (CheckBox) findViewById(R.id.checkbox_skip_login);
        // The checkbox is ticked only when the stored state is exactly "checkedds"; any other
        // value leaves the layout's default.
        if(LocationPlace.getCheckBoxState(this).mCheckBoxState
                .equals("checkedds")){
            mNotShowLoginAgain.setChecked(true);
        }
        String localdengluuser = UserData.getLoginData(this).strUserName;
        // The stored user name fills the field only if it passes the email check; otherwise the
        // field stays empty.
        if (MatchEditText.testEmailFormat(localdengluuser)) {
            mUserEmail.setText(localdengluuser);
        }
        // Both fields share one watcher, so editing either one reruns the button check on the
        // pair.
        mPwd.addTextChangedListener(textWatcher);
        mUserEmail.addTextChangedListener(textWatcher);
        viewIsClick();
    }

    @Override
    public void onBackPressed() {
        // Result 102 is also what the skip button and a 102 returned from LoginActivity produce,
        // so callers see one code for leaving without a login.
        setResult(102);
        finish();
    }

    private void viewIsClick() {
        mSkipLogin.setOnClickListener( new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Saves the checkbox choice as "checkedds" or "normal" on every skip; initView
                // reads it back on the next opening.
                if(mNotShowLoginAgain.isChecked()){
                    LocationPlace.setCheckBoxState(ForeignLoginActivity.this,
                            "checkedds");
                }else{
                    LocationPlace.setCheckBoxState(ForeignLoginActivity.this,
                            "normal");
                }
                // Blanks only the token and keeps the id and user name, so the email can still be
                // filled next time. The fail() callback treats an empty token as having no
                // session.
                UserData.LoginData ld = UserData.getLoginData(ForeignLoginActivity.this);
                ld.strToken = "";
                UserData.setLoginData(ForeignLoginActivity.this, ld.strUserId, ld.strUserName, ld.strToken);
                setResult(102);
                finish();
            }
        });
        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        mRegister.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(ForeignLoginActivity.this, ForeignRegisterActivity.class);
                // On RESULT_OK, request 98 copies the "LAST_USER" extra into the email field.
                startActivityForResult(intent, 98);
            }
        });
        mLoginBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The email format is checked locally before any request. The loading dialog
                // created here is closed in both getText and fail.
                if (MatchEditText.testEmailFormat(getEditTextData(mUserEmail))) {
                    mForeignLoginDialog = LoadingDialogUtils.createLoadingDialog(ForeignLoginActivity.this);
                    outLoginDataFromkop();
                } else {
                    Toast.makeText(ForeignLoginActivity.this, getResources().getString(R.string.lm_constant_error_email_format), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mForgetPwd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                skipToOtherActivity(ForeignLoginActivity.this, ForeignForgetPasswordActivity.class);
            }
        });
        mSkipToChina.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mIsChinatoForeign) {
                    finish();
                } else {
                    Intent intent = new Intent(ForeignLoginActivity.this,
                            LoginActivity.class);
                    intent.putExtra("isOUTtoINtf", true);
                    // The "isOUTtoINtf" flag marks that screen as opened from here. Request 96
                    // forwards its "loginState" on RESULT_OK or its 102 on exit.
                    startActivityForResult(intent, 96);
                }
            }
        });
        mPwdMode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MainUtils.setEdittextShowHide(mPwd, mPwdMode, mShowPwd);
                // Flipped after the call, so the helper always gets the state from before this
                // click.
                mShowPwd = !mShowPwd;
            }
        });
    }

    private void outLoginDataFromkop() {
        HashMap<String, String> map1 = new HashMap<>();
        // The general parameters are copied first, so "email" and "pwd" overwrite any keys of the
        // same name.
        map1.putAll(GetPostObject.getInstance(this).getGeneralMap());
        map1.put("email", getEditTextData(mUserEmail));
        map1.put("pwd", getEditTextData(mPwd));
        MyOkHttpUtils.getInstance().postByQueue(this, "http://api.store.example:81/v1/user.login_en", map1, Login_en.class, new MyOkHttpUtils.GetTextCallback<Login_en>() {
            @Override
            public void getText(Login_en result) {
                LoadingDialogUtils.closeDialog(mForeignLoginDialog);
                // A non-zero code is an error: the password is cleared and the server message is
                // shown, but the email is kept.
                if (result.getCode() != 0) {
                    mPwd.setText("");
                    ServerReturnMessageHelper.showServerMessage(ForeignLoginActivity.this, result.getCode(), result.getMsg());
                } else {
                    // isSkip is true when the nick name is non-empty. An empty nick name sends the
                    // user to LoginSuccessActivity instead of finishing.
                    Boolean isSkip = testUserMessageExists(result);//判断用户是否为第一次登录
                    ServerReturnMessageHelper.showServerMessage(ForeignLoginActivity.this, result.getCode(), result.getMsg());
                    // The data is stored before branching, so the new token is saved on both the
                    // finish path and the LoginSuccessActivity path.
                    SaveUseMessage_EN(result);
                    if (isSkip) {
                        settingRestultData(STRKEY, "1", android.app.Activity.RESULT_OK);
                        finish();
                    }else{
                        Intent intent = new Intent(ForeignLoginActivity.this, LoginSuccessActivity.class);
                        // In onActivityResult, only RESULT_OK from request 101 completes the
                        // login; any other result leaves this screen open.
                        startActivityForResult(intent, 101);
                    }
                }
            }

            private boolean testUserMessageExists(Login_en result) {
                return !result.getData().getNick_name().equals("");
            }

            @Override
            public void fail() {
                LoadingDialogUtils.closeDialog(mForeignLoginDialog);
                UserData.LoginData ld = UserData.getLoginData(ForeignLoginActivity.this);
                // An empty stored token means no earlier session, so the email is cleared and a
                // network message is shown. A token left from an earlier login lets the screen
                // finish as logged in with "loginState" "1".
                if(ld.strToken.equals("")){
                    mUserEmail.setText("");
                    Toast.makeText(ForeignLoginActivity.this,getResources().getString(R.string.lm_check_net),Toast.LENGTH_LONG).show();
                }else{
                    settingRestultData(STRKEY, "1", android.app.Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes not listed are ignored. On RESULT_OK, cases 98 and 96 read extras from
        // data, so the returned Intent must not be null then.
        switch (requestCode) {
            case 98:
                if (resultCode == RESULT_OK) {
                    mUserEmail.setText(data.getStringExtra("LAST_USER"));
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    settingRestultData(STRKEY, "1", RESULT_OK);
                    finish();
                }
                break;
            case 96:
                if (resultCode == RESULT_OK) {
                    settingRestultData(STRKEY,data.getStringExtra(STRKEY), RESULT_OK);
                    finish();
                }
                // A 102 from LoginActivity means the user left there without logging in. It is
                // passed up, so the caller sees the same result as pressing back here.
                if (resultCode == 102) {
                    setResult(102);
                    finish();
                }
                break;
        }
    }

    private void skipToOtherActivity(Context context, Class<?> activtyclass) {
        Intent intent = new Intent(context, activtyclass);
        startActivity(intent);
    }

    private void SaveUseMessage_EN(Login_en result) {
        // The email is read from the field when the reply arrives, not when the request was sent.
        // A user id of 42 is stored as the string "42".
        UserData.setLoginData(ForeignLoginActivity.this, String.valueOf(result.getUser_id()),
                getEditTextData(mUserEmail), result.getToken());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are read directly instead of using s, because s is only the field that
            // changed and the button state depends on both.
            String password = mPwd.getText().toString();
            String userInfo = mUserEmail.getText().toString();
            MainUtils.testBtnsSatetwo(password, userInfo, mLoginBtn);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, including when
        // another screen is started from here.
        TimePickerUtils.hintKeyBoard(this);
    }


}
