/*
 * Adds nothing to RotationLoadingJuHuaView; both constructors pass straight through, so start and
 * stop behave exactly as in the parent.
 */
package com.dalmelia.other;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same turning loading image as RotationLoadingJuHuaView, under the name the details page uses.
 */
public class RotationLoadingView extends RotationLoadingJuHuaView {

	public RotationLoadingView(Context context) {
		super(context);
	}

	public RotationLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
