/*
 * Holds one date picker in static fields, shared by every caller. initTimePicker builds it for
 * dates from 1900-01-01 to today and stores the callback. showPickView opens it, and
 * setDefaultTime preselects a date. A picked date is written as yyyy-MM-dd into the given
 * TextView, which is then recolored before the callback runs. initTimePicker must run before
 * showPickView or setDefaultTime, since both use mPickerView. A later call replaces both the
 * picker and the callback. hintKeyBoard hides the soft keyboard for the focused view.
 */
package com.dalmelia.learn.loginmodule.utils.photo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.R;
import com.bigkoo.pickerview.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerUtils {

    private static CheckSubmitClickable checkSubmitClickable;
    private static TimePickerView mPickerView;

    /**
     * 初始化时间选择器
     *
     * @param activity
     * @param childBirthday
     * @param submitClickable
     */
    public static void initTimePicker(final Activity activity, final TextView childBirthday, CheckSubmitClickable submitClickable) {

        initInterface(submitClickable);

        Calendar startDate = Calendar.getInstance();
        // Month is 0-based, so this is 1 January 1900, the earliest selectable date.
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // The range ends at the current date.
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));

        //时间选择器
        TimePickerView.Builder builder = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                childBirthday.setText(getTime(date));
                childBirthday.setTextColor(activity.getResources().getColor(R.color.lm_edt_data_color));
                // Calls whichever callback the most recent initTimePicker stored.
                checkSubmitClickable.timePickerSelect();
            }

        });
        // Only the first three of the six columns are enabled, matching the yyyy-MM-dd text
        // written on selection.
        boolean[] zs = new boolean[6];
        zs[0] = true;
        zs[1] = true;
        zs[2] = true;
        mPickerView = builder.setType(zs).isCyclic(true)
                .setContentSize(18)
                .setRangDate(startDate, endDate)
                .isCyclic(false)
                .build();

    }

    private static void initInterface(CheckSubmitClickable clickAble) {
        checkSubmitClickable = clickAble;
    }

    private static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 显示视图
     */
    public static void showPickView() {
        mPickerView.show();
    }

    public interface CheckSubmitClickable {
        void timePickerSelect();
    }

    /**
     * 默认显示不同的时间
     *
     * @param birthTimeFromKOP
     */
    public static void setDefaultTime(String birthTimeFromKOP) {
        Calendar selectedDate = Calendar.getInstance();
        // The argument must be non-null. An empty string selects now; anything else must be a
        // dash-separated date.
        if (birthTimeFromKOP.isEmpty()) {
            //默认选中当前时间
            mPickerView.setDate(selectedDate);
        } else {
            setSavedBirthdayTime(birthTimeFromKOP);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hintKeyBoard(Activity activity) {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (activity.getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 设置默认选中的视图
     *
     * @param strFormKOP
     */
    private static void setSavedBirthdayTime(String strFormKOP) {
        String splitTimeStr = "-";
        // The string needs at least three numeric parts, or parseInt or indexing throws.
        String[] savedBirthTime = strFormKOP.split(splitTimeStr);
        int year = Integer.parseInt(savedBirthTime[0]);
        int month = Integer.parseInt(savedBirthTime[1]);
        int day = Integer.parseInt(savedBirthTime[2]);

        Calendar calendar = Calendar.getInstance();
        // Joins the parts for the yyyyMMdd parse; for example, "2015-06-09" becomes "20150609".
        String str = savedBirthTime[0] + savedBirthTime[1] + savedBirthTime[2];
        String saved20000101 = "19000101";

        long millionSeconds = 0;//将确定的时间转换成毫秒数
        long seconds20000101 = 0;

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");

        try {
            millionSeconds = dataFormat.parse(str).getTime();
            // One millisecond before 1900-01-01, so the check below admits that day itself.
            seconds20000101 = dataFormat.parse(saved20000101).getTime() - 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //判断时间范围
        if (millionSeconds != 0 && (millionSeconds < Calendar.getInstance().getTimeInMillis())
                && (seconds20000101 != 0 && millionSeconds > seconds20000101)) {
            // Calendar months are 0-based: "2015-06-09" sets (2015, 5, 9).
            calendar.set(year, month - 1, day);//该方法需要减一操作
        }
        mPickerView.setDate(calendar);
    }
}
