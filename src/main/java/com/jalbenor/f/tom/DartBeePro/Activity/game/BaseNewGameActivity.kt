/*
 * Base for new-game screens: it hosts a PlayerSelectorFragment, lets a subclass add its own
 * settings, and offers to resume the newest stored game of the subclass's realmClass. On save,
 * saveButton checks that players were chosen and are not duplicated, then asks getExtraOptions for
 * an invalid setting. Only when all checks pass does it run updateGuests, createGame and
 * resumeGame, in that order. Failures appear as snackbars whose actions help correct the input,
 * and scrollToView brings the related setting into sight. The activity's own Realm is opened in
 * onCreate and closed in onDestroy.
 */
package com.jalbenor.f.tom.DartBeePro.Activity.game

import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.dartbot.PlayerSelectorFragment
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.engine.GameRules
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmObject
import io.realm.Sort

abstract class BaseNewGameActivity<T : RealmObject> : BaseGameActivity() {

    /**
     * Newest stored game, set by the async listener in onCreate; it stays null when none was
     * loaded, and updateGuests then does nothing.
     */
    private var lastGame: Game? = null
    /**
     * Async result of the newest-game query, held in a field so the object carrying the change
     * listener stays referenced.
     */
    private var lastGameQuery: T? = null
    private val fragmentTag = "PLAYERFRAGTAG"
    /**
     * Assigned in onCreate, either newly added or, after recreation, found again by fragmentTag;
     * saveButton and clearPlayers read its adapter.
     */
    lateinit var playerSelectorFrag: PlayerSelectorFragment
    lateinit var realm: Realm

    companion object {

        // Sums the offsets of child and its parents until mainParent is reached
        private tailrec fun accumulateOffset(mainParent: ViewGroup, parent: ViewParent, child: View, accumulatedOffset: Point) {
            // Each step adds the child's left and top, which are relative to its parent, then
            // moves one level up; e.g. a view at top 40 inside a layout at top 300 that sits
            // directly in mainParent gives y = 340. mainParent must be an ancestor, otherwise the
            // walk reaches a parent that is not a ViewGroup and the cast throws.
            val parentAsViewGroup = parent as ViewGroup
            accumulatedOffset.x += child.left
            accumulatedOffset.y += child.top
            if (parentAsViewGroup == mainParent)
                return
            accumulateOffset(mainParent, parentAsViewGroup.parent, parentAsViewGroup, accumulatedOffset)
        }
    }

    private fun showResumeSnackbar(game: Game) {

        // Offered only when not opened from a game screen, all of the game's players still load,
        // and acceptsGameType accepts its gameMode.
        if (!intent.getBooleanExtra("fromGameScreen", false) && GameRules.isAllPlayersLoaded(game) && acceptsGameType(game.gameMode)) {
            // The duration 10000 is in milliseconds; maxLines = 5 lets a long message wrap instead
            // of being cut.
            val continueSnackbar = Snackbar.make(findViewById(R.id.coordinatorNewGamePopup), R.string.ngp_resume_snackbar_body, 10000)
                    .setAction(R.string.ngp_resume_snackbar_buttontext, ResumeClickListener(this, game))
                    .setActionTextColor(ContextCompat.getColor(this, R.color.snackBarButtonColor))
            (continueSnackbar.view.findViewById<View>(R.id.snackbar_text) as TextView).maxLines = 5
            continueSnackbar.show()
        }
    }

    /**
     * Describes one invalid extra setting: the message, the action label resource, the id of the
     * view to scroll to, and the callback that the action runs through
     * InvalidSettingClickListener.
     */
    data class PopupOptions(val snackbarText: String, val snackBarButtonTextResId: Int, val viewToScrollTo: Int,
                              val correctForUser: () -> Unit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_abstract_new_game)

        enableUpNavigation()

        realm = Realm.getDefaultInstance()

