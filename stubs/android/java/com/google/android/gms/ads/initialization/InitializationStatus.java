// Stand-in for AdMob's InitializationStatus (Google Mobile Ads SDK), written for this app's build only.
// It is not the real library: it carries no data and no ad service is contacted.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    public InitializationStatus() {
    }
}
