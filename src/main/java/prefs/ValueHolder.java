package prefs;

import analytics.Preferences;
import android.content.SharedPreferences;
import loaders.ValueNode;

/**
 * Either a string preference under key (get/set), or a description named key whose chained
 * ValueNodes, from head to tail, toString() lists.
 */
public class ValueHolder {
    private final Preferences preferences;
    private final String key;
    /**
     * Placeholder head that is never printed, so an empty chain needs no special case; new nodes
     * go after tail.
     */
    private final ValueNode head = new ValueNode(0);
    public ValueNode tail = head;

    public ValueHolder(Preferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public ValueHolder(String name) {
        // This form has no preferences, so only toString applies to it.
        this(null, name);
    }

    public String get() {
        return preferences.getSharedPreferences().getString(key, null);
    }

    /** null removes the value. */
    public void set(String value) {
        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
        if (value == null) editor.remove(key);
        else editor.putString(key, value);
        // apply writes to disk later, but a following get already sees the change.
        editor.apply();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(key).append('{');
        for (ValueNode node = head.next; node != null; node = node.next) {
            // A separator only before the second and later nodes: two values give "key{a, b}".
            out.append(node == head.next ? "" : ", ").append(node.value);
        }
        return out.append('}').toString();
    }
}