        //check if game is possible to return to
        lastGameQuery = realm.where(realmClass).sort("timeMillis", Sort.DESCENDING).findFirstAsync()
        /**
         * Each time this fires, an invalid or unmanaged object means there is no game to resume
         * and is ignored. The cast needs realmClass to be a Game type, or it throws
         * ClassCastException.
         */
        lastGameQuery!!.addChangeListener(RealmChangeListener<T> { gameRealmObject ->

            if (RealmObject.isValid(gameRealmObject) && RealmObject.isManaged(gameRealmObject)) {
                lastGame = gameRealmObject as Game
                showResumeSnackbar(lastGame!!)
            }
        })

        /**
         * On first creation the fragment is added with its bot and player-count limits; after
         * recreation the fragment manager restores it, so it is looked up by tag instead of being
         * added twice.
         */
        if (savedInstanceState == null) {
            val args = Bundle()
            args.putBoolean("allowBot", isBotAllowed)
            args.putInt("maxAmountOfPlayers", maxPlayers)
            playerSelectorFrag = PlayerSelectorFragment()
            playerSelectorFrag.arguments = args
            supportFragmentManager.beginTransaction()
                    .add(R.id.playerSelectorFragmentContainer, playerSelectorFrag, fragmentTag)
                    .commit()
        } else {
            playerSelectorFrag = supportFragmentManager.findFragmentByTag(fragmentTag) as PlayerSelectorFragment
        }

