/*
 * Lets the user pick an ordered list of up to maxAmountOfPlayers player ids from GameVariant
 * records in Realm, with bots included only when allowBot is set. The Realm opens in onCreate and
 * closes in onDestroy, so every query and the guest transaction must run between those two calls.
 * The selection is restored from the "playerSelection" preference as a JSON string array when the
 * view is built, handed to PlayerSelectorAdapter, and written back in onPause. Profile dialogs
 * report back through onDismiss, which re-queries players, and the companion helpers and nested
 * listeners reach into the fragment's adapter and Realm from outside.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot

import android.content.DialogInterface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jalbenor.f.tom.DartBeePro.Helpers.DragListener
import com.jalbenor.f.tom.DartBeePro.Helpers.SwipeTouchCallback
import com.jalbenor.f.tom.DartBeePro.adapters.PlayerSelectorAdapter
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.IdGenerator
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import io.realm.RealmResults
import java.util.UUID

class PlayerSelectorFragment : Fragment(), DialogInterface.OnDismissListener, DragListener {

    /**
     * A dialog targeting this fragment has closed, so the query is rerun and a newly created
     * profile can appear in the adapter.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        refreshAdapter()
    }

    fun refreshAdapter() {
        adapter.updatePlayers(queryPlayers())
        adapter.refreshNumbers()
    }

    lateinit var realm: Realm
    lateinit var adapter: PlayerSelectorAdapter

    /**
     * Read from arguments in onCreate with a default of 2; it caps both restored selections and
     * slots added by the add button.
     */
    private var maxAmountOfPlayers: Int = 0

    var allowBot = false

    private var dialog: CreateProfileDialog? = null

    /**
     * Lazy, so the context is first requested in onPause, while the fragment is still attached.
     */
    private val prefsLazy = lazy { PreferenceManager.getDefaultSharedPreferences(context) }
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        realm = Realm.getDefaultInstance()
        // arguments is force-unwrapped, so the fragment must be created with a Bundle or this
        // throws.
        allowBot = arguments!!.getBoolean("allowBot", false)
        maxAmountOfPlayers = arguments!!.getInt("maxAmountOfPlayers", 2)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {

    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // The helper is only created at the end of onViewCreated; a drag request before that would
        // hit the null unwrap.
        itemTouchHelper!!.startDrag(viewHolder)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val spinnerList = view.findViewById<RecyclerView>(R.id.spinnerList)

        val players = queryPlayers()
        val selectedPlayers: MutableList<String?> = loadPlayerNames()


        adapter = PlayerSelectorAdapter(selectedPlayers, this, players.toMutableList(), spinnerList)
        spinnerList.isNestedScrollingEnabled = false
        spinnerList.layoutManager = LinearLayoutManager(context)
        spinnerList.adapter = adapter

        val addButton = view.findViewById<ImageButton>(R.id.buttonAddPlayer)
        addButton.setOnClickListener {
            // A new slot starts as null, meaning no player is chosen yet; with a max of 4 and 4
            // slots, the toast shows "4" instead.
            if(adapter.selection.size < maxAmountOfPlayers) {
                adapter.selection.add(null)
                adapter.refreshNumbers()
            } else {
                Toast.makeText(context, getString(R.string.ngp_playerSelection_toast_max, maxAmountOfPlayers.toString()), Toast.LENGTH_SHORT).show()
            }
        }

        val createButton = this.view!!.findViewById<View>(R.id.button_create_profile) as Button
        createButton.setOnClickListener {
            showCreateDialog(this, false)
        }

        val guestButton = this.view!!.findViewById<View>(R.id.createGuestButton) as Button
        guestButton.setOnClickListener {
            showCreateDialog(this, true)
        }

        itemTouchHelper = ItemTouchHelper(SwipeTouchCallback(adapter, true)).apply {
            attachToRecyclerView(spinnerList)
        }
    }

    // Restores the saved selection of player ids, falling back to two empty slots
    private fun loadPlayerNames(): MutableList<String?> {
        // With no saved preference, parsing is skipped and the result is two empty slots.
        val savedPlayers = PreferenceManager.getDefaultSharedPreferences(context).getString("playerSelection", null)

        val deArray = if (savedPlayers != null) {
            Gson().fromJson<Array<String>>(savedPlayers, Array<String>::class.java)
        } else null

        return if (deArray != null) {
            // Ids whose record no longer exists are dropped by filterNotNull, so deleted profiles
            // vanish from the restored selection.
            val players = deArray.map {
                realm.where(GameVariant::class.java).equalTo("id", it).findFirst()
            }.filterNotNull()

            val playersFiltered = if (allowBot) players else players.filter { !it!!.isBot }

            // Trimming happens after the bot filter: with a max of 2, bots disallowed and saved
            // ids [a, bot, c, d], the list becomes [a, c, d] and then [a, c].
            val mainList: MutableList<String?> = if (playersFiltered.size > maxAmountOfPlayers) {
                playersFiltered.subList(0, maxAmountOfPlayers)
            } else {
                playersFiltered
            }.map<GameVariant?, String?> { it!!.id }.toMutableList()

            // An empty result, for example when every saved id was deleted, gives the same two
            // null slots as having no saved data.
            if (mainList.isNotEmpty()) {
                mainList
            } else {
                mutableListOf(null, null)
            }
        } else {
            mutableListOf(null, null)
        }
    }

    override fun onPause() {
        super.onPause()
        // Null slots are written as JSON nulls alongside the chosen ids.
        val savedPlayers = Gson().toJson(adapter.selection.toTypedArray())
        prefsLazy.value.edit()
                .putString("playerSelection", savedPlayers)
                .apply()
    }

    private fun queryPlayers(): RealmResults<GameVariant> {
        return if (allowBot) {
            realm.where(GameVariant::class.java).findAll()
        } else {
            realm.where(GameVariant::class.java).equalTo("bot", false).findAll()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    internal class ListClickListener(private val fragment: PlayerSelectorFragment, private val list: List<String?>) : View.OnClickListener {

        override fun onClick(v: View) {
            fragment.adapter.setSelection(list)
        }
    }

    internal class RefreshClickListener(private val fragment: PlayerSelectorFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            // The current slot count decides how many guests are produced, so each slot is
            // refilled with a guest id.
            val oldSize = fragment.adapter.selection.size
            val newList = createGuests(fragment, oldSize)
            // Players are re-queried first so the adapter receives results that include the guests
            // just created.
            fragment.adapter.updatePlayers(getPlayers(fragment))
            fragment.adapter.setSelection(newList)
        }
    }

    companion object {

        fun showCreateDialog(selectorFragment: PlayerSelectorFragment, guest: Boolean) {

            // Each call replaces the stored dialog, whose dismissal comes back to onDismiss
            // through the target fragment.
            selectorFragment.dialog = CreateProfileDialog()
            selectorFragment.dialog!!.setTargetFragment(selectorFragment, 1337)

            val fm = selectorFragment.fragmentManager
            selectorFragment.dialog!!.setGuest(guest)
            val tag = if (guest) "createTag" else "createGuestTag"
            selectorFragment.dialog!!.show(fm!!, tag)
        }

        // Finds or creates the guest profiles "Guest 1 (G)" .. "Guest n (G)" and returns their ids
        fun createGuests(selectorFragment: PlayerSelectorFragment, amount: Int): List<String?> {
            val persons = ArrayList<GameVariant>()
            // All lookups and creations share one write transaction, which is committed once after
            // the loop.
            selectorFragment.realm.beginTransaction()
            if (amount > 0) {
                for (i in 1..amount) {
                    val name = "Guest $i (G)"

                    // The exact-name lookup reuses existing guests: a call with 3 after an earlier
                    // call with 2 reuses Guest 1 and Guest 2 and creates only Guest 3.
                    val retrievedPerson = selectorFragment.realm.where(GameVariant::class.java).equalTo("name", name).findFirst()

                    if (retrievedPerson != null) {
                        persons.add(retrievedPerson)
                    } else {
                        // A new guest gets a random UUID as its primary key and its own
                        // CricketMarks with default values.
                        val person = selectorFragment.realm.createObject(GameVariant::class.java, UUID.randomUUID().toString())
                        val cricketMarks = selectorFragment.realm.createObject(CricketMarks::class.java)
                        cricketMarks.initializeDefaults()

                        person.initVariant(name, IdGenerator.nextColor(selectorFragment.realm), true, false, cricketMarks)

                        persons.add(person)
                    }

                }
            }
            selectorFragment.realm.commitTransaction()
            // The returned ids keep the order 1..amount, matching the slot positions.
            return persons.map { it.id }
        }

        fun getMaxPlayers(selectorFragment: PlayerSelectorFragment): Int {
            return selectorFragment.maxAmountOfPlayers
        }

        fun getPlayers(selectorFragment: PlayerSelectorFragment): RealmResults<GameVariant> {
            return selectorFragment.queryPlayers()
        }
    }
}
