/*
 * Supplies several orderings, chosen by the constructor's mode, for sorting JSON items, menu
 * entries, numbers and files; any mode other than 0 to 5 falls to the file ordering. Each case
 * casts both elements, so a list must hold only the type its mode expects, or compare throws
 * ClassCastException.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

import java.io.File;
import java.util.Comparator;

import org.json.JSONObject;

public final class ItemOrderComparator implements Comparator {

    public final int mode;

    public ItemOrderComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                // Passing second before first reverses the order compareValues gives for
                // created_at. A missing field counts as 0.
                return MathUtils.compareValues(Long.valueOf(((JSONObject) second).optLong("created_at", 0L)), Long.valueOf(((JSONObject) first).optLong("created_at", 0L)));
            case 1:
                JSONObject firstJson = (JSONObject) first;
                JSONObject secondJson = (JSONObject) second;
                // Items without queue_order are placed by created_at instead, and items with
                // neither field count as 0.
                return MathUtils.compareValues(Long.valueOf(firstJson.optLong("queue_order", firstJson.optLong("created_at", 0L))), Long.valueOf(secondJson.optLong("queue_order", secondJson.optLong("created_at", 0L))));
            case 2:
                return MathUtils.compareValues(Long.valueOf(((JSONObject) second).optLong("created_at_ms", 0L)), Long.valueOf(((JSONObject) first).optLong("created_at_ms", 0L)));
            case 3:
                // Labels that do not parse as integers count as 0. Second is again compared before
                // first, which reverses the numeric order.
                Integer secondNumber = NumberParser.parseIntOrNull(((MainActivity.Entry) second).label);
                if (secondNumber == null) {
                    secondNumber = 0;
                }
                Integer firstNumber = NumberParser.parseIntOrNull(((MainActivity.Entry) first).label);
                if (firstNumber == null) {
                    firstNumber = 0;
                }
                return MathUtils.compareValues(secondNumber, firstNumber);
            case 4:
                // Non-positive numbers are mapped to Integer.MAX_VALUE so they sort after every
                // positive one; for example 3, 0 and 1 get keys 3, MAX_VALUE and 1, so 0 comes
                // last.
                int secondKey = Integer.MAX_VALUE;
                int firstValue = ((Number) first).intValue();
                Integer firstKey = firstValue > 0 ? Integer.valueOf(firstValue) : Integer.MAX_VALUE;
                int secondValue = ((Number) second).intValue();
                if (secondValue > 0) {
                    secondKey = secondValue;
                }
                return MathUtils.compareValues(firstKey, Integer.valueOf(secondKey));
            case 5:
                int firstSeason = ((JSONObject) first).optInt("season", 0);
                // A missing or non-positive season becomes 999, so such entries sort after seasons
                // 1 to 998.
                Integer firstSeasonKey = Integer.valueOf(firstSeason > 0 ? firstSeason : 999);
                int secondSeason = ((JSONObject) second).optInt("season", 0);
                return MathUtils.compareValues(firstSeasonKey, Integer.valueOf(secondSeason > 0 ? secondSeason : 999));
            default:
                // Files are compared by lastModified with the arguments reversed, as in mode 0.
                return MathUtils.compareValues(Long.valueOf(((File) second).lastModified()), Long.valueOf(((File) first).lastModified()));
        }
    }
}
