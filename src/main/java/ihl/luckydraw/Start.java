package ihl.luckydraw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Splash screen that fills a progress bar and appends dots for 4.5 seconds, then turns to the
 * saved interstitial before MainActivity opens.
 */
public class Start extends Activity {
	
	private long remainingMillis;
	private int progress=0;
	TextView loadingText;
	TextView dotsText;
	ProgressBar pb;
	Integer maxProgress = 45; 
	private FirebaseAnalytics mFirebaseAnalytics; //FIREBASE
	
	private InterstitialAd interstitialAd;
	private CountDownTimer countDownTimer;
	
	/**
	 * setInterstitial stores a freshly loaded ad in the global, while this.interstitialAd keeps
	 * the old one, whose listener opens MainActivity from onAdClosed(). When isLoaded() is false,
	 * MainActivity opens at once with the tap count at 10, already past the round-0 threshold of 3.
	 */
	private void showInterstitialThenOpen() {
		Variables global = (Variables) getApplicationContext();
	global.setInterstitial(interstitialAd);
	if (interstitialAd.isLoaded()) {
	interstitialAd.show();
				} else {
		global.setTapCount(10);
		openMainActivity();
	}
	}
	
	private void openMainActivity() {
		Intent i = new Intent();
		i.setClass(Start.this, MainActivity.class);
		startActivity(i);
		finish();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	setContentView(R.layout.start);
	
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) //ANDROID 4.3
	{
	setRequestedOrientation(
	ActivityInfo.SCREEN_ORIENTATION_LOCKED); //REQUIRES API 18
	}
	
	//ADMOB
	MobileAds.initialize(this, getString(R.string.ad_app_id));
	
	//FIREBASE
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
	loadingText = (TextView) findViewById(R.id.textView2);
	dotsText = (TextView) findViewById(R.id.textView3);
	pb = (ProgressBar) findViewById(R.id.progressBar);
	
	loadingText.setText(getResources()
	.getString(R.string.loading));
	
		pb.setMax(maxProgress);
		progress = 0;
		pb.setProgress(progress);
	
	//LOAD INTERSTITIAL THAT WE HAVE SAVED
	
		Variables global = (Variables) getApplicationContext();

	try {
	this.interstitialAd = global.getInterstitial();
	} catch (Exception e) {
	global.setInterstitial(this.interstitialAd);
	this.interstitialAd = global.getInterstitial(); 
	}
	
	
	// Print out the "loading" message
	countDownTimer = new CountDownTimer(4500, 500) {

	@Override
	public void onFinish() {
	// Load the main activity
		progress=maxProgress;
		// Each tick adds 5, so nine ticks reach 45. The finish sets the maximum anyway in case
		// fewer ticks arrived.
		pb.setProgress(progress);
	showInterstitialThenOpen(); 
	}

	@Override
	public void onTick(long millisUntilFinished) {
	remainingMillis = millisUntilFinished;
	loadingText.append("。");
		progress = progress+5;
		pb.setProgress(progress);
	}
	}.start();
	
		// Attached after the timer starts. The timer's callbacks come through the main thread's
		// message queue, so none runs before onCreate returns.
		interstitialAd.setAdListener(new AdListener() {
	@Override
	public void onAdLoaded() {
	
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
	}

	@Override
	public void onAdClosed() {
	openMainActivity();
	}

	});
	}
	
	// Leaving the splash with Back stops the countdown, so it neither shows the ad nor opens
	// MainActivity afterwards.
	@Override
	protected void onDestroy() {
		countDownTimer.cancel();
		super.onDestroy();
	}
	
}
