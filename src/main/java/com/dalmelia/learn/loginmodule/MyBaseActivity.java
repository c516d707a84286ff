/*
 * Base activity that, when created, switches resources to the Taiwan locale if the default
 * locale's country is TW or HK. It gives subclasses helpers for a verification-code countdown, a
 * one-extra activity result and reading EditText text. myCountsTimeDown must run before
 * myCountSTimeCancle, since the cancel uses the timer it stored.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.utils.YzmCountTimesDown;

import java.util.Locale;

public class MyBaseActivity extends Activity {
	private YzmCountTimesDown mYzmCountTimesDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied right after super.onCreate and before subclasses call setContentView, so their
		// layouts and strings load in the updated locale.
		updateLanguage(this);
	}
	/**
	 * 开启获取验证码的倒计时
	 */
	protected void myCountsTimeDown(TextView tvGetVerCode) {
		// 60000 ms with 1000 ms ticks gives sixty one-second steps; each call replaces the stored
		// timer.
		mYzmCountTimesDown = new YzmCountTimesDown(tvGetVerCode, 60000, 1000,this);
		mYzmCountTimesDown.start();
	}
	
	/**
	 * 适配语言
	 */
	public static void updateLanguage(Context context) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		String langu = Locale.getDefault().getCountry();
		if ("TW".equals(langu)) {
			config.locale = Locale.TAIWAN;
		} else if ("HK".equals(langu)) {
			config.locale = Locale.TAIWAN;
		} 
		resources.updateConfiguration(config, dm);
		}
	
	/**
	 * 取消获取验证码的倒计时
	 */
	protected void myCountSTimeCancle(TextView tvGetVerCode) {
		mYzmCountTimesDown.cancel();
		// 设置文字样式
		tvGetVerCode.setTextColor(getResources().getColor(R.color.lm_tv_experience_color));
		String getVerifyCode = getResources().getString(R.string.lm_get_verification_code);
		tvGetVerCode.setText(getVerifyCode);
		// Clickable again so the user can ask for a new code.
		tvGetVerCode.setClickable(true);
	}
	/**
	 * 设置返回结果数据
	 * 
	 * @param str_key
	 * @param str_value
	 */
	protected void settingRestultData(String str_key, String str_value,int CodeResult) {
		Intent intent = new Intent();
		intent.putExtra(str_key, str_value);
		setResult(CodeResult, intent);
	}
	/**
	 * 
	 * @param et 获取当前EDITTEXT 数据
	 */
	protected String getEditTextData(EditText et){
		return et.getText().toString();
	}
}
