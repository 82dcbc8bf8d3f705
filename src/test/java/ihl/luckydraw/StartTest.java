package ihl.luckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher's splash runs its 4.5 s and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashFillsItsBarThenOpensHome() throws Exception {
        Variables app = (Variables) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("ihl.luckydraw");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();

        ProgressBar bar = start.findViewById(R.id.progressBar);
        TextView loading = start.findViewById(R.id.textView2);
        String text = app.getString(R.string.loading);
        assertEquals(45, bar.getMax());
        for (int tick = 1; tick <= 9; tick++) {
            assertEquals(text + "。".repeat(tick), loading.getText().toString());
            assertEquals(5 * tick, bar.getProgress());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(45, bar.getProgress());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
