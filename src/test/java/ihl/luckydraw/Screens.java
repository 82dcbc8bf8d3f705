/*
 * Gathers the Robolectric steps the draw tests share. Screens are built and set up as the app
 * would start them, and started screens are read from the intents they send. Each press or tap is
 * followed by running the work it posted, sometimes with time allowed to pass for a fade or a
 * reset. editList and drawAll build on these steps.
 */
package ihl.luckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Test helpers: open a screen as the app does, let time pass, read what a screen shows. */
final class Screens {
    private Screens() {
    }

    static Variables app() {
        // The application is cast to Variables, which holds the shared tap count, ad round and
        // interstitial.
        return (Variables) RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup runs the screen through create, start and resume, so its views and lists are
        // ready.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that an earlier screen started, with the intent it sent. */
    static Activity follow(Intent intent) throws Exception {
        // The screen's class is looked up by the name in the intent's component, so the intent
        // must name an activity class.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle(long millis) {
        // Moves the main looper's clock on by millis and runs every task due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent next(Activity screen) {
        // Each call takes the next started intent off the queue, so a second call sees a later
        // start, or null.
        return shadowOf(screen).getNextStartedActivity();
    }

    static String nextScreen(Activity screen) {
        return next(screen).getComponent().getClassName();
    }

    static void click(Activity screen, int id) {
        // performClick only runs the listener; idle(0) then runs what the listener posted.
        screen.findViewById(id).performClick();
        idle(0);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The rows that the screen's list shows, or none when it has no adapter. */
    static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter gives no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    static String string(int id) {
        return app().getString(id);
    }

    /** Types into a list screen's input and adds it; the entry goes in when the fade ends. */
    static void add(Activity screen, String entry) {
        type(screen, R.id.editText, entry);
        click(screen, R.id.buttonAdd);
        // The 400 ms let the fade finish, so the entry is in the list before the caller reads it.
        idle(400);
    }

    static void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        // The position is passed as both the row and its id.
        list.performItemClick(list, position, position);
        idle(0);
    }

    /** Long-presses a row and picks an item of the popup that opens. */
    static void popup(Activity screen, int position, int item) {
        ListView list = screen.findViewById(R.id.listView);
        // The long-click listener is called directly, and the item is then picked through the
        // popup's own click listener.
        list.getOnItemLongClickListener().onItemLongClick(list, list, position, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle(0);
    }

    static EditItemDialog editDialog(Activity screen, int position) {
        // R.id.editText is the popup item that opens the edit dialog.
        popup(screen, position, R.id.editText);
        return (EditItemDialog) ShadowDialog.getLatestDialog();
    }

    static String total(int size) {
        return string(R.string.total) + " " + size + " " + string(R.string.total2);
    }

    /**
     * The list editing that the item, gift and name lists share: add (empty text adds nothing),
     * tap and Remove, the popup's edit (confirm, back, empty text) and remove, and Clear. It leaves
     * the list as [b, c2].
     */
    static void editList(Activity screen) {
        // Adding empty text is checked by the rows staying [a, b, c].
        add(screen, "a");
        add(screen, "b");
        add(screen, "");
        add(screen, "c");
        assertEquals(List.of("a", "b", "c"), rows(screen));
        assertEquals(total(3), text(screen, R.id.textView3));

        // Tapping row 2 and pressing Remove drops c, and c is added back for the edits.
        tapRow(screen, 2);
        click(screen, R.id.buttonRemove);
        assertEquals(List.of("a", "b"), rows(screen));
        add(screen, "c");

        // Of the three edits, only the confirm with c2 changes anything. Back, and a confirm with
        // empty text, both leave row 0 as a.
        EditItemDialog dialog = editDialog(screen, 2);
        assertEquals("c", dialog.messageEdit.getText().toString());
        dialog.messageEdit.setText("c2");
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        dialog = editDialog(screen, 0);
        dialog.messageEdit.setText("x");
        dialog.backButton.performClick();
        assertFalse(dialog.isShowing());
        dialog = editDialog(screen, 0);
        dialog.messageEdit.setText("");
        dialog.confirmButton.performClick();
        assertEquals(List.of("a", "b", "c2"), rows(screen));

        popup(screen, 0, R.id.clearTxt);
        assertEquals(List.of("b", "c2"), rows(screen));
        assertEquals(total(2), text(screen, R.id.textView3));

        // Clear empties the input field and leaves the rows as they were.
        type(screen, R.id.editText, "typed");
        click(screen, R.id.buttonClear);
        assertEquals("", text(screen, R.id.editText));
        assertEquals(List.of("b", "c2"), rows(screen));
    }

    /**
     * Presses Draw until the finish text shows, checking that each draw adds its history row, and
     * returns what was drawn, in order.
     */
    static List<String> drawAll(Activity screen) {
        List<String> drawn = new ArrayList<>();
        // Draw number n must add the nth history row in the form shown. The loop stops at 1000
        // presses, so a draw that never finishes fails instead of hanging.
        for (int n = 1; n < 1000; n++) {
            click(screen, R.id.button);
            String result = text(screen, R.id.textViewResult);
            if (result.equals(string(R.string.finish))) {
                return drawn;
            }
            drawn.add(result);
            assertEquals(n, rows(screen).size());
            assertEquals(string(R.string.dai) + " " + n + "  :       " + result, rows(screen).get(n - 1));
        }
        throw new AssertionError("the draw never finished");
    }
}
