/*
 * Hosts a three-tab statistics screen backed by a Realm database, coordinating floating action
 * buttons, a fullscreen graph overlay and player-selection dialogs. Page changes in the ViewPager
 * and the flags selectionEnabled and gameDetailsOpen feed updateFabVisibility, which decides which
 * share button shows on the first tab. Selection and details listeners register with the activity.
 * It calls them after a dialog changes stored selections or graph preferences, and when
 * share-selection mode starts or ends. Chart data arrives through onDataReady and is shown in a
 * fragment overlay, which onBackPressed removes first. Every handler uses the Realm instance
 * opened in onCreate, and onDestroy closes it.
 */
package com.jalbenor.f.tom.DartBeePro.Activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity;
import com.jalbenor.f.tom.DartBeePro.AppUtils;
import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder;
import com.jalbenor.f.tom.DartBeePro.Helpers.DataCallback;
import com.jalbenor.f.tom.DartBeePro.adapters.StatisticsPagerAdapter;
import com.jalbenor.f.tom.DartBeePro.dartbot.FullscreenGraphFragment;
import com.jalbenor.f.tom.DartBeePro.dartbot.GameStatsFragment;
import com.jalbenor.f.tom.DartBeePro.logic.charts.GameExporter;
import com.jalbenor.f.tom.DartBeePro.model.CricketGame;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends BaseActivity implements DataCallback {

	PagerAdapter pagerAdapter;
	Realm realm;
	AlertDialog graphSettingsDialog;
	AlertDialog progressDialog;
	AlertDialog matchupDialog;
	/**
	 * Index of the page last selected in the pager; updateFabVisibility and onMatchupFabClicked
	 * act only when it matches their tab. It starts at 0 and is not written to the saved instance
	 * state.
	 */
	int selectedTab = 0;
	/**
	 * True while the fullscreen graph overlay is in the container; onBackPressed checks it first
	 * and removes the overlay before handling anything else.
	 */
	boolean fragmentShown = false;
	/**
	 * True while the user is picking games to share; it decides which of the two share buttons
	 * shows and is kept across recreation through onSaveInstanceState.
	 */
	boolean selectionEnabled = false;
	/**
	 * Set by setGameDetailsOpen and cleared by onBackPressed; while true, no share button is shown
	 * on the first tab.
	 */
	private boolean gameDetailsOpen = false;
	private List<DetailsListener> detailsListeners = new ArrayList<>();
	private List<SelectionListener> selectionListeners = new ArrayList<>();
	/**
	 * Fullscreen graph fragment, added under the tag RetainedFragment so that onCreate can look it
	 * up again after recreation.
	 */
	private FullscreenGraphFragment retainedFragment;

	/**
	 * Listeners are kept in registration order. The list allows duplicates, so a listener added
	 * twice is called twice, and remove drops only its first occurrence.
	 */
	public final synchronized void addSelectionListener(SelectionListener listener) {

		this.selectionListeners.add(listener);
	}
	public final synchronized void removeSelectionListener(SelectionListener listener) {

		this.selectionListeners.remove(listener);
	}

	/**
	 * Calls every selection listener in order with the same flag; callers pass true after the
	 * matchup selection is stored and false after the progress selection, and the graph settings
	 * dialog sends both.
	 */
	final synchronized void notifySelectionListeners(boolean onlyLegs) {
		for (SelectionListener listener : selectionListeners) {
			listener.onSelectionChanged(onlyLegs);
		}
	}

	/**
	 * Changes only the flag and the buttons; unlike onShareFabClicked, it does not notify details
	 * listeners.
	 */
	public final void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
		this.updateFabVisibility();
	}

	public interface SelectionListener {

		void onSelectionChanged(boolean onlyLegs);
	}

	public interface DetailsListener {

		void onDetailsChanged(boolean onlyLegs);
	}

	public final synchronized void addDetailsListener(DetailsListener listener) {

		this.detailsListeners.add(listener);
	}
	public final synchronized void removeDetailsListener(DetailsListener listener) {

		this.detailsListeners.remove(listener);
	}

	/**
	 * Called on entering or leaving share-selection mode, passing the new value of
	 * selectionEnabled.
	 */
	private void notifyDetailsListeners(boolean onlyLegs) {
		for (DetailsListener listener : detailsListeners) {
			listener.onDetailsChanged(onlyLegs);
		}
	}

	/**
	 * Each call builds a new graph fragment around the given data and replaces whatever the
	 * container held. graphData is set directly on the instance rather than through fragment
	 * arguments, which is why onCreate discards a restored fragment whose data is null.
	 */
	@Override
	public final void onDataReady(ChartDataHolder cl) {

		retainedFragment = new FullscreenGraphFragment();
		retainedFragment.graphData = cl;
		showRetainedFragment();
	}

	private void showRetainedFragment() {

		// Replacing under the fixed tag keeps at most one overlay in the container, and that tag
		// is what onCreate searches for after recreation.
		this.getSupportFragmentManager().beginTransaction().replace(R.id.stats_activity_fragment_container, retainedFragment, "RetainedFragment").commit();
		this.findViewById(R.id.stats_activity_fragment_container).setVisibility(View.VISIBLE);
		this.fragmentShown = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_activity);
		// Realm must be initialised before getDefaultInstance is called below.
		Realm.init(this.getApplicationContext());

		Toolbar toolbar = findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);

		// Initialises the charting library's Utils with this context before any chart is drawn.
		Utils.init(this);


		realm = Realm.getDefaultInstance();
		//If rotated, do nothing, else update selected games list so that all are marked unselected
		if (savedInstanceState != null) {
			// These keys match the ones written in onSaveInstanceState; a key that is absent reads
			// as false.
			gameDetailsOpen = savedInstanceState.getBoolean("gameDetailsIsOpen");
			selectionEnabled = savedInstanceState.getBoolean("selectionEnabled");
		} else {
			//Ensure no old marked legs are still marked.
			RealmResults<Leg> selectedLegs = realm.where(Leg.class).equalTo("selected", Boolean.TRUE).findAll();
			// Realm requires writes to managed objects to happen inside a transaction, so the loop
			// is wrapped in begin and commit.
			realm.beginTransaction();
			for (Leg leg : selectedLegs) {
				leg.setFinished(false);
			}
			realm.commitTransaction();
		}
		//If no rankings in progress/matchup tabs, mark the first 2 non-bot players
		RealmResults<GameVariant> bots = realm.where(GameVariant.class).equalTo("bot", Boolean.FALSE).findAll();
		// Runs only when no variant is marked for the matchup tab and at least one variant with
		// bot false exists. The bounds check marks just one when only one exists; with bots.size()
		// of 1, only index 0 is set.
		if (realm.where(GameVariant.class).equalTo("selectedInMatchupTab", Boolean.TRUE).count() == 0 && bots.size() > 0) {
			realm.beginTransaction();
			for (int i = 0; i < 2; i++) {
				if ( i < bots.size() ) {
					bots.get(i).setSelectedInMatchup(true);
				}
			}
			realm.commitTransaction();
		}
		// Same rule for the progress tab, checked independently, so one tab can be seeded while
		// the other keeps its stored choice.
		if (realm.where(GameVariant.class).equalTo("selectedInProgressTab", Boolean.TRUE).count() == 0 && bots.size() > 0) {
			realm.beginTransaction();
			for (int i = 0; i < 2; i++) {
				if ( i < bots.size() ) {
					bots.get(i).setSelectedInProgress(true);
				}
			}
			realm.commitTransaction();
		}

		retainedFragment = (FullscreenGraphFragment)getSupportFragmentManager().findFragmentByTag("RetainedFragment");
		// A graph restored after the process was killed has lost its data, so it is dropped.
		if (retainedFragment != null && retainedFragment.graphData == null) {
			getSupportFragmentManager().beginTransaction().remove(retainedFragment).commitNow();
			retainedFragment = null;
		}
		if (retainedFragment != null) {
			showRetainedFragment();
		}
		pagerAdapter = new StatisticsPagerAdapter(getSupportFragmentManager());

		final TabLayout tabs = findViewById(R.id.tabber);
		ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Stored before updateFabVisibility runs, because that method returns early unless
				// selectedTab is 0.
				selectedTab = position;
				long numberOfGames = realm.where(Leg.class).count();

				FloatingActionButton fab = findViewById(R.id.shareGamesFab);
				FloatingActionButton cancelFab = findViewById(R.id.confirmShareFab);
				FloatingActionButton progressFab = findViewById(R.id.progressFab);
				FloatingActionButton matchupFab = findViewById(R.id.matchupFab);

				// All four buttons are hidden first so that only the one for the new page, if any,
				// is shown; with no legs stored, none are shown.
				fab.hide();
				cancelFab.hide();
				progressFab.hide();
				matchupFab.hide();

				if (numberOfGames <= 0) {
					return;
				}

				if (position == 0) {
					updateFabVisibility();
				} else if (position == 1) {
					progressFab.show();
				} else if (position == 2) {
					matchupFab.show();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// setupWithViewPager creates the tabs from the adapter, so the three getTabAt calls below
		// rely on it supplying at least three pages.
		tabs.setupWithViewPager(pager);

		//noinspection ConstantConditions
		tabs.getTabAt(0).setText(getString(R.string.tab1));
		tabs.getTabAt(1).setText(getString(R.string.tab2));
		tabs.getTabAt(2).setText(getString(R.string.tab3));

		//Position the share fabs in code
		boolean tablet = AppUtils.isTablet(this);
		FloatingActionButton rightFab = this.findViewById(R.id.shareGamesFab);
		FloatingActionButton leftFab = this.findViewById(R.id.confirmShareFab);
		// Converts the standard 56 dp button size to pixels; at 480 dpi this gives 56 * 480 / 160
		// = 168 px.
		float fabSizeInPixels = 56 * getResources().getDisplayMetrics().densityDpi / 160f;
		float rightHandX;
		float leftHandX;
		if (tablet) {
			float dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.gamelistColunnWidth);
			//Place middle of fab on centre of list
			leftHandX = (dimensionPixelSize / 2f) - fabSizeInPixels / 2;
			float marginPixelSize = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			// The right button sits against the right edge of the list column, inset by one
			// margin.
			rightHandX = dimensionPixelSize - marginPixelSize - fabSizeInPixels;
		}
		else {
			float screenWidth = AppUtils.getScreenWidth(this);
			// On phones, both buttons are placed relative to the full screen width. With 1080 px
			// and a 168 px button, the left one starts at 540 - 84 = 456 px, and with a 48 px
			// margin the right one starts at 1080 - 48 - 168 = 864 px.
			leftHandX = (screenWidth / 2f) - fabSizeInPixels / 2;
			float marginPixelSize = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			rightHandX = screenWidth - marginPixelSize - fabSizeInPixels;
		}
		leftFab.setX(leftHandX);
		rightFab.setX(rightHandX);
		// Sets the buttons for the starting state without waiting for a page change.
		updateFabVisibility();
	}

	/**
	 * Only the first tab uses the share buttons, and there at most one of them shows. None shows
	 * while game details are open or no legs are stored; confirmShareFab shows in selection mode,
	 * and shareGamesFab shows otherwise.
	 */
	public final void updateFabVisibility() {
		if (this.selectedTab != 0) {
			return;
		}
		FloatingActionButton fab = findViewById(R.id.shareGamesFab);
		FloatingActionButton cancelFab = findViewById(R.id.confirmShareFab);
		fab.hide();
		cancelFab.hide();
		if (gameDetailsOpen) {
			return;
		}
		long numberOfGames = realm.where(Leg.class).count();
		if (numberOfGames == 0 ) {
			return;
		}
		else if (selectionEnabled) {
			cancelFab.show();
		} else {
			fab.show();
		}
	}

	public final void setGameDetailsOpen(boolean open) {
		this.gameDetailsOpen = open;
		this.updateFabVisibility();
	}

	@Override
	public void onBackPressed() {
		// Back is consumed in stages: the graph overlay first, then selection mode, then an open
		// detail page inside a visible GameStatsFragment. Only when none applies does the activity
		// handle it normally.
		if (fragmentShown) {
			getSupportFragmentManager().beginTransaction().remove(retainedFragment).commit();
			findViewById(R.id.stats_activity_fragment_container).setVisibility(View.GONE);
			fragmentShown = false;
			return;
		}
		if (selectionEnabled) {
			selectionEnabled = false;
			notifyDetailsListeners(selectionEnabled);
			updateFabVisibility();
			return;
		}
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible() && fragment instanceof GameStatsFragment) {
				GameStatsFragment gsf = (GameStatsFragment) fragment;
				// The game id and type are cleared on every visible GameStatsFragment, even when
				// its child back stack is empty and back falls through.
				gsf.setGameId(null);
				gsf.setGameType(null);
				FragmentManager fragmentManager = gsf.getChildFragmentManager();
				// Counted before popBackStack, which runs asynchronously, so the value reflects
				// whether there was an entry to close.
				boolean closedFragment = fragmentManager.getBackStackEntryCount() != 0;
				gsf.getChildFragmentManager().popBackStack();
				if (closedFragment) {
					gameDetailsOpen = false;
					updateFabVisibility();
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_stats, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_graph_settings) {
			final CharSequence[] items = {getString(R.string.graphSmoothing), getString(R.string.timeAxis), getString(R.string.drawDots)};
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			// Defaults when a key has never been written are smoothing on, time axis off and dots
			// on; the array order must match items and the which indices below.
			boolean[] pos = {prefs.getBoolean("smoothing", true),
					prefs.getBoolean("timeAxis", false),
					prefs.getBoolean("drawDots", true)};

			DialogInterface.OnMultiChoiceClickListener dialogClickListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					if (which == 0) {
						// Each toggle is written at once with apply, so the preferences change
						// even if the dialog is dismissed without pressing OK; OK only triggers
						// the redraw.
						prefs.edit().putBoolean("smoothing", isChecked).apply();
					}
					else if (which == 1) {
						prefs.edit().putBoolean("timeAxis", isChecked).apply();
					}
					else if (which == 2) {
						prefs.edit().putBoolean("drawDots", isChecked).apply();
					}
				}
			};

			//Refresh both graph kinds when ok is pressed
			DialogInterface.OnClickListener dialogOKClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					notifySelectionListeners(true);
					notifySelectionListeners(false);
				}
			};
			AlertDialog.Builder adb = new AlertDialog.Builder(this );
			adb.setTitle(R.string.advStats_dialog_graphSettings_title).setMultiChoiceItems(items, pos, dialogClickListener).setPositiveButton(getString(R.string.ok), dialogOKClickListener);
			graphSettingsDialog = adb.create();
			graphSettingsDialog.show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	public void onMatchupFabClicked(View view) {
		// Only acts on the matchup tab.
		if ( selectedTab != 2 ) {
			return;
		}

		//Use the on-disk game list as a reference
		List<GameVariant> games = realm.where(GameVariant.class).findAll();
		// selected, seqs and copy share the index order of games, which both the dialog's which
		// argument and the OK loop rely on.
		boolean[] selected = new boolean[games.size()];
		CharSequence[] seqs = new CharSequence[games.size()];
		for (int i = 0; i < seqs.length; i++) {
			selected[i] = games.get(i).isSelectedInMatchup();
			seqs[i] = games.get(i).getDisplayName();
		}
		//The in-ram selected gamelist for modification.
		final ArrayList<Boolean> copy = new ArrayList<>();
		for (boolean aSelected1 : selected) {
			copy.add(aSelected1);
		}

		//Track changes to the multi-choice selection
		DialogInterface.OnMultiChoiceClickListener dialogClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Changes live only in copy until OK is pressed; Cancel leaves the stored flags
				// untouched.
				copy.set(which, (Boolean) isChecked);
			}
		};

		//Store the selection when ok is pressed, unless nothing is selected
		DialogInterface.OnClickListener dialogOKClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// All flags are written inside one transaction, so when nothing is left selected,
				// cancelTransaction rolls every write back and the previous selection stays
				// stored.
				realm.beginTransaction();
				for (int i = 0; i < copy.size(); i++) {
					games.get(i).setSelectedInMatchup(copy.get(i));
				}
				if (copy.contains(Boolean.TRUE)) {
					realm.commitTransaction();
					notifySelectionListeners(true);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.noPlayersSelectedMatchupError), Toast.LENGTH_LONG).show();
					realm.cancelTransaction();
				}
			}
		};

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.matchupPlayerSelectTitle));
		adb.setMultiChoiceItems(seqs, selected, dialogClickListener).setPositiveButton(getString(R.string.ok), dialogOKClickListener).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		matchupDialog = adb.create();
		matchupDialog.show();

	}

	//Display instructions, then listen for clicks
	public void onShareFabClicked(View view) {
		Toast.makeText(this, R.string.toast_shareExplain, Toast.LENGTH_LONG).show();
		selectionEnabled = true;
		notifyDetailsListeners(selectionEnabled);
		updateFabVisibility();
	}

	public void onConfirmShareFabClicked(View v) {
		// Both legs and cricket games carry a selected flag; the export goes ahead if either kind
		// has at least one marked.
		RealmResults<Leg> selectedLegs = this.realm.where(Leg.class).equalTo("selected", Boolean.TRUE).findAll();
		RealmResults<CricketGame> selectedCricketGames = this.realm.where(CricketGame.class).equalTo("selected", Boolean.TRUE).findAll();

		if (selectedLegs.size() + selectedCricketGames.size() == 0) {
			Toast.makeText(this, "No games!", Toast.LENGTH_SHORT).show();
			return;
		}

		//Export the selected games
		GameExporter.exportGames(selectedLegs, selectedCricketGames, this, this.realm);

		// After exporting, selection mode ends, and listeners and buttons are updated the same way
		// as on back press.
		selectionEnabled = false;
		notifyDetailsListeners(selectionEnabled);
		updateFabVisibility();
	}

	/**
	 * Unlike onMatchupFabClicked, there is no tab check here.
	 */
	public void onProgressfabClicked(View view) {
		//Use the on-disk game list as a reference
		List<GameVariant> games = realm.where(GameVariant.class).findAll();
		boolean[] selected = new boolean[games.size()];
		CharSequence[] seqs = new CharSequence[games.size()];
		for (int i = 0; i < seqs.length; i++) {
			selected[i] = games.get(i).isSelectedInProgress();
			seqs[i] = games.get(i).getDisplayName();
		}
		//The in-ram selected gamelist for modification.
		final ArrayList<Boolean> copy = new ArrayList<>();
		for (boolean aSelected1 : selected) {
			copy.add(aSelected1);
		}
		//Track changes to the multi-choice selection
		DialogInterface.OnMultiChoiceClickListener dialogClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				copy.set(which, (Boolean) isChecked);
			}
		};

		//Store the selection when ok is pressed, unless nothing is selected
		DialogInterface.OnClickListener dialogOKClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// As in the matchup dialog, cancelling the transaction when no player is
					// checked discards every write; this dialog notifies listeners with false.
					realm.beginTransaction();
					for (int i = 0; i < copy.size(); i++) {
						games.get(i).setSelectedInProgress(copy.get(i));
					}
					if (copy.contains(Boolean.TRUE)) {
						realm.commitTransaction();
						notifySelectionListeners(false);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.noPlayersSelectedError), Toast.LENGTH_LONG).show();
						realm.cancelTransaction();
					}
			}
		};

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.playerSelectTitle));
		adb.setMultiChoiceItems(seqs, selected, dialogClickListener).setPositiveButton(getString(R.string.ok), dialogOKClickListener).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		progressDialog = adb.create();
		progressDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Open dialogs are dismissed so they do not outlive the activity's window, and the Realm
		// opened in onCreate is closed last.
		if (graphSettingsDialog != null) {
			graphSettingsDialog.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (matchupDialog != null) {
			matchupDialog.dismiss();
		}

		realm.close();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putBoolean("gameDetailsIsOpen", gameDetailsOpen);
		outState.putBoolean("selectionEnabled", selectionEnabled);
	}
}
