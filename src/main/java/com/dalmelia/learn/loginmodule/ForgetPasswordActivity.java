/*
 * Resets a forgotten password by phone verification. One text watcher re-checks the phone, code
 * and new-password fields on every edit. It colours the get-code link and sets mCanGetVerifyCode,
 * and lets MainUtils decide the submit button's state. Tapping the link starts a countdown and
 * posts the phone number to request a code. Submit validates the phone and password, shows a
 * loading dialog and posts phone, password and code. Both requests report server messages, and
 * only a successful reset closes the screen.
 */
package com.dalmelia.learn.loginmodule;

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

import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.Modifypassword;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MainUtils;
import com.dalmelia.learn.loginmodule.utils.MatchEditText;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

public class ForgetPasswordActivity extends MyBaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private EditText mPhoneNum;
    private EditText mVerifyCode;
    private TextView mGetVerifyCode;
    private EditText mNewPwd;
    private ImageView mPwdShowHide;
    private Button mSubmit;
    private SharedPreferences mPref;
    /**
     * Created just before the reset request. Both request callbacks close it.
     */
    private Dialog mForgetDialog;

    /**
     * Written only by the text watcher and read by the get-code click. The link therefore does
     * nothing until the phone field holds a number that passes MatchEditText.testPhoneNumber.
     */
    private boolean mCanGetVerifyCode = false;
    /**
     * Current visibility state of the new-password field. It is handed to MainUtils and then
     * flipped on each tap.
     */
    private boolean mShowPwd = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_forget_password);
        initView();
    }

    private void initView() {
        mPref = getSharedPreferences("prefone.txt", MODE_PRIVATE);
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        mTitle = (TextView) findViewById(R.id.head_tv);
        mTitle.setText(R.string.lm_forgot_password);

        mPhoneNum = (EditText) findViewById(R.id.et_phone_number);
        mVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        mPwdShowHide = (ImageView) findViewById(R.id.iv_pwd_showhide);
        mSubmit = (Button) findViewById(R.id.btn_submit);

        // All three fields share one watcher, so an edit in any of them re-evaluates the link and
        // the submit button together.
        mPhoneNum.addTextChangedListener(mTextWatcher);
        mVerifyCode.addTextChangedListener(mTextWatcher);
        mNewPwd.addTextChangedListener(mTextWatcher);

        viewClickListener();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int before, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // All three fields are read again whichever one changed, because the checks below
            // depend on their combined state.
            String phoneNum = mPhoneNum.getText().toString();
            String verifyCode = mVerifyCode.getText().toString();
            String newPwd = mNewPwd.getText().toString();
            // Only the phone number decides whether a code may be requested. The code and password
            // fields play no part in this check.
            if (MatchEditText.testPhoneNumber(phoneNum)) {
                mGetVerifyCode.setTextColor(getResources().getColor(R.color.lm_tv_experience_color));
                mCanGetVerifyCode = true;
            } else {
                mGetVerifyCode.setTextColor(getResources().getColor(R.color.lm_edt_hint_color));
                mCanGetVerifyCode = false;
            }
            // MainUtils receives the three current texts and the submit button, and sets the
            // button's state from them.
            MainUtils.testBtnsSatethree(phoneNum, verifyCode,newPwd, mSubmit);
        }
    };

    private void viewClickListener() {
        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
			    // The phone is checked before the password. A bad phone therefore shows only the
			    // phone error, even when the password is also invalid.
			    if(MatchEditText.testPhoneNumber(getEditTextData(mPhoneNum))){
                    if(MatchEditText.testPassward(getEditTextData(mNewPwd))){
                        // The dialog is created before the request is queued, so that either
                        // callback can close it.
                        mForgetDialog = LoadingDialogUtils.createLoadingDialog(ForgetPasswordActivity.this);
                        backPasswordFromInternet();
                    }else {
                        Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_constant_error_password_number), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_constant_error_photo_number), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPwdShowHide.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // MainUtils receives the state from before this tap, and the flag is flipped
                // afterwards. For example, the first tap passes false and leaves mShowPwd true.
                MainUtils.setEdittextShowHide(mNewPwd, mPwdShowHide, mShowPwd);
                mShowPwd = !mShowPwd;
            }
        });

        mGetVerifyCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mCanGetVerifyCode) {
                    // The countdown starts before the request is sent. Each failure path below
                    // undoes it with myCountSTimeCancle.
                    myCountsTimeDown(mGetVerifyCode);
                    getVerifyCode();
                }
            }

            private void getVerifyCode() {
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", getEditTextData(mPhoneNum));
                // The "repwd" type is sent along with the mobile number and device type for this
                // code request.
                params.put("type", "repwd");
                params.put("device_type", "android");
                MyOkHttpUtils.getInstance().postByQueue(ForgetPasswordActivity.this, "http://api.service.example:81/v1/user.mobileverify", params, Emailverify.class, new MyOkHttpUtils.GetTextCallback<Emailverify>() {
                    @Override
                    public void getText(Emailverify result) {
                        // A non-zero code marks a failed request, and the countdown is cancelled.
                        // The server message is shown for every result code.
                        if (0 != result.getCode()) {
                            myCountSTimeCancle(mGetVerifyCode);
                            ServerReturnMessageHelper.showServerMessage(ForgetPasswordActivity.this, result.getCode(), result.getMsg());
                        } else {
                            ServerReturnMessageHelper.showServerMessage(ForgetPasswordActivity.this, result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void fail() {
                        // On a network failure the countdown is also cancelled, and a
                        // check-network toast replaces the server message.
                        myCountSTimeCancle(mGetVerifyCode);
                        Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Posts the phone number, the new password and the entered code together. The button that
     * calls it has already checked the phone and password format, but not the code.
     */
    private void backPasswordFromInternet() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", getEditTextData(mPhoneNum));
        map.put("pwd", getEditTextData(mNewPwd));
        map.put("verify_code", getEditTextData(mVerifyCode));
        MyOkHttpUtils.getInstance().postByQueue(ForgetPasswordActivity.this, "http://api.service.example:81/v1/user.modifypassword_v", map, Modifypassword.class, new MyOkHttpUtils.GetTextCallback<Modifypassword>() {
            @Override
            public void getText(Modifypassword result) {
                // The loading dialog is closed first in both callbacks, whatever the result.
                LoadingDialogUtils.closeDialog(mForgetDialog);
                // A non-zero code keeps the user on this screen with the server's message, so the
                // fields can be corrected.
                if (0 != result.getCode()) {
                    ServerReturnMessageHelper.showServerMessage(ForgetPasswordActivity.this, result.getCode(), result.getMsg());
                } else {
                    ServerReturnMessageHelper.showServerMessage(ForgetPasswordActivity.this, result.getCode(), result.getMsg());
                    // Only result code 0 closes the activity, after its message is shown.
                    finish();
                }
            }

            @Override
            public void fail() {
                // On a network failure the screen stays open with a check-network toast.
                LoadingDialogUtils.closeDialog(mForgetDialog);
                Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
