/*
 * Tests the checkout calculator screen and the screen that orders a profile's favourite doubles.
 * The calculator opens with the remaining points stored in the checkoutsRempoints preference and
 * with an optional profile id. Its results are checked both in the activity's checkouts list and
 * in the visible text of the first list row. Points are changed on the number pad, outs in the
 * outs dialog, and a profile's double order is written straight into Realm before the screen
 * opens. AsyncTask work runs at once and the main looper is advanced after each step, so results
 * are on screen before anything is asserted.
 */
package com.jalbenor.f.tom.DartBeePro

import android.content.Intent
import android.os.Parcel
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalbenor.f.tom.DartBeePro.Activity.Checkout_activity
import com.jalbenor.f.tom.DartBeePro.Activity.PickDoublesActivity
import com.jalbenor.f.tom.DartBeePro.Helpers.ItemTouchAdapter
import com.jalbenor.f.tom.DartBeePro.checkout.DartCombo
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executor

/** The checkout calculator (Checkout card) and the favourite-doubles order (PickDoublesActivity). */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    /**
     * Both come from the Robolectric application, which is fresh for each test, so preferences
     * written in one test are not seen by the next.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun runTasksAtOnce() {
        // CheckoutLoadTask's background work runs on the calling thread; its result still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
    }

    /**
     * Advances the paused main looper by 50 ms of simulated time. Posted results and short delayed
     * runnables get to run before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun open(points: Int, personId: String? = null): Checkout_activity {
        // commit rather than apply, so the value is stored before the activity reads it during
        // setup.
        prefs.edit().putInt("checkoutsRempoints", points).commit()
        val intent = Intent(app, Checkout_activity::class.java).putExtra("personId", personId)
        // setup runs the activity through create, start and resume; the idle afterwards lets the
        // load task's result reach the list.
        return Robolectric.buildActivity(Checkout_activity::class.java, intent).setup().get().also { idle() }
    }

    /** The finishes as listed, best first, e.g. "T20 T20 DB". */
    private fun Checkout_activity.finishes() = checkouts.map { it.dart.toDartString().trim().replace(Regex(" +"), " ") }

    /** What the first row of the list shows. */
    private fun Checkout_activity.firstRow(): String {
        // Only dart slots marked VISIBLE are joined, so a one-dart finish reads "D20" with no
        // empty parts.
        val row = findViewById<RecyclerView>(R.id.checkoutsRecyclerView).getChildAt(0)
        return listOf(R.id.list_item_checkout_dart1, R.id.list_item_checkout_dart2, R.id.list_item_checkout_dart3)
                .map { row.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }
    }

    /**
     * Each tap is followed by an idle, so the screen has reacted before the next tap.
     */
    private fun Checkout_activity.tap(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick(); idle() }

    /** Types points on the number pad (opened with the FAB) and enters them. */
    private fun Checkout_activity.type(points: Int, dartsButton: Int = R.id.checkoutNumpadNumOfDarts3) {
        tap(R.id.checkoutFab)
        // Each digit maps to a view id named checkoutNumpad plus that digit, looked up by name at
        // run time; for example, 169 taps checkoutNumpad1, checkoutNumpad6 and checkoutNumpad9.
        points.toString().forEach { tap(resources.getIdentifier("checkoutNumpad$it", "id", packageName)) }
        // The darts button is chosen before Enter, which then submits the points together with the
        // dart count.
        tap(dartsButton, R.id.checkoutNumpadButtonEnter)
    }

    @Test
    fun listsDoubleOutFinishesBestFirst() {
        val screen = open(170)
        // 170 is 60 + 60 + 50, and T20 T20 DB is the only three-dart double-out for it, so the
        // list holds one entry.
        assertEquals(listOf("T20 T20 DB"), screen.finishes())
        assertEquals("T20 T20 DB", screen.firstRow())
        // a finish passed on in a parcel keeps its darts
        val parcel = Parcel.obtain()
        // Round-trips the finish through a Parcel. toDartString pads each dart with spaces, which
        // finishes() trims away but this comparison keeps.
        parcel.writeParcelable(screen.checkouts[0].dart, 0)
        parcel.setDataPosition(0)
        assertEquals("  T20  T20  DB", parcel.readParcelable<DartCombo>(DartCombo::class.java.classLoader)!!.toDartString())
        parcel.recycle()
        assertEquals("3 darts left", screen.findViewById<TextView>(R.id.checkoutHelpAmountOfDartsLeft).text.toString())

        screen.type(40)
        assertEquals("D20", screen.firstRow())
        assertTrue(screen.finishes().size > 10)
        // In double out every finish must end on a double, meaning multiplier 2 on the last dart.
        assertTrue(screen.checkouts.all { it.dart.darts.last().multiplier == 2 })

        // 169 has no three-dart double-out, so the empty-list text takes the place of the list.
        screen.type(169)
        assertTrue(screen.checkouts.isEmpty())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.noCheckoutsAvailableTV).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.checkoutsRecyclerView).visibility)
    }

    @Test
    fun fewerDartsListOnlyShorterFinishes() {
        val screen = open(120)
        // 100 with two darts: T20 scores 60 and D20 the remaining 40.
        screen.type(100, R.id.checkoutNumpadNumOfDarts2)
        assertEquals("2 darts left", screen.findViewById<TextView>(R.id.checkoutHelpAmountOfDartsLeft).text.toString())
        assertEquals("T20 D20", screen.firstRow())
        assertTrue(screen.checkouts.all { it.dart.darts.size <= 2 })

        // 100 cannot be finished with one dart, since no single dart scores more than 60.
        screen.type(100, R.id.checkoutNumpadNumOfDarts1)
        assertTrue(screen.checkouts.isEmpty())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.noCheckoutsAvailableTV).visibility)
    }

    @Test
    fun singleOutChosenInTheOutsDialog() {
        // 19 is odd and the default is double out, so the top finish contains a double.
        val screen = open(19)
        assertTrue(screen.firstRow().contains("D"))
        screen.tap(R.id.checkoutsChangeOuts)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 0, 0) // single on
        dialog.listView.performItemClick(null, 1, 1) // double off
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Single out", screen.findViewById<TextView>(R.id.checkoutHelp_allowedOuts).text.toString())
        // With single out, 19 is finished by the single 19 alone.
        assertEquals("19", screen.firstRow())
        assertTrue(screen.checkouts.none { it.dart.darts.last().multiplier == 2 })
    }

    /**
     * Builds a profile whose doubles list starts with the given numbers in the given order. Going
     * through them reversed and inserting each at index 0 puts the first argument first; for
     * example, (12, 8) inserts 8 and then 12, leaving 12, 8 at the front. With no arguments the
     * default order stays.
     */
    private fun profileWithDoubles(vararg first: Int): String {
        val realm = Realm.getDefaultInstance()
        val id = UUID.randomUUID().toString()
        realm.executeTransaction {
            val marks = it.createObject(CricketMarks::class.java).apply { initializeDefaults() }
            val doubles = marks.numbersForMode(2)
            first.reversed().forEach { n -> doubles.remove(n); doubles.add(0, n) }
            it.createObject(GameVariant::class.java, id).initVariant("Ann", "#E53935", false, false, marks)
        }
        realm.close()
        return id
    }

    @Test
    fun profilesFavouriteDoubleRankedFirst() {
        // 41 without a profile ends on D16; with a profile that prefers 12 it ends on D12 (17 + 24
        // = 41).
        assertTrue(open(41).firstRow().endsWith("D16"))
        val screen = open(41, profileWithDoubles(12))
        // The first argument is the failure message, so a failure shows the row actually listed.
        assertTrue(screen.firstRow(), screen.firstRow().endsWith("D12"))
        assertEquals("Favourite doubles of Ann", screen.findViewById<TextView>(R.id.checkoutHelp_personsFavorite).text.toString())
    }

    /**
     * Multiplier 2 asks for the doubles list. The controller is returned so that tests can pause,
     * stop and destroy the screen.
     */
    private fun openDoubles(id: String) = Robolectric.buildActivity(PickDoublesActivity::class.java,
            Intent(app, PickDoublesActivity::class.java).putExtra("personId", id).putExtra("multiplier", 2)).setup()

    private fun PickDoublesActivity.row(i: Int): String {
        // Idles first, so rows rebound after a change are the ones read.
        idle()
        return findViewById<RecyclerView>(R.id.pickDoublesRec).getChildAt(i).findViewById<TextView>(R.id.numberText).text.toString()
    }

    @Test
    fun reorderedDoublesKeptAfterReopening() {
        val id = profileWithDoubles()
        val first = openDoubles(id)
        // The default order starts with 16, then 20.
        assertEquals("Double 16", first.get().row(0))
        val list = first.get().findViewById<RecyclerView>(R.id.pickDoublesRec)
        (list.adapter as ItemTouchAdapter).onItemMove(0, 1) // what the drag handle's ItemTouchHelper reports
        list.adapter!!.notifyDataSetChanged() // rows redrawn
        // onItemMove(0, 1) swaps the first two rows, so 20 now leads.
        assertEquals("Double 20", first.get().row(0))
        assertEquals("Double 16", first.get().row(1))
        first.pause().stop().destroy()

        // A fresh screen for the same profile must show the moved order, which must therefore have
        // been stored by the time of the teardown above.
        val again = openDoubles(id)
        assertEquals("Double 20", again.get().row(0))
        assertEquals("Double 16", again.get().row(1))

        // reset to defaults is what the next visit shows too
        shadowOf(again.get()).clickMenuItem(R.id.action_reset_defaults)
        // Reset is shown at once, and the reopen below checks that it was also stored.
        assertEquals(listOf("Double 16", "Double 20"), (0..1).map { again.get().row(it) })
        again.pause().stop().destroy()
        val reset = openDoubles(id).get()
        assertEquals(listOf("Double 16", "Double 20"), (0..1).map { reset.row(it) })
    }

    @Test
    fun trialCountsDaysAndItsEndOpensThePromo() {
        // One day in milliseconds. A trial date of 2 days and 1 second ago is reported as 5 days
        // left, which puts the trial at 7 days; 7 days and 1 second ago is past its end.
        val day = 86_400_000L
        prefs.edit().putLong("checkoutPrefsTryDate", System.currentTimeMillis() - 2 * day - 1000).commit()
        val during = open(120)
        assertEquals("Checkout calculator trial: 5 days left", ShadowToast.getTextOfLatestToast())
        assertTrue(!during.isFinishing)

        prefs.edit().putLong("checkoutPrefsTryDate", System.currentTimeMillis() - 7 * day - 1000).commit()
        val after = open(120)
        // Past the trial the calculator finishes itself and starts the promo screen instead.
        assertTrue(after.isFinishing)
        assertEquals("com.jalbenor.f.tom.DartBeePro.Activity.ProPromoActivity",
                shadowOf(after).nextStartedActivity.component!!.className)
    }
}
