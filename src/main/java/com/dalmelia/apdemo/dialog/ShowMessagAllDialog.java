/*
 * Shows a confirm/cancel message dialog and forwards both button clicks to a caller-supplied
 * DiaLogOnClickListener. A click never closes the dialog, so the listener decides whether to call
 * dismissMessageDialog. setShowText sets the message and both button labels, and keeps every
 * non-null value in the pending fields. onCreate replays those fields, so text set before the
 * dialog is shown still appears. Back-key and outside-touch cancellation are turned off after
 * creation.
 */
package com.dalmelia.apdemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmelia.apdemo.util.Utils;

public class ShowMessagAllDialog extends Dialog {
    private TextView message;
    Context context;
    Button button_cancel;
    Button button_ok;
    /**
     * Optional; while it is null, clicks on either button do nothing.
     */
    DiaLogOnClickListener diaLogOnClickListener;
    private String pendingMessage;
    private String pendingOk;
    private String pendingCancel;

    public ShowMessagAllDialog(@NonNull Context context) {
        super(context, Utils.getResourceIdByName("R.style.BaseDialog"));
        this.context = context;
    }
    /**
     * Callback pair for the two buttons: okCkick fires on confirm, cancelClick on cancel.
     */
    public interface DiaLogOnClickListener {
        void cancelClick();
        void okCkick();
    }
    public void setDiaLogOnClickListener(DiaLogOnClickListener diaLogOnClickListener) {
        this.diaLogOnClickListener = diaLogOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getResourceIdByName("R.layout.show_message_dialog_all"));
        initView();
        // Replays text stored by earlier setShowText calls; passing the pending values back in
        // leaves them unchanged.
        setShowText(pendingMessage, pendingOk, pendingCancel);
        isCanceledOnTouch(false);
    }

    private void initView() {
        message = (TextView) findViewById(Utils.getResourceIdByName("R.id.show_message_content"));
        button_ok = (Button) findViewById(Utils.getResourceIdByName("R.id.show_message_confirm"));
        button_cancel = (Button) findViewById(Utils.getResourceIdByName("R.id.show_message_cancel"));
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (diaLogOnClickListener != null) {
                    diaLogOnClickListener.okCkick();
                }
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (diaLogOnClickListener != null) {
                    diaLogOnClickListener.cancelClick();
                }
            }
        });
    }


    public void setShowText(String showMessage, String ok, String cance) {
        // A null argument keeps the stored value, so setShowText(null, "Yes", null) changes only
        // the confirm label, both now and on a later replay.
        pendingMessage = showMessage != null ? showMessage : pendingMessage;
        pendingOk = ok != null ? ok : pendingOk;
        pendingCancel = cance != null ? cance : pendingCancel;
        // message marks that initView has run; all three views are assigned there together, so
        // checking it also covers both buttons.
        if (message != null && showMessage != null) {
            message.setText(showMessage);
        }
        if (message != null && ok != null) {
            button_ok.setText(ok);
        }
        if (message != null && cance != null) {
            button_cancel.setText(cance);
        }
    }
    public void isCanceledOnTouch(boolean isCanceled) {

        setCanceledOnTouchOutside(isCanceled);
        setCancelable(isCanceled);
    }
    public void dismissMessageDialog() {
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
