// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API): an ad that loads, shows nothing and closes, see README.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    private MobileAds() {}

    /** Remembers the id; there is no ad service to contact. */
    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }
}
