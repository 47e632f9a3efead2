/*
 * Shows every Leg and CricketGame stored in Realm as one list, with pinned games first and the
 * newest first within each group, and turns the adapter's clicks into Realm writes. Pinning
 * toggles isStarted, and selection mode stores each row's checked state in isFinished. Selection
 * mode is shared with the hosting StatisticsActivity in both directions: changes the activity
 * starts come in through onDetailsChanged, and changes made here go out through
 * setSelectionEnabled. Opening and deleting a game are passed up to the parent fragment. The Realm
 * instance is opened in onCreate and closed in onDestroy, so every adapter callback assumes it is
 * still open.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView
import com.jalbenor.f.tom.DartBeePro.Activity.StatisticsActivity
import com.jalbenor.f.tom.DartBeePro.Helpers.DebugFlags
import com.jalbenor.f.tom.DartBeePro.adapters.GameListAdapter
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm

/**
 * Needs a parent fragment that implements GameClickListener and a host that is a
 * StatisticsActivity, and checks both with casts.
 */
class GameListFragment : Fragment(), StatisticsActivity.DetailsListener, GameListAdapter.GameActionListener {
    private lateinit var realm: Realm
    private lateinit var gameClickListener: GameClickListener
    var tablet: Boolean = false
    private lateinit var statisticsActivity: StatisticsActivity
    private lateinit var recyclerView: DragSelectRecyclerView
    private lateinit var adapter: GameListAdapter

    private fun getGameList(): MutableList<Game> {
        return adapter.games
    }

    /**
     * The false argument stops the change from being sent back to the activity that started it.
     */
    override fun onDetailsChanged(selectionMode: Boolean) {
        if (selectionMode) {
            enterSelectionMode(false)
        } else {
            exitSelectionMode(false)
        }
    }

    /**
     * The flag is flipped inside a transaction because Realm only allows writes to managed objects
     * inside one.
     */
    override fun onPinClicked(position: Int) {
        val game: Game = getGameList()[position]
        realm.beginTransaction()
        game.isStarted = !game.isStarted
        realm.commitTransaction()
        if (game.isStarted) {
            Toast.makeText(context, R.string.gamelist_toast_pinned, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, R.string.gamelist_toast_unpinned, Toast.LENGTH_SHORT).show()
        }
        // The list is queried again so the game moves to its sorted place: a newly pinned game
        // jumps to the top of the list.
        adapter.games = queryGames(realm)
        adapter.notifyDataSetChanged()
    }

