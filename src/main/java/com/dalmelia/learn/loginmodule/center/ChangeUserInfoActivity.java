/*
 * Edit-profile screen. onCreate picks domestic or overseas mode from the "iamcentre" extra, wires
 * the views, then loads the profile over the network to fill the form. checkInputValid keeps
 * Submit enabled only while nickname and birthday are filled, and it reruns after typing, after a
 * date is picked and after the load. Submit shows a loading dialog and posts the form with the
 * names Base64 encoded, and the reply closes that dialog. Both requests share tokenInvalid for
 * code 99997, which blanks the token and starts a login screen. An OK result from that login is
 * passed on through settingRestultData before this screen closes.
 */
package com.dalmelia.learn.loginmodule.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation;
import com.dalmelia.learn.loginmodule.bean.GetuserMessage;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.Base64Encoder;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.learn.loginmodule.utils.photo.TimePickerUtils;

import java.util.HashMap;

/**
 * 修改个人信息：从服务器读取资料填入，提交后保存；token失效时重新登录并把loginState传回个人中心
 */
public class ChangeUserInfoActivity extends MyBaseActivity {

    /**
     * Extra key read from the login screen's result and passed on unchanged in onActivityResult.
     */
    private static final String STRKEY = "loginState";
    /**
     * Request code for the re-login started by tokenInvalid; onActivityResult reacts only to this
     * code.
     */
    private static final int APP_SKIP_TO_LGOIN = 94;

