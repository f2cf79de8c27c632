// Stand-in for AdMob's OnInitializationCompleteListener (Google Mobile Ads SDK), written for this app's
// build only. It is not the real library.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
