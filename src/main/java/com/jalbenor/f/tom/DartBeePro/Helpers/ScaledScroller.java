/*
 * Stretches or shortens every explicit-duration scroll by scaleFactor, leaving start position and
 * distance unchanged.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll duration is multiplied by scaleFactor.
 */
public final class ScaledScroller extends Scroller {
	public double scaleFactor = 1d;

	public ScaledScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Example: a 333 ms scroll with scaleFactor 1.5 gives 499.5, which the cast truncates to
		// 499 ms.
		double scaledDuration = duration * scaleFactor;
		super.startScroll(startX, startY, dx, dy, (int) scaledDuration);
	}
}
