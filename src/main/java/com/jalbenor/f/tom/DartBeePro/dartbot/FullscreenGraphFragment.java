/*
 * Displays one chart full-screen from a ChartDataHolder that must be assigned to graphData before
 * the view is created. onViewCreated picks the chart view by the holder's mode, makes it visible
 * and lets ChartUtils configure it from the same holder, then fills in the title and axis labels.
 * Retaining the instance keeps graphData across configuration changes, since the data is held only
 * in this field.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.jalbenor.f.tom.DartBeePro.CustomViews.VerticalTextView;
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder;
import com.jalbenor.f.tom.DartBeePro.Helpers.ChartUtils;
import com.jalbenor.f.tom.DartsBee.R;

public final class FullscreenGraphFragment extends Fragment {
    /**
     * Read in onViewCreated without a null check, so it must be set before the fragment's view is
     * created.
     */
    public ChartDataHolder graphData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_graph, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // TYPE_SETS draws a bar chart and TYPE_SCATTER a scatter chart. Any other mode leaves every
        // chart hidden, but the title and axis labels are still filled in.
        if (graphData.mode == ChartDataHolder.TYPE_ENTRIES) {
            LineChart lineChart = v.findViewById(R.id.lineChartInNewActivity);
            lineChart.setVisibility(View.VISIBLE);
            ChartUtils.setupLineChart(lineChart, graphData, getContext());
        } else if (graphData.mode == ChartDataHolder.TYPE_SETS) {
            BarChart barChart = v.findViewById(R.id.barChartInNewActivity);
            barChart.setVisibility(View.VISIBLE);
            ChartUtils.setupBarChart(barChart, graphData, getContext());
        } else if (graphData.mode == ChartDataHolder.TYPE_SCATTER) {
            ScatterChart scatterChart = v.findViewById(R.id.scatterChartInNewActivity);
            scatterChart.setVisibility(View.VISIBLE);
            ChartUtils.setupScatterChart(scatterChart, graphData, getContext());
        }

        // The title and both axis labels are filled in whatever the mode is.
        TextView graphTitle = v.findViewById(R.id.graphTitleInNewFrag);
        graphTitle.setText(graphData.title);
        TextView tv = v.findViewById(R.id.graphXLabelInFrag);
        tv.setText(graphData.xLabel);
        VerticalTextView vtv = v.findViewById(R.id.graphYlabelInFrag);
        vtv.setText(graphData.yLabel);
    }
}
