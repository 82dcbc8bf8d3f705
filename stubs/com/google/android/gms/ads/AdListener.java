/*
 * Stand-in for the ad service's AdListener: callbacks that the screens override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad has loaded. */
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    /** A shown ad was closed. */
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
