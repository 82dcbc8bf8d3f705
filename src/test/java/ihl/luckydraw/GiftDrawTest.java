/*
 * Drives the gift and name list screens, the Gift screen and the ChooseGift pair draw through
 * Robolectric, using the Screens helpers. Lists are entered on the list screens and read back from
 * the APP_GIFT preferences through SavedList, so each test checks both what is shown and what is
 * saved. Each started screen is checked through the intent the previous screen sent, and follow
 * opens it with that intent.
 */
package ihl.luckydraw;

import static ihl.luckydraw.Screens.add;
import static ihl.luckydraw.Screens.app;
import static ihl.luckydraw.Screens.click;
import static ihl.luckydraw.Screens.editList;
import static ihl.luckydraw.Screens.follow;
import static ihl.luckydraw.Screens.idle;
import static ihl.luckydraw.Screens.next;
import static ihl.luckydraw.Screens.nextScreen;
import static ihl.luckydraw.Screens.open;
import static ihl.luckydraw.Screens.rows;
import static ihl.luckydraw.Screens.string;
import static ihl.luckydraw.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gift and name lists, the gift screen and the pair draw. */
@RunWith(RobolectricTestRunner.class)
public class GiftDrawTest {

    /**
     * Both list screens share one flow, so the same check runs on each, with its own preference
     * key and intent extra.
     */
    @Test
    public void giftAndNameListsAreEditedSavedAndHandedToGift() throws Exception {
        check(GiftList.class, "GIFT_LIST", "giftList");
        check(NameList.class, "NAME_LIST", "nameList");
    }

    /**
     * editList leaves [b, c2], and adding b again shows that order and the repeat are kept, both
     * in the saved JSON and on a freshly opened screen. Both the Choose button and imageButton2
     * must start Gift carrying exactly the rows shown. Clear all empties the rows and saves an
     * empty list, so saved returns [] and not null.
     */
    private static void check(Class<? extends Activity> screen, String key, String extra) throws Exception {
        Activity list = open(screen);
        editList(list);
        add(list, "b");
        assertEquals(List.of("b", "c2", "b"), saved(key));
        assertEquals(List.of("b", "c2", "b"), rows(open(screen)));
        for (int button : new int[] {R.id.buttonChoose, R.id.imageButton2}) {
            Activity again = open(screen);
            click(again, button);
            Intent gift = next(again);
            assertEquals(Gift.class.getName(), gift.getComponent().getClassName());
            assertEquals(rows(again), gift.getStringArrayListExtra(extra));
        }
        shadowOf(list).clickMenuItem(R.id.clearAll);
        assertTrue(rows(list).isEmpty());
        assertEquals(List.of(), saved(key));
    }

    /**
     * Each Gift button shows its label, a line break and the size of the saved list, so three
     * gifts with a repeat count as 3. The Choose button has the break with nothing after it.
     */
    @Test
    public void giftScreenCountsTheSavedListsAndOpensItsScreens() {
        keep(GiftList.class, "book", "pen", "pen");
        keep(NameList.class, "Ann");
        Gift gift = open(Gift.class);
        assertEquals(string(R.string.definegift) + "\n3", text(gift, R.id.buttonGift));
        assertEquals(string(R.string.defineName) + "\n1", text(gift, R.id.buttonName));
        assertEquals(string(R.string.choose) + "\n", text(gift, R.id.buttonChoose));

        // Choose hands both saved lists to ChooseGift in their saved order and closes Gift.
        click(gift, R.id.buttonChoose);
        Intent draw = next(gift);
        assertEquals(ChooseGift.class.getName(), draw.getComponent().getClassName());
        assertEquals(List.of("book", "pen", "pen"), draw.getStringArrayListExtra("giftList"));
        assertEquals(List.of("Ann"), draw.getStringArrayListExtra("nameList"));
        assertTrue(gift.isFinishing());

        // buttons and screens are parallel arrays, and a fresh Gift is opened for each button so
        // that nextScreen reads what that button alone started.
        int[] buttons = {R.id.buttonGift, R.id.buttonName, R.id.imageButton};
        Class<?>[] screens = {GiftList.class, NameList.class, MainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Gift again = open(Gift.class);
            click(again, buttons[i]);
            assertEquals(screens[i].getName(), nextScreen(again));
        }
    }

