/*
 * Runs a random draw that pairs gifts with names. Both come from the launching Intent as the
 * string lists "giftList" and "nameList". onCreate reads the extras, copies them into the working
 * pools giftPool and namePool, and wires the draw button to drawGiftAndName. Each draw removes one
 * random gift and one random name and records the pair as "gift;name" in drawnPairs, which feeds
 * the result list. Names refill when they run out, so the gift count alone decides how many draws
 * there are. Button taps are counted in the application-wide Variables object, and tap() and
 * checkAd() show a shared interstitial once enough taps build up.
 */
package ihl.luckydraw;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class ChooseGift extends AppCompatActivity
{
    String selectedGift;
    /**
     * Snapshot of drawnPairs, rebuilt on every draw because GiftAdapter is given an array rather
     * than the live list.
     */
    String[] arr;
    Integer num = 0;
    Integer giftCount = 0;
    Integer nameCount = 0;
    int count = 0;

    int spare = 0;
    /**
     * Working copy of giftList; each draw removes its gift, and the draw ends when this is empty.
     */
    List<String> giftPool = new ArrayList<String>();
    /**
     * Working copy of nameList; pickName removes from it and makeNameList refills it when it runs
     * dry.
     */
    List<String> namePool = new ArrayList<String>();
    String selectedName;
    Button drawButton, resetButton;
    TextView resultText, totalText;
    ListView resultList;
    Random rand = new Random();
    ImageButton backButton;
    LinearLayout containerLayout;
    /**
     * The lists as received from the Intent; draws never modify them, so they are the source for
     * every refill.
     */
    ArrayList<String> giftList, nameList;
    ArrayAdapter<String> houseAdapter;

    ArrayAdapter<String> m1Adapter;
    /**
     * One "gift;name" entry per draw, in draw order; the share menu splits each entry on ";".
     */
    ArrayList<String> drawnPairs;

    ArrayList<String > groupRow;
    ArrayList<String> m1Rows;

    AdView mAdView;
    AdRequest adRequest;
    private InterstitialAd mInterstitialAd;

    /**
     * Local mirror of the tap count held in Variables; the Variables copy is the one that persists
     * across screens.
     */
    Integer tapCount = 0;
    Integer adRound = 0;
    /**
     * Extra taps allowed on top of adRound * adInterval before an interstitial is due.
     */
    Integer adThreshold = 3;
    boolean adSwitch = true;

    /**
     * Adds n to the shared tap count and retries the banner, but never checks for an interstitial.
     * The taps it adds still count at the next tap() call.
     */
    private void addTap(int n)
    {
        Variables global = (Variables) getApplicationContext();
        tapCount = global.getTapCount() + n;
        global.setTapCount(tapCount);
        try
        {
            // adSwitch goes false once the listener's onAdLoaded() shows the banner, and true again
            // on a failed load. This stops a shown banner from being requested again.
            if(adSwitch && !mAdView.isShown() && !mAdView.isLoading()){
                adRequest = new AdRequest.Builder()
                        .addTestDevice("android_studio:ad_template").build();
                mAdView.loadAd(adRequest);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Like addTap, but it also compares the count with the current round's threshold and may show
     * an interstitial.
     */
    private void tap(int n)
    {
        Variables global = (Variables) getApplicationContext();
        tapCount = global.getTapCount() + n;
        global.setTapCount(tapCount);
        adRound = global.getAdRound();

        // Read from Variables on every call. With adRound 2 and adInterval 5, the check below
        // needs tapCount above 2*5+3 = 13, so the 14th counted tap calls checkAd.
        Integer adInterval = global.getAdInterval();

        try
        {
            if(adSwitch && !mAdView.isShown() && !mAdView.isLoading()){
                adRequest = new AdRequest.Builder()
                        .addTestDevice("android_studio:ad_template").build();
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
                // Any exception from checkAd, including a null interstitial from Variables, is
                // swallowed, so a tap never stops the activity.
                checkAd();
            }
            catch (Exception e)
            {
            }
        }

    }

    /**
     * Acts only if the shared interstitial has finished loading. It then zeroes the tap count and
     * moves the round on: from 0 it goes 1, 2, 3, 4, 5 and then back to 1, because any round above
     * 4 resets to 1. Returning to round 1 drops the next threshold to adInterval + 3.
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
     * Shows the finish message once every gift has been drawn. Otherwise it draws a gift and then
     * a name, shows the gift in red above the name in blue, and rebuilds the list. For example,
     * with gifts [A, B] and names [X], the first draw uses X and empties namePool, the second
     * refills it and uses X again, and the third shows the finish text.
     */
    public void drawGiftAndName(TextView textView)
    {
        // Also true when reader() failed, since giftPool then never received any entries.
        if (giftPool.size() == 0)
        {
            textView.setText(R.string.finish);
        }
        else
        {
            pickGift();
            pickName();
            String detail = selectedGift + ";" + selectedName;
            Spannable spannable = new SpannableString(selectedGift);
            spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);

            textView.append("\n");
            Spannable spannable1 = new SpannableString(selectedName);
            spannable1.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(spannable1);
            // Stored with ";" between the two parts, which the share menu relies on to split gift
            // from winner.
            drawnPairs.add(detail);
            arr = new String[drawnPairs.size()];
            drawnPairs.toArray(arr);
            // A new adapter is built on each draw, which also reattaches the list after reset set
            // its adapter to null.
            GiftAdapter giftAdapter = new GiftAdapter(this, arr);
            resultList.setAdapter(giftAdapter);
            // Scrolls to the newest pair, which is always the last entry.
            resultList.setSelection(resultList.getAdapter().getCount() - 1);
        }
    }

    /**
     * Appends every gift without clearing first, so callers must start from an empty giftPool or
     * the entries would be doubled.
     */
    public void giftList()
    {
        for (int i = 0; i < giftList.size(); i++)
        {
            giftPool.add(giftList.get(i));
        }
    }

    /**
     * Appends without clearing, like giftList(); makeNameList calls it only when namePool is
     * empty.
     */
    public void nameList()
    {
        for (int i = 0; i < nameList.size(); i++)
        {
            namePool.add(nameList.get(i));
        }
    }

    /**
     * Refills the pool first if needed. nextInt throws if nameList itself is empty or null, and
     * that exception reaches the draw button's catch.
     */
    public void pickName()
    {
        makeNameList();
        java.util.Random rn = new java.util.Random();
        int ra = rn.nextInt(namePool.size());
        selectedName = String.valueOf(namePool.get(ra));
        namePool.remove(ra);
    }

    /**
     * Refills only when namePool is empty; an exception, such as a null nameList, is swallowed.
     */
    public void makeNameList()
    {
        try
        {
            if (namePool.size() == 0)
            {
                namePool.clear();
                nameList();
            }
        }
        catch (Exception e)
        {

        }

    }

    /**
     * The caller must ensure giftPool is not empty, since nextInt(0) throws. Removal is by index,
     * so duplicate gift strings stay separate entries and each is drawn once.
     */
    public void pickGift()
    {
        java.util.Random rn = new java.util.Random();
        int ra = rn.nextInt(giftPool.size());
        selectedGift = String.valueOf(giftPool.get(ra));
        giftPool.remove(ra);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_gift);

        // DO NOT LET ANDROID MAKE THE ORIENTATION SENSOR BASED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        MobileAds.initialize(
                this,
                getString(R.string.ad_app_id));

        mAdView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder()
                .addTestDevice("android_studio:ad_template").build();
        // Loading starts before the view is hidden; the listener below decides when it appears.
        mAdView.loadAd(adRequest);
        // The banner stays hidden until the listener's onAdLoaded() makes it visible. A failed load
        // hides it again.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
                // Blocks further banner requests from addTap and tap while the banner is showing.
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
        // If Variables has no interstitial to give, the catch passes back this field, which is
        // still unset at this point.
        try
        {
            mInterstitialAd = global.getInterstitial();
        }
        catch (Exception e)
        {
            global.setInterstitial(mInterstitialAd);
        }

        drawButton = (Button) findViewById(R.id.button);
        resetButton = (Button) findViewById(R.id.buttonReset);
        resultText = (TextView) findViewById(R.id.textViewResult);
        totalText = (TextView) findViewById(R.id.textView);
        containerLayout = (LinearLayout) findViewById(R.id.linearlayouta);
        // Lets the result text scroll when the gift and name lines exceed its height.
        resultText.setMovementMethod(new ScrollingMovementMethod());
        resultList = (ListView) findViewById(R.id.listView);
        backButton = (ImageButton) findViewById(R.id.imageButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens Gift and closes this screen; tap still runs afterwards because finish()
                // does not stop the handler.
                Intent i = new Intent();
                i.setClass(ChooseGift.this, Gift.class);
                startActivity(i);
                finish(); // close current activity
                tap(1);
            }
        });

        try
        {
            // If the extras are missing, this throws before the counts are set, so the total shows
            // 0 and 0, and the first draw shows the finish text.
            reader();
        }
        catch (Exception e)
        {

        }
        totalText.setText(getResources().getString(R.string.total) + " " + giftCount + " " + getResources().getString(R.string.gift) + " & " + nameCount + " " + getResources().getString(R.string.name));
        resultText.setText(R.string.start);
        try
        {
            giftList();
        }
        catch (Exception e)
        {

        }

        try
        {
            nameList();
        }
        catch (Exception e)
        {

        }

        // drawnPairs must exist before the draw listener is attached, because drawGiftAndName
        // appends to it.
        drawnPairs = new ArrayList<String>();
        groupRow = new ArrayList<String>();
        m1Rows = new ArrayList<String>();
        houseAdapter = new ArrayAdapter<String>(this, R.layout.layout2, groupRow);
        m1Adapter = new ArrayAdapter<String>(this, R.layout.layout2, m1Rows);

        // Runs the slide animation even when nothing is left to draw. It counts the tap through
        // addTap, so a draw never shows an interstitial by itself.
        drawButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
                try
                {
                    drawGiftAndName(resultText);
                }
                catch (Exception e)
                {

                }
                resultText.startAnimation(anim);
                addTap(1);
            }
        });

        // The reset work waits for onAnimationEnd, so the old results stay visible while they fade
        // out. The same animation object drives both views.
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout2);
                resultText.startAnimation(anim);
                resultList.startAnimation(anim);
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
                        // Empties every pool and history list so the refill below starts from
                        // nothing and does not double entries.
                        try
                        {
                            giftPool.clear();
                            groupRow.clear();
                            namePool.clear();
                            m1Rows.clear();
                            drawnPairs.clear();
                            arr = null;
                        }
                        catch (Exception e)
                        {

                        }
                        try
                        {
                            // Clears the list view until the next draw attaches a new GiftAdapter.
                            resultList.setAdapter(null);
                            resultText.setText(R.string.start);
                            try
                            {
                                giftList();
                            }
                            catch (Exception e)
                            {

                            }
                            // Outside the inner try, so a failure here skips nothing else, because
                            // it is the last step.
                            nameList();

                        }
                        catch (Exception e)
                        {

                        }


                    }
                });
                // Counted when reset is pressed, before the fade and the refill have finished.
                tap(1);
            }
        });

        // Opening the screen counts as a tap and may itself show an interstitial.
        tap(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose, menu);
        return true;
    }

    /**
     * Called when a menu item is selected on the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Each case builds and launches its own Intent or dialog and returns true; any other item
        // goes to the superclass.
        switch (item.getItemId())
        {
            // Turns each "gift;name" row into "gift - <win text> name ;" on its own line. After a
            // reset the list has no adapter, its count is 0 and the shared text holds only the
            // heading.
            case R.id.result:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String subject = getString(R.string.app_name);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < resultList.getCount(); i++)
                {
                    String str = resultList.getItemAtPosition(i).toString();
                    String spl[] = str.split(";");
                    str = spl[0] + " - " + getResources().getString(R.string.win) + " " + spl[1];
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
            // Shows the about text for this screen in a dialog.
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

    /**
     * The banner pauses before the activity pauses, resumes after it resumes, and is destroyed
     * before the activity is destroyed.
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
        if (mAdView != null)
        {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Throws if the Intent has no extras or lacks either list; onCreate catches this. The counts
     * are taken from the list sizes for the total line.
     */
    public void reader()
    {

        Intent intent = getIntent();
        giftList = intent.getExtras().getStringArrayList("giftList");
        giftCount = giftList.size();
        nameList = intent.getExtras().getStringArrayList("nameList");
        nameCount = nameList.size();
    }

}
