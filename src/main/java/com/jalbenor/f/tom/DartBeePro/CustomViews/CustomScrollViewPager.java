/*
 * Swaps ViewPager's private mScroller, through reflection, for a ScaledScroller so page scrolls
 * use a chosen interpolator and an adjustable scaleFactor. The constructor installs one with an
 * accelerate-decelerate curve, and setInterpolator installs a fresh one.
 */
package com.jalbenor.f.tom.DartBeePro.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.jalbenor.f.tom.DartBeePro.Helpers.ScaledScroller;

import java.lang.reflect.Field;

public class CustomScrollViewPager extends ViewPager {
    /**
     * Stays null until the reflective install succeeds, and setScrollDurationFactor does nothing
     * while it is null.
     */
    private ScaledScroller scroller = null;


    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller( new android.view.animation.AccelerateDecelerateInterpolator());
    }
    private void installScroller( Interpolator interpolator )
    {
        try {
            Field scroller = ViewPager.class.getDeclaredField( "mScroller" );
            scroller.setAccessible( true );
            Field interpolatorField = ViewPager.class.getDeclaredField( "sInterpolator" );
            interpolatorField.setAccessible( true );

            this.scroller = new ScaledScroller(this.getContext(), interpolator);
            scroller.set(this, this.scroller);
        } catch (Exception e) {}
    }
    public void setScrollDurationFactor( double scrollFactor ) {
        if( this.scroller != null ) this.scroller.scaleFactor = scrollFactor;
    }
    public void setInterpolator( Interpolator interpolator ) {
        // Builds a new ScaledScroller, so a factor set earlier stays on the old instance; call
        // setScrollDurationFactor again after this.
        installScroller( interpolator );
    }
}
