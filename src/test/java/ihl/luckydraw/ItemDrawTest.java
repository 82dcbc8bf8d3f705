/*
 * Drives the AddItem list screen and the ChooseNum draw through Robolectric with the Screens
 * helpers, checking the rows shown, the list handed on in the intent, and each press of Draw.
 */
package ihl.luckydraw;

import static ihl.luckydraw.Screens.add;
import static ihl.luckydraw.Screens.click;
import static ihl.luckydraw.Screens.editDialog;
import static ihl.luckydraw.Screens.editList;
import static ihl.luckydraw.Screens.follow;
import static ihl.luckydraw.Screens.idle;
import static ihl.luckydraw.Screens.next;
import static ihl.luckydraw.Screens.nextScreen;
import static ihl.luckydraw.Screens.open;
import static ihl.luckydraw.Screens.popup;
import static ihl.luckydraw.Screens.rows;
import static ihl.luckydraw.Screens.string;
import static ihl.luckydraw.Screens.tapRow;
import static ihl.luckydraw.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The item list and the item draw. */
@RunWith(RobolectricTestRunner.class)
public class ItemDrawTest {

    /**
     * After the shared editing and a repeated b, a fresh AddItem still shows [b, c2, b]. Choose
     * hands those rows to ChooseNum under the list extra, and Clear all empties both this screen
     * and the next one opened.
     */
    @Test
    public void itemListIsEditedSavedAndHandedToTheDraw() throws Exception {
        AddItem items = open(AddItem.class);
        editList(items);
        add(items, "b");

        AddItem again = open(AddItem.class);
        assertEquals("order and repeats are kept", List.of("b", "c2", "b"), rows(again));

        click(again, R.id.buttonChoose);
        Intent choose = next(again);
        assertEquals(ChooseNum.class.getName(), choose.getComponent().getClassName());
        assertEquals(rows(again), choose.getStringArrayListExtra("list"));

        shadowOf(again).clickMenuItem(R.id.clearAll);
        assertTrue(rows(again).isEmpty());
        assertTrue(rows(open(AddItem.class)).isEmpty());

        click(again, R.id.imageButton2);
        assertEquals(MainActivity.class.getName(), nextScreen(again));
    }

    /**
     * Three items are each drawn once. Then Reset, after 600 ms on the main looper, empties the
     * history, and the same three can be drawn again. The back button returns to AddItem.
     */
    @Test
    public void itemDrawGivesEachItemOnceThenResets() throws Exception {
        AddItem items = open(AddItem.class);
        add(items, "pen");
        add(items, "cup");
        add(items, "hat");
        click(items, R.id.buttonChoose);
        Activity draw = follow(next(items));
        assertTrue(text(draw, R.id.textView).contains(" 3"));
        assertEquals(string(R.string.start), text(draw, R.id.textViewResult));

        assertEquals(Set.of("pen", "cup", "hat"), drawAll(draw));
        assertEquals(string(R.string.finish), text(draw, R.id.textViewResult));
        click(draw, R.id.buttonReset);
        idle(600);
        assertTrue(rows(draw).isEmpty());
        assertEquals(Set.of("pen", "cup", "hat"), drawAll(draw));

        click(draw, R.id.imageButton);
        assertEquals(AddItem.class.getName(), nextScreen(draw));
    }

    /**
     * ChooseNum opened with no list in its intent shows the start text and finishes on the first
     * press.
     */
    @Test
    public void itemDrawWithNoListFinishesAtOnce() {
        ChooseNum draw = open(ChooseNum.class);
        assertEquals(string(R.string.start), text(draw, R.id.textViewResult));
        click(draw, R.id.button);
        assertEquals(string(R.string.finish), text(draw, R.id.textViewResult));
    }

    /**
     * Remove acts on the tapped row, or on the first row when none was tapped. Tapping row 1 of
     * [b, c] removes c, and a second Remove, with index 1 now past the end, removes nothing.
     */
    @Test
    public void removeAndEditKeepToTheRowsThatAreThere() {
        AddItem items = open(AddItem.class);
        add(items, "a");
        add(items, "b");
        add(items, "c");
        click(items, R.id.buttonRemove);
        assertEquals("with no row tapped Remove drops the first", List.of("b", "c"), rows(items));

        tapRow(items, 1);
        click(items, R.id.buttonRemove);
        click(items, R.id.buttonRemove);
        assertEquals("past the end Remove drops nothing", List.of("b"), rows(items));

        // The edit dialog is opened for row 0, and that row is then removed from under it, so the
        // confirm must leave the empty list as it is.
        EditItemDialog dialog = editDialog(items, 0);
        popup(items, 0, R.id.clearTxt);
        dialog.messageEdit.setText("gone");
        dialog.confirmButton.performClick();
        assertTrue("an edit of a row that is gone changes nothing", rows(items).isEmpty());
    }

    /** The items that Draw gives until the finish text shows, each once. */
    private static Set<String> drawAll(Activity draw) {
        // Screens.drawAll already checks each history row. The set catches any item given twice,
        // since a repeat makes it smaller than the drawn list.
        List<String> drawn = Screens.drawAll(draw);
        Set<String> once = new HashSet<>(drawn);
        assertEquals("drawn twice: " + drawn, drawn.size(), once.size());
        return once;
    }
}
