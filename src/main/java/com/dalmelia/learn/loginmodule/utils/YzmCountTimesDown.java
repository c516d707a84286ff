/*
 * Counts down on a TextView used as a resend-code button. Each tick shows the remaining seconds in
 * red followed by a resend label and keeps the view unclickable. onFinish restores the original
 * label and makes it clickable again.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.R;

public class YzmCountTimesDown extends CountDownTimer {

    private TextView mTextView;
    private Context context;

    public YzmCountTimesDown(TextView textView, long millisInFuture,
                             long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        this.context = context;
    }

    /**
     * 获取验证码后显示的文本和格式
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // 计时过程
        mTextView.setClickable(false);// 防止重复点击
        String reSend = context.getResources().getString(R.string.lm_reset_send);
        // Whole seconds are shown with at least two digits; for example, 59400 ms gives "59"
        // followed by the resend label.
        mTextView.setText(String.format("%02d", millisUntilFinished / 1000)
                + reSend);

        // 修改文本颜色
        SpannableString spannableString = new SpannableString(mTextView
                .getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF0000);// 红色
        // Colors characters 0–1, the two-digit seconds. A count of 100 seconds or more would color
        // only the first two of its digits.
        spannableString.setSpan(redSpan, 0, 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    /**
     * 倒计时完毕
     */
    @Override
    public void onFinish() {
        // 计时完毕时触发
        mTextView.setText(R.string.lm_reset_get_verification_code);
        mTextView.setClickable(true);// 可以点击
    }
}
