/*
 * Stand-in for the ad service's AdRequest: a request for the ad stand-ins, which need nothing
 * from it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Names a test device; the stand-in serves every device alike. */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            // Keeps no settings, unlike the real request.
            return new AdRequest();
        }
    }
}
