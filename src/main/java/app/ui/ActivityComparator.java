/*
 * Chains a primary comparator with a tie-breaker that reads sort data through MainActivity, for
 * ordering JSONObject items. The mode fixes the delegate's expected type: 0 a SortComparator, 1 a
 * JsonItemComparator, anything else another ActivityComparator. When the delegate reports a tie,
 * mode 1 compares MainActivity.sortRank values and the other modes compare naturalSortKey of each
 * item's extracted sort field.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

import java.util.Comparator;

import org.json.JSONObject;

public final class ActivityComparator implements Comparator {
    public final int mode;
    public final Comparator delegate;
    public final MainActivity activity;

    public ActivityComparator(Comparator comparator, MainActivity mainActivity, int i) {
        this.mode = i;
        this.delegate = comparator;
        this.activity = mainActivity;
    }

    @Override
    public final int compare(Object first, Object second) {
        int i;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                i = ((SortComparator) this.delegate).compare(first, second);
                // Only ties reach the activity-based key; a non-zero result from the delegate is
                // returned unchanged.
                if (i == 0) {
                    JSONObject item = (JSONObject) first;
                    mainActivity.getClass();
                    return MathUtils.compareValues(MainActivity.naturalSortKey(mainActivity, MainActivity.extractSortField(item)), MainActivity.naturalSortKey(mainActivity, MainActivity.extractSortField((JSONObject) second)));
                }
                break;
            case 1:
                i = ((JsonItemComparator) this.delegate).compare(first, second);
                if (i == 0) {
                    return MathUtils.compareValues(Integer.valueOf(MainActivity.sortRank(mainActivity, (JSONObject) first)), Integer.valueOf(MainActivity.sortRank(mainActivity, (JSONObject) second)));
                }
                break;
            default:
                // Nesting ActivityComparators stacks tie-breakers, each consulted only when every
                // earlier comparator reports equality.
                i = ((ActivityComparator) this.delegate).compare(first, second);
                if (i == 0) {
                    JSONObject firstItem = (JSONObject) first;
                    mainActivity.getClass();
                    return MathUtils.compareValues(MainActivity.naturalSortKey(mainActivity, MainActivity.extractSortField(firstItem)), MainActivity.naturalSortKey(mainActivity, MainActivity.extractSortField((JSONObject) second)));
                }
                break;
        }
        return i;
    }
}
