/*
 * Stand-in for the ad service's full-screen ad: no network. A loaded ad is ready at once; showing
 * it has nothing to show, so it is used up and its listener hears at once that it was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The stand-in serves every ad unit alike. */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Whether an ad is still loading: never, as it is ready at once. */
    public boolean isLoading() {
        return false;
    }

    /**
     * Never calls onAdOpened and calls onAdClosed at once, unlike the real ad, which closes only
     * when dismissed.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
