/*
 * Stand-in for the ad service's AdListener: callbacks that the screens override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad has loaded. */
    public void a() {
    }

    public void b() {
    }

    /** A shown ad was closed. */
    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
