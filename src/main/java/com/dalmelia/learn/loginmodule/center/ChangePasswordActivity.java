/*
 * Lets a logged-in user change their password by posting the old and new password along with the
 * stored user id, token and device id. The token read at first creation is kept across recreation,
 * and on every resume the activity finishes if the stored token has changed to a different
 * non-empty value. Submit checks the new password locally, shows a loading dialog and uses the
 * stored location to choose which login screen to open if the server rejects the token. That
 * screen's result is passed back to this activity's caller.
 */
package com.dalmelia.learn.loginmodule.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.ChangePasswordBean;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MainUtils;
import com.dalmelia.learn.loginmodule.utils.MatchEditText;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

public class ChangePasswordActivity extends MyBaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private EditText mOldPwd;
	private EditText mNewPwd;
	private ImageView mOldPwdMode;
	private ImageView mNewPwdMode;
	private Button mSubmitBtn;

	private boolean mShowPwd = false;
	private boolean mShowNewPwd = false;
	private Dialog mChangePasswordDialog;

	/**
	 * Snapshot of the token this screen was opened with; checkTokenValidity compares the stored
	 * token against it.
	 */
	private String mCurrentToken = "";

	private static final String LOGIN_RESULT = "loginState";
	/**
	 * Request code for the login screen that is opened after a token rejection, for either region.
	 */
	private static final int APP_SKIP_TO_LGOIN = 95;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_change_password);

		// A fresh start reads the stored token. Recreation restores the saved snapshot and, if it
		// is now stale, finishes before initView runs.
		if(savedInstanceState == null){
			UserData.LoginData mUserData = UserData.getLoginData(this);
			mCurrentToken = mUserData.strToken;
		}else{
			mCurrentToken = savedInstanceState.getString("mCurrentToken", "");
			if(!checkTokenValidity()){
				return;
			}
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentToken", mCurrentToken);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkTokenValidity();
	}

	/**
	 * Returns true when the stored token is empty or equals the snapshot. It finishes and returns
	 * false when they differ. For example, snapshot "a" with stored "b" finishes the screen, while
	 * stored "" keeps it open.
	 */
	private boolean checkTokenValidity(){
		UserData.LoginData mUserData = UserData.getLoginData(this);
		String localToken = mUserData.strToken;
		if(!localToken.isEmpty()){
			if(mCurrentToken.equals(localToken)){
				return true;
			}else{
				finish();
				return false;
			}
		}
		return true;
	}

	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		protected void onNoDoubleClick(View v) {
			int id = v.getId();
			if (id == R.id.head_iv_back) {
				finish();
			} else if (id == R.id.iv_old_pwd_mode) {
				// The helper receives the flag before it is flipped, so each flag always holds the
				// state to use on the next tap.
				MainUtils.setEdittextShowHide(mOldPwd,mOldPwdMode,mShowPwd);
				mShowPwd = !mShowPwd;
			} else if (id == R.id.iv_new_pwd_mode) {
				MainUtils.setEdittextShowHide(mNewPwd,mNewPwdMode,mShowNewPwd);
				mShowNewPwd = !mShowNewPwd;
			} else if (id == R.id.btn_submit) {
				String newPwd = getEditTextData(mNewPwd);
				// Only the new password is checked by MatchEditText; the old one is sent as typed.
				if(MatchEditText.testPassward(newPwd)){
					// The dialog is created before the request and closed in both getText and
					// fail.
					mChangePasswordDialog = LoadingDialogUtils.createLoadingDialog(ChangePasswordActivity.this);
					checkLocalInfo();
				}else{
					Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getResources().getString(R.string.lm_constant_error_password_number), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private void initView() {
		mBack = (ImageView) findViewById(R.id.head_iv_back);
		mTitle = (TextView) findViewById(R.id.head_tv);
		mTitle.setText(R.string.lm_change_password);
		mOldPwd = (EditText) findViewById(R.id.edt_old_pwd);
		mOldPwdMode = (ImageView) findViewById(R.id.iv_old_pwd_mode);
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mNewPwd = (EditText) findViewById(R.id.edt_new_pwd);
		mNewPwdMode = (ImageView) findViewById(R.id.iv_new_pwd_mode);
		mOldPwd.addTextChangedListener(mTextWatcher);
		mNewPwd.addTextChangedListener(mTextWatcher);

		viewclickListener();
	}

	private void viewclickListener() {
		mOldPwdMode.setOnClickListener(noDoubleClickListener);
		mNewPwdMode.setOnClickListener(noDoubleClickListener);
		mBack.setOnClickListener(noDoubleClickListener);
		mSubmitBtn.setOnClickListener(noDoubleClickListener);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		// Every edit to either field passes both current texts to testBtnsSatetwo, which sets the
		// submit button's state.
		@Override
		public void afterTextChanged(Editable s) {
			String modifyWritePassword = mOldPwd.getText().toString();
			String modifyPasswordVerifyNew = mNewPwd.getText().toString();
			MainUtils.testBtnsSatetwo(modifyWritePassword,modifyPasswordVerifyNew,mSubmitBtn);
		}
	};

	private void checkLocalInfo() {
		LocationPlace.LocationData mLocationData = LocationPlace.getLocation(this);
		// Only a stored "2" selects the foreign login (isChina false); null or any other value
		// selects the domestic one.
		if (mLocationData.locationWhere != null) {
			if (mLocationData.locationWhere.equals("2")) {
				submitChangeToKop(false);
			} else {
				submitChangeToKop(true);
			}
		} else {
			submitChangeToKop(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case APP_SKIP_TO_LGOIN:
			// Only RESULT_OK is passed back; any other result leaves this screen open and without
			// a result.
			if (resultCode == RESULT_OK) {
				String str_value = data.getStringExtra(LOGIN_RESULT);
				Intent i1 = new Intent();
				i1.putExtra(LOGIN_RESULT, str_value);
				setResult(RESULT_OK, i1);
				finish();
			}
			break;
		default:
			break;
		}

	}

	private void submitChangeToKop(final Boolean isChina) {
		UserData.LoginData mUserData = UserData.getLoginData(ChangePasswordActivity.this);
		// strUserId must be a decimal integer string, or parseInt throws before any request is
		// made.
		final int user_id = Integer.parseInt(mUserData.strUserId);
		final String token = mUserData.strToken;

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("user_id", String.valueOf(user_id));
		map1.put("token", token);
		map1.put("device_id", GetPostObject.getDeviceId(ChangePasswordActivity.this));
		map1.put("old_pwd", getEditTextData(mOldPwd));
		map1.put("new_pwd", getEditTextData(mNewPwd));
		MyOkHttpUtils.getInstance().postByQueue(
				ChangePasswordActivity.this,
				"http://api.login-service.example:81/v1/user.renewpwd",
				map1,
				ChangePasswordBean.class,
				new MyOkHttpUtils.GetTextCallback<ChangePasswordBean>() {
					@Override
					public void getText(ChangePasswordBean result) {
						LoadingDialogUtils.closeDialog(mChangePasswordDialog);
						// Code 0 shows the server's message and closes the screen. Code 99997
						// clears the stored token and opens the login screen that matches the
						// region. Any other code only shows the server's message, so the user can
						// try again.
						if (result.getCode() == 0) {
							ServerReturnMessageHelper.showServerMessage(ChangePasswordActivity.this, result.getCode(), result.getMsg());
							finish();
						} else {
							if (result.getCode() == 99997) {
								UserData.clearUserToken(ChangePasswordActivity.this);
								Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getResources().getString(R.string.lm_token_invalid), Toast.LENGTH_LONG).show();
								if (isChina) {
									Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
									startActivityForResult(intent, APP_SKIP_TO_LGOIN);
								} else {
									Intent intent = new Intent(ChangePasswordActivity.this,ForeignLoginActivity.class);
									startActivityForResult(intent, APP_SKIP_TO_LGOIN);
								}
							} else {
								ServerReturnMessageHelper.showServerMessage(ChangePasswordActivity.this, result.getCode(), result.getMsg());
							}
						}
					}

					@Override
					public void fail() {
						// On network failure the dialog closes and a check-network toast is shown;
						// the entered fields are kept.
						LoadingDialogUtils.closeDialog(mChangePasswordDialog);
						Toast.makeText(
								ChangePasswordActivity.this,
								ChangePasswordActivity.this.getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
					}
				});
	}
}
