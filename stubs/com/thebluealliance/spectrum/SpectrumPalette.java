// Stand-in for Spectrum (com.thebluealliance.spectrum): a small working replacement, see README.
// The served library is built on the old support library, which this AndroidX app can't load.
package com.thebluealliance.spectrum;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of round colour swatches. Tapping one selects it (drawn with a thick ring) and tells the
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
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setColors(int[] colors) {
        this.colors = colors == null ? new int[0] : colors.clone();
        rebuild();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        hasSelection = true;
        refreshSelection();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(36 * density);
        int margin = Math.round(3 * density);
        for (final int color : colors) {
            View swatch = new View(getContext());
            LayoutParams lp = new LayoutParams(0, size, 1f);
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setTag(color);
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

    private void refreshSelection() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View swatch = getChildAt(i);
            int color = (Integer) swatch.getTag();
            boolean selected = hasSelection && color == selectedColor;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            // A ring that contrasts with the swatch marks the selected colour.
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 150;
            shape.setStroke(Math.round((selected ? 4 : 1) * density),
                    selected ? (light ? Color.BLACK : Color.WHITE) : Color.GRAY);
            swatch.setBackground(shape);
            swatch.setSelected(selected);
        }
    }
}
