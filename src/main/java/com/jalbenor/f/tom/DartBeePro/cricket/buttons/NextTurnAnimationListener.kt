/*
 * Drives the two-pass fade of the next-turn overlay: the fade-out uses an accelerating curve, and
 * the view is detached afterwards.
 */
package com.jalbenor.f.tom.DartBeePro.cricket.buttons

import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView

class NextTurnAnimationListener(private val alphaAnimation: AlphaAnimation, private val frameLayout: FrameLayout, private val textView: TextView) : Animation.AnimationListener
{
	override fun onAnimationRepeat(animation: Animation?)
	{
		alphaAnimation.interpolator = AccelerateInterpolator(6f)
	}
	
	override fun onAnimationStart(animation: Animation?)
	{
	}
	
	override fun onAnimationEnd(animation: Animation?)
	{
		// Removing the view keeps repeated overlays from piling up in the frame.
		frameLayout.removeView(textView)
	}
}
