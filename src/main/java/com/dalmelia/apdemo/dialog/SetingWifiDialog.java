/*
 * Shows a modal dialog with a message and two buttons: confirm opens the system Wi-Fi settings
 * screen and then dismisses, cancel only dismisses. The message can be given at construction or
 * later through setShowToast. Text set before the views exist is held in showToast and applied
 * when initView runs. After creation the dialog is made non-cancelable, so only its buttons close
 * it.
 */
package com.dalmelia.apdemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmelia.apdemo.util.Utils;

public class SetingWifiDialog extends Dialog {
    /**
     * Message to display; null leaves the layout's own text in place.
     */
    private String showToast = null;
    private TextView toast;
    Context context;

    public SetingWifiDialog(@NonNull Context context) {
        super(context, Utils.getResourceIdByName("R.style.BaseDialog"));
        this.context = context;
        this.showToast = showToast;
    }
    public SetingWifiDialog(Context context, String showToast) {
        super(context, Utils.getResourceIdByName("R.style.BaseDialog"));
        this.context = context;
        this.showToast = showToast;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getResourceIdByName("R.layout.seting_wifi_dialog"));
        initView();
        // False blocks both outside touches and the back key, so the dialog closes only through
        // its buttons.
        isCanceledOnTouch(false);
    }

    private void initView() {
        toast = (TextView) findViewById(Utils.getResourceIdByName("R.id.seting_wifi_content"));
        Button ok = (Button) findViewById(Utils.getResourceIdByName("R.id.seting_wifi_confirm"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dismissDiolog();
            }
        });
        Button cancle = (Button) findViewById(Utils.getResourceIdByName("R.id.seting_wifi_cancel"));
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDiolog();
            }
        });
        if(showToast != null) {
            toast.setText(showToast);
        }
    }

    public void setShowToast(String showToast) {
        this.showToast = showToast;
        // toast is null until onCreate has run; in that case the stored value is applied later by
        // initView.
        if (toast != null) {
            toast.setText(showToast);
        }
    }
    public void isCanceledOnTouch(boolean isCanceled) {

        setCanceledOnTouchOutside(isCanceled);
        setCancelable(isCanceled);
    }
    public void dismissDiolog() {
        // Any exception from dismiss or show is printed and swallowed, so callers never see a
        // failure from these wrappers.
        try {
            super.dismiss();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    public void showDialog() {
        try {
            super.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
