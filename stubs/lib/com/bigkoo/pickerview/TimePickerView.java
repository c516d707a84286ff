/*
 * Replacement for the TimePickerView of the Android-PickerView library (no registry here serves its 3.x API):
 * only the members TimePickerUtils calls. A dialog with one wheel (NumberPicker) per chosen field (year, month,
 * day, hour, minute, second) inside a date range; OK hands the picked date to the select listener.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private boolean cyclic;
        private int contentSize = 18;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setContentSize(int size) {
            this.contentSize = size;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    /** Tags of the wheels: year, month, day, hour, min, second. */
    private static final String[] FIELDS = {"year", "month", "day", "hour", "min", "second"};

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar selected = Calendar.getInstance();

    private TimePickerView(Builder b) {
        builder = b;
        dialog = new Dialog(b.context);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(b.context);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(b.context);
        cancel.setText(android.R.string.cancel);
        cancel.setTag("btnCancel");
        final Button submit = new Button(b.context);
        submit.setText(android.R.string.ok);
        submit.setTag("btnSubmit");
        bar.addView(cancel);
        bar.addView(submit);
        root.addView(bar);
        LinearLayout row = new LinearLayout(b.context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            wheels[i] = new NumberPicker(b.context);
            wheels[i].setTag(FIELDS[i]);
            wheels[i].setWrapSelectorWheel(b.cyclic);
            // NumberPicker.setTextSize exists only from API 29, so on older platforms
            // setContentSize has no effect in this stub, while the library's own wheel views use
            // that size on every version.
            if (Build.VERSION.SDK_INT >= 29) {
                wheels[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentSize,
                        b.context.getResources().getDisplayMetrics()));
            }
            wheels[i].setVisibility(b.type != null && i < b.type.length && b.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    readWheels();
                }
            });
            row.addView(wheels[i]);
        }
        root.addView(row);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                readWheels();
                if (builder.listener != null) {
                    builder.listener.onTimeSelect(selected.getTime(), v);
                }
            }
        });
        clampAndShow();
    }

    public void setDate(Calendar date) {
        selected.setTimeInMillis(date.getTimeInMillis());
        clampAndShow();
    }

    public void show() {
        dialog.show();
    }

    /** Takes the date the wheels show, with the day kept inside the chosen month. */
    private void readWheels() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1, wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected.setTimeInMillis(c.getTimeInMillis());
        clampAndShow();
    }

    private void clampAndShow() {
        if (builder.startDate != null && selected.before(builder.startDate)) {
            selected.setTimeInMillis(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null && selected.after(builder.endDate)) {
            selected.setTimeInMillis(builder.endDate.getTimeInMillis());
        }
        int minYear = builder.startDate != null ? builder.startDate.get(Calendar.YEAR) : 1900;
        int maxYear = builder.endDate != null ? builder.endDate.get(Calendar.YEAR) : 2100;
        setRange(0, minYear, maxYear, selected.get(Calendar.YEAR));
        setRange(1, 1, 12, selected.get(Calendar.MONTH) + 1);
        setRange(2, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), selected.get(Calendar.DAY_OF_MONTH));
        setRange(3, 0, 23, selected.get(Calendar.HOUR_OF_DAY));
        setRange(4, 0, 59, selected.get(Calendar.MINUTE));
        setRange(5, 0, 59, selected.get(Calendar.SECOND));
    }

    private void setRange(int i, int min, int max, int value) {
        NumberPicker wheel = wheels[i];
        wheel.setMinValue(Math.min(min, wheel.getMinValue()));
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(builder.cyclic);
    }
}
