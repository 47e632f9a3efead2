/*
 * Fades a MaterialButton's background tint and text colour from start values to end values.
 * animate starts two 400 ms ArgbEvaluator animators at the same time; each applies its
 * interpolated colour on every frame and snaps to the end colour when it finishes.
 * cancelAnimations stops both. The static helpers perform the colour writes and ignore a null
 * button.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;

import com.google.android.material.button.MaterialButton;

public final class ButtonColorAnimator {
    private int fromBackground, fromText;
    /**
     * Hold the pair created by the latest animate call; both stay null until animate runs.
     */
    private ValueAnimator colorAnimator, textAnimator;
    int toBackground, toText;
    MaterialButton button;
    public ButtonColorAnimator(MaterialButton button, int fromBg, int toBg, int text1, int text2) {
        fromBackground = fromBg;
        toBackground = toBg;
        toText = text2;
        fromText = text1;
        this.button = button;
    }

    public final void animate() {
        // Background color
        ValueAnimator bgAni = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                fromBackground,
                toBackground
        );
        bgAni.setDuration(400L);
        bgAni.addUpdateListener(animator ->
                setButtonBackground(
                        button,
                        (int) animator.getAnimatedValue()
                )
        );
        // onAnimationEnd also fires when the animation is cancelled, so the button still ends on
        // the target tint.
        bgAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                setButtonBackground(button, toBackground);
            }
        });
        colorAnimator = bgAni;
        colorAnimator.start();

        // Text color
        ValueAnimator textColorAnim = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                fromText,
                toText
        );
        textColorAnim.setDuration(400L);
        textColorAnim.addUpdateListener(animator -> {
            setButtonTextColor(
                    button,
                    (int) animator.getAnimatedValue()
            );
        });
        textColorAnim.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        button.setTextColor(toText);
                        setButtonTextColor(button, toText);
                    }
                });
        textAnimator = textColorAnim;
        textAnimator.start();
    }
    public final void cancelAnimations() {
        // Requires an earlier animate call, because before it both fields are null and this throws
        // NullPointerException.
        textAnimator.cancel();
        colorAnimator.cancel();
    }
    public static void setButtonBackground(MaterialButton button, int color) {
        if (button == null) {
            return;
        }
        // A single-colour ColorStateList applies the same tint to every button state.
        button.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(color)
        );
    }

    public static void setButtonTextColor(MaterialButton button, int color) {
        if (button == null) {
            return;
        }
        button.setTextColor(color);
    }
}
