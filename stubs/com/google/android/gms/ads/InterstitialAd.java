// Stand-in for the Google Mobile Ads SDK, which is not served here: a full-screen ad that never
// loads, so isLoaded() answers false, show() has nothing to show and no listener is ever called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored, unlike the SDK.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
