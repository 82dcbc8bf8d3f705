/*
 * Editor for the gift list. It loads the stored entries into items, shows them in a ListView
 * through an ArrayAdapter that is rebuilt after each change, and saves after an add, a remove, an
 * edit or a clear-all. Tapping a row selects it for the remove button, and a long press opens a
 * popup to remove or edit that row. The back and choose buttons both return to Gift with items as
 * the "giftList" extra, which Gift pairs with its stored names. Taps go through countAction
 * (banner only) or countActionAndAd (which may also show the shared interstitial), and both share
 * one tap count on the application object.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that edits the gift list stored under "GIFT_LIST" in the same "APP_GIFT" preferences that
 * Gift reads. The order and duplicates shown on screen are kept after a reload.
 */
public class GiftList extends AppCompatActivity
{
	/**
	 * countText stays empty until the clear button, an add or a remove writes the current total
	 * into it.
	 */
	Button addButton,removeButton,clearButton,chooseButton;TextView resultText,countText;EditText inputField;ListView listView;
	ArrayAdapter<String> adapter;
	SharedPreferences prefs;
	ArrayList<String> items;
	ImageButton giftButton;
	/**
	 * selectedPosition is the row that removeItem deletes. A row tap or the popup's remove action
	 * sets it, and it starts at 0. threshold is the fixed offset added to the interstitial limit
	 * in countActionAndAd.
	 */
	Integer selectedPosition=0,unusedCount=0,actionCount=0,adCycle=0,threshold=3;
	LinearLayout rootLayout;
	AdView mAdView;
    AdRequest adRequest;
    /**
     * The flag stays true until the banner loads, and while it is set countAction and
     * countActionAndAd keep requesting a banner that is not showing.
     */
    boolean adsEnabled=true;
    private InterstitialAd interstitial;
	
	
	
	   	
    // Counts a user action and reloads the banner if needed
    private void countAction(int count)
    {
		Variables appState = ((Variables)this.getApplicationContext());
		// The count is read from the application object, so taps made on other screens count too.
		actionCount=appState.getTapCount();
		
		actionCount=actionCount+count;
		appState.setTapCount(actionCount);
		
		try
		{
			// The banner is requested only while adsEnabled is set and it is neither showing nor
			// loading. Failures are swallowed.
			if(adsEnabled && !mAdView.isShown() && !mAdView.isLoading())
			{
				adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
       			mAdView.loadAd(adRequest);
			}
		}		    	catch(Exception e)
		{
		}

}
    // Same as countAction, but also shows an interstitial once the threshold is passed
private void countActionAndAd(int count)
    {
		Variables appState = ((Variables)this.getApplicationContext());
		actionCount=appState.getTapCount();
		
		actionCount=actionCount+count;
		appState.setTapCount(actionCount);
		adCycle=appState.getAdRound();
		// The interval comes from the application object each time, so every screen uses the same
		// spacing.
		Integer adInterval=appState.getAdInterval();
		
		try
		{
			if(adsEnabled && !mAdView.isShown() && !mAdView.isLoading())
			{
				adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
       			mAdView.loadAd(adRequest);
			}
		}
		    	catch(Exception e)
		{
	
		}
			
		// With threshold 3, adInterval 3 and adCycle 2 the limit is 9, so the 10th counted tap
		// tries to show an ad.
		if(actionCount>(adInterval*adCycle+threshold))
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
	 * Saved in order with repeated entries, so a list with "a" twice reloads with both.
	 */
	private void saveItems()
    	{
		SharedPreferences.Editor editor = prefs.edit();
		// The list is saved under the same key that Gift.loadLists reads.
		SavedList.save(editor,"GIFT_LIST",items);
		editor.apply();
    	}
	
	private void loadItems() throws JSONException
    	{
		// If load returns null, addAll throws NullPointerException. onCreate catches it, leaving
		// items empty and the ListView without an adapter until the next change.
		List<String> tempGifts=SavedList.load(prefs,"GIFT_LIST");
		items.addAll(tempGifts);
		// Each change builds a new adapter over the same items list, and setting it redraws every
		// row.
		adapter=new ArrayAdapter<String>(this,R.layout.custom_simple_list_item,items);
		listView.setAdapter(adapter);
    	}
    	private void showInterstitial()
    	{
    		Variables appState = ((Variables)this.getApplicationContext());
    		interstitial=appState.getInterstitial();
    		
    			// A loaded ad resets the shared count and advances adCycle. An unloaded ad is only
    			// stored back.
    			if(interstitial.isLoaded())
			{
				actionCount=0;
				appState.setTapCount(actionCount);
				// adCycle counts 1 to 5 and then wraps. For example, 5 goes back to 1.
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
	 * Replaces one row and saves. Empty text is ignored, and so is a position at or past the end,
	 * so with 3 items pos 3 changes nothing.
	 */
	public void editItem(Integer pos,String text)
	{
		if (text.equals("") || items.size()<=pos)
		{
			
		}
			else
			{
				items.set(pos,text);
				saveItems();
				adapter=new ArrayAdapter<String>(this,R.layout.custom_simple_list_item,items);
				listView.setAdapter(adapter);
			}
		
		}
	
	public void addItem()
	{
		// Nothing is saved here. The add button's animation listener saves after calling this.
		String value=inputField.getText().toString();
		    			
		
		// Empty input adds nothing, but the adapter is still rebuilt.
		if (value.equals("") | value.length()==0)
		{
		}
		else
		{
			items.add(value);
				
		}
		adapter=new ArrayAdapter<String>(this,R.layout.custom_simple_list_item,items);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * Deletes the row at selectedPosition without saving, and the callers save afterwards. With no
	 * row tapped, selectedPosition is 0, so the first row goes.
	 */
	public void removeItem()
	{
			                    	
		    	Integer temp=selectedPosition;
		    	
		    	if(items.size()!=0)
		    	{
		    		// The cast makes this call remove(int index). Passing the Integer would call
		    		// remove(Object) and look for an equal element instead. An index at or past
		    		// the end throws IndexOutOfBoundsException, which every caller catches.
		    		items.remove((int)temp);
		    	}
		    	adapter=new ArrayAdapter<String>(this,R.layout.custom_simple_list_item,items);
		    	listView.setAdapter(adapter);
		}
		
	
	
    	@Override
    	protected void onCreate(Bundle savedInstanceState)
    	{
    		
    		super.onCreate(savedInstanceState);
    		// The layout must be set before the findViewById calls below.
    		setContentView(R.layout.giftlist);
    		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	    		{
	    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	    		}
			  	MobileAds.initialize(this, getString(R.string.ad_app_id));
				    	mAdView = (AdView) findViewById(R.id.adView);
				    	adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
				    	mAdView.loadAd(adRequest);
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
    		try
    		{
    			interstitial=appState.getInterstitial();
    		}
    		catch(Exception e)
    		{
    			// If reading the shared interstitial throws, this activity's field is stored
    			// instead, and it is null at this point.
    			appState.setInterstitial(interstitial);
    		}
    		
    		inputField=(EditText)findViewById(R.id.editText);
    		addButton=(Button)findViewById(R.id.buttonAdd);
    		removeButton=(Button)findViewById(R.id.buttonRemove);
    		clearButton=(Button)findViewById(R.id.buttonClear);
    		chooseButton=(Button)findViewById(R.id.buttonChoose);
    		resultText=(TextView)findViewById(R.id.textViewResult);
    		countText=(TextView)findViewById(R.id.textView3);
    		rootLayout=(LinearLayout)findViewById(R.id.linearlayouta);
    		listView=(ListView)findViewById(R.id.listView);
    		giftButton=(ImageButton)findViewById(R.id.imageButton2);
    		
    		
    		countText.setText("");
    		// items and prefs must exist before loadItems, which runs at the end of onCreate.
    		items=new ArrayList<String>();
    		
    		prefs=getSharedPreferences("APP_GIFT",Context.MODE_PRIVATE);
    		
    		giftButton.setOnClickListener(new View.OnClickListener() {
				
    			public void onClick(View arg0) 
    			{
    				Intent intent=new Intent();
    			    				intent.setClass(GiftList.this,Gift.class);
    			    				// Gift reads this extra in readIntentLists and saves it as the
    			    				// gift list.
    			    				intent.putStringArrayListExtra("giftList",items);
    			    				startActivity(intent);
    			    				finish();
    			    				countActionAndAd(1);
    			    				
    			    			}
    							    			
    							    		});
    		    		
    	chooseButton.setOnClickListener(new View.OnClickListener() {
    							    			
    	    public void onClick(View arg0) 
    	    {
    	    Intent intent=new Intent();
    	    intent.setClass(GiftList.this,Gift.class);
    	    // This does the same as the back button: it returns to Gift with the current items.
    	    intent.putStringArrayListExtra("giftList",items);
    	    startActivity(intent);
    	    finish();
    	    countActionAndAd(1);
    	    }});
							    	
    	 clearButton.setOnClickListener(new View.OnClickListener() {
    		 		    			
    		  public void onClick(View arg0) {
    				
    			   		 		    			// This clears only the text field, not the list, and
    			   		 		    			// then shows the current total.
    			   		 		    			inputField.setText("");
    			   		 		    			countText.setText(getResources().getString(R.string.total) + " " + items.size()+getResources().getString(R.string.total2));
    			   		 		    			countActionAndAd(1);
    					}
    			
    		  });

    		  
    		  		    	
    		  		    	addButton.setOnClickListener(new View.OnClickListener() {
    		  		    		
    		  		    		
    		  		    		@Override
	    			public void onClick(View v) 
	    			{
    		  		    			// Adding counts only toward the banner, not the interstitial.
    		  		    			countAction(1);
	    							Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
    		  		    				inputField.startAnimation(anim);
    		  		    				anim.setAnimationListener(new Animation.AnimationListener() {
    		  		    				
    		  							@Override
    		  		    				public void onAnimationStart(Animation animation) {}
    		  		    			
    		  		    				@Override
    		  		    				public void onAnimationRepeat(Animation animation)
    		  		    				{}
    		  		    					
    		  		    				@Override
    		  		    				public void onAnimationEnd(Animation animation) 
    		  		    				{
    		  		    					// The item is added at the end of the fade-out, so the
    		  		    					// text is read after the animation, before the field
    		  		    					// is cleared below.
    		  		    					addItem();
    		  		    					try
    		  		    					{
    			  		    						// post() runs after the ListView has taken the new
    			  		    						// adapter.
    			  		    						listView.post(new Runnable()
    			  		    						{
    		  		    		public void run()
							{
									listView.setSelection(selectedPosition);
									// This second call overrides the first and scrolls to the last
									// row. For example, with 4 items it selects row 3.
									listView.setSelection(listView.getAdapter().getCount() - 1);
							}
							});
					}
							catch(Exception e){}
						countText.setText(getResources().getString(R.string.total) + " " +
									items.size()+ " " +getResources().getString(R.string.total2));
						// Saving follows addItem, so the stored list includes the new entry.
						saveItems();
						inputField.setText("");
					}
				});
			}
		});
	
		  		    
		  		    	removeButton.setOnClickListener(new View.OnClickListener() {
		    			
		  		    						public void onClick(View arg0) 
		    			{
		  		    // Counting comes first, so the tap counts even when removeItem throws.
		  		    countAction(1);
			    	try
			    	{
			    removeItem();     

			    	}
			    	catch(Exception e)
			    	{
			    	}
			    	
			    	try
			    	{
			    	listView.post(new Runnable() {
			     		
						public void run() {
								// The list scrolls to the row above the one removed.
								listView.setSelection(selectedPosition-1);
						}
				    		});}
			    	catch(Exception e)
			    	{
			    		
			    	}
			    	countText.setText(getResources().getString(R.string.total) + " " +
							items.size() + " "+getResources().getString(R.string.total2));
				// The list is saved even when removeItem threw, which leaves the stored list
				// unchanged.
				saveItems();
					
									    	}});
								    	
								    				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
								    	{
											    	   @Override
											    	   public void onItemClick(AdapterView<?> a, View v, int position, long id)
											    	   {
											    			   // Only the position is recorded here, and the remove
											    			   // button uses it later.
											    			   selectedPosition=position;
											    			   countActionAndAd(1);
											    			}
											    			});
											    	
											    		    	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {                                    
												    	   
												    	   // position is final so the popup and dialog
												    	   // listeners below can use it after this method
												    	   // returns.
												    	   public boolean onItemLongClick(AdapterView<?> a, View v,final int position, long id)
												    	   {                                    countAction(1);
												    			   // Create the instance of PopupMenu 
												    			   PopupMenu popup = new PopupMenu(GiftList.this,v);
												    			   // Inflate the menu from xml 
												    			   popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu()); 
												    			   popup.show(); 
												    			   
												    			   // The listener is set after show(), and menu clicks
												    			   // can only happen later, so none are missed.
												    			   popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
												    			    public boolean onMenuItemClick(MenuItem item)
												    			    {
												    			     switch (item.getItemId()){
												    			      
												    			      case R.id.clearTxt:
				    			      // The long-pressed row becomes the row that removeItem
				    			      // deletes.
				    			      selectedPosition=position;
			    			      try
				    			      {
				    			    	  removeItem();     
				    			      }
				    			      catch(Exception e)
				    			      {
				    			    	  
				    			      }
				    	    			      try
				    	    			      {
				    	    			listView.post(new Runnable()
				    	    			{
										    	     		
										    						public void run()
										    {
											    	    							    			    listView.setSelection(selectedPosition-1);
											    	    							    			    
											    												}
										    				});
											    }
				    	    			catch(Exception e)
				    	    			{
				    	    				
										    	}
				    	    			
				    	    			countText.setText(getResources().getString(R.string.total) + " " +
											    	    					items.size() +" " + getResources().getString(R.string.total2));
										    	    			saveItems();
					    		break;
				    		
				    	case R.id.editText:	    			    		
							// The dialog starts with the row's current text. On confirm, editItem
							// ignores empty text and otherwise saves.
							final EditItemDialog dlg = new EditItemDialog(GiftList.this);
							dlg.setCancelable(true);
							dlg.show();
							dlg.messageEdit.setText(items.get(position));
							dlg.messageEdit.requestFocus();
							dlg.confirmButton.setOnClickListener(new View.OnClickListener()
							{			    		
								public void onClick(View v)
								{
									editItem(position,dlg.messageEdit.getText().toString());
									dlg.dismiss();
								}
							});
							break;
				}
												    			      return true;
												    			     
												    			    }
												    			    });
										    			  			    			   
													    			   // Returning true consumes the long press, so the
													    			   // row's tap listener does not also fire.
													    			   return true;
																	   	 		    		 
																    }
												    			   			    			  
												    			     });
									    			  			    		
		
	    					try
		    		{
	    						// A failed load is ignored and the list starts empty.
	    						loadItems();
	    					}
	    					
