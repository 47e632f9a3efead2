/*
 * Carries one chart's settings and data sets between the code that builds it and the code that
 * draws it. Setters fill the lists and flags, and setEntries and setGroups also switch mode to the
 * matching TYPE_ constant. hasData then checks the lists or mode to decide whether anything can be
 * drawn. The no-argument constructor sets mode to TYPE_NONE (4), the six-argument one sets 0, and
 * the four-argument one leaves the int default of 0.
 */
package com.jalbenor.f.tom.DartBeePro.Dataholders;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;
import java.util.List;

public final class ChartDataHolder {

    /**
     * Codes stored in mode; none of them equals 0, the mode value that hasData counts as having
     * data.
     */
    public static int TYPE_ENTRIES = 1, TYPE_SCATTER = 2, TYPE_SETS = 3, TYPE_NONE = 4;
    public boolean highlightEnabled = false, drawGrid = false, touchEnabled = false;
    boolean dirty = false;
    public boolean clipping = false, autoScale = false, legendEnabled = false, centerAxis = false;
    public boolean animated = false;
    public boolean drawValues = false, autoAnimate=false;
    public int animDuration = 800, mode;
    public String hint, description, footer, yLabel, xLabel, title, subtitle;
    public float maxZoom = 10f, minOffset = 0f;
    float scaleX = 10f, scaleY = 0f;
    public float barWidth, groupSpace, lineSpacing;
    int index;
    public boolean selected, pinned;
    public String[] labels;
    public List<IScatterDataSet> dataSets;
    public List<IBarDataSet> groups;
    public List<ILineDataSet> entries;
    public MarkerView marker;

    public ChartDataHolder() {
        mode = TYPE_NONE;
    }
    public ChartDataHolder(String t, String subt, int i, boolean sel) {
        this.title = t;
        this.subtitle = subt;
        this.index = i;
        // The sel argument is stored in animated, and mode is left at 0.
        this.animated = sel;
    }
    public ChartDataHolder(String l, String dsc, boolean gridEnabled, boolean highlight, boolean touch, String footerText) {
        this.hint = l;
        this.description = dsc;
        this.highlightEnabled = highlight;
        this.drawGrid = gridEnabled;
        this.touchEnabled = touch;
        this.footer = footerText;
        mode = 0;
    }
    public final void setEntries(List<ILineDataSet> entries) {
        this.entries = entries;
        // Replaces the list reference and switches mode, so whichever of setEntries or setGroups
        // runs last decides mode.
        mode = ChartDataHolder.TYPE_ENTRIES;
    }
    public final void setGroups(ArrayList<IBarDataSet> groups) {
        this.groups = groups;
        this.mode = ChartDataHolder.TYPE_SETS;
    }
    public final boolean hasData() {
        // True if any list is non-empty, or if mode is 0. Example: the six-argument constructor
        // with no lists gives true, while the no-argument one with an empty entries list gives
        // false because mode is 4.
        return (entries != null && entries.size() > 0) || (groups != null && groups.size() > 0) || (dataSets != null && dataSets.size() > 0) || mode == 0;
    }

    public final void setMaxZoom(float f) {
        maxZoom = f;
    }

    public final void setHalfMinOffset() {
        minOffset = .5f;
    }

    public final void setClipping(Boolean clip) {
        clipping = clip;
    }

    public final void enableAnimation() {
        autoAnimate = true;
    }

    public final void setLineSpacingDefault() {
        lineSpacing = .012f;
    }

    public final void setBarWidthDefault() {
        barWidth = .14f;
    }

    public final void setGroupSpaceDefault() {
        groupSpace = .1f;
    }

    public final void setLabels(String[] labels) {
        this.labels=labels;
    }

    public final void setXLabel(String xLabel) {
        this.xLabel=xLabel;
    }

    public final void setYLabel(String yDesc) {
        this.yLabel=yDesc;
    }

    public final void setMarker(MarkerView stringMarker) {
        this.marker=stringMarker;
    }

    /**
     * Pinned holders are kept together at the top of a graph list. Nothing pins a holder yet.
     */
    public final boolean isPinned() {
        return pinned;
    }
}
