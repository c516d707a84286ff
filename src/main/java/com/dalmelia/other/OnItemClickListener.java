/*
 * Callback for a list item click, receiving the clicked view, the rows as key-value maps and an
 * int.
 */
package com.dalmelia.other;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;

/**
 * 列表项点击接口
 * 
 * 
 */
public interface OnItemClickListener {
    void itemClick(View paramView, ArrayList<Map<String, Object>> paramArrayList, int paramInt);
}
