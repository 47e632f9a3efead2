/*
 * Runs an X01 leg on one screen: each input callback (single dart, long-pressed dart, whole-turn
 * total, undo) goes into the GameFlow. afterThrow then reads flow.turnState and uses it to choose
 * toasts and speech, move the input pager, redraw every score card, and either open the win dialog
 * or post the next bot dart. Each refreshAll also restarts an asynchronous checkout search. Its
 * result comes back through onCheckoutCalculated and is dropped unless it comes from the newest
 * task. Bot turns advance one dart at a time through botHandler; undo, the win dialog and leg
 * deletion remove any pending botRunnable first. GameFlow's Realm is written only between begin
 * and commit transaction calls and is closed in onDestroy.
 */
package com.jalbenor.f.tom.DartBeePro.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.jalbenor.f.tom.DartBeePro.Activity.game.BaseGameActivity;
import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartBeePro.CustomViews.CustomScrollViewPager;
import com.jalbenor.f.tom.DartBeePro.Dataholders.JsonAble.ScoreCardDataHolder;
import com.jalbenor.f.tom.DartBeePro.Dataholders.ScoreCell;
import com.jalbenor.f.tom.DartBeePro.Helpers.Cast.CastManager;
import com.jalbenor.f.tom.DartBeePro.adapters.ScoreCardAdapter;
import com.jalbenor.f.tom.DartBeePro.adapters.TabPagerAdapter;
import com.jalbenor.f.tom.DartBeePro.adapters.game.multiplier.ScoreCardManager;
import com.jalbenor.f.tom.DartBeePro.adapters.game.multiplier.ScoreCardScrollListener;
import com.jalbenor.f.tom.DartBeePro.adapters.game.multiplier.ScoreCardSpanSizeLookup;
import com.jalbenor.f.tom.DartBeePro.ads.ScoreAdProvider;
import com.jalbenor.f.tom.DartBeePro.checkout.CheckoutFinder;
import com.jalbenor.f.tom.DartBeePro.checkout.Dart;
import com.jalbenor.f.tom.DartBeePro.checkout.DartCombo;
import com.jalbenor.f.tom.DartBeePro.engine.GameFlow;
import com.jalbenor.f.tom.DartBeePro.engine.GameRules;
import com.jalbenor.f.tom.DartBeePro.engine.SpeechAnnouncer;
import com.jalbenor.f.tom.DartBeePro.engine.bot.ThrowSimulator;
import com.jalbenor.f.tom.DartBeePro.input.InputButtonResponder;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;
import com.jalbenor.f.tom.DartBeePro.model.Round2;
import com.jalbenor.f.tom.DartBeePro.stats.PlayerStats;
import com.jalbenor.f.tom.DartBeePro.tasks.CalculateTask;
import com.jalbenor.f.tom.DartBeePro.tasks.GameStatsTask;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.ArrayList;

import io.realm.Realm;

/**
 * The X01 game screen: score cards on top, the input pages below. Every dart or turn total goes
 * through the GameFlow of the leg named by the extra "gameId"; its turnState drives the toasts,
 * the voice and the dialogs. Bots throw through their ThrowSimulator.
 */
public class MainActivity extends BaseGameActivity implements InputButtonResponder {

    /**
     * Handed to ScoreAdProvider together with the saved instance state in onCreate.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /** Pause between two darts of a bot, so its turn can be followed. */
    private static final long BOT_DART_DELAY = 700;
    /** Darts reported for a turn entered as a total. */
    private static final int DARTS_PER_TURN = 3;

    /**
     * Set in onCreate only after the leg is found, so it stays null when the activity finishes
     * early; onDestroy, undo, acceptsInput and onBackPressed check for that.
     */
    public GameFlow flow;
    /**
     * Owns the score card list and its RecyclerView settings; every per-card update in this class
     * goes through it.
     */
    public ScoreCardManager scm;
    public CustomScrollViewPager pager;
    public TabPagerAdapter pagerAdapter;
    public SpeechAnnouncer speech;
    public ScoreAdProvider adProvider;
    public CastManager castManager;

