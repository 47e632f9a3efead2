/*
 * Shows a scrolling list of line charts of dart averages for the selected players, built from legs
 * stored in Realm. onCreate opens a Realm, subscribes to every leg and loads the selected players,
 * picking up to two non-bot players if none are selected. onViewCreated sets up the RecyclerView
 * and adapter and then calls refreshCharts, which rebuilds the shared items list in a fixed order:
 * summary header, combined average chart, one rolling-average chart per non-hidden player, then
 * one more holder. Leg changes and some selection changes call refreshCharts again, and tapping a
 * chart hands its holder to the host, which must be a StatisticsActivity that also implements
 * DataCallback.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.jalbenor.f.tom.DartBeePro.Activity.StatisticsActivity;
import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartBeePro.CustomViews.markers.DateMarkerView;
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder;
import com.jalbenor.f.tom.DartBeePro.Helpers.DataCallback;
import com.jalbenor.f.tom.DartBeePro.adapters.GraphAdapter;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;
import com.jalbenor.f.tom.DartBeePro.stats.model.FilteredStats;
import com.jalbenor.f.tom.DartBeePro.stats.model.GameStats;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import ui.spacing.decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GraphListFragment extends Fragment implements StatisticsActivity.SelectionListener, GraphAdapter.GraphCallback {

    /**
     * Overwritten from the "timeAxis" preference on every refresh; passed to each FilteredStats
     * and the date marker, and turns on the legend of the combined chart.
     */
    public boolean timeAxis = false;
    /**
     * Read from preferences in onAttach and again on each refresh; when true, every data set is
     * drawn in cubic Bezier mode.
     */
    boolean smooth = true;
    boolean drawDots = true;
    RecyclerView recyclerView;
    /**
     * Opened in onCreate and closed in onDestroy; every query in this class runs on it.
     */
    Realm realm;
    /**
     * Every Leg, unfiltered; used only for the no-data check and as the source of change
     * notifications.
     */
    public RealmResults<Leg> results;
    /**
     * Players flagged selectedInProgressTab; charts is index-aligned with this list.
     */
    public RealmResults<GameVariant> players;
    /**
     * One entry per selected player, hidden ones included, so charts[i] always belongs to
     * players.get(i).
     */
    public GameStats[] charts;
    private GraphAdapter adapter;
    private DateMarkerView chartAdapter;
    private DateMarkerView emptyChartAdapter;
    private DataCallback listener;
    private int[] colors = new int[6];
    /**
     * Backing list shared with the adapter; addChart changes it and sends the matching insert
     * notification.
     */
    private List<ChartDataHolder> items = new ArrayList<>();
    private boolean animationsEnabled;

    /**
     * Refreshes only when the flag equals isFragmentActive(); since that returns false here, only
     * a deselection triggers a rebuild.
     */
    @Override
    public final void onSelectionChanged(boolean selected) {
        // The selection changed and this chart may need to be updated in response.
        if (selected == isFragmentActive()) {
            refreshCharts();

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Six shades of green, from darkest to lightest.
        colors[0] = Color.parseColor("#1B5E20");
        colors[1] = Color.parseColor("#2E7D32");
        colors[2] = Color.parseColor("#43A047");
        colors[3] = Color.parseColor("#66BB6A");
        colors[4] = Color.parseColor("#A5D6A7");
        colors[5] = Color.parseColor("#E8F5E9");

        // The instance must be closed in onDestroy, which also removes the change listener below.
        realm = Realm.getDefaultInstance();
        items = new ArrayList<>();
        results = realm.where(Leg.class).findAll();
        // Fires on any change to any leg; before onViewCreated the adapter is null, so
        // refreshCharts returns at once.
        results.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<Leg>>() {
            @Override
            public void onChange(RealmResults<Leg> results, OrderedCollectionChangeSet changeSet) {
                refreshCharts();
            }
        });
        // May write to Realm, so it runs after the Realm is open.
        players = loadSelectedPlayers(realm);
    }

    /**
     * Queries realm to load the currently selected players. If there are none, up to 2 non-bot players will be selected for the user.
     *
     * @param r An instance of Realm.
     * @return RealmResults containing the players to be loaded in graphs.
     */
    public RealmResults<GameVariant> loadSelectedPlayers(Realm r) {
        // Both queries run before any write, so the selection check sees the state as it was on
        // entry.
        RealmResults<GameVariant> allPlayers = r.where(GameVariant.class).equalTo("bot", false).findAll();
        RealmResults<GameVariant> selectedPlayers = r.where(GameVariant.class).equalTo("selectedInProgressTab", true).findAll();
        // Only when nothing is selected and at least one non-bot player exists; otherwise the
        // existing selection is returned untouched.
        if (selectedPlayers.size() == 0 && allPlayers.size() > 0) { // Case only happens when no players have been selected (i.e. when the user first enters this fragment).
            r.beginTransaction();
            // Marks the first two non-bot players in query order, e.g. with five players i takes 0
            // and 1, and with one player only 0.
            for(int i = 0; i < 2 && i < allPlayers.size(); i++) {
                allPlayers.get(i).setSelectedInProgress(true);
            }
            r.commitTransaction();
        }
        return selectedPlayers;
    }

    /**
     * Create a game stats object for each player.
     */
    public void createCharts(){
        // Recreated on every refresh, sized to the current player list.
        charts = new GameStats[players.size()];
        for (int i = 0; i < players.size(); i++) {
            // Each FilteredStats gets its own fresh query over the legs of all selected players.
            charts[i] = new FilteredStats(players.get(i), timeAxis, buildResultsQuery());
        }
    }

    /**
     * Collects every selected player's id and returns the legs whose players list contains any of
     * them, oldest timeMillis first.
     */
    protected RealmResults<Leg> buildResultsQuery(){
        String[] playerIds = new String[players.size()];
        for(int i = 0; i < players.size(); i++){
            playerIds[i] = players.get(i).getId();
        }
        RealmQuery<Leg> query = realm.where(Leg.class);
        query.in("players.id", playerIds);
        RealmResults<Leg> data = query.sort("timeMillis", Sort.ASCENDING).findAll();
        return data;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a StatisticsActivity; registration happens
        // before the DataCallback check.
        StatisticsActivity host = (StatisticsActivity) context;
        host.addSelectionListener(this);
        // The key read here is "smooth", while refreshCharts reads "smoothing", so the value from
        // this line lasts only until the first refresh.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);
        smooth = prefs.getBoolean("smooth", true);
        animationsEnabled = prefs.getBoolean("animations", true);

        // The catch replaces the cast failure with a ClassCastException carrying its own message.
        try {
            listener = (DataCallback) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the expected interface.
            throw new ClassCastException("Activity must implement fullscreendataselected.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container; the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_universal_graphlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new GraphAdapter(items, this);
        adapter.setHasStableIds(true);

        int columns;

        // Decide how many columns there will be in the recyclerview.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            columns = 2;
            GridLayoutManager glm = new GridLayoutManager(getContext(), columns);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) { // Span the first item over 2 columns.
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(glm);
        }else{
            columns = 1;
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // Add a spacing item decoration to the recyclerview.
        int spacingHorizontal = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int spacingVertical = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        SpacingItemDecoration deco = new SpacingItemDecoration(spacingHorizontal, spacingVertical, columns);
        deco.setEdgeSpacing(true, false);
        recyclerView.addItemDecoration(deco);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The adapter starts from the current items, and the following refresh fills them.
        adapter.notifyDataSetChanged();
        refreshCharts();
    }

    /**
     * Returns early until onViewCreated has created the adapter; recyclerView is set in the same
     * method, so it is non-null past this check.
     */
    private void refreshCharts(){
        if(adapter == null){
            return;
        }
        // Toggles only the no-data views; the charts below are rebuilt even when there are no
        // legs.
        if(results.size() == 0){
            showNoData();
        } else {
            // Legs added after showNoData bring the list back in place of the no-data views.
            recyclerView.setVisibility(View.VISIBLE);
            View view = getView();
            if (view != null) {
                view.findViewById(R.id.noDataTextViewGraphList_universal).setVisibility(View.GONE);
                view.findViewById(R.id.noDataImage_graphlist_universal).setVisibility(View.GONE);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        timeAxis = prefs.getBoolean("timeAxis", false);
        smooth = prefs.getBoolean("smoothing", true);
        drawDots = prefs.getBoolean("drawDots", true);
        // The marker gets one last-throw time per leg, in the same ascending order the charts use
        // for their x positions.
        chartAdapter = new DateMarkerView(getContext(), collectIds(buildResultsQuery()), timeAxis);
        emptyChartAdapter = new DateMarkerView(getContext());
        // The list is emptied and notified before anything is added, so the adapter never mixes
        // old and new positions; clearing the pool and views drops holders bound to the old
        // charts.
        items.clear();
        recyclerView.getRecycledViewPool().clear();
        recyclerView.getLayoutManager().removeAllViews();
        adapter.notifyDataSetChanged();
        // Must run before addCharts, because addAverageChart and addPlayerCharts index into
        // charts.
        createCharts();
        addProgressSummary();
        addCharts();
        refreshViews();
    }

    /**
     * The final holder comes from the no-argument constructor and goes where addChart places it.
     */
    private void addCharts() {
        addAverageChart();
        addPlayerCharts();
        addChart(new ChartDataHolder());
    }

    private void addPlayerCharts() {
        for(int i = 0; i < players.size(); i++){
            GameVariant current = players.get(i);
            // Hidden players are skipped but i still advances, so charts[i] stays paired with its
            // player.
            if(current.isHidden()){
                continue;
            }
            addPlayerChart(current, charts[i]);
        }
    }

    /**
     * Pinned holders are kept in a block: e.g. with items [pinned, pinned, plain], the scan from
     * index 2 finds a pinned item at 1 and inserts at 2, giving [pinned, pinned, new, plain].
     */
    private void addChart(ChartDataHolder dataHolder){
        if(dataHolder.isPinned()){
            // Pinned items are kept together: insert after the last pinned item, or at the top if there is none.
            int position = items.size() -1;
            for(int i = position; i >= 0; i--){
                if(items.get(i).isPinned()){
                    items.add((i + 1), dataHolder);
                    adapter.notifyItemInserted((i + 1));
                    return;
                }
            }
            // No pinned item exists yet, so the new pinned holder goes first.
            items.add(0, dataHolder);
            adapter.notifyItemInserted(0);
            return;
        }
        // Unpinned holders are appended at the end.
        items.add(dataHolder);
        adapter.notifyItemInserted((items.size() - 1));
    }

    @Override
    public final void onActionClicked(int index) {
        if(index == GraphAdapter.ACTION_RESUME){
            Toast.makeText(getActivity(), "RESUME BUTTON PRESSED", Toast.LENGTH_LONG).show();
            return;
        }else if(index == GraphAdapter.ACTION_QUICK_STATS) {
            Toast.makeText(getActivity(), "QUICKSTATS BUTTON PRESSED", Toast.LENGTH_LONG).show();
            return;
        }
        // The selected holder is passed to the host through DataCallback.
        ChartDataHolder holder = items.get(index);
        listener.onDataReady(holder);
    }

    @Override
    public final void onGetProClicked(){
        AppUtils.openPlayStore(getActivity());
    }

    /**
     * Unregisters from the host, drops the leg listener and closes the Realm opened in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((StatisticsActivity)getActivity()).removeSelectionListener(this);
        results.removeAllChangeListeners();
        realm.close();
        chartAdapter = null;
    }

    /**
     * Returns if the view does not exist yet; otherwise shows the text from getNoDataMessage with
     * the image and hides the list.
     */
    private void showNoData() {
        // No data for the graphs to display so show the user an explanatory image/text.
        View view = getView();
        if (view == null) {
            return;
        }
        TextView noDataText = (TextView) view.findViewById(R.id.noDataTextViewGraphList_universal);
        noDataText.setText(getString(getNoDataMessage()));
        noDataText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.noDataImage_graphlist_universal).setVisibility(View.VISIBLE);
        view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
    }

    private void addAverageChart(){
        // Build the chart for the averages of all selected players.
        List<ILineDataSet> entries = new ArrayList<>();
        // Loops over every selected player, hidden ones included, and adds only data sets that
        // have at least one point.
        for(int i = 0; i < players.size(); i++){
            // Built from the points getNonZeroPoints returns, labelled with the player's display
            // name.
            LineDataSet dataSet = new LineDataSet(charts[i].getNonZeroPoints(), players.get(i).getDisplayName());
            if(smooth){
                dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            }
            if(dataSet.getEntryCount() == 0){continue;}
            // The player color string goes through Color.parseColor, which throws
            // IllegalArgumentException for an unparsable value.
            dataSet.setColor(Color.parseColor(players.get(i).getColor()));
            dataSet.setCircleColors(new int[]{Color.parseColor(players.get(i).getColor())});
            dataSet.setDrawCircles(drawDots);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            entries.add(dataSet);
        }

        // The third argument is the number of selected players, not the number of data sets
        // actually added.
        ChartDataHolder holder = new ChartDataHolder(getString(R.string.pAvgTitle), getString(R.string.pAvgDes), players.size(), animationsEnabled);
        holder.setEntries((List) entries);
        holder.marker = chartAdapter;
        holder.xLabel = getString(R.string.gameLabel);
        holder.yLabel = getString(R.string.avgLabel);
        // The legend is shown only when the x axis is time.
        holder.legendEnabled = timeAxis;
        addChart(holder);
    }

    // Build a chart for the given player's rolling average.
    private void addPlayerChart(GameVariant player, GameStats gs) {
        LineDataSet dataSet = new LineDataSet(gs.getAverageEntries(), player.getDisplayName());
        ChartDataHolder holder = new ChartDataHolder(getString(R.string.pRollingAvgTitle, player.getDisplayName()), getString(R.string.pRollingAvggDes), players.size(), animationsEnabled);
        List<ILineDataSet> chartDataSets = new ArrayList<>();
        if (smooth) {
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        }
        if (dataSet.getEntryCount() > 0) {
            dataSet.setColor(Color.parseColor(player.getColor()));
            dataSet.setCircleColors(new int[]{Color.parseColor(player.getColor())});
            dataSet.setDrawCircles(drawDots);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            chartDataSets.add(dataSet);
        }
        holder.setEntries((List) chartDataSets);
        // Uses the marker built without leg times, unlike the combined chart.
        holder.marker = emptyChartAdapter;
        holder.xLabel = null;
        holder.yLabel = getString(R.string.avgLabel);
        holder.drawValues = true;
        holder.legendEnabled = false;
        addChart(holder);
    }

    private void addProgressSummary() {
        // Header-only holder: no data sets and no flags set.
        ChartDataHolder holder = new ChartDataHolder(buildHeader(), buildSubHeader(), false, false, false, null);
        addChart(holder);
    }

    /**
     * For players X and Y this gives the multi-player header followed by "X and Y"; for one
     * player, the single header followed by the name; with no players, the single header alone.
     */
    public String buildHeader(){
        String temp;
        if(players.size() > 1){
            temp = getString(R.string.multProgressHeader);
        }else{
            temp = getString(R.string.singProgressHeader);
        }
        for(int i = 0; i < players.size(); i++) {
            if(i == 0){
                temp = temp + players.get(0).getDisplayName();
            }else{
                temp = temp + " " + getString(R.string.and) + " " + players.get(i).getDisplayName();
            }
        }
        return temp;
    }

    public String buildSubHeader(){
        return getString(R.string.subHeader);
    }

    /**
     * Called after every rebuild and whenever the fragment becomes visible; the body does nothing
     * here.
     */
    public void refreshViews() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshViews();
            if (results != null && results.isValid() && results.size() == 0) {
                showNoData();
            }
        }
    }

    /**
     * Compared with the flag in onSelectionChanged to decide whether to refresh.
     */
    public boolean isFragmentActive(){
        return false;
    }

    /**
     * The string resource shown by showNoData.
     */
    public int getNoDataMessage(){
        return R.string.noDataProgress;
    }

    /**
     * Despite the name, this collects each leg's last throw time, in the order of the given legs;
     * the charts' x positions count the legs of buildResultsQuery.
     */
    private static ArrayList<Long> collectIds(RealmResults<Leg> results){
        ArrayList<Long> ids = new ArrayList<>();
        for(int i = 0; i < results.size(); i++){
            ids.add(results.get(i).getLastThrowTime());
        }
        return ids;
    }
}
