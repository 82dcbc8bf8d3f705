/*
 * Draws lottery numbers without repetition from a range the user enters, and keeps a numbered
 * history of the draws. Editing either bound, or tapping reset, empties the pool and the history
 * and rebuilds the pool through fillPool. Each draw takes one number out of the pool and appends a
 * row to resultList, which feeds the list view. User actions also add to a tap count held in the
 * Variables application object: every counted action may request a banner, while reset, leaving
 * for MainActivity and opening the screen also test the count against a per-round threshold before
 * showing the shared interstitial.
 */
package ihl.luckydraw;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;

public class Num extends AppCompatActivity {

	EditText editTextFrom;
	EditText editTextTo;
	Button drawButton;
	Button resetButton;
	TextView resultView;
	TextView fromLabel;
	TextView toLabel;
	ListView listView;

	ArrayList<String> resultList;
	ArrayAdapter<String> resultAdapter;

	/**
	 * The defaults 1 and 10 are written into the two edit fields in onCreate. The text watchers
	 * replace them with 0 whenever the text does not parse as an int.
	 */
	Integer fromValue = 1;
	Integer toValue = 10;
	/**
	 * Numbers the history rows. Reset and any range edit set it back to 0.
	 */
	int drawCount = 0;
	int lastDrawn = 0;
	LinearLayout linearLayout;
	/**
	 * Holds the numbers still available to draw. fillPool rebuilds it and drawNumber removes from
	 * it.
	 */
	NumberPool remaining = new NumberPool();
	Random random = new Random();
	Button mainButton;
	Integer pendingCount = 0;

	AdView adView; //BANNER
	 AdRequest adRequest; //BANNER
	 /**
	  * Local copy of the tap count; the copy stored in Variables is the one that persists across
	  * activities.
	  */
	 Integer clickCount = 0; //BANNER
	
	private InterstitialAd interstitialAd; //INTERSTITIAL
	 Integer interstitialCount = 0; //INTERSTITIAL
	 /**
	  * Base number of taps before the first interstitial. In round 0 the check passes on the
	  * fourth tap, since 4 > 0*5+3.
	  */
	 Integer adThreshold = 3; //INTERSTITIAL
	 /**
	  * Gate for banner reloads. The listener's onAdLoaded() callback sets it false, which stops
	  * further loadAd calls, and a failed load sets it true again.
	  */
	 boolean adsEnabled = true;
	
	 /**
	  * Adds amount to the shared tap count without testing the interstitial threshold. A new
	  * banner is requested only while adsEnabled is true and the banner is neither on screen nor
	  * loading. Any exception from the ad view is dropped.
	  */
	 private void incrementAndLoadBanner(int amount) {
			Variables global = (Variables) getApplicationContext();
			
			this.clickCount = global.getTapCount()+ amount;
			global.setTapCount(clickCount);
			
			try{
				if (adsEnabled&&!adView.isShown()&&!adView.isLoading()){
					
					adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();

					adView.loadAd(adRequest);
					
				}
			} catch(Exception e){								
			}

		}
	 
	 private void incrementAndMaybeShowAd(int amount) {
			Variables global = (Variables) getApplicationContext();
			
			this.clickCount = global.getTapCount()+ amount;
			global.setTapCount(clickCount);

			// The round and the interval are read from Variables, so the threshold carries over
			// between activities.
			this.interstitialCount = global.getAdRound();
			Integer adInterval = global.getAdInterval();

			//BANNER
			try{
				if (adsEnabled&&!adView.isShown()&&!adView.isLoading()){
					
					adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();

					adView.loadAd(adRequest);//BANNER
					
				}
			} catch(Exception e){								
			}

			// The threshold is round*interval+3. With the interval of 5, round 0 needs more than 3
			// taps, round 1 more than 8 and round 5 more than 28.
			if (clickCount>(interstitialCount*adInterval+adThreshold)){
				//SHOW INTERSTITIAL AD
				
				try{
					showInterstitial();
				} catch(Exception e){								
				}
				
			}


		}
	 
	 /**
	  * Shows the ad only if it has already loaded. In that case it resets the tap count to 0 and
	  * moves the round on: 0 to 4 step up by one, and 5 wraps back to 1. If no ad is loaded and
	  * none is loading, it only asks Variables to start a fresh one.
	  */
	 private void showInterstitial() {
		 
			Variables global = (Variables) getApplicationContext();
		 interstitialAd = global.getInterstitial();//INTERSTITIAL
		 
		 //INTERSTITIAL ON
			if (interstitialAd.isLoaded()) { // if AdMob has an ad, show the ad.
				clickCount=0; //TAP COUNT
				global.setTapCount(0);
				
				if (interstitialCount>4){
					interstitialCount = 1;
				}
				else{
					interstitialCount = interstitialCount+1;
				}
				global.setAdRound(interstitialCount);
				
				// setInterstitial puts a new, loading ad into Variables, while this local
				// reference still holds the loaded ad that show() uses on the next line.
				global.setInterstitial(interstitialAd); //LOAD NEXT INTERSTITIAL
				
				interstitialAd.show();

			} else if (!interstitialAd.isLoading()) { 
				global.setInterstitial(interstitialAd); //LOAD NEXT INTERSTITIAL
			} 
			//INTERSTITIAL OFF
		}
	 
