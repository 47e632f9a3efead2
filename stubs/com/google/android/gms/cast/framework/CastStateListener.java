// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework): a small working replacement with no device behind it, see README.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
