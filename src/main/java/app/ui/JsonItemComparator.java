/*
 * Extends a delegate comparator with a field-based tie-breaker for sorting JSONObject items. The
 * mode fixes both the delegate's type and the key: modes 0 and 1 compare display_label, mode 2
 * compares episode numbers, and any other mode compares display_label with quality as fallback. A
 * non-zero result from the delegate is always returned unchanged.
 */
package app.ui;

import java.util.Comparator;

import org.json.JSONObject;

public final class JsonItemComparator implements Comparator {
    public final int mode;
    public final Comparator delegate;

    public JsonItemComparator(Comparator comparator, int i) {
        this.mode = i;
        this.delegate = comparator;
    }

    @Override
    public final int compare(Object first, Object second) {
        String str = "display_label";
        int i;
        switch (this.mode) {
            case 0:
                i = ((SortComparator) this.delegate).compare(first, second);
                // optString gives an empty string for a missing display_label instead of null, so
                // items lacking the field still compare.
                return i == 0 ? MathUtils.compareValues(((JSONObject) first).optString(str), ((JSONObject) second).optString(str)) : i;
            case 1:
                i = ((ActivityComparator) this.delegate).compare(first, second);
                return i == 0 ? MathUtils.compareValues(((JSONObject) first).optString(str), ((JSONObject) second).optString(str)) : i;
            case 2:
                i = ((ItemOrderComparator) this.delegate).compare(first, second);
                if (i != 0) {
                    return i;
                }
                // Items without a positive episode number sort last
                int episode = ((JSONObject) first).optInt("episode", 0);
                if (episode <= 0) {
                    // For example, episodes 0 and 3 compare as 999 and 3, so the numbered item
                    // comes first; two unnumbered items tie.
                    episode = 999;
                }
                int otherEpisode = ((JSONObject) second).optInt("episode", 0);
                if (otherEpisode <= 0) {
                    otherEpisode = 999;
                }
                return MathUtils.compareValues(Integer.valueOf(episode), Integer.valueOf(otherEpisode));
            default:
                i = ((SortComparator) this.delegate).compare(first, second);
                if (i == 0) {
                    JSONObject item = (JSONObject) first;
                    str = item.optString(str);
                    // A blank label falls back to the quality field, and the second item follows
                    // the same rule, so both sides are compared by matching keys.
                    if (StringUtils.isBlank(str)) {
                        str = item.optString("quality");
                    }
                    JSONObject otherItem = (JSONObject) second;
                    String optString = otherItem.optString("display_label");
                    if (StringUtils.isBlank(optString)) {
                        optString = otherItem.optString("quality");
                    }
                    return MathUtils.compareValues(str, optString);
                }
                return i;
        }
    }
}
