/*
 * Phone-number registration screen. On creation it binds to MapLocationService and queries an IP
 * location service; both write map_coordinates, province_id and city_id into one shared map that
 * is merged into the signup request. A single text watcher enables the verification-code request
 * only for a valid phone number, and the register button checks phone and password before posting
 * signup. On success the stored login data gets the new phone number, and a delayed handler
 * message returns it as LAST_USER to the caller and finishes.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.IPMsg;
import com.dalmelia.learn.loginmodule.bean.Signup;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.service.MapLocationService.MapData;
import com.dalmelia.learn.loginmodule.service.MapLocationService.MapDataBinder;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.userdata.UserData.LoginData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MainUtils;
import com.dalmelia.learn.loginmodule.utils.MatchEditText;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils.GetTextCallback;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

/**
 * 账号注册
 * 
 */
public class RegisterActivity extends MyBaseActivity {
	private ImageView mBack, mPwdMode;
	private TextView mRegisterTitle, mRequestVerifyCode;
	private EditText mUserPhoneNum, mVerifyCode, mPasswrod;
	private Button mRegister;
	/**
	 * Set by the text watcher whenever the phone field passes MatchEditText.testPhoneNumber; it
	 * gates the verification-code request.
	 */
	private boolean mGetPhoneNum = false;
	/**
	 * Current password visibility, flipped after each toggle.
	 */
	private boolean mShowPwd = false;
	/**
	 * Location values keyed by request parameter names, filled by whichever location source
	 * answers and merged unchanged into the signup map.
	 */
	private HashMap<String, String> mMapCountry = new HashMap<>();
	private Dialog mRegisterDialog;
	/** 用于读取注册来源 */
	private SharedPreferences mPreferences;
	private BDlocationInfo mBDlocationInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_register);
		initView();
		// 绑定定位服务获取地图数据
		Intent intent = new Intent(RegisterActivity.this, MapLocationService.class);
		mBDlocationInfo = new BDlocationInfo();
		// BIND_AUTO_CREATE starts the service if it is not running; the matching unbind happens in
		// onStop.
		bindService(intent, mBDlocationInfo, Context.BIND_AUTO_CREATE);
		getLocationMsgFormIP(this);
	}
	/**
	 * 根据IP地址获取所在地区
	 */
	private void getLocationMsgFormIP(Activity activity) {
		String SHA1value=GetPostObject.getSHA1(activity);
		String baiduKey=GetPostObject.getBaiduKeyValue(activity);
		String packageName=getPackageName();
		// The query carries the key plus the app's signing SHA1 and package name joined by a
		// semicolon.
		String getURL="http://api.map.baidu.com/location/ip?&ak="+baiduKey+"&mcode="+SHA1value+";"+packageName;
		MyOkHttpUtils.getInstance().getByEnqueue(activity, getURL,
				IPMsg.class, new GetTextCallback<IPMsg>() {
					@Override
					public void getText(IPMsg result) {
						// The IP result is used only when status is 0 and the map is still empty,
						// so values already written by the location service are kept.
						if (result.getStatus() == 0
								&& mMapCountry != null && mMapCountry.isEmpty()) {
							mMapCountry.put("map_coordinates",
											new StringBuilder().append(result.getContent().getPoint().getX())
													.append(",").append(result.getContent().getPoint().getY())
													.toString());
							mMapCountry.put("province_id",
											result.getContent().getAddress_detail().getProvince());
							mMapCountry.put("city_id",
											result.getContent().getAddress_detail().getCity());
						}
					}

					@Override
					public void fail() {
					}
				});
	}
	private void initView() {
		// The regSource read in getDataFromInternet comes from this private preferences file.
		mPreferences = getSharedPreferences("prefone.txt", Context.MODE_PRIVATE);
		mBack = (ImageView) findViewById(R.id.head_iv_back);
		mRegisterTitle = (TextView) findViewById(R.id.head_tv);
		mRegisterTitle.setText(R.string.lm_register);
		mUserPhoneNum = (EditText) findViewById(R.id.edt_user_phone_number);
		mVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		mRequestVerifyCode = (TextView) findViewById(R.id.tv_request_verify_code);
		mPasswrod = (EditText) findViewById(R.id.edt_set_pwd);
		mPwdMode = (ImageView) findViewById(R.id.iv_pwd_mode);
		mRegister = (Button) findViewById(R.id.btn_register);
		// One watcher on all three fields, so any edit re-evaluates both the code link and the
		// register button.
		mUserPhoneNum.addTextChangedListener(mTextWatcher);
		mPasswrod.addTextChangedListener(mTextWatcher);
		mVerifyCode.addTextChangedListener(mTextWatcher);
		viewlistener();
	}
	private void viewlistener() {
		// 返回登录界面
		mBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});

		// 注册
		mRegister.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// 判断手机号码
				if (MatchEditText.testPhoneNumber(getEditTextData(mUserPhoneNum))) {

					// 判断密码
					if (MatchEditText.testPassward(getEditTextData(mPasswrod))) {
						// 弹出加载动画的dialog
						mRegisterDialog = LoadingDialogUtils.createLoadingDialog(RegisterActivity.this);
						getDataFromInternet();
					} else {
						// 提示
						Toast.makeText(RegisterActivity.this,
								getResources().getString(R.string.lm_constant_error_password_number), Toast.LENGTH_SHORT).show();
					}

				} else {
					// 提示
					Toast.makeText(RegisterActivity.this,
							getResources().getString(R.string.lm_constant_error_photo_number),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		// 切换密码模式
		mPwdMode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// The helper receives the state before the flip; mShowPwd is toggled afterwards to
				// match what is now shown.
				MainUtils.setEdittextShowHide(mPasswrod, mPwdMode, mShowPwd);
				mShowPwd = !mShowPwd;
			}
		});
		// 请求验证码
		mRequestVerifyCode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// 判断手机号码
				if (mGetPhoneNum) {
					myCountsTimeDown(mRequestVerifyCode);
					getVerifyCode();
				}
			}

			// 获取验证码
			private void getVerifyCode() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", getEditTextData(mUserPhoneNum));
				// type "reg" asks for a code meant for registration.
				map.put("type", "reg");
				map.put("device_type", "android");
				MyOkHttpUtils.getInstance().postByQueue(RegisterActivity.this,
						"http://api.learnshop.example:81/v1/user.mobileverify", map, Emailverify.class,
						new GetTextCallback<Emailverify>() {
							@Override
							public void getText(Emailverify result) {
								// A non-zero code means the server refused, so the countdown is
								// cancelled to allow a retry; both branches show the server
								// message.
								if (result.getCode() != 0) {
									myCountSTimeCancle(mRequestVerifyCode);
									ServerReturnMessageHelper.showServerMessage(RegisterActivity.this,result.getCode(), result.getMsg());
								} else {
									ServerReturnMessageHelper.showServerMessage(RegisterActivity.this,result.getCode(), result.getMsg());
								}
							}

							@Override
							public void fail() {
								// A network failure also stops the countdown.
								myCountSTimeCancle(mRequestVerifyCode);
								Toast.makeText(RegisterActivity.this, getResources().getString(R.string.lm_check_net),
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		});

	}

	/**
	 * 进行网络注册
	 */
	private void getDataFromInternet() {
		HashMap<String, String> map = new HashMap<String, String>();
		// General parameters go in first, then location, then the form fields, so a later put wins
		// over a key with the same name.
		map.putAll(GetPostObject.getInstance(RegisterActivity.this).getGeneralMap());
		// Empty string when no registration source was saved.
		String regSource = mPreferences.getString("regSource", "");
		// Country of the resource locale, which updateLanguage sets to TW on TW and HK devices.
		String application_language = getResources().getConfiguration().locale.getCountry();
		map.putAll(mMapCountry);
		map.put("application_language", application_language);
		map.put("reg_source", regSource);
		map.put("mobile", getEditTextData(mUserPhoneNum));
		map.put("pwd", getEditTextData(mPasswrod));
		map.put("verify_code", getEditTextData(mVerifyCode));
		MyOkHttpUtils.getInstance().postByQueue(this,"http://api.learnshop.example:81/v1/user.signup_v", map, Signup.class,
						new GetTextCallback<Signup>() {
							@Override
							public void getText(
									Signup result) {
								// 隐藏dialog
								LoadingDialogUtils.closeDialog(mRegisterDialog);
								if (result.getCode() != 0) {
									// 提示注册失败
									ServerReturnMessageHelper.showServerMessage(RegisterActivity.this,result.getCode(), result.getMsg());
								} else {
									// 提示注册成功
									ServerReturnMessageHelper.showServerMessage(RegisterActivity.this,result.getCode(), result.getMsg());
								    // 保存用户信息
									SaveUseMessage();
									// Disabling register and back stops a second signup or leaving
									// before the delayed result is delivered.
									mRegister.setEnabled(false);
									mBack.setClickable(false);
									// 延时1s发送
									if (mHandler != null) {
										// Handled as what=1 one second later, giving the success
										// message time to show before the screen closes.
										mHandler.sendEmptyMessageDelayed(1, 1000);
									}
								}
							}

							@Override
							public void fail() {
								// 隐藏dialog
								LoadingDialogUtils.closeDialog(mRegisterDialog);
								// 提示请求的错误
								Toast.makeText(RegisterActivity.this, getResources().getString(R.string.lm_check_net),
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	private void SaveUseMessage() {
		// 获取全局数据
		LoginData ld = UserData.getLoginData(RegisterActivity.this);
		UserData.setLoginData(RegisterActivity.this, ld.strUserId,
				getEditTextData(mUserPhoneNum), ld.strToken);
		
	}

	/**
	 * 文本监听
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String userPhoneNum = getEditTextData(mUserPhoneNum);
			String registerPwd = getEditTextData(mPasswrod);
			String registerVerifyCode = getEditTextData(mVerifyCode);

			// Only the phone field decides the code link's colour and mGetPhoneNum; all three
			// values decide the register button through testBtnsSatethree.
			if (MatchEditText.testPhoneNumber(userPhoneNum)) {
				mRequestVerifyCode.setTextColor(getResources().getColor(R.color.lm_tv_experience_color));
				mGetPhoneNum = true;
			} else {
				mRequestVerifyCode.setTextColor(getResources().getColor(R.color.lm_edt_hint_color));
				mGetPhoneNum = false;
			}
			MainUtils.testBtnsSatethree(userPhoneNum,registerPwd, registerVerifyCode, mRegister);
		}
	};

	/**
	 * 注册结果 handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Cancels the countdown and shows the network toast.
			case 3:
				myCountSTimeCancle(mRequestVerifyCode);
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.lm_check_net),Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 将data数据传回
				Intent intent = new Intent();
				// The caller receives the registered phone number under LAST_USER with RESULT_OK.
				intent.putExtra("LAST_USER", getEditTextData(mUserPhoneNum));
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// The null check and reset keep it to a single unbind even though onStop can run more than
		// once.
		if (mBDlocationInfo != null) {
			unbindService(mBDlocationInfo);
			mBDlocationInfo = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Drops a pending what=1 so setResult and finish do not run after destruction.
			mHandler.removeMessages(1);
			mHandler = null;
		}
	}
	/**
	 * 连接定位服务，获取经纬度
	 */
	class BDlocationInfo implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The binder is cast directly, so the bound service must return a MapDataBinder.
			MapLocationService.MapDataBinder binder = (MapDataBinder) service;
			binder.setMapData(new MapData() {
				@Override
				public void getMapData(double latitude, double longtude,
						String province, String district,String countryCode,
						String country, String cityCode, String city) {
					// Unlike the IP path, this callback writes unconditionally, replacing earlier
					// values and adding area_id, which the IP lookup never sets.
					if (mMapCountry != null) {
						// Stored as "longitude,latitude".
						mMapCountry.put("map_coordinates",
								new StringBuilder().append(longtude).append(",")
										.append(latitude).toString());
						mMapCountry.put("province_id", province);
						mMapCountry.put("city_id", city);
						mMapCountry.put("area_id", district);
					}
				}
				@Override
				public void getInOrForeign(int isLocal) {
					// Zero is ignored; any other value is saved through LocationPlace as its
					// decimal string, so 1 becomes "1".
					if (isLocal != 0) {
						LocationPlace.setLocation(RegisterActivity.this, String.valueOf(isLocal));
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}
}
