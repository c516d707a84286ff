/*
 * Forwards the context and text unchanged to MyUtils' shared instance.
 */
package com.dalmelia.utils;

import android.content.Context;

/**
 * Short toasts for the screens; the toast itself is MyUtils.showToast's.
 */
public class ToastUtils {

	public static void showToast(Context context, String msg) {
		MyUtils.getInstance().showToast(context, msg);
	}
}
