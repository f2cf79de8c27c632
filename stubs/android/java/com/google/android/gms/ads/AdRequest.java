// Stand-in for AdMob's AdRequest (Google Mobile Ads SDK), written for this app's build only.
// It is not the real library: a request carries nothing and is only handed to the stand-in AdView.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
