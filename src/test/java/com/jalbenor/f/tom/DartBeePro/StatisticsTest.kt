/*
 * Drives the statistics screens against games stored through the model. RecordedGames builds
 * profiles, X01 legs and cricket games inside a Realm transaction opened by the caller. Before
 * each test, the setup stores two legs and one cricket game with increasing times, then closes
 * Realm and keeps only their ids. The tests open StatisticsActivity and move through its games
 * list, game details, charts, quick stats, rotation and layouts, and the progress and matchup
 * tabs. Between steps they idle the main looper so that fragment changes, list layout and Realm
 * change notices have all taken effect before anything is checked.
 */
package com.jalbenor.f.tom.DartBeePro

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.jalbenor.f.tom.DartBeePro.Activity.QuickstatsActivity
import com.jalbenor.f.tom.DartBeePro.Activity.StatisticsActivity
import com.jalbenor.f.tom.DartBeePro.adapters.GameListAdapter
import com.jalbenor.f.tom.DartBeePro.adapters.GraphAdapter
import com.jalbenor.f.tom.DartBeePro.dartbot.GameStatsFragment
import com.jalbenor.f.tom.DartBeePro.dartbot.GraphListFragment
import com.jalbenor.f.tom.DartBeePro.dartbot.MatchupFragment
import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.CricketMarks
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartBeePro.model.Leg
import com.jalbenor.f.tom.DartBeePro.model.Options
import com.jalbenor.f.tom.DartBeePro.model.Round
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.model.Rules
import com.jalbenor.f.tom.DartBeePro.model.Throw
import com.jalbenor.f.tom.DartsBee.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

/** Games recorded the way the X01 and cricket screens store them (through the model). */
object RecordedGames {
    /**
     * createObject needs an open transaction, so the caller must hold one; each profile gets a
     * random primary key and its own stored marks.
     */
    fun profile(realm: Realm, name: String, color: String): GameVariant =
        realm.createObject(GameVariant::class.java, UUID.randomUUID().toString())
            .apply { initVariant(name, color, false, false, realm.createObject(CricketMarks::class.java)) }

    /**
     * One Round2 for each person, numbered by the person's list index.
     */
    private fun entries(realm: Realm, people: List<GameVariant>) =
        people.mapIndexed { i, p -> realm.createObject(Round2::class.java).apply { applyVariant(p, i) } }

    /** An X01 leg: each turn is (player index, darts). */
    fun x01(realm: Realm, people: List<GameVariant>, time: Long, vararg turns: Pair<Int, List<Int>>): Leg {
        // Unlike the settings test's X01 helper, this passes all-true and all-false arrays of
        // four.
        val rules = Rules().apply { applyRules(false, 501, 1, 1, 1, BooleanArray(4) { true }, BooleanArray(4)) }
        val leg = realm.createObject(Leg::class.java, UUID.randomUUID().toString())
        // The start time is also passed as the fourth argument.
        leg.startLeg(realm.copyToRealm(rules), entries(realm, people), time, time)
        // Every turn is added to the last turn object of the last player entry; if startLeg left
        // that list empty, last() would throw.
        val turn = leg.players2.last()!!.turns.last()!!
        for ((pn, darts) in turns) {
            val t = realm.createObject(Throw::class.java)
            t.setThrowValues(pn, 0, false)
            turn.addThrow(t)
            // For example, 0 to listOf(60, 60, 60) stores one throw for player 0 holding three 60
            // darts, 180 in all.
            darts.forEach { d -> t.addDart(realm.createObject(Options::class.java).apply { setOptions(d, 1, false, true) }) }
            t.setDartCount(darts.size)
        }
        return leg
    }