	/**
	 * Shows a number from a random index, removes it from the pool and appends a row of the dai
	 * string, the running count and the number to the history. It then scrolls the list to the
	 * last row. With one number or none left, it shows the finish text and draws nothing.
	 */
	public void drawNumber(TextView result) {
		if (remaining.size()<=1)
			result.setText(R.string.finish);
		else{
			Random rand = new Random();
			// nextInt needs a positive bound, and the size<=1 guard above keeps this bound at
			// least 1.
			int index = rand.nextInt(remaining.size()-1);
			result.setText(String.valueOf(remaining.get(index)));
			int localLastDrawn = remaining.get(index);
			remaining.remove(index);

			lastDrawn = localLastDrawn;
			drawCount++;

			resultList.add(getResources().getString(R.string.dai) + " "
					+ drawCount + "  :       " + String.valueOf(lastDrawn));

			// Reset and range edits detach the adapter with setAdapter(null), so it is attached
			// again here before the list can show rows.
			listView.setAdapter(resultAdapter);
			listView.setSelection(listView.getAdapter().getCount() - 1);
		}
	}

	/**
	 * Builds the pool upward from the smaller bound. range counts both ends in either order, e.g.
	 * 1 and 10 (or 10 and 1) give 10. The pool holds range+1 numbers and replaces the old pool.
	 */
	public void fillPool() {
		int range=0;
		try{
			range = fromValue >= toValue
					? fromValue - toValue + 1
					: toValue - fromValue + 1;
		}
		catch(Exception e){
			range=1;
		}

		if (fromValue >= toValue) {
			remaining.fill(toValue, range + 1L);
		} else {
			remaining.fill(fromValue, range + 1L);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.num);

		// SCREEN_ORIENTATION_LOCKED exists only from API 18, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
		
		//BANNER
				MobileAds.initialize(this, getString(R.string.ad_app_id));
				adView = (AdView)this.findViewById(R.id.adView);
				 adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();

				adView.loadAd(adRequest);
							
				// The banner loads while hidden and is only made visible in the listener's
				// onAdLoaded() callback. A failed load hides it again.
				adView.setVisibility(View.GONE);
				adView.setAdListener(new AdListener() {
					@Override public void onAdLoaded() {
						super.onAdLoaded();
						
						adView.setVisibility(View.VISIBLE);
						adsEnabled = false;
					}
					@Override public void onAdFailedToLoad(int i) {
						super.onAdFailedToLoad(i);
						adsEnabled = true;
						adView.setVisibility(View.GONE);
					}
					@Override public void onAdOpened() {
						super.onAdOpened();
					}
					@Override public void onAdClosed() {
						super.onAdClosed();
					}
					@Override public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}
				});
				
		//INTERSTITIAL
		// Prepare the Interstitial Ad
		
		Variables global = (Variables) getApplicationContext();
		// showInterstitial reads the ad from Variables again before each use, so this field is
		// refreshed before any ad is shown.
		try{
		interstitialAd = global.getInterstitial(); 
		} catch (Exception e){
			global.setInterstitial(interstitialAd); 
		}
		
		editTextFrom = (EditText) findViewById(R.id.editTextFrom);
		editTextTo = (EditText) findViewById(R.id.editTextTo);
		drawButton = (Button) findViewById(R.id.button);
		resetButton = (Button) findViewById(R.id.buttonReset);
		resultView = (TextView) findViewById(R.id.textViewResult);
		fromLabel = (TextView) findViewById(R.id.textView);
		toLabel = (TextView) findViewById(R.id.textView2);

		// The fields are filled before the text watchers are added, so setting these defaults
		// neither clears the pool nor counts taps.
		editTextFrom.setText(String.valueOf(fromValue));
		editTextTo.setText(String.valueOf(toValue));

		linearLayout = (LinearLayout) findViewById(R.id.linearlayouta);
		mainButton = (Button) findViewById(R.id.button2);
		listView = (ListView) findViewById(R.id.listView);

		// Builds the first pool from the defaults 1 and 10.
		fillPool();

		resultList = new ArrayList<String>();
		resultAdapter =
				new ArrayAdapter<String>(
						this,
						R.layout.custom_simple_list_item,
						resultList);

		listView.setAdapter(resultAdapter);

		// To Draw numbers

		drawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Animation animation2 =
						AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.slide);
				try {
					// Exceptions from drawNumber are swallowed, so the slide animation and the tap
					// count still run.
					drawNumber(resultView);
				} catch (Exception e) {
				}

				resultView.startAnimation(animation2);
				// Draw taps only raise the count and may reload the banner. The higher count is
				// tested the next time reset, back or screen opening calls
				// incrementAndMaybeShowAd.
				incrementAndLoadBanner(1);

			}
		});

		// Reset Button
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation animation =
						AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.fadeout2);
				resultView.startAnimation(animation);
				listView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {


					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing waits until the fade has finished, so the old results stay
						// visible while they fade out.
						try {
							remaining.clear();
							resultList.clear();
							drawCount = 0;
						} catch (Exception e) {
						}
						try {

							listView.setAdapter(null);
							resultView.setText(R.string.start);
							fillPool();
						} catch (Exception e) {
						}
					}
				});
				// The tap is counted when the button is pressed, not when the animation ends.
				incrementAndMaybeShowAd(1);
			}
		});

		// To main Activity
		mainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Num.this, MainActivity.class);
				startActivity(intent);
				// finish() does not end this method, so the ad check below still runs after
				// MainActivity has been started.
				finish();

				incrementAndMaybeShowAd(1);

			}
		});

		//RANGE INPUT
		
		editTextFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke discards the pool and the history. An empty or non-numeric entry
				// falls back to 0, and fillPool then uses 0 as that bound.
				try {
					remaining.clear();
					resultList.clear();
					drawCount = 0;
				} catch (Exception e) {
				}

				try {

					fromValue = Integer.parseInt(s.toString());
				} catch (Exception e) {
					fromValue = 0;
				}
				try {

					listView.setAdapter(null);
					resultView.setText(R.string.start);
					fillPool();
				} catch (Exception e) {
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit of the field counts as one tap.
				incrementAndLoadBanner(1);
			}

		});

		//RANGE INPUT
		
		editTextTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					remaining.clear();
					resultList.clear();
					drawCount = 0;
				} catch (Exception e) {
				}
				try {

					toValue = Integer.parseInt(s.toString());
				} catch (Exception e) {
					toValue = 0;
				}

				try {

					listView.setAdapter(null);
					resultView.setText(R.string.start);
					fillPool();
				} catch (Exception e) {
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				incrementAndLoadBanner(1);
			}

		});

		//Clear Textfield after Long Click

		fromLabel.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {


				// Setting null shows empty text and fires the From watcher above, which sets the
				// bound to 0 and rebuilds the pool.
				editTextFrom.setText(null);
				incrementAndLoadBanner(1);

				return false;
			}
		});

		toLabel.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {


				editTextTo.setText(null);
				incrementAndLoadBanner(1);

				return false;
			}
		});

// Opening the screen counts as one tap. If the count carried over from other screens is already
// past the threshold, the interstitial can show straight away.
incrementAndMaybeShowAd(1);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	//BANNER
		@Override public void onDestroy(){
			
			// The banner is destroyed, paused and resumed alongside the activity's own lifecycle.
			if(adView!=null){ adView.destroy(); }
			super.onDestroy();
		}

		//BANNER
		@Override public void onPause(){
	    	
	    	if(adView!=null){ adView.pause(); }
	    	super.onPause();
	    }
	    
	    @Override public void onResume(){
	    	super.onResume();
	    	//ADMOB
	    	
	    	if(adView!=null){ adView.resume(); }    	
	    }

	    //MENU
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {
			case R.id.info:
				AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
				dialog1.setTitle(getResources().getString(R.string.info));
				dialog1.setMessage(getResources().getString(R.string.aboutMsg));
				dialog1.create();
				dialog1.show();
				return true;
			case R.id.result:
				Intent shareIntent2 =
						new Intent(android.content.Intent.ACTION_SEND);

				shareIntent2.setType("text/plain");
				shareIntent2.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.app_name));

				StringBuilder sb = new StringBuilder();
				// Each history row is followed by " ; " and a newline. The message is the results
				// heading, a blank line and then the rows, so an empty history sends only the
				// heading.
				for (int i = 0; i < resultAdapter.getCount(); i++) {

					String current = resultAdapter.getItem(i) + " ; \n";
					sb.append(current);
				}
				String resultsTitle = getResources().getString(R.string.results);

				String shareMessage2 = resultsTitle + "\n\n" + sb.toString();


				String shareTitle2 =
						getResources().getString(R.string.shareresults);

				shareIntent2.putExtra(Intent.EXTRA_TEXT, shareMessage2);

				startActivity(Intent.createChooser(shareIntent2, shareTitle2));

				return true;
			case R.id.share:
				Intent shareIntent =
						new Intent(android.content.Intent.ACTION_SEND);

				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.app_name));


				// The shared text is the app name followed by the store page link on the next
				// line.
				String shareMessage1 =
						getResources().getString(R.string.app_name)
						+ "\n"
						+ "https://play.google.com/store/apps/details?id=ihl.luckydraw";

				String shareTitle =
						getResources().getString(R.string.share);

				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage1);

				startActivity(Intent.createChooser(shareIntent, shareTitle));
				return true;
			case R.id.rating:
				// The market: scheme opens the store listing through whichever app handles that
				// scheme.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=ihl.luckydraw"));
				startActivity(browserIntent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
			}
		}

}
