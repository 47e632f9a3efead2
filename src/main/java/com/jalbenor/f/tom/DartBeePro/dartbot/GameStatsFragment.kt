/*
 * Shows saved games as a list plus a detail screen of statistics, each as a child fragment, using
 * two side-by-side containers on tablets and one shared container on phones. onCreate opens Realm
 * and restores or picks the selected game. onCreateView rebuilds the children, reusing restored
 * ones that fit the current layout mode and dropping those built for the other mode. The list
 * reports opens and deletes through GameClickListener, which swap or stack the detail fragment.
 * showNoData replaces the children with placeholder layouts when no games remain. The Realm opened
 * in onCreate is closed in onDestroy.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.jalbenor.f.tom.DartBeePro.Activity.StatisticsActivity
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.Helpers.DebugFlags
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm

/**
 * Child fragments are tracked by two tags, so a restored child can be found again with
 * findFragmentByTag after recreation.
 */
class GameStatsFragment : Fragment(), GameListFragment.GameClickListener {
    private lateinit var realm: Realm
    private var isTablet: Boolean = false
    private val listFragmentTag = "Retained_LIT"
    private var listFragment: GameListFragment? = null
    private var dataFragment: com.jalbenor.f.tom.DartBeePro.gamestats.GameStatsFragment? = null
    private val dataFragmentTag = "Retained_DAT"
    /**
     * Together with gameId this is the current selection; both null means no game is shown.
     */
    var gameType: Int? = null
    var gameId: String? = null
    private lateinit var mCallbackAc: StatisticsActivity
    /**
     * On tablets the detail container is swapped to the new game; on phones the detail is stacked
     * over the list on the back stack, so Back returns to the list. Also called from onGameDeleted
     * to show a replacement game.
     */
    override fun onGameOpened(gameID: String, type: Int) {
            DebugFlags.enabled = false
        gameId = gameID
        gameType = type
        if (isTablet) {
            val dataFragment1 = com.jalbenor.f.tom.DartBeePro.gamestats.GameStatsFragment.newInstance(gameID, isTablet, gameType!!)
            val old = dataFragment!!
            childFragmentManager.beginTransaction().remove(old).replace(R.id.dataFragmentContainer, dataFragment1, dataFragmentTag).commit()
            dataFragment = dataFragment1
        } else {
            // Tells the hosting activity that a detail screen is now on top on phones;
            // onGameDeleted resets this to false.
            mCallbackAc.setGameDetailsOpen(true)

            val dataFragment1 = com.jalbenor.f.tom.DartBeePro.gamestats.GameStatsFragment.newInstance(gameID, isTablet, gameType!!)

            childFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, R.anim.slide_out_to_bottom, R.anim.slide_in_from_top)
                    .addToBackStack(null)
                    .add(R.id.fragment_container, dataFragment1, dataFragmentTag).commit()


        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The mode is read here, before onCreateView, so the fragment lookups and layout choice
        // below can compare a restored child's tablet flag against it.
        isTablet = AppUtils.isTablet(requireActivity())


        realm = Realm.getDefaultInstance()
        // gameType was saved as -1 when null, because a Bundle int cannot hold null; -1 is turned
        // back into null here.
        if (savedInstanceState !=null) {
            gameId = savedInstanceState.getString("gameId")
            gameType = savedInstanceState.getInt("gameType")
            if (gameType == -1) {
                gameType = null
            }
        }
        // Tablets always show a detail pane, so with no saved selection the first game from
        // queryGames is chosen. With no games at all both stay null, onCreateView adds no children
        // and onViewCreated shows the placeholders.
        if (isTablet && (gameId == null || gameType == null )) {
            val game = GameListFragment.queryGames(realm).firstOrNull()
            gameId = game?.gameId
            gameType = game?.gameMode

        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a ClassCastException if the host is not a StatisticsActivity.
        mCallbackAc = context as StatisticsActivity
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        DebugFlags.enabled = true

        val view = inflater.inflate(if (isTablet) R.layout.fragment_containerfragment_tablet else R.layout.fragment_containerfragment_phone, container, false)


        var reRow = false


        val restoredDataFragment = childFragmentManager.findFragmentByTag(dataFragmentTag) as com.jalbenor.f.tom.DartBeePro.gamestats.GameStatsFragment?
        if (restoredDataFragment != null) {
            // A restored detail built for the other layout mode cannot be reused in this layout,
            // so both restored children are removed before new ones are added.
            if (restoredDataFragment.tablet != isTablet) {
                //Configuration changed !
                reRow = true
            }
        }
        if (reRow) {
            childFragmentManager.beginTransaction().remove(restoredDataFragment!!).commitAllowingStateLoss()

            val restoredListFragment = childFragmentManager.findFragmentByTag(listFragmentTag) as GameListFragment?
            if (restoredListFragment != null) {
                childFragmentManager.beginTransaction().remove(restoredListFragment).commitAllowingStateLoss()
                // Runs both pending removals now, so the lookups below no longer return the
                // removed children.
                childFragmentManager.executePendingTransactions()

            }
        }
        if (isTablet) {
            // Both panes are added only when a game is selected; the list and detail go in
            // separate transactions to their own containers.
            if (gameId != null && gameType != null) {
                dataFragment = createDataFragment()
                listFragment = createListFragment()
                childFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .addNew(R.id.listFragmentContainer, listFragment!!, listFragmentTag)
                        .commit()
                childFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .addNew(R.id.dataFragmentContainer, dataFragment!!, dataFragmentTag)
                        .commit()
            }
        } else {
            // Rebuilds the phone stack: the list goes in first, then a selected game's detail is
            // added on the back stack over it, matching what onGameOpened produces.
            if (findListFragment() == null || reRow) {
                //kein Listfragment vorhanden ?
                listFragment = createListFragment()
                childFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .add(R.id.fragment_container, listFragment!!, listFragmentTag)
                        .commit()
                if (gameType != null && gameId != null) {
                    dataFragment = createDataFragment()
                    childFragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .setReorderingAllowed(true)
                            .add(R.id.fragment_container, dataFragment!!, dataFragmentTag)
                            .commit()
                }
            } else {
                // The restored list stays the list fragment, so deletes still see it.
                listFragment = findListFragment()
                // With a matching list restored, only the detail is added; addNew skips it if the
                // manager already holds it.
                if (gameType != null && gameId != null) {
                    dataFragment = createDataFragment()
                    childFragmentManager.beginTransaction()
                            .setReorderingAllowed(true)
                            .addNew(R.id.fragment_container, dataFragment!!, dataFragmentTag)
                            .commit()
                } else {
                    // findListFragment was non-null here, so createListFragment returns that same
                    // restored list and addNew leaves the transaction empty.
                    listFragment = createListFragment()
                    childFragmentManager.beginTransaction()
                            .setReorderingAllowed(true)
                            .addNew(R.id.fragment_container, listFragment!!, listFragmentTag)
                            .commit()
                }
            }
        }
        return view

    }

    /**
     * Reuses the tagged detail fragment only when it matches the current mode; otherwise a new one
     * is built from gameId and gameType, which must both be non-null.
     */
    private fun createDataFragment(): com.jalbenor.f.tom.DartBeePro.gamestats.GameStatsFragment {
        val self = findDataFragment()
        if (self != null && self.tablet == isTablet)
            return self
        return com.jalbenor.f.tom.DartBeePro.gamestats.GameStatsFragment.newInstance(gameId!!, isTablet, gameType!!)
    }


    /** A restored child that the manager already holds is kept as it is; only a new one is added. */
    private fun FragmentTransaction.addNew(containerViewId: Int, fragment: Fragment, tag: String) =
            if (fragment.isAdded) this else add(containerViewId, fragment, tag)

    private fun createListFragment(): GameListFragment {
        val self = findListFragment()
        if (self != null && self.tablet == isTablet)
            return self
        else
            return GameListFragment.newInstance(isTablet)
    }


    /**
     * A tagged child built for the other mode counts as missing, which makes the create helpers
     * build a new one.
     */
    private fun findDataFragment(): com.jalbenor.f.tom.DartBeePro.gamestats.GameStatsFragment? {
        val self = childFragmentManager.findFragmentByTag(dataFragmentTag) as com.jalbenor.f.tom.DartBeePro.gamestats.GameStatsFragment?
        return if (self!=null && self.tablet == isTablet) self else null
    }

    private fun findListFragment(): GameListFragment? {
        val self = childFragmentManager.findFragmentByTag(listFragmentTag) as GameListFragment?
        return if (self!=null&& self.tablet == isTablet) self else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Keine Spiele da
        if (GameListFragment.hasNoGames(realm)) {
            showNoData()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("gameId", gameId)
        // Null is stored as -1 and mapped back to null in onCreate.
        outState.putInt("gameType", (gameType ?: -1).toInt())
    }

    /**
     * If the deleted game is the one on screen, the selection is cleared and the first remaining
     * game, if any, is opened in its place.
     */
    override fun onGameDeleted(gameID: String) {
        if (gameId == gameID) {
            //GameStatsFragment hat das aktuelle Spiel gespeichert und hat es gelöscht
            gameType =  null
            gameId = null
            mCallbackAc.setGameDetailsOpen(false)

            //Gibt es noch Spiele ?
            val gameToShowInstead = GameListFragment.queryGames(realm).firstOrNull()
            if (gameToShowInstead != null) {
                //Neues Spiel anzeigen
                onGameOpened(gameToShowInstead.gameId!!, gameToShowInstead.gameMode)
            }

        }

        // A null listFragment means no list child was set up, which happens when no game was
        // selected on a tablet, so the placeholders are shown.
        if (listFragment == null || GameListFragment.hasNoGames(realm)) {
            showNoData()
        }


    }

    /**
     * Removes whichever children are tracked, then inflates the no-data layouts into the
     * containers; on tablets both panes get a placeholder, on phones the single container gets the
     * list one. It reads view, so it must run while the view exists.
     */
    private fun showNoData() {
        //Data Fragment löschen falls gelöschtes Spiel geöffnet war
        if (dataFragment!=null)
            childFragmentManager.beginTransaction().remove(dataFragment!!).commit()
        if (listFragment !=null)
            childFragmentManager.beginTransaction().remove(listFragment!!).commit()
        if (isTablet) {
            layoutInflater.inflate(R.layout.gamelist_nodata, view!!.findViewById<ViewGroup>(R.id.listFragmentContainer))
            layoutInflater.inflate(R.layout.gamestats_no_data, view!!.findViewById<ViewGroup>(R.id.dataFragmentContainer))
        } else
            layoutInflater.inflate(R.layout.gamelist_nodata, view!!.findViewById<ViewGroup>(R.id.fragment_container))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm instance opened in onCreate; it must not be used after this.
        realm.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
