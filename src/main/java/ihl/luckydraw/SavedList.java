/*
 * Stores a list of strings under a preference key as JSON text and reads it back, falling back to
 * a string set for keys saved in the older form.
 */
package ihl.luckydraw;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A list kept in SharedPreferences as a JSON array, so its order and its repeated entries survive
 * a reload. Lists saved by earlier versions as a string set are still read.
 */
final class SavedList {
    private SavedList() {
    }

    /** A null list removes the key. */
    static void save(SharedPreferences.Editor editor, String key, List<String> list) {
        editor.putString(key, list == null ? null : new JSONArray(list).toString());
    }

    /** The saved list, or null when nothing is saved under the key. */
    static List<String> load(SharedPreferences prefs, String key) throws JSONException {
        // The type check has to come first, because getString on a key that holds a string set
        // throws a ClassCastException.
        if (prefs.getAll().get(key) instanceof Set) {
            // A set keeps no order and no repeats, so such a list comes back in the set's own
            // order with each entry once.
            return new ArrayList<>(prefs.getStringSet(key, null));
        }
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        JSONArray array = new JSONArray(json);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
