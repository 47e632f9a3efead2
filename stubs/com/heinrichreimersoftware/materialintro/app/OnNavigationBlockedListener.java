// Stand-in for material-intro (com.heinrichreimersoftware.materialintro): a small working replacement, see README.
package com.heinrichreimersoftware.materialintro.app;

/** Told when a move away from a slide was refused by the slide or the navigation policy. */
public interface OnNavigationBlockedListener {
    int DIRECTION_FORWARD = 1;
    int DIRECTION_BACKWARD = -1;

    void onNavigationBlocked(int position, int direction);
}
