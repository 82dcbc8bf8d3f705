/*
 * Stand-in for the ad service's banner view: no network. loadAd serves a blank banner at once and
 * tells the listener from the main thread, so a listener set after loadAd still hears it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Never calls onAdFailedToLoad, unlike the real view, which reports loads that fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether a banner is still loading: never, as it is served at once. */
    public boolean isLoading() {
        return false;
    }

    public void resume() {
    }

    public void pause() {
    }

    /** The listener hears nothing more. */
    public void destroy() {
        listener = null;
    }
}
