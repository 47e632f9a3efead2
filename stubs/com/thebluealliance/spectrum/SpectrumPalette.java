// Stand-in for Spectrum (com.thebluealliance.spectrum): a small working replacement, see README.
// The served library is built on the old support library, which this AndroidX app can't load.
package com.thebluealliance.spectrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of round colour swatches. Tapping one selects it (drawn full size with a ring) and tells the
 * listener; setSelectedColor marks one without telling the listener.
 */
public class SpectrumPalette extends LinearLayout {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private int[] colors = new int[0];
    private int selectedColor;
    private boolean hasSelection;
    private OnColorSelectedListener listener;

    public SpectrumPalette(Context context) {
        this(context, null);
    }

    public SpectrumPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Custom attributes such as spectrum_colors are not read from attrs here, unlike Spectrum,
        // so colours come only from setColors.
        setOrientation(HORIZONTAL);
    }

    public void setColors(int[] colors) {
        this.colors = colors == null ? new int[0] : colors.clone();
        removeAllViews();
        for (final int color : this.colors) {
            Swatch swatch = new Swatch(getContext(), color);
            // All swatches share one row here, while Spectrum wraps them into rows with a settable
            // column count.
            swatch.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            swatch.setContentDescription(String.format("#%06X", 0xFFFFFF & color));
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedColor(color);
                    if (listener != null) listener.onColorSelected(color);
                }
            });
            addView(swatch);
        }
        refreshSelection();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        hasSelection = true;
        refreshSelection();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private void refreshSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            Swatch swatch = (Swatch) getChildAt(i);
            swatch.setSelected(hasSelection && swatch.color == selectedColor);
            swatch.invalidate();
        }
    }

    /** One colour: a circle centred in its cell, at most 40dp across. */
    private static final class Swatch extends View {
        final int color;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Swatch(Context context, int color) {
            super(context);
            this.color = color;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.min(width, Math.round(40 * getResources().getDisplayMetrics().density)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            float radius = Math.min(getWidth(), getHeight()) / 2f - 2 * density;
            if (!isSelected()) radius *= 0.75f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            // The selected swatch gets a grey ring here, where Spectrum draws a check mark on it.
            if (isSelected()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3 * density);
                paint.setColor(Color.GRAY);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            }
        }
    }
}
