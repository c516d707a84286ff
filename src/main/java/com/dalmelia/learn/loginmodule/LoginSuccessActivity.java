/*
 * Collects profile details after a login that returned an empty nick name, and posts them together
 * with the stored user id and token. Which contact field it asks for depends on the stored user
 * name: a phone-number name gets an email field and the "updateuserinformation" request, and any
 * other name gets a numeric field sent as "mobile" in the "_en" request. The submit button is
 * enabled only when the child's name is non-empty and a birthday is picked; both the text watcher
 * and the time picker callback run that check. Every exit, whether success, the back arrow or back
 * press, returns "loginState" "1" with RESULT_OK, so LoginActivity finishes as logged in even when
 * the profile is skipped.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation;
import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation_en;
import com.dalmelia.learn.loginmodule.userdata.Base64Encoder;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MatchEditText;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.learn.loginmodule.utils.photo.TimePickerUtils;

import java.util.HashMap;

public class LoginSuccessActivity extends MyBaseActivity {

    /**
     * Holds either an email or a phone number, depending on the branch taken in initView.
     */
    private EditText mYourEmail;
    private EditText mYourTureName;
    private EditText mChildName;
    private RadioButton mRadioBtnBoy;
    private Button mBtnSubmit;
    private TextView mChildBirthday;
    /**
     * Created on submit and closed by both request callbacks.
     */
    private Dialog mLoginSuccessDialog;
    private TextView mRemiderAccount;
    private TextView mTitle;
    private ImageView mBack;

    /**
     * Same key LoginActivity reads; the value is always "1" from this screen.
     */
    private static final String STRKEY = "loginState";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_login_success);
        initView();
        // The picker callback re-runs checkInputValid after a date is chosen, so the button can
        // enable without any typing.
        TimePickerUtils.initTimePicker(this, mChildBirthday, new TimePickerUtils.CheckSubmitClickable() {
            @Override
            public void timePickerSelect() {
                checkInputValid();
            }
        });
        TimePickerUtils.setDefaultTime("");
    }

    private void initView() {
        mRemiderAccount = (TextView) findViewById(R.id.tv_reminder_your_account);
        mYourTureName = (EditText) findViewById(R.id.edt_yourname);
        mChildName = (EditText) findViewById(R.id.edt_childname);
        mRadioBtnBoy = (RadioButton) findViewById(R.id.radiobutton_boy);
        mBtnSubmit = (Button) findViewById(R.id.btn_success_submit);
        mChildBirthday = (TextView) findViewById(R.id.tv_child_birthday);
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        mTitle = (TextView) findViewById(R.id.head_tv);
        mTitle.setText(getResources().getString(R.string.lm_change_person_message));
        mYourEmail = (EditText) findViewById(R.id.edt_email);
        String loginuser = UserData.getLoginData(this).strUserName;
        // The same phone test used on submit, so the field's meaning always matches the request
        // sent. Email input is capped at 50 characters, the number input at 20.
        if (MatchEditText.testPhoneNumber(loginuser)) {
            mYourEmail.setHint(R.string.lm_input_email);
            mRemiderAccount.setText(R.string.lm_reminder_your_email);
            mYourEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            InputFilter[] filters = {new InputFilter.LengthFilter(50)};
            mYourEmail.setFilters(filters);
        } else {
            mYourEmail.setHint(R.string.lm_style_editphonenumber);
            mRemiderAccount.setText(R.string.lm_reminder_your_phone);
            mYourEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            mYourEmail.setFilters(filters);
        }
        whichViewIsClick();
        mChildBirthday = (TextView) findViewById(R.id.tv_child_birthday);
        // Only the child's name has a watcher; the contact and true-name fields never affect the
        // button.
        mChildName.addTextChangedListener(mTextWatcher);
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
            checkInputValid();
        }
    };

    private void whichViewIsClick() {
        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // The back arrow is treated like a finished profile: it returns "1" with
                // RESULT_OK.
                settingRestultData(STRKEY, "1", RESULT_OK);
                finish();
            }
        });
        mBtnSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                String strUser = UserData.getLoginData(view.getContext()).strUserName;
                // Both branches show the loading dialog; the choice only decides which request and
                // which contact key are sent.
                if (MatchEditText.testPhoneNumber(strUser)) {
                    mLoginSuccessDialog = LoadingDialogUtils.createLoadingDialog(LoginSuccessActivity.this);
                    successLogin();
                } else {
                    mLoginSuccessDialog = LoadingDialogUtils.createLoadingDialog(LoginSuccessActivity.this);
                    successLogin_en();
                }
            }
        });
        mChildBirthday.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                TimePickerUtils.hintKeyBoard(LoginSuccessActivity.this);
                TimePickerUtils.showPickView();
            }
        });
    }

    private void checkInputValid() {
        // The birthday counts as unset while the label still shows the lm_input_child_birth
        // placeholder. Example: child name "Tom" with the placeholder label keeps the button
        // disabled; once a date replaces the label it enables.
        if (getEditTextData(mChildName).equals("") || mChildBirthday.getText().toString().equals(getResources().getString(R.string.lm_input_child_birth))) {
            mBtnSubmit.setEnabled(false);
        } else {
            mBtnSubmit.setEnabled(true);
        }
    }

    private void successLogin_en() {
        HashMap<String, String> map = new HashMap<>();
        UserData.LoginData mData = UserData.getLoginData(LoginSuccessActivity.this);
        // strUserId must be numeric or parseInt throws; LoginActivity stores it through
        // String.valueOf of the login result's user id.
        int user_id = Integer.parseInt(mData.strUserId);
        String token = mData.strToken;
        String mobile = getEditTextData(mYourEmail);
        String true_name = getEditTextData(mYourTureName);
        // Names are Base64-encoded only when non-empty, so an empty name is sent as "". getBytes
        // uses the platform default charset.
        if (!true_name.equals("")) {
            true_name = Base64Encoder.encode(true_name.getBytes());
        }
        String nickname = getEditTextData(mChildName);
        if (!nickname.equals("")) {
            nickname = Base64Encoder.encode(nickname.getBytes());
        }
        map.put("mobile", mobile);
        map.put("true_name", true_name);
        map.put("nickname", nickname);
        map.put("user_id", String.valueOf(user_id));
        // Sent as 1 when the boy button is checked and 0 otherwise.
        map.put("sex", String.valueOf(checkRadioButtonStates()));
        map.put("birthday", mChildBirthday.getText().toString());
        map.put("device_id", GetPostObject.getDeviceId(LoginSuccessActivity.this));
        map.put("token", token);
        MyOkHttpUtils.getInstance().postByQueue(LoginSuccessActivity.this, "http://api.robotshop.example:81/v1/user.updateuserinformation_en", map, Forgetuserinformation_en.class, new MyOkHttpUtils.GetTextCallback<Forgetuserinformation_en>() {
            @Override
            public void getText(Forgetuserinformation_en result) {
                LoadingDialogUtils.closeDialog(mLoginSuccessDialog);
                // On a non-zero code the message is shown and the screen stays open so the user
                // can correct and resubmit; on success it finishes.
                if (result.getCode() != 0) {
                    ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
                } else {
                    ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
                    settingRestultData(STRKEY, "1", RESULT_OK);
                    finish();
                }
            }

            @Override
            public void fail() {
                // A network failure only closes the dialog and shows a toast; the screen stays
                // open.
                LoadingDialogUtils.closeDialog(mLoginSuccessDialog);
                Toast.makeText(LoginSuccessActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int checkRadioButtonStates() {
        int radioBtnStatus;
        if (mRadioBtnBoy.isChecked()) {
            radioBtnStatus = 1;
        } else {
            radioBtnStatus = 0;
        }
        return radioBtnStatus;
    }

    @Override
    public void onBackPressed() {
        // Same result as a successful submit, so leaving with back still finishes login in
        // LoginActivity.
        settingRestultData(STRKEY, "1", RESULT_OK);
        finish();
    }

    /**
     * Builds the same request as successLogin_en, except the contact is sent under "email" and no
     * "mobile" key is included.
     */
    private void successLogin() {
        HashMap<String, String> map = new HashMap<>();
        UserData.LoginData mData = UserData.getLoginData(LoginSuccessActivity.this);
        int user_id = Integer.parseInt(mData.strUserId);
        String token = mData.strToken;
        String email = getEditTextData(mYourEmail);
        String true_name = getEditTextData(mYourTureName);
        if (!true_name.equals("")) {
            true_name = Base64Encoder.encode(true_name.getBytes());
        }
        String nickname = getEditTextData(mChildName);
        if (!nickname.equals("")) {
            nickname = Base64Encoder.encode(nickname.getBytes());
        }
        map.put("true_name", true_name);
        map.put("nickname", nickname);
        map.put("email", email);
        map.put("user_id", String.valueOf(user_id));
        map.put("sex", String.valueOf(checkRadioButtonStates()));
        map.put("birthday", mChildBirthday.getText().toString());
        map.put("device_id", GetPostObject.getDeviceId(LoginSuccessActivity.this));
        map.put("token", token);
        MyOkHttpUtils.getInstance().postByQueue(LoginSuccessActivity.this, "http://api.robotshop.example:81/v1/user.updateuserinformation", map, Forgetuserinformation.class, new MyOkHttpUtils.GetTextCallback<Forgetuserinformation>() {

            @Override
            public void getText(Forgetuserinformation result) {
                LoadingDialogUtils.closeDialog(mLoginSuccessDialog);
                if (result.getCode() != 0) {
                    ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
                } else {
                    ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
                    settingRestultData(STRKEY, "1", RESULT_OK);
                    finish();
                }
            }

            @Override
            public void fail() {
                LoadingDialogUtils.closeDialog(mLoginSuccessDialog);
                Toast.makeText(LoginSuccessActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
