// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API): an ad that loads, shows nothing and closes, see README.
package com.google.android.gms.ads;

/** Callbacks of an ad; every one does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}
