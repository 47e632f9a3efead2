// Stand-in for material-intro (com.heinrichreimersoftware.materialintro): a small working replacement, see README.
package com.heinrichreimersoftware.materialintro.slide;

import androidx.fragment.app.Fragment;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

/**
 * One page of the intro: its content and its two background colours (resource ids). A SlideFragment
 * decides itself when the user may go on or back; any other fragment always lets them.
 */
public abstract class Slide {
    private Fragment fragment;
    private final int background;
    private final int backgroundDark;

    Slide(Fragment fragment, int background, int backgroundDark) {
        this.fragment = fragment;
        this.background = background;
        this.backgroundDark = backgroundDark;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public int getBackground() {
        return background;
    }

    public int getBackgroundDark() {
        return backgroundDark;
    }

    public boolean canGoForward() {
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoForward();
    }

    public boolean canGoBackward() {
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoBackward();
    }
}
