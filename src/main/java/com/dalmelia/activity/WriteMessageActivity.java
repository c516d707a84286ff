/*
 * Review form in which the user picks a one-to-five star rating and enters a nickname and text.
 * These are posted together with the uuid from the launching Intent. Taps go through onClick, and
 * isSubmit validates the form before a PostDataThread starts. The thread answers in handlerMessage
 * with 32768 for a JSON reply or 39320 on its other path. Success sets result 2001 and finishes;
 * every other outcome restores the submit button. Both text fields reject emoji-range characters
 * through emojiFilter. onResume relaunches the app if the device country has changed since
 * MyApplication.nowlanguage was recorded.
 */
package com.dalmelia.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.MyBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.MaxLengthWatcher;
import com.dalmelia.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WriteMessageActivity extends MyBaseFragmentActivity implements
		View.OnTouchListener {

	private int width;
	/**
	 * Holds the current rating. 0 means no star has been chosen yet, which isSubmit rejects;
	 * onClick only ever sets it to 1 through 5.
	 */
	private int starnum = 0;
	private ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
	private TextView tv_submit, tv_now_length;
	private LinearLayout ll_back, ll_submit;
	private EditText et_personname, et_content;
	private String uuid;
	/**
	 * Returning "" throws away the whole inserted chunk, not only the matching characters, so
	 * pasting text with a single match inserts nothing. Returning null keeps the input as typed.
	 * The matcher scans all of source rather than just start to end.
	 */
	InputFilter emojiFilter = new InputFilter() {  
        Pattern emoji = Pattern.compile(  
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",  
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);  

        public CharSequence filter(CharSequence source, int start, int end,  
                Spanned dest, int dstart, int dend) {  
             
            Matcher emojiMatcher = emoji.matcher(source);  
            if (emojiMatcher.find()) {  
            	ToastUtils.showToast(getApplicationContext(), "不支持输入表情");  
                return "";  
            }  
            return null;  
        }  
    };  
	@Override
	protected void init(Bundle savedInstanceState) {
		setTranslucentStatus();

		setContentView(R.layout.activity_writemessage);

		// The "uuid" extra passes through getParse().isNull and is then sent unchanged as the
		// "UUID" field on submit.
		uuid = getParse().isNull(getIntent().getSerializableExtra("uuid"));
	}

	@Override
	protected void initView() {
		iv_star1 = (ImageView) findViewById(R.id.iv_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_star5);
		et_personname = (EditText) findViewById(R.id.et_personname);
		et_content = (EditText) findViewById(R.id.et_content);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		tv_now_length = (TextView) findViewById(R.id.tv_now_length);
	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {
		et_personname.setOnTouchListener(this);
		et_content.setOnTouchListener(this);
		ll_submit.setOnClickListener(this);
		iv_star1.setOnClickListener(this);
		iv_star2.setOnClickListener(this);
		iv_star3.setOnClickListener(this);
		iv_star4.setOnClickListener(this);
		iv_star5.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		// setFilters replaces any filters the field already had, so emojiFilter is the only
		// InputFilter. Both fields also get a MaxLengthWatcher: 10 for the nickname with no
		// counter view, and 100 for the content with tv_now_length as its counter.
		et_personname.setFilters(new InputFilter[] { emojiFilter });
		et_personname.addTextChangedListener(new MaxLengthWatcher(10, et_personname, null));
		et_content.setFilters(new InputFilter[] { emojiFilter });
		et_content.addTextChangedListener(new MaxLengthWatcher(100, et_content, tv_now_length));
	}

	@Override
	protected void getData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			setKeyBoadGone();
			finish();
			break;
		case R.id.ll_submit:
			// The button animates on every tap, including taps where validation then fails.
			Animation animation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.my_scale_10_8);
			v.startAnimation(animation);

			setKeyBoadGone();
			// The button is relabelled and disabled before the thread starts, so further taps do
			// nothing until handlerMessage re-enables it on a failed or 39320 reply. On success
			// the activity finishes instead.
			if (isSubmit()) {
				tv_submit.setText(getString(R.string.submiting));
				ll_submit.setEnabled(false);
				Map<String, String> map = new HashMap<String, String>();
				map.put("UUID", uuid);
				// The rating is sent as text; for example, three stars gives "3".
				map.put("mystar", starnum + "");
				map.put("nickname", getParse().isNull(et_personname.getText()));
				map.put("remark", getParse().isNull(et_content.getText()));
				new PostDataThread(mContext, Contants.RESUME_URL, map, handler, 32768, 39320).start();
			}

			break;

		case R.id.iv_star1:
			// Each star sets the rating to its own position and redraws. Tapping star 2 after star
			// 4 lowers the rating to 2.
			starnum = 1;
			setStarImage(starnum);
			break;
		case R.id.iv_star2:
			starnum = 2;
			setStarImage(starnum);
			break;
		case R.id.iv_star3:
			starnum = 3;
			setStarImage(starnum);
			break;
		case R.id.iv_star4:
			starnum = 4;
			setStarImage(starnum);
			break;
		case R.id.iv_star5:
			starnum = 5;
			setStarImage(starnum);
			break;
		}
	}

	/**
	 * All five stars are first reset to the shadow image, then the first star of them are filled.
	 * For example, 3 fills stars 1–3 and leaves 4 and 5 shadowed. Any value outside 1–5, including
	 * 0, leaves all five shadowed.
	 */
	public void setStarImage(int star) {
		iv_star1.setImageResource(R.drawable.star_shadow);
		iv_star2.setImageResource(R.drawable.star_shadow);
		iv_star3.setImageResource(R.drawable.star_shadow);
		iv_star4.setImageResource(R.drawable.star_shadow);
		iv_star5.setImageResource(R.drawable.star_shadow);
		if (star == 1) {
			iv_star1.setImageResource(R.drawable.star);
		} else if (star == 2) {
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star);
		} else if (star == 3) {
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star);
			iv_star3.setImageResource(R.drawable.star);
		} else if (star == 4) {
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star);
			iv_star3.setImageResource(R.drawable.star);
			iv_star4.setImageResource(R.drawable.star);
		} else if (star == 5) {
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star);
			iv_star3.setImageResource(R.drawable.star);
			iv_star4.setImageResource(R.drawable.star);
			iv_star5.setImageResource(R.drawable.star);
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 32768:
			// Success requires a "code" field whose text equals "0"; a missing code or any other
			// value takes the failure branch. The cast assumes msg.obj is a JSONObject for this
			// code.
			String info = getParse().isNull(((JSONObject) msg.obj).opt("code"));
			if (info != null && info.equals("0")) {
				utils.showToast(getApplicationContext(),
						getString(R.string.resume_success));
				// Result 2001 is set only on this path. Leaving through back or ll_back finishes
				// without setting it.
				setResult(2001);
				finish();
			} else {
				utils.showToast(getApplicationContext(),
						getString(R.string.resume_failure));
				tv_submit.setText(getString(R.string.submit));
				ll_submit.setEnabled(true);
			}
			break;
		// On this code the reply is not parsed. The user sees the dataout message and the button
		// is restored so they can try again.
		case 39320:
			utils.showToast(getApplicationContext(),
					getString(R.string.dataout));
			tv_submit.setText(getString(R.string.submit));
			ll_submit.setEnabled(true);
			break;
		}
	}

	@Override
	protected void onsuccess(int type, String content) {

	}

	@Override
	protected void onfailure(int type, String content) {

	}

	@Override
	protected void ondiscontinue(int type) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the keyboard before finishing, as ll_back does, and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setKeyBoadGone();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((EditText) v).setFocusable(true);
		((EditText) v).setFocusableInTouchMode(true);
		// Returning false lets the EditText handle the touch normally, so it can take focus
		// straight after being made focusable. The cast holds because only the two EditTexts
		// register this listener.
		return false;
	}

	public boolean isSubmit() {
		// Checks run in a fixed order: rating, then name, then content. Only the first failure
		// shows a toast, and an empty field is caught by the length test.
		boolean isbool = false;
		if (starnum == 0) {
			utils.showToast(getApplicationContext(),
					getString(R.string.pleasestar));
		} else if (et_personname.getText() == null
				|| et_personname.getText().toString().length() == 0) {
			utils.showToast(getApplicationContext(),
					getString(R.string.pleasename));
		} else if (et_content.getText() == null
				|| et_content.getText().toString().length() == 0) {
			utils.showToast(getApplicationContext(),
					getString(R.string.pleasecontants));
		} else {
			isbool = true;
		}
		return isbool;
	}

	private void setKeyBoadGone() {
		// Both fields' window tokens are used, so the keyboard is hidden whichever field has
		// focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_personname.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus() {
		// The translucent status flag is applied only from API 19. Older devices skip it but still
		// get the tint manager.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.NOW_ACTIVITY = "writeActivity";
		// getDisplayCountry returns the country name spelled in the current locale. Example: same
		// country, different display language gives a different string and so triggers a relaunch.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getDisplayCountry();
		// The first check after FirstActivity clears nowlanguage only stores the value. A later
		// mismatch relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP, then stores
		// the new value so each change triggers the relaunch once.
		if (MyApplication.nowlanguage == null) {
			MyApplication.nowlanguage = language;
		} else if (!language.equals(MyApplication.nowlanguage)) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
			MyApplication.nowlanguage = language;
			
		}
		// Paired with MobclickAgent.onPause in onPause for the analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