    private ImageView mBack;
    private TextView mTitle;
    private TextView mSubmit;
    private EditText mChildName;
    private TextView mChildBirthday;
    private RadioButton mRadioBoy;
    private RadioButton mRadioGirl;
    private EditText mYourName;
    private TextView mRemiderAccount;
    private EditText mYourEmail;
    /**
     * A new dialog is made on each submit click and closed by either submit callback; getUserInfo
     * shows none.
     */
    private Dialog mChangeInfoDialog;
    /** in：国内用户，out：海外用户 */
    private String mWhichUser = "in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_change_user_info);
        // A missing extra keeps the default "in"; any other value is treated as overseas
        // everywhere below, since every check compares against "in" only.
        if (getIntent().getStringExtra("iamcentre") != null) {
            mWhichUser = getIntent().getStringExtra("iamcentre");
        }
        initView();
        // The picker writes into mChildBirthday, and its callback reruns the submit check because
        // choosing a date changes no EditText and so fires no TextWatcher.
        TimePickerUtils.initTimePicker(this, mChildBirthday, new TimePickerUtils.CheckSubmitClickable() {
            @Override
            public void timePickerSelect() {
                checkInputValid();
            }
        });
        // Resets the picker's default here; getUserInfo later sets it to the stored birthday if
        // one comes back.
        TimePickerUtils.setDefaultTime("");
        // Runs after initView because the reply callback writes into the views found there.
        getUserInfo();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        mTitle = (TextView) findViewById(R.id.head_tv);
        mTitle.setText(R.string.lm_change_person_message);
        mSubmit = (TextView) findViewById(R.id.xiugamssage);
        mChildName = (EditText) findViewById(R.id.edt_child_name);
        mChildBirthday = (TextView) findViewById(R.id.tv_child_birthday);
        mRadioBoy = (RadioButton) findViewById(R.id.radionbutton_boy);
        mRadioGirl = (RadioButton) findViewById(R.id.radionbutton_girl);
        mYourName = (EditText) findViewById(R.id.edt_yourname);
        mRemiderAccount = (TextView) findViewById(R.id.tv_reminder_your_account);
        mYourEmail = (EditText) findViewById(R.id.edt_your_email);
        // The account field is email for domestic users and phone number otherwise; getUserInfo
        // and submitUserInfo pick the same field by the same test.
        if (mWhichUser.equals("in")) {
            mRemiderAccount.setText(R.string.lm_reminder_your_email);
            mYourEmail.setHint(R.string.lm_input_email);
        } else {
            mRemiderAccount.setText(R.string.lm_reminder_your_phone);
            mYourEmail.setHint(R.string.lm_style_editphonenumber);
        }
        // Only the nickname is watched, because it is the only EditText the submit check reads;
        // the name and email fields never change the button.
        mChildName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputValid();
            }
        });
        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mChildBirthday.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                TimePickerUtils.hintKeyBoard(ChangeUserInfoActivity.this);
                TimePickerUtils.showPickView();
            }
        });
        mSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The dialog is created before the request so that both callbacks in
                // submitUserInfo have one to close.
                mChangeInfoDialog = LoadingDialogUtils.createLoadingDialog(ChangeUserInfoActivity.this);
                submitUserInfo();
            }
        });
        // Sets the starting state: with an empty nickname the button starts disabled.
        checkInputValid();
    }

    private void checkInputValid() {
        // Birthday counts as unset while the view still shows the lm_input_child_birth prompt, so
        // the check works only if that string is the view's starting text; e.g. nickname "Tom"
        // with the prompt still shown leaves Submit disabled.
        mSubmit.setEnabled(!getEditTextData(mChildName).equals("")
                && !mChildBirthday.getText().toString().equals(getResources().getString(R.string.lm_input_child_birth)));
    }

    /**
     * Builds a fresh map on each call from the saved login's id and token plus the device id;
     * callers add their own fields, so no map is shared between requests.
     */
    private HashMap<String, String> userMap() {
        UserData.LoginData ld = UserData.getLoginData(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", ld.strUserId);
        map.put("token", ld.strToken);
        map.put("device_id", GetPostObject.getDeviceId(this));
        return map;
    }

    private void getUserInfo() {
        // Posted with this activity, so the reply arrives on its UI thread through MyOkHttpUtils;
        // a missing, non-2xx or unparsable reply lands in fail.
        MyOkHttpUtils.getInstance().postByQueue(this, "http://api.service.example:81/v1/user.getuser", userMap(), GetuserMessage.class,
                new MyOkHttpUtils.GetTextCallback<GetuserMessage>() {
                    @Override
                    public void getText(GetuserMessage result) {
                        // Code 0 fills the form, 99997 starts the re-login, and any other code is
                        // ignored without a message.
                        if (result.getCode() == 0) {
                            GetuserMessage.DataBean data = result.getData();
                            // Names arrive Base64 encoded, matching how submitUserInfo sends them.
                            mChildName.setText(decode(data.getNick_name()));
                            mYourName.setText(decode(data.getTrue_name()));
                            mYourEmail.setText(mWhichUser.equals("in") ? data.getEmail() : data.getMobile());
                            // Sex 1 checks boy; every other value, including 0, checks girl.
                            if (data.getSex() == 1) {
                                mRadioBoy.setChecked(true);
                            } else {
                                mRadioGirl.setChecked(true);
                            }
                            // Without a stored birthday the prompt text stays, which keeps Submit
                            // disabled until a date is picked.
                            if (data.getBirthday() != null && !data.getBirthday().isEmpty()) {
                                mChildBirthday.setText(data.getBirthday());
                                TimePickerUtils.setDefaultTime(data.getBirthday());
                            }
                            // Needed because setText on the nickname already reran the check
                            // before the birthday was filled in.
                            checkInputValid();
                        } else if (result.getCode() == 99997) {
                            tokenInvalid();
                        }
                    }

                    @Override
                    public void fail() {
                        Toast.makeText(ChangeUserInfoActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void submitUserInfo() {
        HashMap<String, String> map = userMap();
        String trueName = getEditTextData(mYourName);
        String nickname = getEditTextData(mChildName);
        // Non-empty names go as Base64 of their bytes, e.g. "Tom" becomes "VG9t"; an empty name is
        // sent as it is.
        map.put("true_name", trueName.equals("") ? "" : Base64Encoder.encode(trueName.getBytes()));
        map.put("nickname", nickname.equals("") ? "" : Base64Encoder.encode(nickname.getBytes()));
        // Uses the same field test as initView: the key is email for domestic users and mobile
        // otherwise, holding the raw text.
        map.put(mWhichUser.equals("in") ? "email" : "mobile", getEditTextData(mYourEmail));
        // A checked boy maps to "1" and anything else to "0", the reverse of how getUserInfo reads
        // sex.
        map.put("sex", mRadioBoy.isChecked() ? "1" : "0");
        // Sent as the view's text; Submit is only enabled once this is no longer the prompt.
        map.put("birthday", mChildBirthday.getText().toString());
        // Overseas users post to the _en variant of the update endpoint.
        String url = mWhichUser.equals("in") ? "http://api.robotshop.example:81/v1/user.updateuserinformation"
                : "http://api.robotshop.example:81/v1/user.updateuserinformation_en";
        MyOkHttpUtils.getInstance().postByQueue(this, url, map, Forgetuserinformation.class,
                new MyOkHttpUtils.GetTextCallback<Forgetuserinformation>() {
                    @Override
                    public void getText(Forgetuserinformation result) {
                        // Closed first on every reply so that no branch leaves the dialog up.
                        LoadingDialogUtils.closeDialog(mChangeInfoDialog);
                        if (result.getCode() == 0) {
                            // Success shows the server message and closes the screen; other codes
                            // show it and keep the form open for another try.
                            ServerReturnMessageHelper.showServerMessage(ChangeUserInfoActivity.this, result.getCode(), result.getMsg());
                            finish();
                        } else if (result.getCode() == 99997) {
                            tokenInvalid();
                        } else {
                            ServerReturnMessageHelper.showServerMessage(ChangeUserInfoActivity.this, result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void fail() {
                        LoadingDialogUtils.closeDialog(mChangeInfoDialog);
                        Toast.makeText(ChangeUserInfoActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static String decode(String base64) {
        // Null or empty input decodes to "" so setText never receives null.
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        try {
            // Decoded as UTF-8; text that is not valid Base64 makes Base64.decode throw, and the
            // input is then shown unchanged.
            return new String(Base64.decode(base64, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return base64;
        }
    }

    private void tokenInvalid() {
        // Only the token is blanked; id and name stay, and LoginUtils.isUserLogin then reports
        // logged out.
        UserData.clearUserToken(this);
        Toast.makeText(this, getResources().getString(R.string.lm_token_invalid), Toast.LENGTH_LONG).show();
        // The same in/out flag picks the domestic or the foreign login screen.
        Class<?> login = mWhichUser.equals("in") ? LoginActivity.class : ForeignLoginActivity.class;
        // Started for a result so onActivityResult can pass the new login state on; this screen
        // stays open underneath.
        startActivityForResult(new Intent(this, login), APP_SKIP_TO_LGOIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the re-login is forwarded; a cancelled login leaves this screen
        // open.
        if (requestCode == APP_SKIP_TO_LGOIN && resultCode == RESULT_OK) {
            // Hands the login screen's loginState extra on with RESULT_OK and then closes, so the
            // new login is handled upstream rather than by this form.
            settingRestultData(STRKEY, data.getStringExtra(STRKEY), RESULT_OK);
            finish();
        }
    }
}
