/*
 * Shows a centered custom toast with an icon, a tip text and an optional waiting indicator, built
 * from resources that Utils.getResourceIdByName looks up by name.
 */
package com.dalmelia.apdemo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.util.Utils;

public class ShowMovePointToast {
    Context context;
    View layout;

    public ShowMovePointToast(Context context) {
        this.context = context;
        // The layout is inflated once here and reused by every makeText call.
        layout = LinearLayout.inflate(context, Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);

    }

    public void makeText(int imageId, int tipsId, boolean shouldMovePoint) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        ImageView imageView = (ImageView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_image"));
        TextView toast_text = (TextView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_text"));
        TextView toast_waiting = (TextView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_waiting"));
        imageView.setVisibility(View.VISIBLE);
        // The success text and icon are the defaults; a nonzero imageId or tipsId overrides them,
        // so passing 0 keeps the default.
        toast_text.setText(Utils.getResourceIdByName("R.string.connect_success"));
        imageView.setImageResource(Utils.getResourceIdByName("R.drawable.braind_icon_success"));
        if (imageId != 0)
            imageView.setImageResource(imageId);

        if (tipsId != 0)
            toast_text.setText(tipsId);

        if (shouldMovePoint) {
            toast_waiting.setVisibility(View.VISIBLE);
        } else {
            toast_waiting.setVisibility(View.GONE);
        }

        // The toast's view is replaced with the custom layout, so the empty text passed to
        // Toast.makeText is never shown.
        toast.setView(layout);
        // setGravity方法用于设置位置，此处为设置位置为居中
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show(); //显示消息
    }


}
