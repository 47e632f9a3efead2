/*
 * Supplies three input pages to a pager through a FragmentManager. It creates a new fragment for
 * each index and records the current page in currentFragment.
 */
package com.jalbenor.f.tom.DartBeePro.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalbenor.f.tom.DartBeePro.input.DartPortraitFragment;
import com.jalbenor.f.tom.DartBeePro.input.TabletInputFragment;
import com.jalbenor.f.tom.DartBeePro.input.TurnInputFragment;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    private static int pageCount = 3;

    /**
     * Set from the object handed in to setPrimaryItem(). It stays null until that is first called.
     */
    public Fragment currentFragment;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int i) {
        // Indices 0 to 2 map to the portrait, turn and tablet input fragments. getCount keeps
        // requests within that range; any other index returns null.
        switch (i) {
            case 0:
                return new DartPortraitFragment();
            case 1:
                return new TurnInputFragment();
            case 2:
                return new TabletInputFragment();
        }
        return null;
    }

    // Keeps track of the fragment handed in as the current page
    @Override
    public final void setPrimaryItem(final ViewGroup container, int position, final Object object) {
        // The field is reassigned only when the page object changes, but the superclass call runs
        // every time.
        if (this.currentFragment != object) {
            this.currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public final int getCount() {
        return pageCount;
    }
}
