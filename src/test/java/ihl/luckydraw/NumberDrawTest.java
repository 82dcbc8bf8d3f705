/*
 * Drives the home screen and the Num number draw through Robolectric. It reads each draw's result
 * and history through the Screens helpers and compares the numbers given with the inclusive range
 * expected.
 */
package ihl.luckydraw;

import static ihl.luckydraw.Screens.click;
import static ihl.luckydraw.Screens.idle;
import static ihl.luckydraw.Screens.nextScreen;
import static ihl.luckydraw.Screens.open;
import static ihl.luckydraw.Screens.rows;
import static ihl.luckydraw.Screens.string;
import static ihl.luckydraw.Screens.text;
import static ihl.luckydraw.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen and the number draw. */
@RunWith(RobolectricTestRunner.class)
public class NumberDrawTest {

    /**
     * Each home button starts its screen and closes home, so a fresh home is opened for each
     * button.
     */
    @Test
    public void homeButtonsOpenTheirScreensAndCloseHome() {
        int[] buttons = {R.id.buttonNum, R.id.buttonGift, R.id.buttonItem};
        Class<?>[] screens = {Num.class, Gift.class, AddItem.class};
        for (int i = 0; i < buttons.length; i++) {
            MainActivity home = open(MainActivity.class);
            click(home, buttons[i]);
            assertEquals(screens[i].getName(), nextScreen(home));
            assertTrue(home.isFinishing());
        }
    }

    /**
     * Num starts with the bounds 1 and 10, gives each of the ten once, then shows the finish text.
     * Reset, after 600 ms on the main looper, clears the history and refills the range.
     */
    @Test
    public void drawsEachNumberOfTheRangeOnceThenResets() {
        Num num = open(Num.class);
        assertEquals("1", text(num, R.id.editTextFrom));
        assertEquals("10", text(num, R.id.editTextTo));

        assertEquals(range(1, 10), drawAll(num));
        assertEquals(string(R.string.finish), text(num, R.id.textViewResult));

        click(num, R.id.buttonReset);
        idle(600);
        assertTrue(rows(num).isEmpty());
        assertEquals(string(R.string.start), text(num, R.id.textViewResult));
        assertEquals(range(1, 10), drawAll(num));

        click(num, R.id.button2);
        assertEquals(MainActivity.class.getName(), nextScreen(num));
    }

    /**
     * Typing either bound rebuilds the range and clears the history. Bounds typed as 7 then 5
     * still give 5 to 7, and equal bounds give one number and then finish.
     */
    @Test
    public void typedBoundsRebuildTheRangeInEitherOrder() {
        Num num = open(Num.class);
        click(num, R.id.button);
        type(num, R.id.editTextFrom, "7");
        type(num, R.id.editTextTo, "5");
        assertTrue("typing clears the history", rows(num).isEmpty());
        assertEquals(string(R.string.start), text(num, R.id.textViewResult));
        assertEquals(range(5, 7), drawAll(num));

        type(num, R.id.editTextFrom, "5");
        assertEquals(range(5, 5), drawAll(num));
        assertEquals(string(R.string.finish), text(num, R.id.textViewResult));

        // With an upper bound of a billion, one press must still give a number in range.
        type(num, R.id.editTextTo, "1000000000");
        click(num, R.id.button);
        int drawn = Integer.parseInt(text(num, R.id.textViewResult));
        assertTrue("a ten-digit bound draws at once: " + drawn, drawn >= 5 && drawn <= 1000000000);
    }

    /**
     * Long-pressing a bound's label empties its field, and an empty field counts as 0, so the
     * range becomes 0 to 10 and then 0 to 0.
     */
    @Test
    public void longPressOnALabelEmptiesItsFieldWhichCountsAsZero() {
        Num num = open(Num.class);
        num.findViewById(R.id.textView).performLongClick();
        assertEquals("", text(num, R.id.editTextFrom));
        assertEquals(range(0, 10), drawAll(num));

        num.findViewById(R.id.textView2).performLongClick();
        assertEquals("", text(num, R.id.editTextTo));
        assertEquals(range(0, 0), drawAll(num));
    }

    /** The numbers that Draw gives until the finish text shows, each once. */
    private static Set<Integer> drawAll(Num num) {
        // TreeSet.add returns false for a number already there, which fails the check for a
        // repeat.
        Set<Integer> drawn = new TreeSet<>();
        for (String result : Screens.drawAll(num)) {
            assertTrue("drawn twice: " + result, drawn.add(Integer.valueOf(result)));
        }
        return drawn;
    }

    private static Set<Integer> range(int low, int high) {
        Set<Integer> range = new TreeSet<>();
        for (int i = low; i <= high; i++) {
            range.add(i);
        }
        return range;
    }
}
