/*
 * Resets a user's password through an email verification code. A text watcher shared by the three
 * inputs re-checks them on every edit: it arms the request-code link once the email format is
 * valid and recomputes the submit button state. Requesting a code starts a countdown on the link
 * and posts the email with type "repwd". Submitting checks the email and password formats, shows a
 * loading dialog and posts the email, new password, code, stored user id and device id. A zero
 * result code finishes the activity.
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.Modifypassword_en;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MainUtils;
import com.dalmelia.learn.loginmodule.utils.MatchEditText;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

public class ForeignForgetPasswordActivity extends MyBaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private EditText mUserEmail;
    private TextView mRequestVerifyCode;
    private EditText mVerifyCode;
    private EditText mPwd;
    private ImageView mPwdMode;
    private Button mSubmitBtn;

    /**
     * Set only by the text watcher; it starts false, so tapping the request link does nothing
     * until a valid email has been typed.
     */
    private boolean mGetEmailAdress = false;
    /**
     * Holds the state passed into MainUtils.setEdittextShowHide, then flips after each tap.
     */
    private boolean mShowPwd = false;
    private SharedPreferences mPreferences;
    private Dialog mForeignFrogetPwDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_foreign_forget_password);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        mTitle = (TextView) findViewById(R.id.head_tv);
        mTitle.setText(R.string.lm_forgot_password);
        mUserEmail = (EditText) findViewById(R.id.edt_email);
        mVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        mRequestVerifyCode = (TextView) findViewById(R.id.tv_request_verifycode);
        mPwd = (EditText) findViewById(R.id.edt_your_pwd);
        mPwdMode = (ImageView) findViewById(R.id.iv_pwd_mode);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);

        // mTextWatcher is a field initializer, so it already exists when onCreate reaches here.
        mUserEmail.addTextChangedListener(mTextWatcher);
        mPwd.addTextChangedListener(mTextWatcher);
        mVerifyCode.addTextChangedListener(mTextWatcher);

        whichviewisclick();
    }

    private void whichviewisclick() {
        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mPwdMode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MainUtils.setEdittextShowHide(mPwd, mPwdMode, mShowPwd);
                mShowPwd = !mShowPwd;
            }
        });

        mRequestVerifyCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mGetEmailAdress) {
                    // The countdown starts before the request is sent and is cancelled on a
                    // non-zero code or a network failure, so the user can ask again right away.
                    myCountsTimeDown(mRequestVerifyCode);
                    getEmailFormkop();
                }
            }

            private void getEmailFormkop() {
                HashMap<String, String> map = new HashMap<>();
                map.put("email", getEditTextData(mUserEmail));
                // "repwd" marks this code request as one for resetting a password.
                map.put("type", "repwd");
                map.put("device_type", "android");
                MyOkHttpUtils.getInstance().postByQueue(ForeignForgetPasswordActivity.this, "http://api.shop.example:81/v1/user.emailverify", map, Emailverify.class, new MyOkHttpUtils.GetTextCallback<Emailverify>() {
                    @Override
                    public void getText(Emailverify result) {
                        // A non-zero code counts as a server-side failure; in both cases the
                        // server's message is shown to the user.
                        if (result.getCode() != 0) {
                            myCountSTimeCancle(mRequestVerifyCode);
                            ServerReturnMessageHelper.showServerMessage(ForeignForgetPasswordActivity.this, result.getCode(), result.getMsg());
                        } else {
                            ServerReturnMessageHelper.showServerMessage(ForeignForgetPasswordActivity.this, result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void fail() {
                        myCountSTimeCancle(mRequestVerifyCode);
                        Toast.makeText(ForeignForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        mSubmitBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only the email and password formats are checked here; the verification code goes
                // to the server as typed.
                if (MatchEditText.testEmailFormat(getEditTextData(mUserEmail))) {
                    if (MatchEditText.testPassward(getEditTextData(mPwd))) {
                        // The dialog stays open until one of the request callbacks calls
                        // closeDialog.
                        mForeignFrogetPwDialog = LoadingDialogUtils.createLoadingDialog(ForeignForgetPasswordActivity.this);
                        backPassword_enFromKop();
                    } else {
                        Toast.makeText(ForeignForgetPasswordActivity.this, getResources().getString(R.string.lm_constant_error_password_number), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForeignForgetPasswordActivity.this, getResources().getString(R.string.lm_constant_error_email_format), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String emailAdress = mUserEmail.getText().toString();
            String password = mPwd.getText().toString();
            String verifyCode = mVerifyCode.getText().toString();
            // The link colour and the mGetEmailAdress flag always change together, so the link
            // looks active exactly when a tap will send a request.
            if (MatchEditText.testEmailFormat(getEditTextData(mUserEmail))) {
                mRequestVerifyCode.setTextColor(getResources().getColor(R.color.lm_tv_experience_color));
                mGetEmailAdress = true;
            } else {
                mRequestVerifyCode.setTextColor(getResources().getColor(R.color.lm_edt_hint_color));
                mGetEmailAdress = false;
            }
            // Uses the untrimmed texts of all three fields, whichever of them triggered the
            // change.
            MainUtils.testBtnsSatethree(emailAdress, password, verifyCode, mSubmitBtn);
        }
    };

    private void backPassword_enFromKop() {
        // The user id comes from stored login data, so it is sent as whatever was saved for the
        // current login.
        UserData.LoginData loginData = UserData.getLoginData(this);
        String strToken = loginData.strToken;
        HashMap<String, String> map = new HashMap<>();
        map.put("email", getEditTextData(mUserEmail));
        map.put("pwd", getEditTextData(mPwd));
        map.put("verify_code", getEditTextData(mVerifyCode));
        map.put("user_id", loginData.strUserId);
        map.put("device_id", GetPostObject.getDeviceId(this));
        MyOkHttpUtils.getInstance().postByQueue(this, "http://api.shop.example:81/v1/user.modifypassword_en", map, Modifypassword_en.class, new MyOkHttpUtils.GetTextCallback<Modifypassword_en>() {
            @Override
            public void getText(Modifypassword_en result) {
                LoadingDialogUtils.closeDialog(mForeignFrogetPwDialog);
                // On a non-zero code the activity stays open so the user can correct the input and
                // submit again.
                if (result.getCode() != 0) {
                    ServerReturnMessageHelper.showServerMessage(ForeignForgetPasswordActivity.this, result.getCode(), result.getMsg());
                } else {
                    ServerReturnMessageHelper.showServerMessage(ForeignForgetPasswordActivity.this, result.getCode(), result.getMsg());
                    ForeignForgetPasswordActivity.this.finish();
                }
            }

            @Override
            public void fail() {
                // The dialog is closed on network failure too, so a failed request never leaves
                // the screen blocked.
                LoadingDialogUtils.closeDialog(mForeignFrogetPwDialog);
                Toast.makeText(ForeignForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
