/*
 * Checks what all eight screens share: the share, rate and about menu items, the sharing of draw
 * results, banner loading, and the interstitial that a shared tap count and ad round bring on. The
 * count, the round and the interstitial live on the Variables application, reached through app().
 * The interstitial is compared by identity to see when one was shown and replaced.
 */
package ihl.luckydraw;

import static ihl.luckydraw.Screens.app;
import static ihl.luckydraw.Screens.click;
import static ihl.luckydraw.Screens.follow;
import static ihl.luckydraw.Screens.idle;
import static ihl.luckydraw.Screens.next;
import static ihl.luckydraw.Screens.open;
import static ihl.luckydraw.Screens.rows;
import static ihl.luckydraw.Screens.shown;
import static ihl.luckydraw.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The menus, the pacing of the ads and the analytics event. */
@RunWith(RobolectricTestRunner.class)
public class MenuAdTest {
    /**
     * SCREENS and ABOUT are parallel: entry i of ABOUT is the about message expected on screen i,
     * and several screens share one message.
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(MainActivity.class,
            Num.class, AddItem.class, ChooseNum.class, Gift.class, GiftList.class, NameList.class,
            ChooseGift.class);
    private static final int[] ABOUT = {R.string.aboutMsgMain, R.string.aboutMsg,
            R.string.aboutMsgItem, R.string.aboutMsgChooseItem, R.string.aboutMsgChooseGift,
            R.string.aboutMsgItem, R.string.aboutMsgItem, R.string.aboutMsgChooseItem};

    @Test
    public void everyScreenSharesRatesAndShowsItsAbout() {
        for (int i = 0; i < SCREENS.size(); i++) {
            Activity screen = open(SCREENS.get(i));
            // A PopupMenu gives a real Menu to pass to onCreateOptionsMenu, so the items it adds
            // can be looked up.
            Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
            screen.onCreateOptionsMenu(menu);
            for (int item : new int[] {R.id.share, R.id.rating, R.id.info}) {
                assertNotNull(SCREENS.get(i) + " menu", menu.findItem(item));
            }

            shadowOf(screen).clickMenuItem(R.id.share);
            Intent share = sent(screen, R.string.share);
            // The share text is the app name and the store page, on two lines.
            assertEquals(string(R.string.app_name)
                    + "\nhttps://play.google.com/store/apps/details?id=ihl.luckydraw",
                    share.getStringExtra(Intent.EXTRA_TEXT));

            shadowOf(screen).clickMenuItem(R.id.rating);
            Intent rate = next(screen);
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals(Uri.parse("market://details?id=ihl.luckydraw"), rate.getData());

            shadowOf(screen).clickMenuItem(R.id.info);
            AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(about.isShowing());
            assertEquals(string(R.string.info), shadowOf(about).getTitle().toString());
            assertEquals(string(ABOUT[i]), shadowOf(about).getMessage().toString());
        }
    }

    /**
     * Each draw screen shares its history after one draw as the results title, a blank line, and
     * one entry ending in " ; " and a line break. The entry is the number row as shown, the item
     * row with its index, or the pair as gift, win text and name.
     */
    @Test
    public void drawScreensShareTheirResults() throws Exception {
        Num num = open(Num.class);
        click(num, R.id.button);
        shadowOf(num).clickMenuItem(R.id.result);
        assertEquals(string(R.string.results) + "\n\n" + rows(num).get(0) + " ; \n",
                sent(num, R.string.shareresults).getStringExtra(Intent.EXTRA_TEXT));

        ChooseNum items = Robolectric.buildActivity(ChooseNum.class, new Intent()
                .putExtra("list", new ArrayList<>(List.of("pen")))).setup().get();
        click(items, R.id.button);
        shadowOf(items).clickMenuItem(R.id.result);
        assertEquals(string(R.string.results) + "\n\n" + string(R.string.dai) + " 1  :       pen ; \n",
                sent(items, R.string.shareresults).getStringExtra(Intent.EXTRA_TEXT));

        ChooseGift pairs = Robolectric.buildActivity(ChooseGift.class, new Intent()
                .putExtra("giftList", new ArrayList<>(List.of("book")))
                .putExtra("nameList", new ArrayList<>(List.of("Ann")))).setup().get();
        click(pairs, R.id.button);
        shadowOf(pairs).clickMenuItem(R.id.result);
        assertEquals(string(R.string.results) + "\n\nbook - " + string(R.string.win) + " Ann ; \n",
                sent(pairs, R.string.shareresults).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannersShowOnceLoaded() {
        for (Class<? extends Activity> screen : SCREENS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen);
            // Pausing the main looper keeps the banner's load from running during create. The
            // banner is then seen hidden first and shown only once idle runs the posted work.
            shadowOf(Looper.getMainLooper()).pause();
            Activity created = controller.create().get();
            assertFalse(screen + " banner before it loads",
                    shown(created.findViewById(R.id.adView)));
            idle(0);
            assertTrue(screen + " banner once loaded", shown(created.findViewById(R.id.adView)));
        }
    }

    /**
     * Opening home, pressing its number button and opening Num bring the tap count to 3, and a
     * Draw raises it to 4 without showing the ad. Reset does check: it shows the loaded
     * interstitial, which then reports not loaded. It also puts a new loaded one in its place,
     * zeroes the count and sets the round to 1.
     */
    @Test
    public void tapsCountedAcrossScreensBringTheInterstitial() throws Exception {
        Variables app = app();
        InterstitialAd first = app.getInterstitial();
        MainActivity home = open(MainActivity.class);
        click(home, R.id.buttonNum);
        Activity num = follow(next(home));
        assertEquals(3, (int) app.getTapCount());
        click(num, R.id.button);
        assertEquals("a draw counts but does not check", 4, (int) app.getTapCount());
        assertTrue(first.isLoaded());

        click(num, R.id.buttonReset);
        assertFalse("shown and used up", first.isLoaded());
        assertNotSame(first, app.getInterstitial());
        assertTrue(app.getInterstitial().isLoaded());
        assertEquals(0, (int) app.getTapCount());
        assertEquals(1, (int) app.getAdRound());
    }

    @Test
    public void everyScreenShowsTheInterstitialPastTheRoundsThreshold() {
        Variables app = app();
        for (Class<? extends Activity> screen : SCREENS) {
            // At round 2 the count is set to 12. One more open brings it to 13 and keeps the same
            // ad, and the open after that shows the ad, zeroes the count and moves to round 3.
            app.setAdRound(2);
            app.setTapCount(2 * 5 + 2);
            InterstitialAd ad = app.getInterstitial();
            open(screen);
            assertEquals(screen + " at the threshold", 13, (int) app.getTapCount());
            assertSame(ad, app.getInterstitial());

            open(screen);
            assertEquals(screen + " past the threshold", 0, (int) app.getTapCount());
            assertEquals(3, (int) app.getAdRound());
            assertFalse(ad.isLoaded());

            // At round 5, showing the ad sends the round back to 1 instead of on to 6.
            app.setAdRound(5);
            app.setTapCount(5 * 5 + 3);
            open(screen);
            assertEquals(screen + " after round 5", 1, (int) app.getAdRound());
            assertEquals(0, (int) app.getTapCount());
        }
    }

    /**
     * Opening Gift logs exactly one select_content analytics event carrying the three Gift
     * parameters, read here from the log tag that the event is written under.
     */
    @Test
    public void openingGiftLogsTheSelectContentEvent() {
        ShadowLog.clear();
        open(Gift.class);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(1, events.size());
        String event = events.get(0).msg;
        assertTrue(event, event.startsWith("select_content "));
        for (String param : new String[] {"item_id=idGift", "item_name=nameGift", "content_type=imageGift"}) {
            assertTrue(event, event.contains(param));
        }
    }

    /** The chooser that a share item started, and the ACTION_SEND inside it. */
    private static Intent sent(Activity screen, int title) {
        Intent chooser = next(screen);
        // Every share goes through a chooser whose title is the given string. The ACTION_SEND
        // inside is plain text with the app name as its subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(string(title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(string(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send;
    }
}
