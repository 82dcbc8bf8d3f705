/*
 * Keeps an editable list of names that is saved to shared preferences and handed to the Gift
 * screen, with the same tap counting and ad handling as the start screen. Names are typed into an
 * input and added after a fade-out animation. They can be removed by the selected position or
 * through a long-press menu, edited in a dialog, or cleared all at once, and each change rebuilds
 * the list adapter and saves the list. The list is read back from preferences when the screen
 * opens, and both gift buttons pass the current names in an extra named nameList before closing
 * this screen. Only opening the screen, tapping a list item and the gift buttons can show an
 * interstitial; other actions only add to the shared tap count.
 */
package ihl.luckydraw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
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

public class NameList extends AppCompatActivity  {

	EditText nameInput;
	Button addButton;
	Button removeButton;
	Button clearButton;
	Button chooseButton;
	TextView resultText;
	TextView totalText;
	/**
	 * Position of the last tapped or long-pressed item that removeName deletes; it is not moved
	 * when the list shrinks, and clear all sets it back to 0.
	 */
	Integer selectedIndex = 0;
	Integer spinCount = 0;
	/**
	 * adCount and adLimit play the roles of adRound and adThreshold in the start screen: the
	 * interstitial is tried once the tap count passes adCount times the interval plus adLimit.
	 */
	Integer adCount = 0;
	Integer adLimit = 3;
	Integer unusedCounter = 0;
	/**
	 * Cleared once a banner loads, which stops recordSpin and recordAction from asking for more
	 * banners.
	 */
	boolean adAllowed = true;
	private InterstitialAd interstitialAd;
	AdView adView;
	AdRequest adRequest;
	ListView nameListView;
	ArrayAdapter<String> adapter;
	LinearLayout listLayout;
	/**
	 * Backing list for every adapter built here; each change rebuilds the adapter around this same
	 * list.
	 */
	ArrayList<String> names;
	SharedPreferences prefs;
	ImageButton giftImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.namelist);
		//setting orientation for different platform versions
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
		//add new AdRequest when app open
		MobileAds.initialize(this, getString(R.string.ad_app_id)); //admob app ID
		adView = (AdView)this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build(); //admob new Request
		adView.loadAd(adRequest); //banner request
		// Kept hidden until onAdLoaded shows it.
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
		nameInput = (EditText)findViewById(R.id.editText);
		addButton = (Button)findViewById(R.id.buttonAdd);
		removeButton = (Button)findViewById(R.id.buttonRemove);
		clearButton = (Button)findViewById(R.id.buttonClear);
		chooseButton = (Button)findViewById(R.id.buttonChoose);
		resultText = (TextView)findViewById(R.id.textViewResult);
		totalText = (TextView)findViewById(R.id.textView3);
		listLayout = (LinearLayout)findViewById(R.id.linearlayouta);
		nameListView = (ListView)findViewById(R.id.listView);
		giftImageButton = (ImageButton)findViewById(R.id.imageButton2);
		//Initial empty total records
		totalText.setText("");
		//start empty array list
		names = new ArrayList<>();
		//Loading previous records to new array list
		prefs = getSharedPreferences("APP_GIFT", MODE_PRIVATE);
		//button function giftImageButton
		giftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(NameList.this,Gift.class);
				// The current names go to Gift as a string list extra; this screen is then
				// finished and the tap is still counted.
				i.putStringArrayListExtra("nameList", names);
				startActivity(i);
				finish();
				recordSpin(1);
			}
		});
		//button function chooseButton
		chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(NameList.this,Gift.class);
				// Does the same as the gift image button.
				i.putStringArrayListExtra("nameList", names);
				startActivity(i);
				finish();
				recordSpin(1);
			}
		});
		//button function clearButton
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empties the input and rewrites the total; the list itself is left alone.
				nameInput.setText("");
				totalText.setText(getResources().getString(R.string.total) +" "+ names.size() +" "+ getResources().getString(R.string.total2));
				recordAction(1);
			}
		});
		//button function addButton
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counted with recordAction, so adding a name never shows an interstitial.
				recordAction(1);
				//Triggering the Animation on the EditText
				final Animation animFadeOut = AnimationUtils
						.loadAnimation(getApplicationContext(), R.anim.fadeout);
				nameInput.startAnimation(animFadeOut);
				//Waiting for the Animation to finish
				animFadeOut.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						addName();
						try{
							// Posted so it runs after the new adapter is set; the second
							// setSelection wins and scrolls to the last entry, where a new name is
							// appended.
							nameListView.post(new Runnable() {
								@Override
								public void run() {
									nameListView.setSelection(selectedIndex);
									nameListView.setSelection(nameListView.getAdapter().getCount() - 1);
								}
							});
						} catch(Exception e){}
						totalText.setText(getResources().getString(R.string.total) +" "+ names.size() +" "+ getResources().getString(R.string.total2));
						saveNames();
						nameInput.setText("");
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					@Override
					public void onAnimationStart(Animation arg0) {}
				});
			}
		});
		//button function removeButton
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordAction(1);
				// removeName throws IndexOutOfBoundsException when selectedIndex is past the end,
				// e.g. index 3 in a list of 3 after an earlier removal; the exception is ignored
				// and the list stays as it was.
				try{removeName();} catch(Exception e){}
				try{
					nameListView.post(new Runnable() {
						@Override
						public void run() {
							// Moves the list to the entry before the removed position.
							nameListView.setSelection((selectedIndex - 1));
						}
					});
				} catch(Exception e){}
				totalText.setText(getResources().getString(R.string.total) +" "+ names.size() +" "+ getResources().getString(R.string.total2));
				saveNames();
			}
		});

		//Listener to trace the selected values from a view and highlight
		nameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only picks the position for the remove button and counts one tap, which
				// may bring an interstitial.
				selectedIndex = position;
				recordSpin(1);
			}
		});
		//Listener to trace the selected values from a view and delete
		nameListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position, long arg3) {
				recordAction(1);
				// The popup offers removing or editing the pressed item; position is final so the
				// menu handler can still use it later.
				PopupMenu popup = new PopupMenu(NameList.this, v);
				//Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
				popup.show();
				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.clearTxt:
								// selectedIndex is set to the pressed position first because
								// removeName reads it.
								selectedIndex = position;
								try{removeName();} catch(Exception e){}
								try{
									nameListView.post(new Runnable() {
										@Override
										public void run() {
											nameListView.setSelection((selectedIndex - 1));
										}
									});
								} catch(Exception e){}
								totalText.setText(getResources().getString(R.string.total) +" "+ names.size() +" "+ getResources().getString(R.string.total2));
								saveNames();
								break;
							case R.id.editText:
								final EditItemDialog editDialog = new EditItemDialog(NameList.this);
								editDialog.setCancelable(true);
								editDialog.show();
								// The edit field is filled with the current name after the dialog
								// is shown.
								editDialog.messageEdit.setText(names.get(position));
								editDialog.messageEdit.requestFocus();
								editDialog.confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
									public void onClick(android.view.View v) {
										// Confirm writes the edited text back through updateName,
										// which ignores empty text.
										updateName(position, editDialog.messageEdit.getText().toString());
										editDialog.dismiss();
									}
								});
								break;
						}
						return true;
					}
				});
				return true;
			}
		});
		//load previous records
		try {loadNames();}catch (Exception error) {}
		//inscrease total usage times
		recordSpin(1);
	}
	//counting usage and showing an interstitial when due
	private void recordSpin(int steps){
		//add the spins to the variable
		Variables variables = (Variables)getApplicationContext();
		// With adCount 1, an interval of 5 and adLimit 3 the limit is 8, so the interstitial is
		// tried from tap 9.
		spinCount = variables.getTapCount() +  steps;
		variables.setTapCount(spinCount);
		adCount = variables.getAdRound();
		Integer adFrequency = variables.getAdInterval();
		try{
			if(adAllowed && (!adView.isShown()) && (!adView.isLoading())){
				adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
				adView.loadAd(adRequest);
			}
		} catch(Exception error){}
		if((spinCount > (adCount * adFrequency + adLimit))){
			try{showInterstitial();}
			catch(Exception error){}
		}
	}
	//recording adding or removing actions
	private void recordAction(int steps){
		//add the spins to the variable
		Variables variables = (Variables)getApplicationContext();
		// Adds to the shared tap count and may ask for a banner, but never checks for an
		// interstitial.
		spinCount = variables.getTapCount() +  steps;
		variables.setTapCount(spinCount);
		try{
			if(adAllowed && (!adView.isShown()) && (!adView.isLoading())){
				adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
				adView.loadAd(adRequest);
			}
		} catch(Exception error){}
	}
	//save records  in ArrayList to sharepreference
	private void saveNames(){
		//save records to share preferences
		SharedPreferences.Editor editor = prefs.edit();
		// Stored in order with repeated names, so the list reloads as it was.
		SavedList.save(editor, "NAME_LIST", names);
		// apply writes in the background, so saving does not block the click handler.
		editor.apply();
	}
	//load old records from sharepreference to ArrayList
	private void loadNames() throws JSONException{
		//load old records
		List<String> savedNames = SavedList.load(prefs, "NAME_LIST");
		// Appends to names rather than replacing it, so it is run once on the empty list made in
		// onCreate.
		names.addAll(savedNames); //load old records
		//adding string to adapter
		adapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, names);
		//setting adapter to listview
		nameListView.setAdapter(adapter);
	}
	//show interstitial if it can be displayed
	private void showInterstitial(){
		Variables variables = (Variables)getApplicationContext();
		interstitialAd = variables.getInterstitial();
		// Only when the ad is loaded are the count reset and adCount advanced, going back to 1
		// after 5.
		if(interstitialAd.isLoaded()){
			spinCount = 0;
			variables.setTapCount(0);
			if(adCount > 4){
				adCount = 1;
				variables.setAdRound(1);
			} else{
				adCount++;
				variables.setAdRound(adCount);
			}
			variables.setInterstitial(interstitialAd);
			interstitialAd.show();
		}else if(!interstitialAd.isLoading()){
			variables.setInterstitial(interstitialAd);
		}
	}
	//editing existing items;
	public void updateName(Integer index, String name){
		// Skips empty text and any index at or past the end, e.g. index 3 in a list of 3; a valid
		// edit is saved before the adapter is rebuilt.
		if(!name.equals("") && (names.size() > index)){
			names.set(index, name);
			saveNames();
			adapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, names);
			nameListView.setAdapter(adapter);
		}
	}
	//adding the name to the list
	public void addName(){
		String name = nameInput.getText().toString();
		// Empty input adds nothing, but the adapter is still rebuilt.
		if (!(name.equals("") | name.length()==0)) {
			names.add(name);
		}
		adapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, names);
		nameListView.setAdapter(adapter);
	}
	//removing the name from the list
	public void removeName(){
		int temp1 = selectedIndex;
		// With an empty list nothing is removed; otherwise the name at selectedIndex goes and the
		// adapter is rebuilt around the shorter list.
		if (names.size() != 0){
			names.remove(temp1);
		}
		adapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, names);
		nameListView.setAdapter(adapter);
	}
	//app bar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_additem, menu);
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
		if (id == R.id.clearAll) {
			//clear all records
			selectedIndex = 0;
			try {
				names.clear();
				adapter = new ArrayAdapter<> (this, R.layout.custom_simple_list_item, names);
				nameListView.setAdapter(adapter);
			} catch (Exception error) {
			}
			try {
				nameListView.post(new Runnable() {
					@Override
					public void run() {
						nameListView.setSelection((selectedIndex - 1));
					}
				});
			} catch (Exception error) {
			}
			totalText.setText(getResources().getString(R.string.total) + " " + names.size() + " " + getResources().getString(R.string.total2));
			// Saves the empty list, so the names stay cleared the next time the screen opens.
			saveNames();
			return true;
		}
		if (id == R.id.share) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name)+"\nhttps://play.google.com/store/apps/details?id=ihl.luckydraw");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
			return true;
		}
		if (id == R.id.rating) {
			Intent gotorating = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ihl.luckydraw"));
			startActivity(gotorating);
			return true;
		}
		if (id == R.id.info) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.info));
			// Uses the about text for the item screen, unlike the start screen's dialog.
			dialog.setMessage(getResources().getString(R.string.aboutMsgItem));
			dialog.create();
			dialog.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