	    					catch(Exception e)
	    					{
	    						
	    					}
		    			    	// Opening the editor counts as one tap toward the interstitial
		    			    	// limit.
		    			    	countActionAndAd(1);
																				 		    	
	    	}
    	
    	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_additem, menu);
		return true;
	}
	    	
	    @Override
	public void onDestroy() {       
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy(); 
	}
	    	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		
		if(id==R.id.clearAll)
		{
		
			// After the list is cleared, the next remove targets row 0.
			selectedPosition=0;
			try
			{
		    
		    items.clear();     
		    adapter=new ArrayAdapter<String>(this,R.layout.custom_simple_list_item,items);
		    listView.setAdapter(adapter);
			}
			catch(Exception e)
			{
		    	
			}
		    try
		    {
		    	listView.post(new Runnable()
		    {
		    		
				public void run()
				{
						listView.setSelection(selectedPosition-1);
				}
				});}
		    catch(Exception e)
		    {
		    	
		    }
		    
		    countText.setText(getResources().getString(R.string.total) +
							" " + items.size() + " " + getResources().getString(R.string.total2));
			// An empty list is stored rather than null, so "GIFT_LIST" stays present with no
			// entries.
			saveItems();
			return true;
			
		}
		
		else if(id==R.id.info)
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			dlgAlert.setTitle(getResources().getString(R.string.info));
			dlgAlert.setMessage(getResources().getString(R.string.aboutMsgItem));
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
			// Without an app that handles market: URIs, startActivity throws
			// ActivityNotFoundException.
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