    /**
     * Read back from the saved state on recreation and passed to GameStatsTask by the statistics
     * menu item.
     */
    private String gameId;
    private TextView statusText;
    /**
     * One lazily built CheckoutFinder per player index, sized to the player count in onCreate and
     * filled by finderFor.
     */
    private CheckoutFinder[] finders;
    /**
     * The newest checkout search; onCheckoutCalculated compares against it to drop results from
     * cancelled or older tasks.
     */
    private CalculateTask checkoutTask;
    /**
     * True only while showCurrentPage changes the page, so onInputPageSelected does not store a
     * page the flow chose itself.
     */
    private boolean pageFromFlow;
    /**
     * The value of the bot's previous dart, fed back into aimAtScoring for the next one.
     */
    private int lastBotValue;
    /**
     * Bound to the main looper so bot darts run on the UI thread and can touch views and the flow
     * directly.
     */
    private final Handler botHandler = new Handler(Looper.getMainLooper());
    /**
     * A single reusable instance, so removeCallbacks can cancel a pending bot dart before a new
     * one is posted.
     */
    private final Runnable botRunnable = new Runnable() {
        @Override
        public void run() {
            throwBotDart();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state wins over the intent so a recreated screen reopens the same leg.
        gameId = savedInstanceState != null ? savedInstanceState.getString("gameId") : getIntent().getStringExtra("gameId");

        // A short-lived Realm used only for the existence check; GameFlow works with its own
        // instance.
        Realm realm = Realm.getDefaultInstance();
        boolean exists = gameId != null && realm.where(Leg.class).equalTo("gameId", gameId).findFirst() != null;
        realm.close();
        // Without a matching leg the screen closes before any view or field is set up, which is
        // why later code tolerates a null flow, speech or castManager.
        if (!exists) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.statusText);
        flow = new GameFlow(gameId);
        // Sized once, so each player index keeps its cached CheckoutFinder for the whole leg.
        finders = new CheckoutFinder[flow.game.getPlayerCount()];

        SharedPreferences prefs = getDefPrefs();
        // Each preference falls back to the default given here when it is absent; both voice
        // floats default to 0.5.
        speech = new SpeechAnnouncer(this,
                prefs.getBoolean("forceEnglishTotals", true),
                prefs.getBoolean("speakTotals", false),
                prefs.getBoolean("speakMessages", false),
                prefs.getInt("speakPointsLeftMode", 0),
                prefs.getBoolean("speakRecoms", false),
                prefs.getFloat("voiceSpeed", .5f),
                prefs.getFloat("voicePitch", .5f));
        adProvider = new ScoreAdProvider(this, AD_UNIT_ID, savedInstanceState);

        // Must run before CastManager is built and before refreshAll, since both use scm.
        setupScoreCards();

        pager = findViewById(R.id.inputPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setScrollDurationFactor(2);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onInputPageSelected(position);
            }
        });

        // refreshAll calls castManager, so this has to exist before the first refresh below.
        castManager = new CastManager(this, scm);

        // Runs before refreshAll so the current card's turn-input flag is read from the restored
        // page.
        showCurrentPage();
        refreshAll();
        // A leg reopened after it was won goes straight to the win dialog and never posts bot
        // darts.
        if (flow.game.hasWinner()) {
            showWinDialog(flow.game.getWinner().getSortOrder());
        } else {
            // Starts bot play at once if the reopened leg sits on a turn that scheduleBot hands to
            // a bot.
            scheduleBot();
        }
    }

    /**
     * Builds one card per player and picks the layout by count: up to two players share one
     * horizontal row, and more than two use a two-column grid with two visible rows.
     */
    private void setupScoreCards() {
        int n = flow.game.getPlayerCount();
        int current = flow.game.getStartScore();
        boolean grid = n > 2;
        // Example: 3 players on a phone give size 1, a card height of 110 dp and a grid recycler
        // 220 dp tall; tablets add 2 to whichever size is chosen.
        int size = n <= 2 ? 2 : (n <= 4 ? 1 : 0);
        if (AppUtils.isTablet(this)) {
            size += 2;
        }
        ArrayList<ScoreCardDataHolder> cards = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Round2 player = flow.game.getPlayers().get(i);
            ScoreCardDataHolder card = new ScoreCardDataHolder();
            card.setName(player.getName());
            // Falls back to a dark grey when the stored colour string does not parse.
            card.setColorString(isColor(player.getColorString()) ? player.getColorString() : "#212121");
            card.setScoreCardSize(size);
            card.setHideSets(flow.game.getRules().isLegsMode());
            card.setRecoms(new String[]{"", "", ""});
            // Every card except the one at the current index starts dark.
            card.setDark(i != current);
            cards.add(card);
        }

        RecyclerView recycler = findViewById(R.id.scoreCardRecycler);
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Density converts dp to pixels; with density 2 and size 2 the height is (90 + 40) * 2 =
        // 260 px.
        float cardHeight = (90 + 20 * size) * density;
        scm = new ScoreCardManager(cards, recycler, this, grid);
        GridLayoutManager layoutManager;
        if (grid) {
            layoutManager = new GridLayoutManager(this, 2);
            scm.itemsPerRow = 2;
            scm.columnCount = 2;
            scm.rowsPerPage = 2;
            // One vertical scroll step is exactly one card row.
            scm.scrollStepY = cardHeight;
            // An odd count puts the first card across both columns.
            scm.headerShown = n % 2 == 1;
            if (scm.headerShown) {
                // The lookup reads scm.headerShown, so that flag must be set before this line.
                layoutManager.setSpanSizeLookup(new ScoreCardSpanSizeLookup(scm));
            }
            ViewGroup.LayoutParams params = recycler.getLayoutParams();
            params.height = Math.round(cardHeight * scm.rowsPerPage);
            recycler.setLayoutParams(params);
        } else {
            layoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
            // Example: two players on a 1080 px wide screen scroll 540 px per card, the same width
            // each card gets below.
            scm.scrollStepX = screenWidth / (float) n;
        }
        recycler.setLayoutManager(layoutManager);
        recycler.addOnScrollListener(new ScoreCardScrollListener(scm));
        float cardWidth = grid ? screenWidth / 2f : screenWidth / (float) n;
        scm.scoreCardAdapter = new ScoreCardAdapter(cards, cardWidth, cardHeight, true, scm.headerShown, this);
        recycler.setAdapter(scm.scoreCardAdapter);
    }

    /**
     * Color.parseColor throws for a string it cannot read; catching RuntimeException turns any
     * such failure into false.
     */
    private static boolean isColor(String s) {
        try {
            Color.parseColor(s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Fills every card from the flow and marks the current player and dart. */
    public void refreshAll() {
        // Cards are filled first so the highlight, underline and scroll below work on current
        // data.
        int n = flow.game.getPlayerCount();
        int current = flow.game.getStartScore();
        for (int i = 0; i < n; i++) {
            refreshCard(i);
        }
        scm.highlightRow(current);
        scm.setUnderlinedPn2(current);
        scm.setRedDn2(current, flow.game.getMaxRounds());
        scm.scrollTo(current, 300, false);
        statusText.setText(flow.getStatusText(this));
        // Every card is sent to the receiver only while a cast session is active.
        if (castManager.getCastSession() != null) {
            castManager.sendAllScoreCards();
        }
        // Every refresh restarts the checkout search, because the rest or the darts left may have
        // changed.
        requestCheckout();
    }

    /**
     * Pushes one player's scores into its card data and, if that card has a bound view holder,
     * straight into its views.
     */
    private void refreshCard(int i) {
        ScoreCardDataHolder card = scm.getScoreCard(i);
        // For the current player the live pager page decides the turn-input flag; other players,
        // and any player before the pager exists, use the page stored by the flow.
        scm.setTurnInput2(i, i == flow.game.getStartScore() && pager != null
                ? pager.getCurrentItem() == 1 : flow.getInputPage(i) == 1);
        for (int dart = 0; dart < 3; dart++) {
            scm.setDartScore2(i, dart, flow.getPendingScore(dart, i));
        }
        scm.setTotal2(i, flow.getPlayerRoundCount(i));
        scm.setLegs2(i, flow.getPlayerScore(i), flow.getLegLimit());
        card.setRemPoints(flow.getPlayerRest(i));
        card.setSets(getString(R.string.x01_sets_string, Integer.toString(flow.getPlayerRoundScore(i)),
                Integer.toString(flow.getRoundLimit())));
        card.setLiveAvg(AppUtils.formatDecimal(new PlayerStats(flow.game, i).getAverage()));
        // A null holder means no view is bound for this card, so only the card data is updated.
        ScoreCardAdapter.ScoreCardViewHolder holder = scm.getViewHolder(i);
        if (holder != null) {
            holder.remainingPointsView.setText(Integer.toString(card.getRemPoints()));
            holder.setsView.setText(card.getSets());
            holder.liveAvgView.setText(card.getLiveAvg());
        }
    }

    /**
     * Example: with three players, the first call for index 1 builds its finder from the flow's
     * finish flags and that player's entry, and later calls reuse it.
     */
    private CheckoutFinder finderFor(int index) {
        if (finders[index] == null) {
            finders[index] = new CheckoutFinder(flow.getFinishFlags(), flow.createPlayerEntry(index));
        }
        return finders[index];
    }

    /** Starts the search for the current player's best finish with the darts left in this turn. */
    private void requestCheckout() {
        // Cancelling first keeps at most one search running and makes any late result from the old
        // task fail the identity check in onCheckoutCalculated.
        if (checkoutTask != null) {
            checkoutTask.cancel(true);
            checkoutTask = null;
        }
        int current = flow.game.getStartScore();
        for (int i = 0; i < flow.game.getPlayerCount(); i++) {
            // Clears stale suggestions from the other players' cards, skipping cards whose first
            // suggestion is already empty.
            if (i != current && !"".equals(scm.getScoreCard(i).getRecoms()[0])) {
                scm.setRecoms2(i, new String[]{"", "", ""});
            }
        }
        // After a win no search is started, but the cleanup above still runs.
        if (flow.game.hasWinner()) {
            return;
        }
        // The result returns through onCheckoutCalculated with this task as its argument, which is
        // how stale tasks are recognised.
        checkoutTask = new CalculateTask(this, new ScoreCell(finderFor(current), flow.getPlayerRest(current),
                current, flow.game.getMaxRounds(), false));
        checkoutTask.execute();
    }

    /**
     * Ignores results from any task but the newest and any that arrive after flow is gone; a null
     * combo clears the suggestions on that card.
     */
    public void onCheckoutCalculated(DartCombo combo, CalculateTask task) {
        if (task != checkoutTask || flow == null) {
            return;
        }
        checkoutTask = null;
        scm.setRecoms2(task.params.index, combo != null ? combo.dartNames() : new String[]{"", "", ""});
        if (castManager.getCastSession() != null) {
            castManager.sendScoreCard(task.params.index, scm.getScoreCard(task.params.index), flow.game.getPlayerCount());
        }
        if (combo != null) {
            // The checkout is announced with the dart count the task was built with, not a value
            // read afresh from the flow.
            speech.announceCheckout(combo, task.params.dartCount);
            speech.speakQueued();
        }
    }

    /**
     * Renders each inner array as one table row, with null cells shown empty; nesting a horizontal
     * scroll inside a vertical one lets wide and long tables scroll both ways.
     */
    public void showStatsTables(String[][] tables) {
        TableLayout table = new TableLayout(this);
        // Example: density 2 gives pad 8 px, so cells get 16 px side padding and 8 px top and
        // bottom.
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        for (String[] row : tables) {
            TableRow tableRow = new TableRow(this);
            for (String cell : row) {
                TextView tv = new TextView(this);
                tv.setText(cell != null ? cell : "");
                tv.setPadding(2 * pad, pad, 2 * pad, pad);
                tableRow.addView(tv);
            }
            table.addView(tableRow);
        }
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.addView(table);
        ScrollView vertical = new ScrollView(this);
        vertical.addView(horizontal);
        new AlertDialog.Builder(this)
                .setTitle(R.string.x01_stats_title)
                .setView(vertical)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---- input -------------------------------------------------------------------------------

    private boolean acceptsInput() {
        // Input is refused while isCurrentDone() is true, the same condition under which
        // scheduleBot posts bot darts, so the keypad cannot interleave with a bot turn.
        return flow != null && flow.turnState != 6 && !flow.game.hasWinner() && !flow.isCurrentDone();
    }

    @Override
    public void recordDart(int value, int mult) {
        if (!acceptsInput()) {
            return;
        }
        // Captured before submitting because the current index can move on once the turn ends, and
        // afterThrow reports on the thrower.
        int thrower = flow.game.getStartScore();
        flow.submitThrow(value, mult, pager.getCurrentItem());
        afterThrow(thrower);
    }

    /** A long press records the dart and ends the turn: its remaining darts score nothing. */
    @Override
    public void recordDartLongPress(int value, int mult) {
        if (!acceptsInput()) {
            return;
        }
        int thrower = flow.game.getStartScore();
        int page = pager.getCurrentItem();
        flow.submitThrow(value, mult, page);
        // Pads the turn with zero-point darts while turnState stays 1 or 2 and no new round has
        // begun; after a long-pressed first dart, misses are submitted one at a time until the
        // flow reports something else.
        while ((flow.turnState == 1 || flow.turnState == 2) && !flow.isRoundStart()) {
            flow.submitThrow(0, 1, page);
        }
        afterThrow(thrower);
    }

    @Override
    public void submitScore(int score) {
        if (!acceptsInput()) {
            return;
        }
        int thrower = flow.game.getStartScore();
        flow.startTurn(score, DARTS_PER_TURN);
        afterThrow(thrower);
    }

    @Override
    public void undo() {
        if (flow == null) {
            return;
        }
        // The pending bot dart and any speech are stopped first so neither acts on the state being
        // rewound.
        botHandler.removeCallbacks(botRunnable);
        speech.stopSpeaking();
        flow.rewindTurn();
        // When rewinding leaves turnState at 7, the screen is left as it is.
        if (flow.turnState == 7) {
            return;
        }
        // Rewinding out of a won leg clears the stored winner inside a Realm write transaction,
        // which Realm requires for changes to managed objects.
        if (flow.game.hasWinner()) {
            flow.realm.beginTransaction();
            flow.setWinner(-1);
            flow.realm.commitTransaction();
        }
        showCurrentPage();
        refreshAll();
    }

    /** Reacts to the flow's turnState after a dart or turn of the player at index thrower. */
    private void afterThrow(int thrower) {
        // turnState is read once, so every branch below sees the value left by this throw.
        int state = flow.turnState;
        int n = flow.game.getPlayerCount();
        String name = flow.getPlayerName(thrower);
        replaySound();
        switch (state) {
            case 2:
                Toast.makeText(this, getString(R.string.x01_toast_start_refused, name), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, getString(R.string.main_toast_bust, name), Toast.LENGTH_SHORT).show();
                speech.announceBust(name);
                break;
            case 4: {
                // scorePair gives the thrower's legs and the highest leg count among the others
                // for the message.
                String[] legs = scorePair(thrower, false);
                Toast.makeText(this, getString(R.string.main_toast_wonleg, name, legs[0], legs[1]), Toast.LENGTH_LONG).show();
                speech.announceLegWon(name, legs[0], legs[1]);
                break;
            }
            case 5: {
                String[] sets = scorePair(thrower, true);
                Toast.makeText(this, getString(R.string.main_toast_wonset, name, sets[0], sets[1]), Toast.LENGTH_LONG).show();
                speech.announceSetWon(name, sets[0], sets[1]);
                break;
            }
        }
        if (flow.isRoundStart() || state >= 3) {
            // The thrower's turn is over.
            speech.announceNumber(flow.getPendingRoundScore(), state);
            // For state 6 the next player's rest and the ad check are skipped because the win
            // dialog follows.
            if (state != 6) {
                int next = flow.game.getStartScore();
                speech.announceScore(flow.getPlayerName(next), flow.getPlayerRest(next), state);
                adProvider.shouldShowScoreAd(flow.getAllScores(), flow.getFinishValue(), thrower, n);
            }
            // Switches the pager to the page the now current player last used.
            showCurrentPage();
        }
        // speakQueued runs once, after all the announcements above.
        speech.speakQueued();
        refreshAll();
        // Only state 6 ends in the win dialog; every other state may hand the next dart to a bot.
        if (state == 6) {
            Toast.makeText(this, getString(R.string.main_playerwonToast, name), Toast.LENGTH_LONG).show();
            showWinDialog(thrower);
        } else {
            scheduleBot();
        }
    }

    /** The legs (or sets) of the thrower and of the best of the others. */
    private String[] scorePair(int thrower, boolean sets) {
        // Example: a thrower on 2 legs with others on 1 and 0 gives {"2", "1"}; with no other
        // player the second value stays 0.
        int best = 0;
        for (int i = 0; i < flow.game.getPlayerCount(); i++) {
            if (i != thrower) {
                best = Math.max(best, sets ? flow.getPlayerRoundScore(i) : flow.getPlayerScore(i));
            }
        }
        int own = sets ? flow.getPlayerRoundScore(thrower) : flow.getPlayerScore(thrower);
        return new String[]{Integer.toString(own), Integer.toString(best)};
    }

    // ---- input pages, one per player -------------------------------------------------------------

    /** Shows the input page the current player used last. */
    private void showCurrentPage() {
        // Skipped before the pager exists and while isCurrentDone() holds, the condition
        // scheduleBot uses for bot turns.
        if (pager == null || flow.isCurrentDone()) {
            return;
        }
        int page = flow.getInputPage(flow.game.getStartScore());
        if (page != pager.getCurrentItem()) {
            // The flag is set only around setCurrentItem, so a selection callback raised during
            // that call is not saved back as the player's choice.
            pageFromFlow = true;
            pager.setCurrentItem(page, true);
            pageFromFlow = false;
        }
    }

    private void onInputPageSelected(int page) {
        int current = flow.game.getStartScore();
        // The card flag follows every page change, including the flow's own; only the saving below
        // is limited to user changes.
        scm.setTurnInput2(current, page == 1);
        if (pageFromFlow || flow.isCurrentDone()) {
            return;
        }
        // The chosen page is written to the player's record through setStatus inside a Realm
        // transaction; without a record nothing is stored.
        GameVariant person = GameRules.getPlayerRecord(flow.game, current, flow.realm);
        if (person != null) {
            flow.realm.beginTransaction();
            person.setStatus(page);
            flow.realm.commitTransaction();
        }
    }

    // ---- bots ---------------------------------------------------------------------------------

    private void scheduleBot() {
        // Removing first keeps at most one bot dart pending; one is posted only when nobody has
        // won and isCurrentDone() holds.
        botHandler.removeCallbacks(botRunnable);
        if (flow.turnState != 6 && !flow.game.hasWinner() && flow.isCurrentDone()) {
            botHandler.postDelayed(botRunnable, BOT_DART_DELAY);
        }
    }

    /** One dart of the current bot: at a finish when one is in reach, else at the scoring trebles. */
    private void throwBotDart() {
        // Rechecked because the game can change between posting and running.
        if (flow.turnState == 6 || flow.game.hasWinner() || !flow.isCurrentDone()) {
            return;
        }
        int current = flow.game.getStartScore();
        // Each player index has its own simulator slot in flow.bots.
        ThrowSimulator bot = flow.bots[current];
        int rest = flow.getPlayerRest(current);
        int value;
        if (rest == flow.getFinishValue() && !flow.canFinishOn(1)) {
            // Not started yet and a single does not start: aim at an allowed double or treble 20.
            int mult = flow.canFinishOn(2) ? 2 : 3;
            // Example: if doubles may start, mult 2 aims at 40 with multiplier 2; otherwise it
            // aims at 60 with multiplier 3.
            value = bot.throwSegment(20 * mult, mult);
        } else {
            // Darts left in the turn are 3 minus getMaxRounds(); the first dart of the best finish
            // found becomes the aim.
            DartCombo combo = finderFor(current).bestCheckout(rest, 3 - flow.game.getMaxRounds());
            if (combo != null) {
                Dart aim = combo.getDarts().get(0);
                value = bot.throwSegment(aim.total(), aim.getMultiplier());
            } else {
                // With no finish found, aimAtScoring gets 3 and the bot's previous value.
                value = bot.aimAtScoring(3, lastBotValue);
            }
        }
        // A miss is recorded as a single, and a treble bull becomes a single bull because the
        // board has no treble bull.
        int mult = value == 0 ? 1 : bot.multiplier;
        if (value == Dart.BULL && mult == 3) {
            mult = 1;
        }
        lastBotValue = value;
        // Bot darts are always submitted with input page 0.
        flow.submitThrow(value, mult, 0);
        // Takes the same afterThrow path as human input, which posts the next bot dart unless the
        // leg is won.
        afterThrow(current);
    }

    // ---- dialogs ------------------------------------------------------------------------------

    public void showWinDialog(final int winner) {
        botHandler.removeCallbacks(botRunnable);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_dialog_won_title, flow.getPlayerName(winner)))
                .setMessage(R.string.main_dialog_won_message)
                .setCancelable(false)
                .setPositiveButton(R.string.main_dialog_won_confirmButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // When forceShowAd returns true, finishing waits until the ad provider
                        // runs the pending action.
                        if (adProvider.forceShowAd(winner)) {
                            adProvider.setPendingAction(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.main_dialog_won_backButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Going back undoes the last turn, which also clears the stored winner.
                        undo();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // flow is null when onCreate finished early, so the default back handling applies.
        if (flow == null) {
            super.onBackPressed();
            return;
        }
        if (flow.game.hasWinner()) {
            showWinDialog(flow.game.getWinner().getSortOrder());
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final int leader = flow.findLeaderIndex();
        // With no throws recorded, the leg can be deleted outright; clear() runs inside a
        // transaction before the screen finishes.
        if (GameRules.getAllThrows(flow.game).isEmpty()) {
            builder.setTitle(R.string.main_dialog_delete_title)
                    .setMessage(R.string.main_dialog_delete_message)
                    .setPositiveButton(R.string.main_dialog_delete_deletebutton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            botHandler.removeCallbacks(botRunnable);
                            flow.realm.beginTransaction();
                            flow.game.clear();
                            flow.realm.commitTransaction();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.main_dialog_delete_saveButton, finishListener());
        } else if (leader == -1) {
            builder.setTitle(R.string.main_dialog_tied_title)
                    .setMessage(R.string.main_dialog_tied_message)
                    .setPositiveButton(R.string.main_dialog_tied_saveButton, finishListener());
        } else {
            builder.setTitle(R.string.main_dialog_end_game_title)
                    .setMessage(getString(R.string.main_dialog_end_game_mes, flow.getPlayerName(leader)))
                    .setNegativeButton(R.string.main_dialog_end_game_save_button, finishListener())
                    .setPositiveButton(R.string.main_dialog_end_game_end_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            flow.realm.beginTransaction();
                            // The leader is written as winner inside a transaction before the win
                            // dialog opens.
                            flow.setWinner(leader);
                            flow.realm.commitTransaction();
                            Toast.makeText(getApplicationContext(), getString(R.string.main_playerwonToast, flow.getPlayerName(leader)), Toast.LENGTH_LONG).show();
                            showWinDialog(leader);
                        }
                    });
        }
        builder.show();
    }

    /**
     * Shared listener for every save-and-leave button: it dismisses the dialog and finishes
     * without writing anything.
     */
    private DialogInterface.OnClickListener finishListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
    }

    // ---- menu: cast, checkout help, statistics, new game ---------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cast = menu.findItem(R.id.action_cast);
        if (cast != null && castManager != null) {
            // Hidden when no cast context is available; the title switches between start and stop
            // depending on whether a session exists.
            cast.setVisible(castManager.getCastContext() != null);
            cast.setTitle(castManager.getCastSession() != null ? R.string.x01_menu_stop_cast : R.string.x01_menu_cast);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cast) {
            CastContext context = castManager.getCastContext();
            if (context != null) {
                if (castManager.getCastSession() != null) {
                    // Ends the running cast session or starts one, depending on the current
                    // session.
                    context.getSessionManager().endCurrentSession(true);
                } else {
                    context.getSessionManager().startSession(new Intent());
                }
            }
            return true;
        } else if (id == R.id.action_checkout_help) {
            int current = flow.game.getStartScore();
            Intent intent = new Intent(this, Checkout_activity.class);
            // The helper screen gets the current player's variant id, rest, darts left (3 minus
            // getMaxRounds()) and the allowed finish flags.
            intent.putExtra("personId", flow.game.getPlayers().get(current).getVariantId());
            intent.putExtra("rempoints", flow.getPlayerRest(current));
            intent.putExtra("dartsleft", 3 - flow.game.getMaxRounds());
            intent.putExtra("allowedOuts", flow.getFinishFlags());
            startActivity(intent);
            return true;
        } else if (id == R.id.action_game_stats) {
            // GameStatsTask computes the statistics for this gameId using the stat names from
            // resources.
            new GameStatsTask(getResources().getStringArray(R.array.statNames), this).execute(gameId);
            return true;
        } else if (id == R.id.action_new_game) {
            Intent intent = new Intent(this, NewGamePopupX01.class);
            // BaseNewGameActivity skips its resume snackbar when this extra is true.
            intent.putExtra("fromGameScreen", true);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- lifecycle ----------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // castManager is null when onCreate finished early.
        CastContext context = castManager != null ? castManager.getCastContext() : null;
        if (context != null) {
            // Listens for session changes only while resumed; onPause removes the same listener.
            context.getSessionManager().addSessionManagerListener(castManager.getSessionListener(), CastSession.class);
            // Picks up a session that was started or ended while the screen was paused.
            castManager.setCastSession(context.getSessionManager().getCurrentCastSession());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CastContext context = castManager != null ? castManager.getCastContext() : null;
        if (context != null) {
            context.getSessionManager().removeSessionManagerListener(castManager.getSessionListener(), CastSession.class);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the same leg after recreation.
        outState.putString("gameId", gameId);
        if (adProvider != null) {
            adProvider.saveState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending bot darts and the checkout search so neither runs after the Realm below is
        // closed.
        botHandler.removeCallbacks(botRunnable);
        if (checkoutTask != null) {
            checkoutTask.cancel(true);
        }
        if (speech != null) {
            speech.stopSpeaking();
            if (speech.tts != null) {
                speech.tts.shutdown();
            }
        }
        if (flow != null) {
            // Closes GameFlow's Realm last, after the callbacks that use it are removed.
            flow.realm.close();
        }
    }
}
