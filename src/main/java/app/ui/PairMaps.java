/*
 * Builds a LinkedHashMap from DialogOption pairs in their given order; a later pair with an equal
 * key replaces the value but keeps the first position.
 */
package app.ui;

import java.util.LinkedHashMap;

public class PairMaps extends BaseMaps {
    public static LinkedHashMap mapOf(DialogOption... pairs) {
        LinkedHashMap map = new LinkedHashMap(BaseMaps.mapCapacity(pairs.length));
        fillMap(map, pairs);
        return map;
    }

    public static final void fillMap(LinkedHashMap map, DialogOption[] pairs) {
        for (DialogOption item : pairs) {
            map.put(item.first, item.second);
        }
    }
}
