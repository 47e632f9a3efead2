/*
 * Backs a three-page statistics pager: game stats, graph list and matchup fragments, each with a
 * fixed tab title. It records which page's fragment the pager reports as primary. getCount,
 * getItem and tabTitles all assume exactly three pages.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalbenor.f.tom.DartBeePro.dartbot.GameStatsFragment;
import com.jalbenor.f.tom.DartBeePro.dartbot.GraphListFragment;
import com.jalbenor.f.tom.DartBeePro.dartbot.MatchupFragment;

public final class StatisticsPagerAdapter extends FragmentPagerAdapter {
	private String tabTitles[];
	final int tabCount;
	Fragment currentFragment;
	public StatisticsPagerAdapter(FragmentManager fm) {
		super(fm);
		tabCount = 3;
		tabTitles = new String[]{"Tab1","Tab2","Tab3"};
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built for each request. A position outside 0 to 2 returns null, and
		// the pager asks only for positions below getCount.
		Fragment frag = null;

		switch (position) {
			case 0:
				frag = new GameStatsFragment();
				break;
			case 1:
				frag = new GraphListFragment();
				break;
			case 2:
				frag = new MatchupFragment();
				break;

		}
		return frag;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// remember the fragment that is currently shown
		if(currentFragment != object){
			// The cast holds because every object handed back to the pager comes from getItem,
			// which creates only fragments.
			currentFragment = (Fragment)object;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Position must be below 3, or the array lookup throws.
		return tabTitles[position];
	}

	@Override
	public int getCount(){
		return tabCount;
	}
}
