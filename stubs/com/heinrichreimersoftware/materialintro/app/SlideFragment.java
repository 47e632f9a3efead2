// Stand-in for material-intro (com.heinrichreimersoftware.materialintro): a small working replacement, see README.
package com.heinrichreimersoftware.materialintro.app;

import androidx.fragment.app.Fragment;

/** A slide's content; a subclass can hold the intro on its slide until the user has done something. */
public class SlideFragment extends Fragment {

    public boolean canGoForward() {
        return true;
    }

    public boolean canGoBackward() {
        return true;
    }

    /** Call after canGoForward/canGoBackward may have changed, so the intro's buttons follow. */
    public void updateNavigation() {
        if (getActivity() instanceof IntroActivity) {
            ((IntroActivity) getActivity()).updateNavigation();
        }
    }
}