    override fun onDeleteClicked(position: Int) {
        // The row position is captured when the dialog is built and is read again only when Delete
        // is pressed.
        val dialogBuilder = AlertDialog.Builder(activity!!)
        with(dialogBuilder) {
            setTitle(resources.getString(R.string.deleteGameDialogTitle))
            setMessage(resources.getString(R.string.deleteGameDialogMessage))
            setPositiveButton(R.string.deleteGameDialog_button_delete) { _, _ ->
                val game: Game = getGameList()[position]
                // The id is read before the game is cleared, so the parent still gets it after the
                // Realm object changes.
                val gameId = game.gameId
                realm.beginTransaction()
                game.clear()
                realm.commitTransaction()
                // The row is removed from the adapter's own list instead of querying again, and
                // the whole list is then redrawn.
                getGameList().removeAt(position)
                adapter.notifyDataSetChanged()

                gameClickListener.onGameDeleted(gameId)
            }
        }
        with(dialogBuilder) {
            setNegativeButton(resources.getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
        }
        val dialog = dialogBuilder.create()
        dialog.show()
    }

    override fun onItemClicked(position: Int) {
        // In selection mode a tap flips the row's isFinished flag. When no game is left with
        // isFinished set, selection mode ends and the activity is told.
        if (adapter.selectionMode) {
            onSelectionToggled(position, !getGameList()[position].isFinished)
            val clearSelections = getGameList().none { it.isFinished }
            if (clearSelections) {
                exitSelectionMode(true)
            }
        } else {
            if (!realm.isClosed) {
                // A game is opened only when the position is still in range and its Realm object
                // is still valid. This guards against taps on rows that are stale after a delete.
                if (getGameList().size > position && getGameList()[position].asRealmObject().isValid) {
                    val s: String = getGameList()[position].gameId
                    gameClickListener.onGameOpened(s, getGameList()[position].gameMode)
                }
            }
        }
    }

    override fun onItemLongClicked(position: Int) {
        // on long press toggle the item and enable selection mode
        if (!adapter.selectionMode) {
            enterSelectionMode(true)
        }
        // emulate DragSelect feature, long-press = automatically toggle item
        recyclerView.setDragSelectActive(true, position)
    }

    /**
     * Positions outside the list are skipped for the write, but the item is still redrawn.
     */
    override fun onSelectionToggled(position: Int, selected: Boolean) {
        if (position >= 0 && position < getGameList().size) {
            realm.beginTransaction()
            getGameList()[position].isFinished = selected
            realm.commitTransaction()
        }
        adapter.notifyItemChanged(position)
    }

    /**
     * All flags are reset in one transaction, not one transaction per game.
     */
    private fun clearSelection() {
        realm.beginTransaction()
        for (game in adapter.games) {
            game.isFinished = false
        }
        realm.commitTransaction()
    }

    /**
     * The clear argument decides whether the activity is told. It is true for exits that start
     * here and false when the activity asked for the exit.
     */
    private fun exitSelectionMode(clear: Boolean) {
        clearSelection()
        // update all items, not just the selected ones
        for (i in 0 until getGameList().size) {
            adapter.notifyItemChanged(i)
        }
        adapter.selectionMode = false
        recyclerView.setDragSelectActive(false, -1)
        if (clear) {
            statisticsActivity.setSelectionEnabled(adapter.selectionMode)
        }
    }

    /**
     * Every row is redrawn so that each one shows or hides its selection state. The activity is
     * told only when the change starts in this fragment.
     */
    private fun enterSelectionMode(enableListener: Boolean) {
        adapter.selectionMode = true
        // update all items, not just the selected ones
        for (i in 0 until getGameList().size) {
            adapter.notifyItemChanged(i)
        }
        if (enableListener) {
            statisticsActivity.setSelectionEnabled(adapter.selectionMode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This instance belongs to the fragment and is closed in onDestroy.
        realm = Realm.getDefaultInstance()

        try {
            gameClickListener = parentFragment as GameClickListener
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement OnPlayerSelectionSetListener")
        }
        // Needs the arguments set by newInstance. Without them the non-null assertion throws.
        tablet = arguments!!.getBoolean("tablet")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            statisticsActivity = context as StatisticsActivity
            // Registration here is paired with removeDetailsListener in onDestroy, so the activity
            // stops calling back into a destroyed fragment.
            statisticsActivity.addDetailsListener(this)
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " wrong activity")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as StatisticsActivity).removeDetailsListener(this)
        realm.close()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_gamelist, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById<View>(R.id.gamelistRecyclerview) as DragSelectRecyclerView

        // The adapter gets a mutable list, so deletes can remove rows from it directly.
        adapter = GameListAdapter(queryGames(realm).toMutableList(), this)
        // Selection mode is turned back on when any Leg still has its selected field set to true
        // in Realm.
        if (realm.where(Leg::class.java).equalTo("selected", true).count() > 0) {
            adapter.selectionMode = true
        }

        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        val context = recyclerView.context
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(divider)
    }

    companion object Companion {
        fun newInstance(tablet: Boolean): GameListFragment {
            val fragment = GameListFragment()
            val args = Bundle()
            args.putBoolean("tablet", tablet)
            fragment.arguments = args
            return fragment
        }

        /**
         * Sorting is descending on both keys: pinned games (true) come before unpinned ones, then
         * the later startedAt comes first. For example, a pinned game started at 5 comes before an
         * unpinned one started at 9, and between two unpinned games started at 3 and 7, the one
         * started at 7 comes first.
         */
        fun queryGames(realm: Realm): MutableList<Game> {
            val legs = realm.where(Leg::class.java).findAll()
                .toList()
            val cricketGames = realm.where(CricketGame::class.java).findAll()
                .toList()
            val games = mutableListOf<Game>()
            games.addAll(legs)
            games.addAll(cricketGames)
            games.sortWith(Comparator<Game> { left, right ->
                compareValues(right.isStarted, left.isStarted)
            }.thenComparator { a, b -> compareValues(b.startedAt, a.startedAt) })
            return games
        }

        fun hasNoGames(realm: Realm): Boolean {
            // The result is true only when neither table has a single row.
            return realm.where(Leg::class.java).findFirst() == null && realm.where(CricketGame::class.java).findFirst() == null
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // The flag is reset as soon as it is used, so only the next transition has a zero-length
        // animation and later ones use the default.
        if (DebugFlags.enabled) {
            // skip the transition animation once
            val anim = object : Animation() {}
            anim.duration = 0
            DebugFlags.enabled = false
            return anim
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the parent fragment, which receives the game id. onGameOpened also gets the
     * game's mode.
     */
    interface GameClickListener {
        fun onGameOpened(gameIdentifier: String, gameMode: Int)
        fun onGameDeleted(gameIdentifier: String)
    }
}
