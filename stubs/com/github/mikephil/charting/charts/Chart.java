// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement, see README.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Holds a chart's data and settings. Drawing is a plain placeholder: a frame with the data set
 * count, or the no-data text when there is nothing to show.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private IMarker marker;
    private boolean drawMarkers = true;
    private OnChartValueSelectedListener selectionListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() { return mData; }

    /** Drops the data: the chart then shows the no-data text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public void notifyDataSetChanged() { invalidate(); }

    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    public void setDescription(Description desc) { description = desc; }
    public Description getDescription() { return description; }
    public XAxis getXAxis() { return xAxis; }
    public Legend getLegend() { return legend; }
    public void setMarker(IMarker marker) { this.marker = marker; }
    public IMarker getMarker() { return marker; }
    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    /** The stand-in does not animate; it redraws. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Selects the entry at x in the given data set, as a tap would. */
    public void highlightValue(float x, int dataSetIndex) {
        if (mData == null || dataSetIndex < 0 || dataSetIndex >= mData.getDataSetCount()) {
            if (selectionListener != null) selectionListener.onNothingSelected();
            return;
        }
        com.github.mikephil.charting.interfaces.datasets.IDataSet<? extends Entry> set = mData.getDataSetByIndex(dataSetIndex);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            // Only an exact float match selects an entry here; MPAndroidChart takes the closest
            // entry, so an x between entries gives onNothingSelected in this stub.
            if (e.getX() == x) {
                Highlight h = new Highlight(e.getX(), e.getY(), dataSetIndex);
                if (selectionListener != null) selectionListener.onValueSelected(e, h);
                // The marker is refreshed, but onDraw never draws it, unlike MPAndroidChart.
                if (marker != null && drawMarkers) marker.refreshContent(e, h);
                invalidate();
                return;
            }
        }
        if (selectionListener != null) selectionListener.onNothingSelected();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12f * getResources().getDisplayMetrics().density);
        if (isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(mData.getDataSetCount() + " / " + mData.getEntryCount(), getWidth() / 2f, getHeight() / 2f, paint);
    }
}
