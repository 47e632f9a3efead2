// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement, see README.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** Axis settings: the label formatter. Range, grid lines, granularity and spacing are accepted and not drawn. */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;

    public void setAxisMinimum(float min) { }
    public void setAxisMaximum(float max) { }

    public void setValueFormatter(ValueFormatter f) { this.valueFormatter = f; }
    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new DefaultValueFormatter(0);
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) { }
    public void setDrawLabels(boolean enabled) { }
    public void setCenterAxisLabels(boolean enabled) { }
    public void setGranularity(float g) { }
    public void setSpaceMin(float space) { }
    public void setSpaceMax(float space) { }
}
