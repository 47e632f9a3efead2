// Stand-in for material-intro (com.heinrichreimersoftware.materialintro): a small working replacement, see README.
package com.heinrichreimersoftware.materialintro.app;

/** Decides whether the intro may leave a slide forwards or backwards. */
public interface NavigationPolicy {
    boolean canGoForward(int position);

    default boolean canGoBackward(int position) {
        return true;
    }
}
