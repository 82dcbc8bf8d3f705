/*
 * Runs a screen where the user builds a list of text entries, edits or removes them, and then
 * passes the list to ChooseNum. Each change goes through items, replaces the list view's adapter
 * with a new ArrayAdapter over that same list, and is written to SharedPreferences under
 * "DATE_LIST". onCreate reads that list back. Button and row taps also raise a tap counter kept on
 * the application object. countAndCheckAd may show an interstitial once that count passes a
 * threshold for the current round, while countAndLoadBanner only counts. Both retry the banner
 * request while adEnabled is set.
 */
package ihl.luckydraw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

/**
 * Keeps the entry list, the selected row and the ad counters in fields for the life of this
 * activity. The list also goes to preferences after each change, so leaving through the image or
 * choose button keeps what was saved.
 */
public class AddItem extends AppCompatActivity {

    AdView adView;
    AdRequest adRequest;
    private InterstitialAd interstitialAd;
    EditText editText;
    Button addButton, removeButton, clearButton, chooseButton;
    TextView resultText, totalText;
    ListView listView;
    /**
     * Backing list for the list view. Each change replaces the adapter with a new ArrayAdapter
     * over this same list instead of notifying the old one.
     */
    ArrayList<String> items;
    /**
     * Row most recently tapped or long-pressed for removal, starting at 0. RemoveItem deletes at
     * this index and nothing moves it after a removal, so repeated removes take the rows that
     * slide into that slot.
     */
    Integer selectedIndex = 0;
    ArrayAdapter<String> itemAdapter;
    ImageButton imageButton;
    LinearLayout buttonLayout;
    /**
     * The banner listener's onAdLoaded() callback clears this, and a load failure sets it again.
     * countAndCheckAd and countAndLoadBanner request a new banner only while it is true.
     */
    boolean adEnabled = true;
    /**
     * Working copies of the tap count and ad round. countAndCheckAd and showInterstitial read them
     * from the application object and write changes back there, so the count carries across
     * screens.
     */
    Integer clickCount = 0;
    Integer adCycle = 0;
    Integer adInterval = 3;
    /**
     * Private "App_settings" preferences, where saveItems stores the list and loadItems reads it.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additem);

        // SCREEN_ORIENTATION_LOCKED exists only from API 18, so older devices keep the default
        // orientation behavior.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        //set locked screen orientation

        MobileAds.initialize(this, getString(R.string.ad_app_id));

        adView = (AdView) this.findViewById(R.id.adView);
        // Builds the first banner request. The listener below then decides, through adEnabled,
        // whether later taps retry it.
        adRequest = new AdRequest.Builder()
                .addTestDevice("android_studio:ad_template").build();
        adView.loadAd(adRequest);
        // Stays hidden until the listener's onAdLoaded() callback makes it visible, so a failed or
        // pending banner takes no space.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                adEnabled = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
                adEnabled = true;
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

        // The interstitial is held on the application object, so it is fetched from there and not
        // created on this screen.
        Variables variables = ((Variables)getApplicationContext());
        try {
            interstitialAd = variables.getInterstitial();
        } catch(Exception e) {
            variables.setInterstitial(interstitialAd);
        }

        editText = (EditText) findViewById(R.id.editText);

        addButton = (Button) findViewById(R.id.buttonAdd);
        removeButton = (Button) findViewById(R.id.buttonRemove);
        clearButton = (Button) findViewById(R.id.buttonClear);
        chooseButton = (Button) findViewById(R.id.buttonChoose);

        resultText = (TextView) findViewById(R.id.textViewResult);
        totalText = (TextView) findViewById(R.id.textView3);

        buttonLayout = (LinearLayout) findViewById(R.id.linearlayouta);
        listView = (ListView) findViewById(R.id.listView);

        imageButton = (ImageButton) findViewById(R.id.imageButton2);

        // Returns to MainActivity and closes this screen. The tap is still counted after finish(),
        // because finish() does not stop the rest of this method.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(AddItem.this, MainActivity.class);
                AddItem.this.startActivity(i);
                AddItem.this.finish();

                countAndCheckAd(1);
            }
        });

        totalText.setText("");

        items = new ArrayList<>();

        prefs = this.getSharedPreferences("App_settings", Context.MODE_PRIVATE);

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(AddItem.this, ChooseNum.class);
                // ChooseNum gets the current entries as the "list" string-array extra. This screen
                // then finishes, and its list comes back from preferences when it is opened again.
                i.putStringArrayListExtra("list", items);
                AddItem.this.startActivity(i);
                AddItem.this.finish();

                countAndCheckAd(1);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the input field and leaves the list alone. The label is refreshed
                // anyway, for example to the total string, then 4, then the total2 string when
                // there are four entries.
                editText.setText("");
                totalText.setText(getResources().getString(R.string.total) + " " + items.size() + " " + getResources().getString(R.string.total2));

                countAndCheckAd(1);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animation for add button
                Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                editText.startAnimation(myFadeOutAnimation);

                myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Runs when the fade ends, so addItem reads whatever the field holds at
                        // that moment. The field is cleared only after the item is taken; clearing
                        // first would add nothing.
                        addItem();

                        try {
                            // Posted so the selection runs after the list view has taken the new
                            // adapter. The second call wins and scrolls to the last row, where the
                            // new entry sits.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(selectedIndex);

                                    listView.setSelection(listView.getAdapter().getCount() - 1);
                                }
                            });
                        } catch(Exception e) {

                        }

                        totalText.setText(getResources().getString(R.string.total) + " " + items.size() + " " + getResources().getString(R.string.total2));
                        // Saved after every add, even when empty input added nothing.
                        saveItems();

                        editText.setText("");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // countAndLoadBanner counts the tap but never checks the threshold, so add, remove
                // and long-press move the count forward without showing the interstitial
                // themselves.
                countAndLoadBanner(1);
            }
        });


        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // RemoveItem throws when selectedIndex is past the end, as after removing the
                    // last row. The catch then leaves the list and adapter as they were, and the
                    // steps below still run.
                    RemoveItem();

                } catch (Exception e) {
                }

                try {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls to the row just above the removed slot; with selectedIndex
                            // 3, that is row 2.
                            listView.setSelection(selectedIndex-1);
                        }
                    });
                } catch(Exception e) {

                }

                totalText.setText(getResources().getString(R.string.total) + " " + items.size() + " " + getResources().getString(R.string.total2));
                saveItems();

                countAndLoadBanner(1);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the row. Nothing is removed until the remove button or the popup
                // menu acts on it.
                selectedIndex = position;

                countAndCheckAd(1);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press counts as a tap and opens a popup anchored to the pressed row.
                countAndLoadBanner(1);
                PopupMenu pop = new PopupMenu(AddItem.this, view);
                pop.getMenuInflater().inflate(R.menu.menu_popup, pop.getMenu());
                pop.show();
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        switch (id) {
                            case R.id.clearTxt:
                                // Setting selectedIndex first makes removal use the pressed row,
                                // not the last tapped one. The index stays at that position
                                // afterwards.
                                selectedIndex = position;
                                try {
                                    RemoveItem();
                                } catch(Exception e) {

                                }
                                try {
                                    listView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.setSelection(selectedIndex - 1);
                                        }
                                    });
                                } catch (Exception e) {

                                }
                                totalText.setText(getResources().getString(R.string.total) + " " + items.size() + " " + getResources().getString(R.string.total2));
                                saveItems();

                                break;

                            case R.id.editText:
                                final EditItemDialog dialog = new EditItemDialog(AddItem.this);
                                dialog.setCancelable(true);
                                dialog.show();

                                // The dialog starts with the pressed row's current text. position
                                // is final so that these listeners can use it.
                                dialog.messageEdit.setText(items.get(position));

                                dialog.messageEdit.requestFocus();

                                dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // editItem keeps the old text when the field is empty, yet
                                        // the dialog closes either way.
                                        editItem(position, dialog.messageEdit.getText().toString());

                                        dialog.dismiss();
                                    }
                                });

                                break;

                            default:
                                break;
                        }
                        return true;
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

        try {
            // On first run nothing is stored under "DATE_LIST", so SavedList.load returns null and
            // addAll throws. The catch lets the screen open with an empty list.
            loadItems();
        } catch (Exception e) {
        }

        // Opening the screen itself counts as one tap.
        countAndCheckAd(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_additem, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.clearAll:
                // Resets the selection and empties the list, then saves the empty list, so the
                // stored copy is cleared too.
                selectedIndex = 0;

                try {
                    items.clear();
                    itemAdapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, items);
                    listView.setAdapter(itemAdapter);
                } catch(Exception e) {

                }

                try {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(selectedIndex-1);
                        }
                    });
                } catch(Exception e) {

                }

                totalText.setText(getResources().getString(R.string.total) + " " + items.size() + " " + getResources().getString(R.string.total2));
                saveItems();

                return true;

            case R.id.rating:
                // Opens the store page for package ihl.luckydraw through the market: URI scheme.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=ihl.luckydraw"));
                startActivity(goToMarket);
                return true;

            case R.id.info:
                AlertDialog.Builder adb = new AlertDialog.Builder(AddItem.this);
                adb.setTitle(getResources().getString(R.string.info));
                adb.setMessage(getResources().getString(R.string.aboutMsgItem));

                adb.create();
                adb.show();
                return true;

                case R.id.share:
                // Share button starts here.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text is the app name followed by the store link on a new line.
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getResources().getString(R.string.app_name)
                                + "\nhttps://play.google.com/store/apps/details?id=ihl.luckydraw");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                // Share button ends here.
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    public void addItem() {
        String item = editText.getText().toString();
        // Empty input adds nothing. Text made only of spaces is added as it is.
        if (!(item.equals("") | item.length() == 0)) {
            items.add(item);
        }
        // The adapter is rebuilt even when nothing was added.
        itemAdapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, items);
        listView.setAdapter(itemAdapter);
    }

    public void editItem(Integer index, String item) {
        // Empty text, or an index at or past the list size, leaves the list unchanged and skips
        // the save. Otherwise the new text replaces the entry in place and is saved before the
        // view is rebuilt; the total label is not touched because the size is unchanged.
        if (!item.equals("")) {
            if (items.size() > index) {
                items.set(index, item);
                saveItems();
                itemAdapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, items);
                listView.setAdapter(itemAdapter);
            }
        }
    }

    public void RemoveItem() {
        // Copying to a primitive int makes items.remove resolve to remove(int) by position, not
        // remove(Object). An empty list skips the removal but still rebuilds the adapter.
        int index = selectedIndex;
        if (!(items.size() == 0)) {
            items.remove(index);
        }
        itemAdapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, items);
        listView.setAdapter(itemAdapter);
    }

    private void saveItems() {
        SharedPreferences.Editor editor = prefs.edit();
        // Stored in order with repeated entries, so "a","b","a" reloads as it was.
        SavedList.save(editor, "DATE_LIST", items);
        // apply() writes to disk in the background, so saving after each change does not block the
        // UI thread.
        editor.apply();
        Log.d("storesharedPreference", items + "");
    }

    private void loadItems() throws JSONException {
        List<String> dateList = SavedList.load(prefs, "DATE_LIST");
        items.addAll(dateList);
        Log.d("retrivesharedPreference", dateList + "");

        itemAdapter = new ArrayAdapter<>(this, R.layout.custom_simple_list_item, items);
        listView.setAdapter(itemAdapter);
    }

    /**
     * Adds i to the application-wide tap count and retries the banner. It then tries the
     * interstitial once the count passes the threshold for the current round.
     */
    private void countAndCheckAd(int i) {
        Variables variables = ((Variables)getApplicationContext());
        clickCount = variables.getTapCount();
        clickCount = clickCount + i;
        variables.setTapCount(clickCount);
        adCycle = variables.getAdRound();
        // The threshold uses this value from the application object, not the field of the same
        // name.
        Integer adInterval = variables.getAdInterval();

        try {
            // Besides adEnabled, a retry needs the banner to be neither on screen nor loading. Any
            // exception from the ad view is dropped.
            if (adEnabled == true && adView.isShown() == false && adView.isLoading() == false) {
                adRequest = new AdRequest.Builder()
                        .addTestDevice("android_studio:ad_template").build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
        }

        // With an interval of 3 and round 1, the threshold is 6, so the seventh counted tap is the
        // first to try the interstitial. Round 2 moves the threshold to 9.
        if (clickCount > adInterval * adCycle + 3) {
            try {
                showInterstitial();
            } catch(Exception e) {

            }
        }
    }

    /**
     * Does the same counting and banner retry as countAndCheckAd, but never reads the round or
     * interval.
     */
    private void countAndLoadBanner(int i) {
        Variables variables = ((Variables)getApplicationContext());
        clickCount = variables.getTapCount();
        clickCount = clickCount + i;
        variables.setTapCount(clickCount);

        try {
            if (adEnabled == true && adView.isShown() == false && adView.isLoading() == false) {
                adRequest = new AdRequest.Builder()
                        .addTestDevice("android_studio:ad_template").build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
        }
    }

    private void showInterstitial() {
        Variables variables = ((Variables)getApplicationContext());
        // Fetched again from the application object, so the shared instance is the one checked and
        // shown.
        interstitialAd = variables.getInterstitial();
        // Only this branch resets the shared count and advances adCycle, so once the threshold is
        // passed every later counted tap tries again until isLoaded() returns true.
        if (interstitialAd.isLoaded()) {
            clickCount = 0;
            variables.setTapCount(clickCount);
            // Rounds climb by one up to 5 and then return to 1. With interval 3, the thresholds
            // run 6, 9, 12, 15, 18, then 6 again.
            if (adCycle > 4) {
                adCycle = 1;
            } else {
                adCycle = adCycle + 1;
            }
            variables.setAdRound(adCycle);
            variables.setInterstitial(interstitialAd);
            interstitialAd.show();
        } else if (!interstitialAd.isLoading()) {
            variables.setInterstitial(interstitialAd);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            // Resumes the banner after the activity itself has resumed.
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Pauses the banner before the activity's own pause runs.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Destroys the banner before the activity goes away, so its resources are released
            // with the screen.
            adView.destroy();
        }
        super.onDestroy();
    }

}
