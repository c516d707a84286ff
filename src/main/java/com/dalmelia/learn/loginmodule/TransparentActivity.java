/*
 * Acts as an invisible gate that works out whether the caller is already logged in and, if not,
 * opens a domestic or foreign login screen, always answering the caller with a "loginState" extra.
 * Once storage permission is granted, initData saves the launch bundle's values and then either
 * finishes at once or runs loginProcess. A stored location of "1" or "2" picks the screen
 * directly. Otherwise it binds MapLocationService and races the service callback against a
 * three-second handler message. Every path checks any stored token with the server before falling
 * back to skipToWhichAct, and onActivityResult passes the login screen's answer back.
 */
package com.dalmelia.learn.loginmodule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.ValidVerification;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;

import java.util.HashMap;

public class TransparentActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Kept so onStop can unbind it; set to null once unbound so the unbind happens only once.
	 */
	private BDlocationInfo mLocationInfo;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 1;
	private static final String LOGIN_RESULT = "loginState";
	
	/**
	 * Request codes that let onActivityResult tell a LoginActivity result from a
	 * ForeignLoginActivity result.
	 */
	private static final int APP_SKIP_TO_LGOIN = 12;
	private static final int APP_SKIP_TO_FOREIGN_LOGIN = 13;
	
	/**记录跳转到的页面**/
	private int mSkipToWhere = 0;
	
	/**
	 * Created in loginProcess and closed on every exit path: handler timeout, skipToWhichAct and
	 * both network callbacks.
	 */
	private Dialog mTransparentDialog;
	
	/**
	 * Set only when bindService is actually called, so onStop never unbinds a connection that was
	 * never bound.
	 */
	private boolean mIsServiceBind = false;
	
	/**保存进入登录界面**/
	private boolean mIsGoToAct = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_transparent);
		// From API 23 the storage permission is granted at runtime, so without it initData waits
		// for onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_EXTERNAL_STORAGE_PERMISSION);
			} else {
				// Runs only on a fresh start; after recreation from saved state the flow is not
				// started a second time.
				if(savedInstanceState == null){
					initData();
				}
			}
		} else {
			if(savedInstanceState == null){
				initData();
			}
		}
	}
	
	private void initData() {
		LocationPlace.LocationData ld = LocationPlace.getLocation(this);
		mPreferences = getSharedPreferences("prefone.txt", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		Intent intentBF = getIntent();
		// The launching intent must carry a "bundle" extra holding "orientation" and "regSource";
		// both are written with commit, so they are stored synchronously before any navigation.
		Bundle bundlePlastic = intentBF.getBundleExtra("bundle");
		String str = bundlePlastic.getString("orientation");
		String reg_source = bundlePlastic.getString("regSource");
		mEditor.putString("orientation", str);
		mEditor.putString("regSource", reg_source);
		mEditor.commit();
		// When the stored checkbox state is "checkedds", the whole flow is skipped and the caller
		// gets loginState "0" at once.
		if(LocationPlace.getCheckBoxState(this).mCheckBoxState.equals("checkedds")){
			Intent i1 = new Intent();
			i1.putExtra(LOGIN_RESULT, "0");
			setResult(RESULT_OK, i1);
			finish();
		}else {
			loginProcess(ld);
		}
	}

	private void loginProcess(LocationPlace.LocationData mLoactionData) {
		// Only "1" and "2" are accepted; a null or other value leaves mSkipToWhere at 0, which
		// starts the location lookup. For example, a stored "2" gives 2, which leads to the token
		// check or ForeignLoginActivity.
		if(mLoactionData.locationWhere != null){
			String testString = mLoactionData.locationWhere;
			if (testString.equals("1") || testString.equals("2")) {
				mSkipToWhere = Integer.parseInt(testString);
			}
		}
		mTransparentDialog = LoadingDialogUtils.createLoadingDialog(this);
		if(mSkipToWhere != 0){
			if (testIsHaveToken()) {
				testIsTokenEffect();
			} else {
				skipToWhichAct();
			}
		} else{
			// Marked as bound before binding, so onStop knows to unbind.
			mIsServiceBind = true;
			Intent intent = new Intent(this,MapLocationService.class);
			mLocationInfo = new BDlocationInfo();
			bindService(intent, mLocationInfo,Context.BIND_AUTO_CREATE);
			// Fallback: if the service has not answered within 3000 ms, message 0x01 continues
			// with mSkipToWhere still 0, which opens LoginActivity; getInOrForeign removes this
			// message when it answers first.
			mHandler.sendEmptyMessageDelayed(0x01, 3000);
		}
	}
	
	/**
	 * Created on the activity's thread, so handleMessage runs on the main thread and can touch the
	 * dialog and start activities.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0x01:
				LoadingDialogUtils.closeDialog(mTransparentDialog);
				if (testIsHaveToken()) {
					testIsTokenEffect();
				} else {
					skipToWhichAct();
				}
				break;
			}
		};
	};
	
	/**
	 * Can be reached from the timer, the service callback and the token check, so mIsGoToAct
	 * ensures only one login screen is ever started. Values 0 and 1 both open LoginActivity, 2
	 * opens ForeignLoginActivity, and any other value opens nothing.
	 */
	private void skipToWhichAct(){
		LoadingDialogUtils.closeDialog(mTransparentDialog);
		if(!mIsGoToAct){
			mIsGoToAct = true;
			switch (mSkipToWhere) {
			case 0:
				Intent intent0 = new Intent(this, LoginActivity.class);
				startActivityForResult(intent0, APP_SKIP_TO_LGOIN);
				break;
			case 1:
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivityForResult(intent1, APP_SKIP_TO_LGOIN);
				break;
			case 2:
				Intent intent2 = new Intent(this, ForeignLoginActivity.class);
				startActivityForResult(intent2, APP_SKIP_TO_FOREIGN_LOGIN);
				break;
			}
		}
	}
	
	/**验证token是否有效**/
	private void testIsTokenEffect(){
		UserData.LoginData mUserData = UserData.getLoginData(this);
		// Reached only when a token exists; strUserId must be a decimal integer string, or
		// parseInt throws.
		int user_id = Integer.parseInt(mUserData.strUserId);
		String token = mUserData.strToken;
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("user_id", String.valueOf(user_id));
		map1.put("token", token);
		map1.put("device_id", GetPostObject.getDeviceId(this));
		MyOkHttpUtils.getInstance().postByQueue(this, "http://api.login-service.example:81/v1/user.validation_verification", map1, ValidVerification.class, new MyOkHttpUtils.GetTextCallback<ValidVerification>() {
			@Override
			public void getText(ValidVerification result) {
				LoadingDialogUtils.closeDialog(mTransparentDialog);
				// Code 0 with is_expire 0 means the session is valid, and the caller gets "1".
				// Code 0 with an expired token, or code 99997, clears the stored token (keeping id
				// and name) and shows a login screen. Any other code shows a login screen without
				// clearing anything.
				if(result.getCode() == 0 || result.getCode() == 99997){
					if(result.getCode() == 0){
						if(result.getData().getIs_expire() == 0){
							Intent i1 = new Intent();
							i1.putExtra(LOGIN_RESULT, "1");
							setResult(RESULT_OK, i1);
							finish();
						}else{
							UserData.LoginData loginData = UserData.getLoginData(TransparentActivity.this);
							loginData.strToken = "";
							UserData.setLoginData(TransparentActivity.this, loginData.strUserId, loginData.strUserName, loginData.strToken);
							skipToWhichAct();
						}
					}else {
						UserData.LoginData loginData = UserData.getLoginData(TransparentActivity.this);
						loginData.strToken = "";
						UserData.setLoginData(TransparentActivity.this, loginData.strUserId, loginData.strUserName, loginData.strToken);
						skipToWhichAct();
					}
				}else{
					skipToWhichAct();
				}
			}
			@Override
			public void fail() {
				// On a request failure the caller is still answered with loginState "1".
				LoadingDialogUtils.closeDialog(mTransparentDialog);
				Intent i1 = new Intent();
				i1.putExtra(LOGIN_RESULT, "1");
				setResult(RESULT_OK, i1);
				finish();
			}
		});
	}
	
	/**验证本地是否有token**/
	private boolean testIsHaveToken(){
		// True when the stored token is non-empty; strToken is expected to be non-null here.
		UserData.LoginData mUserData = UserData.getLoginData(this);
		String strTokens = mUserData.strToken;
		if (strTokens.equals("")) {
			return false;
		} else {
			return true;
		}
	}
	
	/** Service 服务连接 **/
	class BDlocationInfo implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			// The cast assumes the service returns its MapDataBinder, which requires an in-process
			// bound service.
			MapLocationService.MapDataBinder binder = (MapLocationService.MapDataBinder)iBinder;
			binder.setMapData(new MapLocationService.MapData() {
				@Override
				public void getMapData(double latitude, double longitude, String province, String district, String countryCode, String country, String cityCode, String city) {
				}
				@Override
				public void getInOrForeign(int localPlace) {
					// Cancels the 3000 ms fallback so only this path continues, then uses the
					// service's value. A non-zero value is saved, so the next launch takes the
					// direct path in loginProcess; 0 is not saved.
					mHandler.removeMessages(0x01);
					mSkipToWhere = localPlace;
					if(mSkipToWhere != 0){
						LocationPlace.setLocation(TransparentActivity.this, String.valueOf(mSkipToWhere));
					}
					if (testIsHaveToken()) {
						testIsTokenEffect();
					} else {
						skipToWhichAct();
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Unbinds only if a bind happened; clearing the field stops a later onStop from unbinding
		// twice.
		if(mLocationInfo != null && mIsServiceBind){
			unbindService(mLocationInfo);
			mLocationInfo = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For both request codes, RESULT_OK passes on the child's loginState and result code 102
		// reports "0". Any other result code leaves this activity unfinished and without a result.
		switch (requestCode) {
		case APP_SKIP_TO_LGOIN:
			if(resultCode == RESULT_OK){
				String str_value = data.getStringExtra(LOGIN_RESULT);
				Intent i1 = new Intent();
				i1.putExtra(LOGIN_RESULT, str_value);
				setResult(RESULT_OK, i1);
				finish();
			}
			if (resultCode == 102) {
				Intent intent = new Intent();
				intent.putExtra(LOGIN_RESULT, "0");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case APP_SKIP_TO_FOREIGN_LOGIN:
			if(resultCode == RESULT_OK){
				String str_value = data.getStringExtra(LOGIN_RESULT);
				Intent i1 = new Intent();
				i1.putExtra(LOGIN_RESULT, str_value);
				setResult(RESULT_OK, i1);
				finish();
			}
			if (resultCode == 102) {
				Intent intent = new Intent();
				intent.putExtra(LOGIN_RESULT, "0");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("Override") @TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_EXTERNAL_STORAGE_PERMISSION:
			// If granted, the deferred initData runs now. If denied, only a toast is shown and
			// initData never runs.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initData();
			} else {
				Toast.makeText(this, "未得到读写SD卡权限", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
