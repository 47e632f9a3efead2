// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API): an ad that loads, shows nothing and closes, see README.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public Builder() {}

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
