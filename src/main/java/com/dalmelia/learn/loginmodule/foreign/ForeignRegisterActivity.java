/*
 * Runs email sign-up: the user enters an email, requests a verification code, sets a password and
 * may pick a country, and the register button posts all of it to the signup endpoint. A bound
 * location service and the country picker both write geographic fields into one shared map, which
 * is merged into the signup request when it is sent. One text watcher re-checks all three fields
 * after every edit; it decides whether a code may be requested and hands the button's state to a
 * helper. On success the email is saved into the stored login data, and after one second the
 * activity finishes, returning that email to its caller.
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.Signup_en;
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

import java.util.HashMap;
import java.util.Locale;

public class ForeignRegisterActivity extends MyBaseActivity {

	/**
	 * Used both to launch the country picker and to recognise its reply in onActivityResult.
	 */
	private static final int REQUEST_CODE_COUNTRY = 1;
	private boolean mShowPwd = false;
	/**
	 * Set by the text watcher only when the email is non-empty and passes the format check; the
	 * code-request tap does nothing while it is false.
	 */
	private boolean mGetEmailAdress = false;
	private EditText mEmail;
	private EditText mVerifyCode;
	private TextView mRequsetVerifyCode;
	private EditText mPwd;
	private ImageView mPwdMode;
	private Button mRegisterBtn;
	private ImageView mBack;
	private TextView mTitle;
	private TextView mCountryList;
	private ImageView mCountryListIcon;
	/**
	 * Filled by the location callback and by the country picker, so whichever writes country_name
	 * last wins.
	 */
	private HashMap<String, String> mapCountry_En = new HashMap<String, String>();
	/**
	 * Set to null after unbinding in onStop, so the unbind call runs once per binding.
	 */
	private BDForeignInfo mForeignInfo;
	/**
	 * Created when registration starts and closed in both the success and failure callbacks.
	 */
	private Dialog mFreignRegisterDialog;
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_foreign_register);
		initView();
		Intent intent = new Intent(this, MapLocationService.class);
		mForeignInfo = new BDForeignInfo();
		// BIND_AUTO_CREATE starts the service if needed; the binder later arrives in
		// BDForeignInfo.onServiceConnected.
		bindService(intent, mForeignInfo, BIND_AUTO_CREATE);
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.head_iv_back);
		mTitle = (TextView) findViewById(R.id.head_tv);
		mTitle.setText(R.string.lm_register);
		mCountryList = (TextView) findViewById(R.id.tv_country_list);
		mCountryListIcon = (ImageView) findViewById(R.id.iv_country_list);
		mEmail = (EditText) findViewById(R.id.edt_email);
		mVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		mRequsetVerifyCode = (TextView) findViewById(R.id.tv_request_verifycode);
		mPwd = (EditText) findViewById(R.id.edt_your_pwd);
		mPwdMode = (ImageView) findViewById(R.id.iv_pwd_showhide);
		mRegisterBtn = (Button) findViewById(R.id.btn_register);

		// One shared watcher on all three fields, so any edit re-evaluates the email state and the
		// button together.
		mEmail.addTextChangedListener(mTextWatcher);
		mVerifyCode.addTextChangedListener(mTextWatcher);
		mPwd.addTextChangedListener(mTextWatcher);
		whichIsClick();
	}

	private void whichIsClick() {
		mBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
		mCountryList.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(ForeignRegisterActivity.this, CountryListActivity.class);
				startActivityForResult(intent, REQUEST_CODE_COUNTRY);
			}
		});
		// The icon does the same as the label beside it, so both results arrive under one request
		// code.
		mCountryListIcon.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(ForeignRegisterActivity.this, CountryListActivity.class);
				startActivityForResult(intent, REQUEST_CODE_COUNTRY);
			}
		});

		mRequsetVerifyCode.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				// The countdown starts before the request goes out; it is cancelled on a non-zero
				// server code or a network failure, so the user can ask again.
				if (mGetEmailAdress) {// 邮箱验证码发送
					myCountsTimeDown(mRequsetVerifyCode);
					getEmailFormkop();
				}
			}

			private void getEmailFormkop() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("email", getEditTextData(mEmail));
				map.put("type", "reg");
				map.put("device_type", "android");
				MyOkHttpUtils.getInstance().postByQueue(ForeignRegisterActivity.this, "http://api.learnhub.example:81/v1/user.emailverify",
						map, Emailverify.class, new MyOkHttpUtils.GetTextCallback<Emailverify>() {
							@Override
							public void getText(Emailverify result) {
								// Both branches show the server message, but only a non-zero code
								// stops the countdown.
								if (result.getCode() != 0) {
									myCountSTimeCancle(mRequsetVerifyCode);
									ServerReturnMessageHelper.showServerMessage(
											ForeignRegisterActivity.this, result.getCode(),
											result.getMsg());
								} else {
									ServerReturnMessageHelper.showServerMessage(
											ForeignRegisterActivity.this, result.getCode(),
											result.getMsg());
								}
							}

							@Override
							public void fail() {
								myCountSTimeCancle(mRequsetVerifyCode);
								Toast.makeText(
										ForeignRegisterActivity.this,
										getResources().getString(R.string.lm_check_net),
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		});

		mPwdMode.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View arg0) {
				// The helper receives the state from before this tap; the flag is flipped
				// afterwards for the next tap.
				MainUtils.setEdittextShowHide(mPwd, mPwdMode, mShowPwd);
				mShowPwd = !mShowPwd;
			}
		});
		mRegisterBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// 邮箱验证
				if (MatchEditText.testEmailFormat(getEditTextData(mEmail))) {
					// 密码验证
					if (MatchEditText.testPassward(getEditTextData(mPwd))) {
						// 开启加载框
						mFreignRegisterDialog = LoadingDialogUtils
								.createLoadingDialog(ForeignRegisterActivity.this);
						// The dialog must exist before the request so both callbacks have
						// something to close.
						getDataFromIntert();
					} else {
						Toast.makeText(ForeignRegisterActivity.this, getResources().getString(R.string.lm_constant_error_password_number),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ForeignRegisterActivity.this, getResources().getString(R.string.lm_constant_error_email_format),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getDataFromIntert() {

		HashMap<String, String> map = new HashMap<String, String>();
		GetPostObject getObject = GetPostObject.getInstance(this);
		// Later puts replace earlier keys with the same name: general fields first, then location
		// and country, then the typed fields.
		map.putAll(getObject.getGeneralMap());
		pref = getSharedPreferences("prefone.txt", MODE_PRIVATE);
		// Falls back to an empty string when nothing was stored under regSource.
		String regSource = pref.getString("regSource", "");
		String application_language = null;
		Locale appLocal = getResources().getConfiguration().locale;
		// This is only the country part of the locale, for example "US" for en_US; it is empty if
		// the locale has no country.
		application_language = appLocal.getCountry();
		map.putAll(mapCountry_En);
		map.put("application_language", application_language);
		map.put("reg_source", regSource);

		map.put("email", getEditTextData(mEmail));
		map.put("pwd", getEditTextData(mPwd));
		map.put("verify_code", getEditTextData(mVerifyCode));

		MyOkHttpUtils.getInstance().postByQueue(
				ForeignRegisterActivity.this,
				"http://api.learnhub.example:81/v1/user.signup_en",
				map,
				Signup_en.class,
				new MyOkHttpUtils.GetTextCallback<Signup_en>() {
					@Override
					public void getText(Signup_en result) {
						// Closed first in both callbacks, so the loading dialog never outlives the
						// request.
						LoadingDialogUtils.closeDialog(mFreignRegisterDialog);
						if (result.getCode() != 0) {
							ServerReturnMessageHelper.showServerMessage(
									ForeignRegisterActivity.this, result.getCode(),
									(String) result.getMsg());
						} else {
							ServerReturnMessageHelper.showServerMessage(
									ForeignRegisterActivity.this, result.getCode(),
									(String) result.getMsg());
							SaveUseMessage_EN();
							// Disabling the button and the back arrow stops a second signup or an
							// early exit during the one-second wait before finishing.
							mRegisterBtn.setEnabled(false);
							mBack.setClickable(false);
							mHandler.sendEmptyMessageDelayed(1, 1000);
						}
					}

					@Override
					public void fail() {
						LoadingDialogUtils.closeDialog(mFreignRegisterDialog);
						Toast.makeText(ForeignRegisterActivity.this,
								getResources().getString(R.string.lm_check_net),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Message 1 is the only message handled; it is posted once, after a successful signup.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Intent intent = new Intent();
					// Hands the registered email back to the caller under LAST_USER, along with
					// RESULT_OK.
					intent.putExtra("LAST_USER", getEditTextData(mEmail));
					setResult(RESULT_OK, intent);
					ForeignRegisterActivity.this.finish();
					break;
				default:
					break;
			}

		}

	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads every field rather than the edited one, because the watcher is shared.
			String emailAdress = mEmail.getText().toString();
			String verifyCode = mVerifyCode.getText().toString();
			String password = mPwd.getText().toString();
			if (emailAdress.equals("")) {
				mRequsetVerifyCode.setTextColor(getResources().getColor(
						R.color.lm_edt_hint_color));
				mGetEmailAdress = false;
			} else {
				if (MatchEditText.testEmailFormat(getEditTextData(mEmail))) {
					mRequsetVerifyCode.setTextColor(getResources().getColor(
							R.color.lm_tv_experience_color));
					mGetEmailAdress = true;
				} else {
					mRequsetVerifyCode.setTextColor(getResources().getColor(
							R.color.lm_edt_hint_color));
					mGetEmailAdress = false;
				}
			}
			// The helper receives all three raw strings and decides the button's state itself.
			MainUtils.testBtnsSatethree(emailAdress, verifyCode, password, mRegisterBtn);
		}
	};


	@Override
	protected void onStop() {
		super.onStop();
		if (mForeignInfo != null) {
			unbindService(mForeignInfo);
			mForeignInfo = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_COUNTRY:
				if (resultCode == RESULT_OK) {
					// Extras are read only on RESULT_OK; the display text comes from "city", while
					// the request gets the "english" name.
					String city = data.getStringExtra("city");
					mapCountry_En.put("country_name", data.getStringExtra("english"));

					mCountryList.setText(city);
				}
				break;
			default:
				break;
		}
	}

	class BDForeignInfo implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on the service returning a MapDataBinder from its bind.
			MapLocationService.MapDataBinder mapBinder = (MapLocationService.MapDataBinder) service;
			mapBinder.setMapData(new MapLocationService.MapData() {

				@Override
				public void getMapData(double latitude, double longitude,
									   String province, String district, String countryIso,
									   String country, String cityIso, String city) {
					Log.d("baidu", latitude + " foreign   " + longitude + "    " + province + "  " + district);
					// Longitude comes first: latitude 48.85 and longitude 2.35 are stored as
					// "2.35,48.85".
					mapCountry_En.put("map_coordinates", longitude + "," + latitude);
					mapCountry_En.put("country_code", countryIso);
					mapCountry_En.put("country_name", country);
					mapCountry_En.put("city_name", city);
					mapCountry_En.put("city_code", cityIso);
				}

				@Override
				public void getInOrForeign(int isForeign) {
					// Only non-zero values are saved, as text; for example, 2 is stored as "2".
					if (isForeign != 0) {
						LocationPlace.setLocation(ForeignRegisterActivity.this, String.valueOf(isForeign));
					}
				}
			});

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private void SaveUseMessage_EN() {
		// Keeps the stored user id and token and puts the entered email in place of the stored
		// account name.
		UserData.LoginData loginData = UserData.getLoginData(this);

		UserData.setLoginData(this, loginData.strUserId, getEditTextData(mEmail), loginData.strToken);
	}
}
