/*
 * Base fragment that lists a game's graphs in a RecyclerView and routes the adapter's action
 * clicks. onAttach reads the preferences and requires the host to be a DataCallback. onCreate
 * restores gameId, gameType and tablet from the saved state or arguments, opens a Realm and calls
 * createGame. onViewCreated builds the adapter and, if the stored game is still valid, calls
 * loadPlayers, addGameGraph and addScoreGraph, then adds an empty holder. After onCreate, graphs
 * changes only through addGraph, which also notifies the adapter, and the Realm is closed in
 * onDestroy.
 */
package com.jalbenor.f.tom.DartBeePro.gamestats

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.utils.Utils
import com.jalbenor.f.tom.DartBeePro.Activity.QuickstatsActivity
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder
import com.jalbenor.f.tom.DartBeePro.Helpers.DataCallback
import com.jalbenor.f.tom.DartBeePro.adapters.GraphAdapter
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import ui.spacing.decoration.SpacingItemDecoration

abstract class GameStatsFragment : Fragment(), GraphAdapter.GraphCallback {

    var tablet: Boolean = false

    protected lateinit var realm: Realm
    protected var gameId: String? = null
    private var gameType: Int? = null
    /**
     * Handed to GraphAdapter in onViewCreated; addGraph inserts into it and notifies the adapter
     * by position, so list order and adapter positions must agree.
     */
    private var graphs: MutableList<ChartDataHolder> = mutableListOf()
    protected var smoothing = true
    var animations = false
    protected val colors = arrayOf(Color.parseColor("#1B5E20"), Color.parseColor("#2E7D32"), Color.parseColor("#43A047"), Color.parseColor("#66BB6A"), Color.parseColor("#A5D6A7"), Color.parseColor("#E8F5E9"))

    lateinit var abstractGame: Game
    private var adapter: GraphAdapter? = null
    lateinit var recycler: RecyclerView
    lateinit var fullscreenDataPasser: DataCallback

    abstract fun createGame(): Game

    abstract fun loadPlayers()

    abstract fun addGameGraph()

    abstract fun addScoreGraph()

    abstract fun showDialog()

    abstract fun openGameActivity()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler = view.findViewById<View>(R.id.recycler_view) as RecyclerView

        adapter = GraphAdapter(graphs, this)
        if (tablet) adapter!!.enableTabletMode()
        // setHasStableIds must be called before the adapter gets observers, that is before it is
        // set on the RecyclerView, or RecyclerView throws IllegalStateException.
        adapter!!.setHasStableIds(true)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.isDrawingCacheEnabled = true
        recycler.adapter = adapter

        val horizontalDecoration = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        val verticalDecoration = resources.getDimensionPixelSize(R.dimen.activity_vertical_margin)
        val horizontalDivider = SpacingItemDecoration(horizontalDecoration, verticalDecoration, LinearLayoutManager.VERTICAL)
        horizontalDivider.setEdgeSpacing(true, false)

        recycler.addItemDecoration(horizontalDivider)

        // Stop when the stored game object is no longer usable
        val realmObject = abstractGame.asRealmObject()
        // Returning here leaves the adapter attached to an empty list, because no graph is added.
        if (!realmObject.isValid()) return

        loadPlayers()
        // This overwrites the value set in onAttach, reading the key "smoothing" rather than
        // "smooth", with true when the key is absent.
        smoothing = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("smoothing", true)