        /**
         * Subclasses fill this container with their own settings on every creation, including
         * after recreation.
         */
        addExtraSettings(findViewById(R.id.abstract_new_game_popup_extra_container))

    }

    abstract fun addExtraSettings(extraContentContainer: LinearLayout)

    abstract val realmClass: Class<T>

    abstract val isBotAllowed: Boolean
    abstract val maxPlayers: Int

    open fun createFragment(i: Int): DialogFragment? {
        return null
    }

    /**
     * Decides from the stored gameMode whether the newest game may be offered for resuming on this
     * screen.
     */
    abstract fun acceptsGameType(gameType: Int): Boolean

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_newgamepopup, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            R.id.action_reset_defaults -> {
                clearPlayers()

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    open fun clearPlayers() {
        playerSelectorFrag.let {
            val adapter = it.adapter
            // Each slot is set to null rather than removed, so the slot count stays the same
            // before resetSelection runs.
            adapter.selection.indices.forEach { i -> adapter.selection[i] = null }
            adapter.resetSelection()
        }
    }

    /**
     * Checks run in order and stop at the first failure: no players, duplicate players, then the
     * subclass's getExtraOptions; nothing is written until all of them pass.
     */
    fun saveButton(v: View) {
        val baseView = findViewById<View>(R.id.coordinatorNewGamePopup)
        var valid = false

        //Get the player array
        val selectedGuests: List<GameVariant>?

        playerSelectorFrag.let {
            val realm = it.realm
            val adapter = it.adapter

            // Each slot's id is looked up in the fragment's realm, and slots that match no
            // GameVariant are dropped, so the list can be shorter than the slot count.
            selectedGuests = adapter.selection.map { id ->
                realm.where(GameVariant::class.java).equalTo("id", id).findFirst()
            }.filterNotNull()
            val scrollView = baseView.findViewById<View>(R.id.newGamePopupScrollview) as NestedScrollView

            //Player selection checks
            if (selectedGuests.isEmpty()) {
                //Snackbar to show the user that nothing was selected, and to show them how to use it
                scrollView.smoothScrollTo(0, 0)
                val noSelectionSnackbar = Snackbar.make(baseView, R.string.ngp_playerSelection_snack_noselection_message, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ngp_playerSelection_snack_noselection_button, PlayerSelectorFragment.RefreshClickListener(it))
                noSelectionSnackbar.setActionTextColor(ContextCompat.getColor(it.context!!, R.color.snackBarButtonColor))
                        .show()
            } else {
                // Example: ids [a, b, a] give unique ids [a, b]; the sizes 2 and 3 differ, so the
                // duplicates snackbar is shown and the unique ids go to ListClickListener.
                val names = selectedGuests.map { g -> g.id }

                //Check that all players are uniquely selected
                val uniqueNames = names.distinct()
                // Duplicates are detected by profile id (GameVariant.name), the values the slots hold.
                if (uniqueNames.size != names.size) {
                    scrollView.smoothScrollTo(0, 0)
                    val duplicatesSnackbar = Snackbar.make(baseView, R.string.ngp_playerSelection_snack_duplicates_message, Snackbar.LENGTH_LONG)
                            .setAction(R.string.ngp_playerSelection_snack_duplicates_button, PlayerSelectorFragment.ListClickListener(it, uniqueNames))

                    duplicatesSnackbar.setActionTextColor(ContextCompat.getColor(it.context!!, R.color.snackBarButtonColor))
                            .show()
                } else
                    valid = true
            }
        }

        if (!valid)
            return

        //let the concrete activity check its own settings
        val tempInvalidSetting = getExtraOptions()

        // A non-null result names a setting the subclass rejects; the snackbar action runs its
        // correctForUser, the screen scrolls to its view, and no game is created.
        if (tempInvalidSetting != null) {
            val optionsSnackbar = Snackbar.make(findViewById(R.id.coordinatorNewGamePopup), tempInvalidSetting.snackbarText, 10000)
                    .setAction(tempInvalidSetting.snackBarButtonTextResId, InvalidSettingClickListener(tempInvalidSetting))
                    .setActionTextColor(ContextCompat.getColor(this, R.color.snackBarButtonColor))
            //expanding text to fill up to 5 lines
            (optionsSnackbar.view.findViewById<View>(R.id.snackbar_text) as TextView).maxLines = 5

            optionsSnackbar.show()
            scrollToView(findViewById(tempInvalidSetting.viewToScrollTo))
            return
        }


        // Non-null here because valid only becomes true after selectedGuests was assigned. Guest
        // records are updated before createGame builds the game from the same selection.
        updateGuests(selectedGuests!!)

        resumeGame(createGame(selectedGuests))
    }

    abstract fun getExtraOptions(): PopupOptions?

    abstract fun resumeGame(players: String)

    //Creates the game from the selected players and returns the gameId handed to resumeGame
    abstract fun createGame(selectedPlayers: List<GameVariant>): String

    /**
     * Finishes guest variants that are no longer used: all guests, minus those selected now, minus
     * guests among the last game's players. Example: with guests g1, g2 and g3, g1 selected and g2
     * in the last game, only g3 gets finishVariant. When no last game was loaded, nothing is
     * finished.
     */
    private fun updateGuests(selection: List<GameVariant>) {
        if (lastGame == null)
            return
        val fixedIn = realm.where(GameVariant::class.java).equalTo("guest", true).findAll()

        val currentlySelectedFix = selection.filter { s -> s.isGuest }
        val playersSel = GameRules.getAllPlayerRecords(lastGame!!, realm)
        val playerFixSel = playersSel.filter { item -> item.isGuest }

        val expiredVariants = fixedIn - (currentlySelectedFix + playerFixSel)

        // executeTransaction runs the changes synchronously, in one write transaction on this
        // activity's realm.
        realm.executeTransaction(GuestUpdateTransaction(expiredVariants))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with getDefaultInstance in onCreate, while the superclass releases the sound.
        realm.close()
    }

    fun scrollToView(view: View) {
        val scrollView = findViewById<NestedScrollView>(R.id.newGamePopupScrollview)

        val scrollTo = Point()
        // Stopping at the scroll view gives the target's offset within the scroll view's content,
        // which is the coordinate smoothScrollTo takes.
        accumulateOffset(scrollView, view.parent, view, scrollTo)
        val rect = Rect()

        val runnable = Runnable {
            rect.bottom = scrollTo.y
            // The rect spans from half a screen above the target down to the target, so centerY is
            // the target minus a quarter screen: y = 1200 on a 1600-pixel screen gives 400..1200
            // and a scroll to 800.
            rect.top = scrollTo.y - AppUtils.getScreenHeight(this@BaseNewGameActivity) / 2
            scrollView.smoothScrollTo(0, rect.centerY())
        }

        // Posting only delays the scroll to a later message on the current thread's looper; the
        // offset has already been measured.
        Handler().post(runnable)
    }
}
