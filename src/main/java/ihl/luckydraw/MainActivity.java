/*
 * Shows the start screen, whose three buttons each open another screen (Num, Gift, AddItem) and
 * close this one, while counting taps and managing a banner and an interstitial ad. The tap count,
 * ad round, ad interval and the interstitial object live in the application object cast to
 * Variables, so they carry over between screens. Each screen reads and writes them through
 * recordSpin. Opening the screen and every button tap add one to the count. Once the count passes
 * a limit that grows with the ad round, showInterstitial shows the interstitial if it has loaded
 * and then resets the count.
 */
package ihl.luckydraw;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {
	Integer totalSpins = 0;
	Integer unusedCounter = 0;
	Integer spinCount = 0;
	Integer adRound = 0;
	/**
	 * Extra spins allowed on top of adRound * adInterval before an interstitial is attempted.
	 */
	Integer adThreshold = 3;
	/**
	 * Cleared when a banner loads and set again when one fails, so recordSpin only asks for a new
	 * banner while none has loaded.
	 */
	boolean adAllowed = true;
	/**
	 * Taken from Variables rather than built here, so every screen that reads it uses the same
	 * interstitial object.
	 */
	private InterstitialAd interstitialAd;
	AdView adView;
	AdRequest adRequest;
	TextView resultText;
	Button numButton;
	Button itemButton;
	Button giftButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//setting orientation for different platform versions
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
		//add new AdRequest when app open
		MobileAds.initialize(this, getString(R.string.ad_app_id)); //admob app ID
		adView = (AdView)this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build(); //admob new Request
		adView.loadAd(adRequest); //banner request
		// Hidden right after the request, so the banner area stays empty until onAdLoaded makes it
		// visible.
		adView.setVisibility(View.GONE); //do not view the banner before loaded.
		adView.setAdListener(new AdListener() {
			//show the banner and stop further requests
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adAllowed = false;
			}
			//handle banner loading Error
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adAllowed = true;
				adView.setVisibility(View.GONE);
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
		});
		//ad interstitial ads variables
		Variables variables = (Variables)getApplicationContext();
		//Interstitial load
		try{
			interstitialAd = variables.getInterstitial();
		} catch(Exception e){ variables.setInterstitial(interstitialAd);}
		//element variables
		numButton = (Button)findViewById(R.id.buttonNum);
		itemButton = (Button)findViewById(R.id.buttonItem);
		giftButton = (Button)findViewById(R.id.buttonGift);
		resultText = (TextView)findViewById(R.id.textViewResult);
		//result animation
		Animation rotateAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(1000);
		Animation zoomAnim = new ScaleAnimation(0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoomAnim.setDuration(500);
		// Alpha stays at 0.1 from start to end, so the result text is drawn faint while it turns
		// once over one second.
		Animation fadeAnim = new AlphaAnimation(0.1f, 0.1F);
		fadeAnim.setDuration(1000);
		// Passing true makes both animations in the set share its interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(fadeAnim);
		animationSet.addAnimation(rotateAnim);
		resultText.startAnimation(animationSet);
		//button function buttonNum
		numButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button starts its screen and finishes this one, then still records one tap,
                // since finish does not end the running click handler.
                Intent i = new Intent();
                i.setClass(MainActivity.this,Num.class);
                startActivity(i);
                finish();
                recordSpin(1);
            }
        });
		//button function buttonGift
		giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MainActivity.this,Gift.class);
                startActivity(i);
                finish();
                recordSpin(1);
            }
        });
		//button function buttonItem
		itemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this,AddItem.class);
				startActivity(i);
				finish();
				recordSpin(1);
			}
		});
		// Opening the screen counts as one tap as well.
		recordSpin(1);
	}
	/////////////////////////////////Start Sub_Functions//////////////////////////////////
	///////ad interstitial ///////
	private void recordSpin(int steps){
		//add the spins to the variable
		Variables variables = (Variables)getApplicationContext();
		// Adds the steps to the stored tap count and writes the sum back, e.g. a stored count of 7
		// with steps 1 gives 8 in both spinCount and Variables.
		spinCount = variables.getTapCount() + steps;
		variables.setTapCount(spinCount);
		adRound = variables.getAdRound();
		Integer adInterval = variables.getAdInterval();
		try{
			// Asks for a new banner only if none has loaded or the last one failed, it is not on
			// screen and no load is under way; any exception here is ignored, so counting still
			// goes on.
			if(adAllowed && (!adView.isShown()) && (!adView.isLoading())){
				adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
				adView.loadAd(adRequest);
			}
		} catch(Exception error){}
		// Example: adRound 2, adInterval 5 and adThreshold 3 give a limit of 13, so the
		// interstitial is attempted from spin 14 on.
		if((spinCount > (adRound * adInterval + adThreshold))){
			// Any exception from showing the interstitial is ignored, so the tap is still counted.
			try{
				showInterstitial();}
			catch(Exception error){}
		}
	}
	/////////////////////////Show Interstitial if possible///////////////////////
	private void showInterstitial(){
		Variables variables = (Variables)getApplicationContext();
		// Read again from Variables because that object is shared by every screen.
		interstitialAd = variables.getInterstitial();
		if(interstitialAd.isLoaded()){
			// The count is reset only when an ad is actually shown, so while no ad is loaded every
			// later tap tries again.
			spinCount = 0;
			variables.setTapCount(0);
			// adRound cycles 1, 2, 3, 4, 5 and then back to 1, so the spin limit grows and then
			// falls back.
			if(adRound > 4){
				adRound = 1;
				variables.setAdRound(1);
			} else{
				adRound++;
				variables.setAdRound(adRound);
			}
			variables.setInterstitial(interstitialAd);
			interstitialAd.show();
		}else if(!interstitialAd.isLoading()){
			variables.setInterstitial(interstitialAd);
		}
	}
	/////////////end of sub functions for Main/////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_start, menu);
		return true;
	}
	@Override
	public void onDestroy() {
		// The banner is destroyed before the activity goes away; onPause pauses it before the
		// super call and onResume resumes it after.
		if (adView != null) {adView.destroy();}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		if (adView != null) {adView.pause();}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {adView.resume();}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.share) {
			// Sends plain text with the app name and its store link through a chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name)+"\nhttps://play.google.com/store/apps/details?id=ihl.luckydraw");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
			return true;
		}
		if (id == R.id.rating) {
			// Opens the store page through the market scheme, which needs an installed app that
			// handles it.
			Intent gotorating = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ihl.luckydraw"));
			startActivity(gotorating);
			return true;
		}
		if (id == R.id.info) {
			// Shows the about text for this screen in a simple dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.info));
			dialog.setMessage(getResources().getString(R.string.aboutMsgMain));
			dialog.create();
			dialog.show();
			return true;
		}
		// Items not handled above go to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
