/*
 * Stand-in for the ad service's MobileAds: no network, so there is nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * The body is empty, while the real initializer starts the ad SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