    /**
     * With three gifts and two names, the header states both totals. Each press of Draw shows a
     * gift and a name on two lines, the gift in red and the name in blue. It also adds a history
     * row with the gift, the win text, the name and a visible icon.
     */
    @Test
    public void pairDrawGivesEachGiftOnceAndReusesNames() throws Exception {
        keep(GiftList.class, "book", "pen", "cup");
        keep(NameList.class, "Ann", "Bob");
        Gift gift = open(Gift.class);
        click(gift, R.id.buttonChoose);
        Activity draw = follow(next(gift));
        assertEquals(string(R.string.total) + " 3 " + string(R.string.gift) + " & 2 "
                + string(R.string.name), text(draw, R.id.textView));

        // Two rounds show that Reset refills both pools. Each round gives every gift once and uses
        // each name before any name comes back, and a fourth press shows the finish text.
        for (int round = 0; round < 2; round++) {
            List<String> gifts = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int n = 0; n < 3; n++) {
                click(draw, R.id.button);
                String[] pair = text(draw, R.id.textViewResult).split("\n");
                gifts.add(pair[0]);
                names.add(pair[1]);
                assertColour(draw, pair[0], Color.RED);
                assertColour(draw, pair[1], Color.BLUE);
                View row = row(draw, n);
                assertEquals(pair[0], ((TextView) row.findViewById(R.id.itemGift)).getText().toString());
                assertEquals(string(R.string.win), ((TextView) row.findViewById(R.id.textViewWin)).getText().toString());
                assertEquals(pair[1], ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
                assertTrue(row.findViewById(R.id.icon).getVisibility() == View.VISIBLE);
            }
            assertEquals(Set.of("book", "pen", "cup"), new HashSet<>(gifts));
            assertEquals("every name comes up before one comes again",
                    Set.of("Ann", "Bob"), new HashSet<>(names.subList(0, 2)));
            assertTrue(Set.of("Ann", "Bob").contains(names.get(2)));
            click(draw, R.id.button);
            assertEquals(string(R.string.finish), text(draw, R.id.textViewResult));

            click(draw, R.id.buttonReset);
            // The checks come after 600 ms of main looper time have run, so work that Reset posts
            // with a delay has finished.
            idle(600);
            assertEquals(string(R.string.start), text(draw, R.id.textViewResult));
            assertNull(((ListView) draw.findViewById(R.id.listView)).getAdapter());
        }
        click(draw, R.id.imageButton);
        assertEquals(Gift.class.getName(), nextScreen(draw));
    }

    /**
     * A list passed to Gift in its intent replaces the saved list of that kind only. Names sent
     * alone leave the two saved gifts, and gifts sent later leave the three names saved by the
     * first step.
     */
    @Test
    public void aListHandedToGiftReplacesOnlyItsOwnKind() throws Exception {
        keep(GiftList.class, "book", "pen");
        keep(NameList.class, "Ann");
        Intent names = new Intent(app(), Gift.class)
                .putStringArrayListExtra("nameList", new ArrayList<>(List.of("Cy", "Di", "Ed")));
        Gift gift = Robolectric.buildActivity(Gift.class, names).setup().get();
        assertEquals(string(R.string.definegift) + "\n2", text(gift, R.id.buttonGift));
        assertEquals(string(R.string.defineName) + "\n3", text(gift, R.id.buttonName));
        assertEquals(List.of("book", "pen"), saved("GIFT_LIST"));
        assertEquals(List.of("Cy", "Di", "Ed"), saved("NAME_LIST"));

        Intent gifts = new Intent(app(), Gift.class)
                .putStringArrayListExtra("giftList", new ArrayList<>(List.of("hat")));
        gift = Robolectric.buildActivity(Gift.class, gifts).setup().get();
        assertEquals(string(R.string.definegift) + "\n1", text(gift, R.id.buttonGift));
        assertEquals(string(R.string.defineName) + "\n3", text(gift, R.id.buttonName));
        assertEquals(List.of("hat"), saved("GIFT_LIST"));
        assertEquals(List.of("Cy", "Di", "Ed"), saved("NAME_LIST"));
    }

    /**
     * With nothing saved, both counts are 0, the draw header holds a 0, and the first press of
     * Draw already finishes.
     */
    @Test
    public void firstRunWithNothingSavedDrawsNothing() throws Exception {
        Gift gift = open(Gift.class);
        assertEquals(string(R.string.definegift) + "\n0", text(gift, R.id.buttonGift));
        assertEquals(string(R.string.defineName) + "\n0", text(gift, R.id.buttonName));
        click(gift, R.id.buttonChoose);
        Activity draw = follow(next(gift));
        assertTrue(text(draw, R.id.textView).contains(" 0 "));
        click(draw, R.id.button);
        assertEquals(string(R.string.finish), text(draw, R.id.textViewResult));
    }

    /** Adds the entries on a list screen, then leaves it with the device's back key. */
    @SuppressWarnings("deprecation")
    private static void keep(Class<? extends Activity> screen, String... entries) {
        Activity list = open(screen);
        for (String entry : entries) {
            add(list, entry);
        }
        // idle(0) runs whatever leaving the screen posted before the next screen opens.
        list.onBackPressed();
        idle(0);
    }

    /**
     * Reads the same APP_GIFT preferences the screens write, so it returns null for a key that was
     * never saved.
     */
    private static List<String> saved(String key) throws Exception {
        return SavedList.load(app().getSharedPreferences("APP_GIFT", Context.MODE_PRIVATE), key);
    }

    /**
     * Builds the history row view from the adapter with no view to reuse, so that the row's
     * children can be read.
     */
    private static View row(Activity draw, int position) {
        ListView list = draw.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Checks that the first place part appears in the result is covered by exactly one colour
     * span, of the given colour.
     */
    private static void assertColour(Activity draw, String part, int colour) {
        Spanned result = (Spanned) ((TextView) draw.findViewById(R.id.textViewResult)).getText();
        int start = result.toString().indexOf(part);
        ForegroundColorSpan[] spans = result.getSpans(start, start + part.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(colour, spans[0].getForegroundColor());
    }
}
