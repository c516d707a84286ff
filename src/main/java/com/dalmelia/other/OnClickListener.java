package com.dalmelia.other;

import android.view.View;

/**
 * 各按钮的点击事件接口
 * 
 * 
 */
public interface OnClickListener {
    /**
     * 控件的单击事件
     * 
     * @param v
     *            点击事件作用的控件
     */
    void onClick(View v);
}
