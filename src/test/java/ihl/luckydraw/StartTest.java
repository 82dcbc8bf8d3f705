package ihl.luckydraw;

import static ihl.luckydraw.Screens.app;
import static ihl.luckydraw.Screens.follow;
import static ihl.luckydraw.Screens.idle;
import static ihl.luckydraw.Screens.next;
import static ihl.luckydraw.Screens.nextScreen;
import static ihl.luckydraw.Screens.string;
import static ihl.luckydraw.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the launcher's splash runs its 4.5 s and opens the home screen, unless Back
 * leaves it first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashFillsItsBarThenOpensHome() throws Exception {
        Activity start = follow(app().getPackageManager().getLaunchIntentForPackage("ihl.luckydraw"));
        assertEquals(Start.class, start.getClass());
        InterstitialAd splashAd = app().getInterstitial();

        ProgressBar bar = start.findViewById(R.id.progressBar);
        assertEquals(45, bar.getMax());
        // Nine ticks of 500 ms make the 4.5 s. The first tick is already counted before any
        // idling, so tick 3 expects three 。 and progress 15, and tick 9 expects progress 45.
        for (int tick = 1; tick <= 9; tick++) {
            assertEquals(string(R.string.loading) + "。".repeat(tick), text(start, R.id.textView2));
            assertEquals(5 * tick, bar.getProgress());
            idle(500);
        }
        assertEquals(45, bar.getProgress());
        assertFalse("home opens once the splash's interstitial is closed", splashAd.isLoaded());
        assertEquals(MainActivity.class.getName(), nextScreen(start));
        assertTrue(start.isFinishing());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void backOnTheSplashStopsItsCountdown() {
        ActivityController<Start> splash = Robolectric.buildActivity(Start.class).setup();
        InterstitialAd splashAd = app().getInterstitial();
        // 2000 ms is four ticks in, so the countdown is still running when Back is pressed.
        idle(2000);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // 5000 ms runs well past the point where the 4.5 s countdown would have ended.
        idle(5000);
        assertNull(next(splash.get()));
        assertTrue("the splash's interstitial is not shown", splashAd.isLoaded());
    }
}
