/*
 * Hub screen for the gift draw. On creation it loads the gift and name lists from the "APP_GIFT"
 * preferences and then lets any list passed in the intent extras replace one of them. It saves the
 * result and shows each list's size on its button. The four buttons open the gift editor, the name
 * editor, the choose screen (with both lists as extras) or the main screen, and each finishes this
 * activity. Every button click, and the creation itself, goes through countAction, which keeps a
 * tap count on the application object and may show a shared interstitial.
 */
package ihl.luckydraw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class Gift extends AppCompatActivity
{
    Button nameButton,chooseButton,giftButton;
    ImageButton homeButton;
    /**
     * giftCount and nameCount are the sizes shown on the buttons. loadLists sets them from the
     * stored lists, and the gift branch of readIntentLists updates them.
     */
    TextView resultText;int giftCount=0,nameCount=0;
    /**
     * savedGifts and savedNames hold what loadLists read, intentGifts and intentNames hold what
     * the extras carried, and giftList and nameList are the lists that get saved and passed to the
     * choose screen.
     */
    ArrayList<String> giftList,nameList,savedGifts,savedNames,intentGifts,intentNames;
    /**
     * actionCount, adCycle and adInterval are local copies of values kept on the application
     * object, and countAction refreshes them on each call.
     */
    SharedPreferences prefs;Integer unusedCount=0,actionCount=0,adCycle=0,adInterval=3,threshold=0;
    AdView mAdView;
    AdRequest adRequest;
    /**
     * The flag stays true until the banner loads. onAdLoaded clears it so countAction stops
     * requesting banners, and onAdFailedToLoad sets it again so the next action retries.
     */
    boolean adsEnabled=true;
    private FirebaseAnalytics firebaseAnalytics;
    private InterstitialAd interstitial;

   	
    // Counts a user action, reloads the banner if needed and shows an interstitial once the threshold is passed
    private void countAction(int count)
    {
		// The tap count and ad state live on the application object so they carry across activity
		// switches. The cast throws ClassCastException unless the application class is Variables.
		Variables appState = ((Variables)this.getApplicationContext());
		actionCount=appState.getTapCount();
		
		// The sum is written back right away. For example, a stored count of 4 plus 1 gives 5, and
		// the next screen reads 5.
		actionCount=actionCount+count;
		appState.setTapCount(actionCount);
		adCycle=appState.getAdRound();
		adInterval=appState.getAdInterval();
		try
		{
			// A new banner is requested only while adsEnabled is set and the banner is neither
			// showing nor loading. Any exception is swallowed so the interstitial check below
			// still runs.
			if(adsEnabled && !mAdView.isShown() && !mAdView.isLoading())
			{
				adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
       			mAdView.loadAd(adRequest);
			}
		}
		catch(Exception e)
		{
	
		}
			
	// With adInterval 3 and adCycle 2 the limit is 9, so the 10th counted action calls
	// showInterstitial. When adCycle is 0 the limit is 3 whatever the interval.
	if(actionCount>(adInterval*adCycle+3))
	{
		try
		{
			showInterstitial();
		}
		
		catch(Exception e)
		{
	
		}
	}

}
 
    /**
     * If the extras carry "giftList", the passed gifts are paired with the stored names. If they
     * carry "nameList", the passed names are paired with the stored gifts. Each branch saves the
     * pair and relabels the buttons. When both keys are present the second branch runs last, so
     * the stored gifts are what end up in giftList.
     */
    public void readIntentLists()
    {
    	
	// getExtras() is null when the activity starts without extras, and then the lists stay as
	// loadLists left them.
	if((getIntent().getExtras())!=null)
	{
		try
	{                                 
			if(getIntent().getExtras().getStringArrayList("giftList")!=null)
			{
				try
				{
					intentGifts=getIntent().getExtras().getStringArrayList("giftList");
				}
				catch(Exception e)
				{
					intentGifts=null;
				}
	
				try
				{
					giftList=intentGifts;
					giftCount=giftList.size();
				}
				catch(Exception e)
				{
					giftList=null;
				}
				
				try
				{
					// savedNames is null when loadLists found no stored names. size() then throws,
					// nameList becomes null and nameCount keeps its earlier value.
					nameList=savedNames;
					nameCount=nameList.size();
				}
				catch(Exception e)
				{
					nameList=null;
				}
	
				saveLists();
				giftButton.setText(getResources().getString(R.string.definegift)+"\n" + giftCount );
				nameButton.setText(getResources().getString(R.string.defineName)+"\n" + nameCount );
				chooseButton.setText(getResources().getString(R.string.choose)+"\n");
			}
	}
	catch(Exception e)
	{
		
	}
		
	try
	{	
		if(getIntent().getExtras().getStringArrayList("nameList")!=null)
	{          
		
		try
		{
			intentNames=getIntent().getExtras().getStringArrayList("nameList");
		}
		catch (Exception e)
		{
			intentNames=null;
		}
		// This branch counts into locals, so the giftCount and nameCount fields keep their values
		// from loadLists.
		int giftCount2=0,nameCount2=0;
		
		try
		{
			giftList=savedGifts;
			giftCount2=giftList.size();
		}
		catch(Exception e)
		{
			giftList=null;
		}
		
		try
		{
			nameList=intentNames;
			nameCount2=nameList.size();
		}
		catch(Exception e)
		{
			nameList=null;
		}
		
		saveLists();
		giftButton.setText(getResources().getString(R.string.definegift)+"\n" + giftCount2 );
		nameButton.setText(getResources().getString(R.string.defineName)+"\n" + nameCount2 );
		chooseButton.setText(getResources().getString(R.string.choose)+"\n");
	}
		}
	catch(Exception e)
	{
		
	}
      
			
	}
	
}
    
	/**
	 * The lists are stored in order with repeated entries. A null list leaves its copy null, and
	 * SavedList.save removes the key of a null list.
	 */
	private void saveLists()
    	{
		SharedPreferences.Editor editor = prefs.edit();
		List<String> gifts=new ArrayList<String>();
		List<String> names=new ArrayList<String>();
		try
		{
			// addAll(null) throws NullPointerException, and the catch turns that into a null copy.
			gifts.addAll(giftList);
		}
		catch(Exception e)
		{
			gifts=null;
		}
		
		try
		{
			names.addAll(nameList);
		}
		catch(Exception e)
		{
			names=null;
		}
		
		SavedList.save(editor,"GIFT_LIST",gifts);
		SavedList.save(editor,"NAME_LIST",names);
		// apply() writes to disk in the background, while later reads of the same preferences in
		// this process see the change at once.
		editor.apply();
    	}
    	
    	/**
    	 * Only the branch where interstitial.isLoaded() holds resets the shared count and advances
    	 * adCycle. With adInterval 3, cycles 1 to 5 give thresholds 6, 9, 12, 15 and 18.
    	 */
    	private void showInterstitial()
    	{
    		Variables appState = ((Variables)this.getApplicationContext());
    		// The interstitial comes from the application object, so every screen shares one ad
    		// instance and its loaded state.
    		interstitial=appState.getInterstitial();
    		
    			// When the ad is neither loaded nor loading, it is only stored back and no load is
    			// requested here.
    			if(interstitial.isLoaded())
			{
				// The count is reset before show(), so the next limit is counted from zero.
				actionCount=0;
				appState.setTapCount(actionCount);
				// adCycle goes up by one each time an ad is shown and wraps from 5 back to 1. For
				// example, 4 becomes 5 and 5 becomes 1.
				if (adCycle>4)
				{
					adCycle=1;
					appState.setAdRound(adCycle);
				}
				else
				{
					adCycle=adCycle+1;
					appState.setAdRound(adCycle);
				}
				
				appState.setInterstitial(interstitial);
				interstitial.show();
				
			}
				
			else if(interstitial.isLoading())
			{
					
				}
					
			else
					{
				appState.setInterstitial(interstitial);
			}
    }
    	
    	
	/**
	 * Reads both stored lists into savedGifts and savedNames, points giftList and nameList at
	 * those same objects, and writes the counts onto the buttons.
	 */
	private void loadLists()
    	{
		try
	{
		// On the first run the key is missing, so SavedList.load returns null, addAll throws, and
		// the catch nulls savedGifts while giftCount stays 0.
		List<String> tempGifts=SavedList.load(prefs,"GIFT_LIST");
		// savedGifts must be the empty list created in onCreate, or stored entries would be added
		// on top of old ones.
		savedGifts.addAll(tempGifts);
		giftCount=savedGifts.size();
		// giftList and savedGifts are now the same object, so a change made through one shows in
		// the other.
		giftList=savedGifts;
	}
	catch(Exception e)
	{
		savedGifts=null;
		giftList=savedGifts;
	}
		try
	{
		// Same steps as for gifts. A missing key leaves savedNames and nameList null and nameCount
		// at 0.
		List<String> tempNames=SavedList.load(prefs,"NAME_LIST");
		savedNames.addAll(tempNames);
		nameCount=savedNames.size();
		nameList=savedNames;
	}
	catch(Exception e)
	{
		savedNames=null;
		nameList=savedNames;
	}
		giftButton.setText(getResources().getString(R.string.definegift)+"\n" + giftCount );
		nameButton.setText(getResources().getString(R.string.defineName)+"\n" + nameCount );
		chooseButton.setText(getResources().getString(R.string.choose)+"\n");
    	}
    	
    	    	@Override
    	protected void onCreate(Bundle savedInstanceState)
    	{
    		
    		super.onCreate(savedInstanceState);
    		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    		setContentView(R.layout.gift);
    		// SCREEN_ORIENTATION_LOCKED exists only from API 18 (JELLY_BEAN_MR2), so older devices
    		// keep the default orientation.
    		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}   
	MobileAds.initialize(this, getString(R.string.ad_app_id));
	mAdView = (AdView) findViewById(R.id.adView);
    	adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
    	mAdView.loadAd(adRequest);
    	// The banner stays hidden until onAdLoaded makes it visible.
    	mAdView.setVisibility(View.GONE);
	    	mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			super.onAdLoaded();
			mAdView.setVisibility(View.VISIBLE);
			adsEnabled=false;
		}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			adsEnabled=true;
			mAdView.setVisibility(View.GONE);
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
    		
    		Variables appState = ((Variables)this.getApplicationContext());
    		// If reading the shared interstitial throws, the catch stores this activity's field
    		// instead, which is still null on a fresh activity.
    		try
    		{
    			interstitial=appState.getInterstitial();
    		}
    		catch(Exception e)
    		{
    			appState.setInterstitial(interstitial);
    		}
    		
    		nameButton=(Button)findViewById(R.id.buttonName);
    		chooseButton=(Button)findViewById(R.id.buttonChoose);
    		giftButton=(Button)findViewById(R.id.buttonGift);
    		resultText=(TextView)findViewById(R.id.textViewResult);
    		homeButton=(ImageButton)findViewById(R.id.imageButton);
    		final Animation anim5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale2);
    		resultText.startAnimation(anim5);
    		// The lists must exist before loadLists adds to them, and prefs must be set before
    		// loadLists reads it. The buttons found above must exist before their text is set.
    		giftList=new ArrayList<String>();
			nameList=new ArrayList<String>();
			savedGifts=new ArrayList<String>();
			intentGifts=new ArrayList<String>();
			            savedNames=new ArrayList<String>();
			            intentNames=new ArrayList<String>();
			            prefs=getSharedPreferences("APP_GIFT",Context.MODE_PRIVATE);
			            loadLists();
			
			try
			{   
				// This runs after loadLists because the branches pair passed lists with savedGifts
				// and savedNames.
				readIntentLists();
			}
			catch(Exception e)
			{
				
			}
			
			nameButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) 
			{
				Intent intent=new Intent();
				intent.setClass(Gift.this,NameList.class);
				startActivity(intent);
				// finish() only schedules the activity's end, so countAction below still runs.
				finish();
				countAction(1);
			}
			
		});
				
		giftButton.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View arg0) 
			{
				Intent intent=new Intent();
				intent.setClass(Gift.this, GiftList.class);
				startActivity(intent);
				finish();
				countAction(1);
			}
		});
							
		chooseButton.setOnClickListener(new View.OnClickListener() {
								            
			public void onClick(View arg0) 
			{
				Intent intent=new Intent();
				intent.setClass(Gift.this,ChooseGift.class);
				// The lists go out under the same keys that readIntentLists reads.
				intent.putStringArrayListExtra("giftList",giftList);
				intent.putStringArrayListExtra("nameList",nameList);
				startActivity(intent);
				finish();
				countAction(1);
			}
		});
							    		
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) 
			{
				Intent intent=new Intent();
				intent.setClass(Gift.this,MainActivity.class);
				startActivity(intent);
				finish();
				countAction(1);
						
						
			}
		});
							    		
		// An analytics failure is ignored so the screen still opens.
		try{
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "idGift");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "nameGift");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "imageGift");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);}catch(Exception e){}
							    		
							    	
			// Opening this screen counts as one action toward the interstitial limit.
			countAction(1);
		        		
		}
    		
    	
    	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_start, menu);
		return true;
	}
    	    	    	
    @Override
	public void onDestroy() {       
		// The banner is released before the activity is torn down.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy(); 
	}
    	
    	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		
		if(id==R.id.info)
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			dlgAlert.setTitle(getResources().getString(R.string.info));
			dlgAlert.setMessage(getResources().getString(R.string.aboutMsgChooseGift));
			dlgAlert.create();
			dlgAlert.show();
			return true;
		} 

		else if (id == R.id.share)
		{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=ihl.luckydraw");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
			return true;
		}
		
		else if (id == R.id.rating)
		{
			// The market: URI is opened by a store app. Without an app that handles it,
			// startActivity throws ActivityNotFoundException.
			Intent viewIntent = new Intent("android.intent.action.VIEW",android.net.Uri.parse("market://details?id=ihl.luckydraw"));
			startActivity(viewIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
		
	}
	    	    	@Override
  	    public void onPause() 
	{
	    	    		
		    if (mAdView != null) {
		    	// The banner is paused while the screen is not in the foreground.
		    	mAdView.pause();
		    }
		    	    super.onPause();     	        	 
		}
    	    	    	@Override
  	    public void onResume() 
	{
	        super.onResume();
			if (mAdView != null) {
			// The banner resumes after super.onResume(), the reverse of the order used in onPause.
			mAdView.resume();
		}
			  	}         
}
