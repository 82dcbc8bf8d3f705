/*
 * Draws entries one at a time, in random order and without repeats, from the string list passed
 * under "list" in the launching Intent. readExtras loads the list, numberList copies it into
 * numberPool, and each press of the draw button calls drawNumber. drawNumber removes a random
 * entry and adds a numbered line to catchList, which backs numberAdapter. Reset waits for its fade
 * animation, then empties the pool and history and refills from the original list. Taps are
 * counted in the shared Variables object, and tap() and checkAd() decide when the banner reloads
 * and when the shared interstitial shows.
 */
package ihl.luckydraw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChooseNum extends AppCompatActivity {
    Integer startNo = 1;
    /**
     * Starts at 10 and is replaced by the list size in readExtras; it is shown only in the total
     * line.
     */
    Integer number = 10;
    Button drawButton, resetButton;
    TextView resultText, totalText;
    ListView resultList;
    /**
     * Position of the latest draw, shown in each history line; reset sets it back to 0.
     */
    int count = 0;

    int spare = 0;
    /**
     * Working copy of numberList; each draw removes its entry.
     */
    List<String> numberPool = new ArrayList<String>();
    Random rand = new Random();
    /**
     * History lines shown by numberAdapter and read back by the share menu.
     */
    ArrayList<String> catchList;
    ArrayAdapter<String> numberAdapter;
    ImageButton backButton;
    LinearLayout containerLayout;

    Integer spareCount = 0;
    AdView mAdView;
    AdRequest adRequest;
    private InterstitialAd mInterstitialAd;

    Integer tapCount = 0;
    Integer adThreshold = 3;
    /**
     * Shared round counter from Variables; each interstitial shown moves it on, and a higher round
     * raises the tap threshold.
     */
    Integer adRound = 0;
    boolean adSwitch = true;

    /**
     * Counts taps and retries the banner without checking for an interstitial; the count still
     * matters at the next tap() call.
     */
    private void addTap(int n)
    {
        Variables global = (Variables) this.getApplicationContext();
        tapCount = global.getTapCount() + n;
        global.setTapCount(tapCount);
        try
        {
            if (adSwitch && !mAdView.isShown() && !mAdView.isLoading())
            {
                adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
                mAdView.loadAd(adRequest);

            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * For example, with adRound 3 and adInterval 4, an interstitial becomes due once tapCount
     * exceeds 3*4+3 = 15.
     */
    private void tap(int n)
    {
        Variables global = (Variables) this.getApplicationContext();
        tapCount = global.getTapCount() + n;
        global.setTapCount(tapCount);
        adRound = global.getAdRound();
        int adInterval = global.getAdInterval();

        try
        {
            if (adSwitch && !mAdView.isShown() && !mAdView.isLoading())
            {
                adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
                mAdView.loadAd(adRequest);
            }
        }
        catch (Exception e)
        {
        }

        // an interstitial is due once the taps pass the current round's threshold
        if (tapCount > adRound * adInterval + adThreshold)
        {
            try
            {
                checkAd();
            }
            catch (Exception e)
            {
            }
        }

    }

    /**
     * Shows the interstitial only if it has loaded. It resets the tap count and cycles the round
     * through 1 to 5, wrapping to 1 once it is above 4.
     */
    private void checkAd()
    {
        Variables global = (Variables) this.getApplicationContext();
        mInterstitialAd = global.getInterstitial();
        if (mInterstitialAd.isLoaded())
        {
            tapCount = 0;
            global.setTapCount(0);

            if (adRound > 4)
            {
                adRound = 1;
                global.setAdRound(1);
            }
            else
            {
                adRound = adRound + 1;
                global.setAdRound(adRound);
            }

            global.setInterstitial(mInterstitialAd);
            mInterstitialAd.show();
        }
        else if (!mInterstitialAd.isLoading())
        {
            global.setInterstitial(mInterstitialAd);
        }

    }

    /**
     * For example, with pool [7, 3, 9], picking index 1 shows "3", sets count to 1, adds "<dai> 1
     * :       3" to the history and leaves [7, 9]. An empty pool shows the finish text.
     */
    public void drawNumber(TextView textView)
    {
        if (numberPool.size() == 0)
        {
            textView.setText(R.string.finish);
        }
        else
        {
            java.util.Random rn = new java.util.Random();
            int ra = rn.nextInt(numberPool.size());
            String selected = String.valueOf(numberPool.get(ra));
            textView.setText(selected);
            count++;
            catchList.add(getResources().getString(R.string.dai) + " " + count + "  :       " + String.valueOf(numberPool.get(ra)));
            // Reattached on each draw because reset sets the list's adapter to null.
            resultList.setAdapter(numberAdapter);
            resultList.setSelection(resultList.getAdapter().getCount() - 1);
            // Removal must come after both reads of index ra, or the shown entry and the logged
            // entry would differ.
            numberPool.remove(ra);
        }
    }

    /**
     * Appends without clearing, so the caller must start from an empty pool.
     */
    public void numberList()
    {
        for (int i = 0; i < numberList.size(); i++)
        {
            numberPool.add(numberList.get(i));
        }
    }

    /**
     * The list as received from the Intent; draws never change it, so reset refills from it.
     */
    ArrayList<String> numberList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_num);

        // DO NOT LET ANDROID MAKE THE ORIENTATION SENSOR BASED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            // Locked so that rotation does not recreate the activity and lose the draw state.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        MobileAds.initialize(
                this,
                getString(R.string.ad_app_id));

        mAdView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);
        // Hidden until the listener's onAdLoaded() makes it visible. onAdFailedToLoad hides it
        // again.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
                // Stops addTap and tap from requesting the banner again while it is visible.
                adSwitch = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adSwitch = true;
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

        Variables global = (Variables) this.getApplicationContext();
        try
        {
            mInterstitialAd = global.getInterstitial();
        }
        catch (Exception e)
        {
            // The catch passes back this field, which is still unset at this point.
            global.setInterstitial(mInterstitialAd);
        }
        drawButton = (Button) findViewById(R.id.button);
        resetButton = (Button) findViewById(R.id.buttonReset);
        resultText = (TextView) findViewById(R.id.textViewResult);
        totalText = (TextView) findViewById(R.id.textView);
        containerLayout = (LinearLayout) findViewById(R.id.linearlayouta);
        resultList = (ListView) findViewById(R.id.listView);
        backButton = (ImageButton) findViewById(R.id.imageButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                // Goes to AddItem and closes this screen; tap runs afterwards because finish()
                // does not end the handler.
                i.setClass(ChooseNum.this, AddItem.class);
                startActivity(i);
                finish(); // close current activity
                tap(1);
            }
        });

        try
        {

            // Throws if the extras or the "list" entry are missing; onCreate swallows it, and the
            // pool stays empty.
            readExtras();
        }
        catch (Exception e)
        {
        }
        totalText.setText(getResources().getString(R.string.total) + " " + number + getResources().getString(R.string.total2));
        resultText.setText(R.string.start);
        try
        {
            numberList();
        }
        catch (Exception e)
        {

        }
        catchList = new ArrayList<String>();
        // Wraps catchList directly, so adding to it and reattaching the adapter shows the new
        // line.
        numberAdapter = new ArrayAdapter<String>(this, R.layout.layout2, catchList);
        resultList.setAdapter(numberAdapter);

        drawButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
                try
                {
                    drawNumber(resultText);
                }
                catch (Exception e)
                {

                }
                resultText.startAnimation(anim);
                // Draws go through addTap, so a draw alone never shows an interstitial.
                addTap(1);
                hideKeyboard(ChooseNum.this);

            }
        });
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout2);
                resultText.startAnimation(anim);
                resultList.startAnimation(anim);
                // The reset work runs only after the fade ends, so the old history stays visible
                // while it fades.
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation arg0)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0)
                    {
                        try
                        {
                            // Clearing before numberList() keeps the refill from doubling entries;
                            // zeroing count restarts the numbering at 1.
                            numberPool.clear();
                            catchList.clear();
                            count = 0;

                        }
                        catch (Exception e)
                        {

                        }
                        try
                        {
                            resultList.setAdapter(null);
                            resultText.setText(R.string.start);
                            numberList();
                        }
                        catch (Exception e)
                        {

                        }

                    }
                });
                // Counted when reset is pressed, not when the animation ends.
                tap(1);
            }
        });
        // Opening the screen counts as a tap and can show an interstitial.
        tap(1);
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view there is
     * no token, so it returns.
     */
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);

        //check if no view has focus:
        View v = activity.getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose, menu);
        return true;
    }

    public void readExtras()
    {
        Intent intent = getIntent();
        numberList = intent.getExtras().getStringArrayList("list");
        // The draw limit comes from the list size, not from the default of 10.
        number = numberList.size();

    }

	/**
	 * The banner is paused before the activity and resumed after it, so it does not run while the
	 * screen is in the background.
	 */
	@Override
	public void onPause()
	{
        if (mAdView != null)
        {
            mAdView.pause();
        }
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
        if (mAdView != null)
        {
            mAdView.resume();
        }

	}

    @Override
    public void onDestroy()
    {
        // Releases the banner before the activity is torn down.
        if (mAdView != null)
        {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called when a menu item is selected on the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Copies each history line unchanged, since the lines are already numbered, and adds "
            // ;" and a line break after each.
            case R.id.result:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String subject = getString(R.string.app_name);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < numberAdapter.getCount(); i++) {
                    String str = numberAdapter.getItem(i);
                    builder.append(str + " ;" + " \n");
                }
                String text = getResources().getString(R.string.results) + "\n\n" + builder.toString();
                String title = getResources().getString(R.string.shareresults);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, title));
                return true;
            // Shares the app name and its store page as plain text.
            case R.id.share:
                Intent sendIntent2 = new Intent();
                sendIntent2.setAction(Intent.ACTION_SEND);
                String subject2 = getString(R.string.app_name);
                sendIntent2.setType("text/plain");
                sendIntent2.putExtra(Intent.EXTRA_SUBJECT, subject2);
                String text2 = getResources().getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=ihl.luckydraw";
                String title2 = getResources().getString(R.string.share);
                sendIntent2.putExtra(Intent.EXTRA_TEXT, text2);
                startActivity(Intent.createChooser(sendIntent2, title2));
                return true;
            case R.id.info:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(R.string.info)).setMessage(getResources().getString(R.string.aboutMsgChooseItem));
                dialog.create();
                dialog.show();
                return true;
            // Opens the app's store listing through the market: scheme.
            case R.id.rating:
                Intent goMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=ihl.luckydraw"));
                startActivity(goMarket);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
