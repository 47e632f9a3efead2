/*
 * Builds a list of statistics cards from ChartDataHolder items, where each item's mode picks the
 * row type: 0 is a game header, 1 a line chart, 2 a scatter chart, 3 a bar chart and 4 an upgrade
 * card, and any other value gets a line chart. Binding copies the item's texts into the holder and
 * leaves chart drawing to ChartUtils, passing the fragment's activity. Every click is reported to
 * the fragment, which must implement GraphCallback. Header buttons send negative ACTION_ codes,
 * full-screen buttons send the card's position, and the upgrade card calls onGetProClicked. Cards
 * fade in when bound unless disableEntryAnimations was called first.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.jalbenor.f.tom.DartBeePro.CustomViews.VerticalTextView;
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder;
import com.jalbenor.f.tom.DartBeePro.Helpers.ChartUtils;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.List;

public final class GraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Line chart card. Its full-screen listener is set once here but reads the position at click
     * time, so a recycled holder reports the row it currently shows.
     */
    public final class LineChartViewHolder extends RecyclerView.ViewHolder {

        public LineChart graph;
        CardView cardView;
        public TextView title;
        public TextView description;
        public ImageButton fullScreenButton;

        public TextView xLabel;
        public VerticalTextView yLabel;

        public LineChartViewHolder(View itemView) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.title);
            this.description = (TextView) itemView.findViewById(R.id.description);
            this.graph = (LineChart) itemView.findViewById(R.id.graph);
            this.cardView = (CardView) itemView.findViewById(R.id.rootRowCard);
            this.fullScreenButton = (ImageButton) itemView.findViewById(R.id.fullScreenButLineChart);

            // Chart cards and the header buttons share onActionClicked. The header passes the
            // negative ACTION_ constants, and this button passes getAdapterPosition().
            this.fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A holder without a position (-1, the value of ACTION_RESUME) passes nothing.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        callback.onActionClicked(getAdapterPosition());
                }
            });

            this.xLabel = (TextView) itemView.findViewById(R.id.graphXLabel);
            this.yLabel = (VerticalTextView) itemView.findViewById(R.id.graphyLabel);
        }
    }

    /**
     * Header row holding the game type, two info texts and a grid of up to three action buttons.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView gameType;

        //Buttons
        public GridLayout buttonsLayout;
        public Button resumeButton;
        public Button quickStatsButton;
        public Button exportButton;

        //Info texts
        public TextView header;
        public TextView whoWonText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            this.gameType = (TextView) itemView.findViewById(R.id.header_gameType);

            this.buttonsLayout = (GridLayout) itemView.findViewById(R.id.buttonsLayout);
            this.resumeButton = (Button) itemView.findViewById(R.id.resumeGameButton);
            this.quickStatsButton = (Button) itemView.findViewById(R.id.quickStatsButton);
            this.exportButton = (Button) itemView.findViewById(R.id.exportGameButton);

            this.header = (TextView) itemView.findViewById(R.id.header);
            this.whoWonText = (TextView) itemView.findViewById(R.id.whoWonText);
        }
    }

    /**
     * Bar chart card, wired the same way as the line chart card.
     */
    public final class BarChartViewHolder extends RecyclerView.ViewHolder {

        public BarChart graph;
        CardView cardView;
        public TextView title;
        public TextView description;
        public ImageButton fullScreenButton;

        public TextView xLabel;
        public VerticalTextView yLabel;

        public BarChartViewHolder(View v) {
            super(v);

            this.title = (TextView) v.findViewById(R.id.title);
            this.description = (TextView) v.findViewById(R.id.description);
            this.graph = (BarChart) v.findViewById(R.id.graphBar);
            this.cardView = (CardView) v.findViewById(R.id.rootBarCard);
            this.fullScreenButton = (ImageButton) v.findViewById(R.id.fullScreenButBarChart);

            this.fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A holder without a position (-1, the value of ACTION_RESUME) passes nothing.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        callback.onActionClicked(getAdapterPosition());
                }
            });

            this.xLabel = (TextView) v.findViewById(R.id.graphXLabel);
            this.yLabel = (VerticalTextView) v.findViewById(R.id.graphyLabel);
        }
    }

    /**
     * Scatter chart card, wired the same way as the line chart card.
     */
    public final class ScatterChartViewHolder extends RecyclerView.ViewHolder {

        public ScatterChart graph;
        CardView cardView;
        public TextView title;
        public TextView description;
        public ImageButton fullScreenButton;

        public TextView xLabel;
        public VerticalTextView yLabel;

        public ScatterChartViewHolder(View v) {
            super(v);

            this.title = (TextView) v.findViewById(R.id.title);
            this.description = (TextView) v.findViewById(R.id.description);
            this.graph = (ScatterChart) v.findViewById(R.id.graphScatter);
            this.cardView = (CardView) v.findViewById(R.id.rootScatterCard);
            this.fullScreenButton = (ImageButton) v.findViewById(R.id.fullScreenButScatterChart);

            this.fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A holder without a position (-1, the value of ACTION_RESUME) passes nothing.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        callback.onActionClicked(getAdapterPosition());
                }
            });

            this.xLabel = (TextView) v.findViewById(R.id.graphXLabel);
            this.yLabel = (VerticalTextView) v.findViewById(R.id.graphyLabel);
        }
    }

    /**
     * Upgrade card; its button reports no position and only calls onGetProClicked.
     */
    public final class GetProViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageButton getProButton;

        public GetProViewHolder(View v) {
            super(v);

            this.title = (TextView) v.findViewById(R.id.title);
            this.getProButton = (ImageButton) v.findViewById(R.id.getProButtonGraphList);

            getProButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    callback.onGetProClicked();
                }
            });
        }
    }

    /**
     * Source of the callback, and of the activity passed to ChartUtils on each chart bind.
     */
    Fragment fragment;
    private GraphCallback callback;
    private List<ChartDataHolder> items;
    /**
     * Checked by fadeIn on each bind, so turning it off affects only rows bound afterwards.
     */
    private boolean animateEntries = true;
    private boolean tabletMode = false;

    public GraphAdapter(List<ChartDataHolder> items, Fragment fragment) {
        this.fragment = fragment;
        // The fragment itself must implement GraphCallback; otherwise construction fails with a
        // ClassCastException that carries its own message.
        try {
            this.callback = (GraphCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

        this.items = items;
    }

    public final void disableEntryAnimations() {
        this.animateEntries = false;
    }

    /**
     * Marks the adapter as showing in the tablet's details pane.
     */
    public final void enableTabletMode() {
        this.tabletMode = true;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are row positions, so an item keeps its id only while it stays at the same index.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type comes from getItemViewType, which returns the item's mode, so these cases
        // line up with the mode values.
        switch (i) {
            case 0:
                View v = inflater.inflate(R.layout.list_item_graphheader, parent, false);
                return new HeaderViewHolder(v);
            case 1:
                View graphRow = inflater.inflate(R.layout.list_item_graph_line, parent, false);
                return new LineChartViewHolder(graphRow);
            case 2:
                View graphScatter = inflater.inflate(R.layout.list_item_graph_scatter, parent, false);
                return new ScatterChartViewHolder(graphScatter);
            case 3:
                View graphBar = inflater.inflate(R.layout.list_item_graph_bar, parent, false);
                return new BarChartViewHolder(graphBar);
            case 4:
                View graphGetPro = inflater.inflate(R.layout.list_item_graph_pro, parent, false);
                return new GetProViewHolder(graphGetPro);
            default:
                View graphRowDefault = inflater.inflate(R.layout.list_item_graph_line, parent, false);
                return new LineChartViewHolder(graphRowDefault);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Switches on the holder's view type, which matches the holder class created for the same
        // mode, so each cast below holds.
        switch (holder.getItemViewType()) {
            case 0:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                ChartDataHolder headerData = items.get(i);

                // Here the three flags act as button switches: drawGrid for quick stats,
                // touchEnabled for export and highlightEnabled for resume. The grid shows when at
                // least one of them is set.
                if (headerData.highlightEnabled || headerData.drawGrid || headerData.touchEnabled) {

                    headerHolder.buttonsLayout.setVisibility(View.VISIBLE);

                    //Summary clicked (Quick stats)
                    if (headerData.drawGrid) {
                        headerHolder.quickStatsButton.setVisibility(View.VISIBLE);
                        headerHolder.quickStatsButton.setOnClickListener(quickStatsClickListener);
                    } else {
                        headerHolder.quickStatsButton.setVisibility(View.GONE);
                    }

                    //Export clicked
                    if (headerData.touchEnabled) {
                        headerHolder.exportButton.setVisibility(View.VISIBLE);
                        headerHolder.exportButton.setOnClickListener(exportClickListener);
                    } else {
                        headerHolder.exportButton.setVisibility(View.GONE);
                    }

                    //Resume clicked
                    if (headerData.highlightEnabled) {
                        // Resume is dimmed and disabled instead of hidden, so the grid keeps its
                        // slot; a disabled button ignores clicks even if an earlier bind set its
                        // listener.
                        headerHolder.resumeButton.setEnabled(true);
                        headerHolder.resumeButton.setAlpha(1f);
                        headerHolder.resumeButton.setOnClickListener(resumeClickListener);
                    } else {
                        headerHolder.resumeButton.setEnabled(false);
                        headerHolder.resumeButton.setAlpha(0.2f);
                    }
                } else {
                    // A header rebound without any button hides the buttons shown before.
                    headerHolder.buttonsLayout.setVisibility(View.GONE);
                }

                // A null footer hides the game type line; any other text, even an empty one, shows
                // it.
                if (headerData.footer == null) {
                    headerHolder.gameType.setVisibility(View.GONE);
                } else {
                    headerHolder.gameType.setVisibility(View.VISIBLE);
                    headerHolder.gameType.setText(headerData.footer);
                }

                // hint fills the header and description fills the winner line.
                headerHolder.header.setText(headerData.hint);
                headerHolder.whoWonText.setText(headerData.description);
                break;
            case 1:
                LineChartViewHolder lineChartHolder = (LineChartViewHolder) holder;
                ChartDataHolder chartDataLC = items.get(i);

                lineChartHolder.title.setText(chartDataLC.title);
                lineChartHolder.description.setText(chartDataLC.subtitle);

                lineChartHolder.xLabel.setText(chartDataLC.xLabel);
                lineChartHolder.yLabel.setText(chartDataLC.yLabel);

                // All chart setup for the bound item is left to ChartUtils.
                ChartUtils.setupLineChart(lineChartHolder.graph, chartDataLC, fragment.getActivity());
                fadeIn(lineChartHolder.itemView);
                break;
            case 3:
                BarChartViewHolder barChartHolder = (BarChartViewHolder) holder;
                ChartDataHolder chartDataBC = items.get(i);

                barChartHolder.title.setText(chartDataBC.title);
                barChartHolder.description.setText(chartDataBC.subtitle);

                barChartHolder.xLabel.setText(chartDataBC.xLabel);
                barChartHolder.yLabel.setText(chartDataBC.yLabel);

                ChartUtils.setupBarChart(barChartHolder.graph, chartDataBC, fragment.getActivity());
                fadeIn(barChartHolder.itemView);
                break;
            case 2:
                ScatterChartViewHolder scatterChartHolder = (ScatterChartViewHolder) holder;
                ChartDataHolder chartDataSC = items.get(i);

                scatterChartHolder.title.setText(chartDataSC.title);
                scatterChartHolder.description.setText(chartDataSC.subtitle);

                scatterChartHolder.xLabel.setText(chartDataSC.xLabel);
                scatterChartHolder.yLabel.setText(chartDataSC.yLabel);

                ChartUtils.setupScatterChart(scatterChartHolder.graph, chartDataSC, fragment.getActivity());
                fadeIn(scatterChartHolder.itemView);
                break;
            case 4:
                // The upgrade card has no item data to bind; only the fade runs.
                GetProViewHolder getProHolder = (GetProViewHolder) holder;
                fadeIn(getProHolder.itemView);
                break;
            default:
                // onCreateViewHolder gave modes outside 0 to 4 a line chart holder, so the same
                // cast holds here.
                LineChartViewHolder lineChartHolderD = (LineChartViewHolder) holder;
                ChartDataHolder chartDataLCD = items.get(i);

                lineChartHolderD.title.setText(chartDataLCD.title);
                lineChartHolderD.description.setText(chartDataLCD.subtitle);

                lineChartHolderD.xLabel.setText(chartDataLCD.xLabel);
                lineChartHolderD.yLabel.setText(chartDataLCD.yLabel);

                ChartUtils.setupLineChart(lineChartHolderD.graph, chartDataLCD, fragment.getActivity());
                fadeIn(lineChartHolderD.itemView);
                break;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // mode decides which holder onCreateViewHolder builds and which branch onBindViewHolder
        // takes.
        return items.get(position).mode;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    // Stops a running fade-in on the chart cards
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Only the three chart card types are handled; header and upgrade holders are left as they
        // are.
        if (holder instanceof LineChartViewHolder) {
            ((LineChartViewHolder) holder).cardView.clearAnimation();
        } else if (holder instanceof ScatterChartViewHolder) {
            ((ScatterChartViewHolder) holder).cardView.clearAnimation();
        } else if (holder instanceof BarChartViewHolder) {
            ((BarChartViewHolder) holder).cardView.clearAnimation();
        }
    }

    /**
     * Fades from fully transparent to opaque over 500 ms.
     * Does nothing after disableEntryAnimations.
     */
    private void fadeIn(View v) {
        if (!animateEntries) {
            return;
        }
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        v.startAnimation(fadeInAnimation);
    }

    //ACTIONS

    public static int ACTION_RESUME = -1;
    /**
     * Like ACTION_RESUME, these codes are negative, so the callback can tell them apart from a
     * card position, which is 0 or more.
     */
    public static int ACTION_QUICK_STATS = -2;
    public static int ACTION_EXPORT = -4;

    /**
     * The three header listeners are shared by every header holder and are attached only when
     * their button is shown or enabled.
     */
    private final View.OnClickListener resumeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            callback.onActionClicked(ACTION_RESUME);
        }
    };

    private final View.OnClickListener quickStatsClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            callback.onActionClicked(ACTION_QUICK_STATS);
        }
    };

    private final View.OnClickListener exportClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            callback.onActionClicked(ACTION_EXPORT);
        }
    };

    //INTERFACES
    public interface GraphCallback {

        /**
         * Receives either an ACTION_ constant from a header button or the value of getAdapterPosition() from a
         * chart card's full-screen button.
         */
        void onActionClicked(int action);
        /**
         * Called by the upgrade card's button.
         */
        void onGetProClicked();
    }
}
