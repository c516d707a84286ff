/*
 * Shows a non-cancelable status dialog built from an image, a text line and an optional waiting
 * indicator, with content given as drawable and string resource ids. Ids passed to the constructor
 * are stored in fields and applied by setRes once onCreate has found the views. A zero id means
 * keep what is currently shown. Both setMessage overloads write to the views directly, so they
 * need onCreate to have run first.
 */
package com.dalmelia.apdemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.apdemo.util.Utils;

public class ShowMessagDialog extends Dialog {
    String TAG = "ShowMessagDialog";
    /**
     * 0 means no override: setRes leaves the image or text as it is.
     */
    int imageRes = 0;
    int textRes = 0;
    /**
     * Drives waitingBar: true shows it, false hides it with GONE so it takes no space in the
     * layout.
     */
    boolean isShowPoint = true;
    Context context;
    TextView toastText;
    ImageView imageView;
    TextView waitingBar;


    public ShowMessagDialog(@NonNull Context context) {
        super(context, Utils.getResourceIdByName("R.style.BaseDialog"));
        this.context = context;
        Log.i(TAG, "ShowMessagDialog onCreate");
    }
    public ShowMessagDialog(@NonNull Context context, int imageRes, int textRes, boolean isShowPoint) {
        super(context, Utils.getResourceIdByName("R.style.BaseDialog"));
        this.context = context;
        this.imageRes = imageRes;
        this.textRes = textRes;
        this.isShowPoint = isShowPoint;
        Log.i(TAG, "ShowMessagDialog onCreate");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( Utils.getResourceIdByName("R.layout.braind_toast_layout"));
        initView();
        setRes();
        isCanceledOnTouch(false);
    }
    public void setMessage(int imageRes, int textRes, boolean isShowPoint) {
        // Resets to the success text and icon first, so setMessage(0, someText, false) shows the
        // success icon with someText and hides the indicator.
        toastText.setText(Utils.getResourceIdByName("R.string.connect_success"));
        imageView.setImageResource(Utils.getResourceIdByName("R.drawable.braind_icon_success"));
        this.imageRes = imageRes;
        this.textRes = textRes;
        this.isShowPoint = isShowPoint;
        setRes();
    }
    private void setRes() {
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        if (textRes != 0) {
            toastText.setText(textRes);
        }
        if (isShowPoint) {
            waitingBar.setVisibility(View.VISIBLE);
        } else {
            waitingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the three-argument overload, this one leaves isShowPoint and the stored ids
     * untouched, so the indicator keeps its current visibility.
     */
    public void setMessage(int imageRes, int textRes) {
        toastText.setText(Utils.getResourceIdByName("R.string.connect_success"));
        imageView.setImageResource(Utils.getResourceIdByName("R.drawable.braind_icon_success"));
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        if (textRes != 0) {
            toastText.setText(textRes);
        }
    }
    private void initView() {
        imageView = (ImageView) findViewById(Utils.getResourceIdByName("R.id.toast_image"));
        toastText = (TextView) findViewById(Utils.getResourceIdByName("R.id.toast_text"));
        // In this layout the waiting indicator is a TextView, not a progress widget.
        waitingBar = (TextView) findViewById(Utils.getResourceIdByName("R.id.toast_waiting"));
    }
    public void isCanceledOnTouch(boolean isCanceled) {

        setCanceledOnTouchOutside(isCanceled);
        setCancelable(isCanceled);
    }

    public void dismissDiolog() {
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