    /** A cricket game: each turn is (player index, every player's score after it). */
    fun cricket(realm: Realm, people: List<GameVariant>, time: Long, vararg turns: Pair<Int, List<Int>>): CricketGame {
        val game = realm.createObject(CricketGame::class.java, UUID.randomUUID().toString())
        // The cricket targets are passed in the order 20 down to 15, then 25.
        game.initialize(entries(realm, people), time, time, 1, listOf(20, 19, 18, 17, 16, 15, 25))
        // Each Round stores the index of the player who threw and the running score of every
        // player after that turn.
        for ((pn, scores) in turns) game.turns.add(realm.createObject(Round::class.java).apply { setNumberAndScores(pn, scores) })
        return game
    }
}

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    /**
     * Ids are kept as strings because the Realm instance that stored the games is closed at the
     * end of setup.
     */
    private lateinit var leg1: String
    private lateinit var leg2: String
    private lateinit var cricket: String

    @Before
    fun record() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val people = listOf(RecordedGames.profile(realm, "Anna", "#FF0000"), RecordedGames.profile(realm, "Ben", "#0000FF"))
        // Anna: 180 and 60 in six darts (average 120); Ben: 3 and 15 (average 9)
        leg1 = RecordedGames.x01(realm, people, 1_000_000L, 0 to listOf(60, 60, 60), 1 to listOf(1, 1, 1),
            0 to listOf(20, 20, 20), 1 to listOf(5, 5, 5)).gameId
        // Leg2: Anna scores 60 in three darts (average 60), Ben 180 (average 180).
        leg2 = RecordedGames.x01(realm, people, 2_000_000L, 0 to listOf(20, 20, 20), 1 to listOf(60, 60, 60)).gameId
        // Times of 1, 2 and 3 million put cricket newest and leg1 oldest; the list shows newest
        // first.
        cricket = RecordedGames.cricket(realm, people, 3_000_000L, 0 to listOf(20, 0), 1 to listOf(20, 19), 0 to listOf(40, 19)).gameId
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Runs everything posted to the main looper, where fragment transactions, list layout and
     * Realm notices are delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): StatisticsActivity {
        val activity = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun StatisticsActivity.gamesTab() =
        supportFragmentManager.fragments.filterIsInstance<GameStatsFragment>().first()

    /**
     * The list fragment's tag; !! fails the test if the list fragment is not attached.
     */
    private fun StatisticsActivity.list(): RecyclerView =
        gamesTab().childFragmentManager.findFragmentByTag("Retained_LIT")!!.requireView()
            .findViewById(R.id.gamelistRecyclerview)

    /**
     * A RecyclerView only binds rows near the visible area, so it scrolls and lays out first;
     * findViewHolderForAdapterPosition returns null for rows that are not bound.
     */
    private fun RecyclerView.holder(position: Int): RecyclerView.ViewHolder {
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!
    }

    /**
     * Reads the order held by the adapter's data, not the order of the bound views.
     */
    private fun shownIds(list: RecyclerView) = (list.adapter as GameListAdapter).games.map { it.gameId }

    /** Opens a game from the list and returns its details' graph list. */
    private fun StatisticsActivity.open(position: Int): RecyclerView {
        list().holder(position).itemView.performClick()
        idle()
        val details: Fragment = gamesTab().childFragmentManager.findFragmentByTag("Retained_DAT")!!
        return details.requireView().findViewById(R.id.recycler_view)
    }

    @Test
    fun gamesListShowsPinnedFirstAndPinsAndDeletes() {
        val activity = start()
        val list = activity.list()
        assertEquals(listOf(cricket, leg2, leg1), shownIds(list))
        assertEquals("X01", list.holder(2).itemView.findViewById<TextView>(R.id.gamelist_type).text.toString())

        list.holder(2).itemView.findViewById<View>(R.id.gamelist_pin).performClick()
        idle()
        // Pinning the oldest leg moves it ahead of the newer games.
        assertEquals(listOf(leg1, cricket, leg2), shownIds(list))
        val realm = Realm.getDefaultInstance()
        // The pin is stored in Realm as the leg's isStarted flag.
        assertTrue(realm.where(Leg::class.java).equalTo("gameId", leg1).findFirst()!!.isStarted)

        list.holder(1).itemView.findViewById<View>(R.id.gamelist_delete).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(leg1, leg2), shownIds(list))
        // Deleting after confirming removes the cricket game from both the list and Realm.
        assertNull(realm.where(CricketGame::class.java).equalTo("gameId", cricket).findFirst())
        realm.close()
    }

    @Test
    fun x01DetailsChartTheLegsNumbersAndOpenQuickStats() {
        val screen = Robolectric.buildActivity(StatisticsActivity::class.java).setup()
        idle()
        val activity = screen.get()
        val graphs = activity.open(2)  // leg1, the oldest
        val bars = (graphs.holder(1) as GraphAdapter.BarChartViewHolder).graph.data
        // 25+: Anna's two turns, none of Ben's; 180: Anna's first turn
        assertEquals(listOf(2f, 0f), (0..1).map { bars.getDataSetByIndex(0).getEntryForIndex(it).y })
        // Dataset 5 counts 180s: Anna threw one.
        assertEquals(listOf(1f, 0f), (0..1).map { bars.getDataSetByIndex(5).getEntryForIndex(it).y })
        val legAverages = (graphs.holder(2) as GraphAdapter.LineChartViewHolder).graph.data
        // Three-dart average: Anna's 240 points in six darts give 240 / 6 × 3 = 120; Ben's 18
        // points give 9.
        assertEquals(120f, legAverages.getDataSetByIndex(0).getEntryForIndex(0).y, 0.01f)
        assertEquals(9f, legAverages.getDataSetByIndex(1).getEntryForIndex(0).y, 0.01f)

        // the full-screen button shows the same chart over the tabs; Back closes it first
        (graphs.holder(2) as GraphAdapter.LineChartViewHolder).fullScreenButton.performClick()
        idle()
        val full = activity.findViewById<LineChart>(R.id.lineChartInNewActivity)
        assertEquals(120f, full.data.getDataSetByIndex(0).getEntryForIndex(0).y, 0.01f)
        // after the process was killed the screen comes back without the chart, whose data is gone
        screen.pause().stop()
        // Saving state and then building a new activity from that bundle acts like the process
        // being killed and the screen coming back.
        val saved = Bundle().also { screen.saveInstanceState(it) }
        screen.restart().start().resume()
        val restored = Robolectric.buildActivity(StatisticsActivity::class.java).setup(saved).get()
        idle()
        assertEquals(View.GONE, restored.findViewById<View>(R.id.stats_activity_fragment_container).visibility)
        // Back on the first, still-living screen closes the full-screen chart rather than the
        // screen itself.
        activity.onBackPressed()
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stats_activity_fragment_container).visibility)

        (graphs.holder(0) as GraphAdapter.HeaderViewHolder).quickStatsButton.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(leg1, intent.getStringExtra("gameId"))
        val quick = Robolectric.buildActivity(QuickstatsActivity::class.java, intent).setup().get()
        val table = quick.findViewById<TableLayout>(R.id.score_table)
        // Row 0 holds the player names and row 2 their averages, with the players in columns 1 and
        // 2.
        fun cell(row: Int, col: Int) = ((table.getChildAt(row) as TableRow).getChildAt(col) as TextView).text.toString()
        assertEquals(listOf("Anna", "Ben"), listOf(cell(0, 1), cell(0, 2)))
        assertEquals(listOf("120", "9"), listOf(cell(2, 1), cell(2, 2)))
    }

    @Test
    fun turningTheScreenKeepsListAndDetailsOrSwitchesTheLayout() {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp")
        val screen = Robolectric.buildActivity(StatisticsActivity::class.java).setup()
        fun turn(qualifiers: String): StatisticsActivity {
            RuntimeEnvironment.setQualifiers(qualifiers)
            screen.configurationChange().visible()
            idle()
            return screen.get()
        }
        // A fragment that still exists under the tag but is hidden counts as not shown.
        fun StatisticsActivity.shown(tag: String) = gamesTab().childFragmentManager.findFragmentByTag(tag)?.takeIf { it.isVisible }
        // The game shown in details, read from the details fragment's arguments.
        fun StatisticsActivity.detailsGame() = shown("Retained_DAT")?.requireArguments()?.getString("gameId")

        // A wide but low screen still gets the phone layout, with the list alone and no details.
        var activity = turn("w640dp-h360dp") // a phone: the list alone
        assertEquals(listOf(cricket, leg2, leg1), shownIds(activity.list()))
        assertNull(activity.detailsGame())
        activity.open(2)
        activity = turn("w360dp-h640dp")
        // Turning upright keeps the opened leg in the details.
        assertEquals(leg1, activity.detailsGame())
        activity.onBackPressed()
        idle()
        // Back closes the details and returns to the list.
        assertNull(activity.detailsGame())
        assertEquals(listOf(cricket, leg2, leg1), shownIds(activity.list()))
        // deleting one of the games leaves the others listed
        activity.list().holder(2).itemView.findViewById<View>(R.id.gamelist_delete).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After deleting leg1, the other two games stay listed.
        assertEquals(listOf(cricket, leg2), shownIds(activity.list()))
        fun texts(v: View): List<CharSequence> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text)
        // The text for an empty list must not appear while games remain.
        assertFalse(activity.getString(R.string.gamelist_nodata_text) in texts(activity.gamesTab().requireView()))

        // 600 dp upright is a phone, 960 dp across a tablet: list and details side by side
        turn("w600dp-h960dp")
        activity = turn("w960dp-h800dp")
        assertTrue(activity.gamesTab().requireView().findViewById<View>(R.id.dataFragmentContainer) != null)
        // When both panes are shown, the details open on the first listed game without any click.
        assertEquals(cricket, activity.detailsGame())
        activity.list().holder(1).itemView.performClick()
        idle()
        activity = turn("w800dp-h960dp")
        // After a row click and another rotation, the details keep the game that was picked.
        assertEquals(leg2, activity.detailsGame())
        assertEquals(listOf(cricket, leg2), shownIds(activity.list()))
    }

    @Test
    fun cricketDetailsChartTheScoreByTurn() {
        val graphs = start().open(0)
        val scores = (graphs.holder(1) as GraphAdapter.LineChartViewHolder).graph.data
        val anna = scores.getDataSetByIndex(0)
        // Anna's points are at turns 1 and 3, with scores 20 and then 40; Ben's first point holds
        // the 19 he scored at turn 2.
        assertEquals(listOf(1f to 20f, 3f to 40f), (0 until anna.entryCount).map { anna.getEntryForIndex(it).let { e -> e.x to e.y } })
        assertEquals(19f, scores.getDataSetByIndex(1).getEntryForIndex(0).y)
    }

    private fun GraphListFragment.graphs(): RecyclerView = requireView().findViewById(R.id.recycler_view)

    @Test
    fun progressChartsAppearOnceTheFirstLegIsStored() {
        val realm = Realm.getDefaultInstance()
        // Only the legs are deleted; the cricket game and the profiles remain.
        realm.executeTransaction { it.where(Leg::class.java).findAll().deleteAllFromRealm() }
        val activity = start()
        // Page 2 of the pager is the progress tab.
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 2
        idle()
        // Comparing the exact class means a subclass of GraphListFragment cannot be picked here.
        val progress = activity.supportFragmentManager.fragments.first { it.javaClass == GraphListFragment::class.java } as GraphListFragment
        // With no stored legs the progress charts are hidden.
        assertEquals(View.GONE, progress.graphs().visibility)
        realm.executeTransaction { r ->
            RecordedGames.x01(r, listOf("Anna", "Ben").map { r.where(GameVariant::class.java).equalTo("name", it).findFirst()!! },
                4_000_000L, 0 to listOf(20, 20, 20))
        }
        idle()
        // The new leg must show the charts once the looper has run, with no reload of the screen.
        assertEquals(View.VISIBLE, progress.graphs().visibility)
        realm.close()
    }

    @Test
    fun progressAndMatchupChartThePickedPlayers() {
        val activity = start()
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 2
        idle()
        val progress = activity.supportFragmentManager.fragments.first { it.javaClass == GraphListFragment::class.java } as GraphListFragment
        val matchup = activity.supportFragmentManager.fragments.filterIsInstance<MatchupFragment>().first()

        assertEquals("Matchups: Anna vs Ben", matchup.buildHeader())
        // game averages of Anna in leg1 and leg2, in time order
        val averages = (progress.graphs().holder(1) as GraphAdapter.LineChartViewHolder).graph.data.getDataSetByIndex(0)
        assertEquals("Anna", averages.label)
        // Anna's averages in time order: 120 in leg1, then 60 in leg2.
        assertEquals(listOf(120f, 60f), (0 until averages.entryCount).map { averages.getEntryForIndex(it).y })

        // the progress button's dialog: leave only Ben picked
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 1
        idle()
        // The button's handler is called directly with the button's view.
        activity.onProgressfabClicked(activity.findViewById(R.id.progressFab))
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val names = (0 until dialog.listView.count).map { dialog.listView.getItemAtPosition(it).toString() }
        // Clicking Anna's entry toggles her off, so only Ben stays picked once the dialog is
        // confirmed.
        dialog.listView.performItemClick(null, names.indexOf("Anna"), 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Progress of Ben", progress.buildHeader())
        val ben = (progress.graphs().holder(1) as GraphAdapter.LineChartViewHolder).graph.data.getDataSetByIndex(0)
        // Ben's averages in time order: 9 in leg1, then 180 in leg2.
        assertEquals(listOf(9f, 180f), (0 until ben.entryCount).map { ben.getEntryForIndex(it).y })
        val realm = Realm.getDefaultInstance()
        // The choice is stored on the profile in Realm, not only on the screen.
        assertFalse(realm.where(GameVariant::class.java).equalTo("name", "Anna").findFirst()!!.isSelectedInProgress)
        realm.close()
    }
}
