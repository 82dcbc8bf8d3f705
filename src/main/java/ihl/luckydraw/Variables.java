/*
 * Application-wide holder shared by the activities: a tap counter, the interstitial round and its
 * interval, and a single interstitial ad. onCreate sets the tap count and round to 0 and the
 * interval to 5, then starts loading the first ad.
 */
package ihl.luckydraw;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Variables extends Application  {
/**
 * These fields are boxed Integers, so the getters return null until onCreate has run.
 */
private Integer tapCount;
private Integer spareValue;
private Integer adRound;
private Integer adInterval;

private InterstitialAd interstitial;

public InterstitialAd getInterstitial() {
    return interstitial;
}


/**
 * The argument is replaced at once by a new InterstitialAd that starts loading, so getInterstitial
 * then returns that new ad. A caller that passed its own ad keeps it and can still show it.
 */
public void setInterstitial(InterstitialAd interstitial) {
	
	this.interstitial = interstitial;
	//re-initiate the AdMob
			AdRequest adRequest =
			        new AdRequest.Builder().build();
			        this.interstitial = new InterstitialAd(this);
			        this.interstitial.setAdUnitId(this
			                        .getString(R.string.admob_interstitial_id));
			        this.interstitial.loadAd(adRequest);
}

public void setTapCount(Integer tapCount) {
    this.tapCount = tapCount;
}

public Integer getTapCount() {
    return tapCount;
}

public void setAdRound(Integer adRound) {
    this.adRound = adRound;
}

public Integer getAdRound() {
    return adRound;
}

public Integer getAdInterval() {
    return adInterval;
}

@Override
 public void onCreate() {
        super.onCreate();
        tapCount=0;
        spareValue=0;
        adRound=0;
        adInterval = 5; // multiplier for the tap threshold before an interstitial is shown

        AdRequest adRequest =
        new AdRequest.Builder().build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(this
                        .getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
    }
}
