/*
 * Starts an endless one-second turn about the view's own centre, and stops it by clearing the
 * view's animation, which puts the image back unrotated.
 */
package com.dalmelia.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A loading image that turns round its centre, once a second, between startRotationAnimation and
 * stopRotationAnimation.
 */
public class RotationLoadingJuHuaView extends ImageView {

	public RotationLoadingJuHuaView(Context context) {
		super(context);
	}

	public RotationLoadingJuHuaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRotationAnimation() {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		// A linear pace keeps the speed even across each turn, so the repeats join without a
		// pause.
		rotate.setInterpolator(new LinearInterpolator());
		// Starting again replaces any running turn rather than adding a second one.
		startAnimation(rotate);
	}

	public void stopRotationAnimation() {
		clearAnimation();
	}
}