        addGameGraph()
        addScoreGraph()
        // If this holder reports no data, addGraph appends it at the end, after every holder that
        // has data.
        addGraph(ChartDataHolder())
    }

    final override fun onActionClicked(id: Int) {
        if (id == GraphAdapter.ACTION_RESUME) {
            openGameActivity()

        } else if (id == GraphAdapter.ACTION_QUICK_STATS) {
            val intent = Intent(this.activity, QuickstatsActivity::class.java)
            intent.putExtra("gameId", abstractGame.gameId)
            activity!!.startActivity(intent)

        } else if (id == GraphAdapter.ACTION_EXPORT) {
            showDialog()

        } else {
            // Any id other than the three action constants is used as an index into graphs, so it
            // must lie in 0 until graphs.size or get throws IndexOutOfBoundsException.
            val data = this.graphs[id]
            fullscreenDataPasser.onDataReady(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Load data from saved state or arguments
        when {
            // Saved state takes priority. Without it, arguments must have been set, as newInstance
            // does, or the !! throws.
            savedInstanceState != null -> {
                gameId = savedInstanceState.getString("gameId")
                gameType = savedInstanceState.getInt("gameType", -1)
                // getInt cannot hold null, so -1 marks an absent type; onSaveInstanceState writes
                // -1 for null, so null survives the round trip.
                if (gameType == -1) gameType = null
            }
            else -> {
                gameId = arguments!!.getString("gameId")
                gameType = arguments!!.getInt("gameType", -1)
                if (gameType == -1) gameType = null
            }
        }

        // With no saved state, tablet is read from arguments, which must then be non-null.
        tablet = savedInstanceState?.getBoolean("tablet") ?: arguments!!.getBoolean("tablet")
        // Initialise the chart library with the application context
        Utils.init(activity!!.applicationContext)
        // createGame and the subclasses query this Realm, so it must be opened before createGame
        // below; onDestroy closes it.
        realm = Realm.getDefaultInstance()

        // The list is replaced before the adapter exists; onViewCreated later hands this list to
        // the adapter.
        graphs = ArrayList()
        // abstractGame must be set here, because onViewCreated and onActionClicked read it.
        abstractGame = createGame()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        smoothing = preferences.getBoolean("smooth", true)
        animations = preferences.getBoolean("animations", true)

        try {
            // Makes the host the receiver of fullscreen graph selection. A host that is not a
            // DataCallback fails here with the message below instead of at the first click.
            fullscreenDataPasser = context as DataCallback
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement fullscreendataselected.")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gamestats, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * Keeps holders with data ahead of those without. With graphs [A(data), B(data), E(empty)], a
     * new data holder goes to index 2, before E, while an empty one goes to index 3. adapter must
     * already exist, so this works only after onViewCreated has created it.
     */
    fun addGraph(data: ChartDataHolder) {
        if (data.hasData()) {
            // Insert right after the last graph that has data
            var lastVisible = -1
            // Scanning from the end finds the last holder with data; if there is none, lastVisible
            // stays -1 and the new graph goes to index 0.
            for (i in (graphs.size - 1).downTo(0)) {
                if (graphs[i].hasData()) {
                    lastVisible = i
                    break
                }
            }
            val position = (lastVisible + 1)
            graphs.add(position, data)
            adapter!!.notifyItemInserted(position)
        } else {
            graphs.add(data)
            adapter!!.notifyItemInserted(graphs.size - 1)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("gameId", gameId)
        outState.putInt("gameType", gameType ?: -1)
        outState.putBoolean("tablet", tablet)
    }

    companion object {

        /**
         * Picks the subclass by gameType: 0 gives X01StatsFragment, 1 and 2 both give
         * CricketStatsFragment, and 3 gives HitsOverTimeFragment. Any other value throws
         * IllegalArgumentException before the fragment gets its arguments.
         */
        fun newInstance(gameId: String, tablet: Boolean, gameType: Int): GameStatsFragment {

            val args = Bundle()
            args.putString("gameId", gameId)
            args.putBoolean("tablet", tablet)

            val fragment: GameStatsFragment = when (gameType) {
                0 -> X01StatsFragment()
                1 -> CricketStatsFragment()
                2 -> CricketStatsFragment()
                3 -> HitsOverTimeFragment()
                else -> throw IllegalArgumentException("Unknown game type")
            }
            args.putInt("gameType", gameType)
            fragment.arguments = args
            return fragment
        }
    }

    final override fun onGetProClicked() {
        // The host activity must be attached here, or the !! throws.
        AppUtils.openPlayStore(this.activity!!)
    }
}
