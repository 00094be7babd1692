/*
 * Checks that IndexedMap behaves as a java.util.Map: colliding and null keys stay apart, replacing
 * returns the old value, it equals a HashMap both ways after growing, and its key, value and entry
 * views change the map itself.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class IndexedMapTest {
    @Test
    public void keepsKeysWithTheSameHashApart() {
        // "Aa" and "BB" share a hash code.
        IndexedMap<String, Integer> map = new IndexedMap<>();
        map.put("Aa", 1);
        map.put("BB", 2);
        // A null key is stored as its own entry beside the two colliding ones.
        map.put(null, 3);
        // Replacing returns the previous value and leaves the size at 3.
        assertEquals(Integer.valueOf(1), map.put("Aa", 10));
        assertEquals(3, map.size());
        assertEquals(Integer.valueOf(10), map.get("Aa"));
        assertEquals(Integer.valueOf(2), map.get("BB"));
        assertEquals(Integer.valueOf(3), map.get(null));
        assertEquals(Integer.valueOf(2), map.remove("BB"));
        assertNull(map.get("BB"));
        assertTrue(map.containsKey("Aa"));
        assertTrue(map.containsValue(3));
    }

    @Test
    public void growsAndEqualsAnyMapWithTheSameMappings() {
        IndexedMap<String, Integer> map = new IndexedMap<>();
        Map<String, Integer> expected = new HashMap<>();
        for (int i = 0; i < 40; i++) {
            expected.put("k" + i, i);
        }
        map.putAll(expected);
        assertEquals(expected, map);
        assertEquals(map, expected);
        // Map hash codes sum the entry hashes, so they match whatever order IndexedMap keeps.
        assertEquals(expected.hashCode(), map.hashCode());
        assertEquals(expected.entrySet(), map.entrySet());
    }

    @Test
    public void viewsWriteThroughToTheMap() {
        IndexedMap<String, Integer> map = new IndexedMap<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        // Removing through keySet drops a and removing through values drops c, leaving only b.
        map.keySet().remove("a");
        map.values().removeAll(Arrays.asList(3));
        assertEquals(1, map.size());
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            entry.setValue(20);
        }
        assertEquals(Integer.valueOf(20), map.get("b"));
        // True because b was removed even though x was absent; the repeat finds nothing and gives
        // false.
        assertTrue(map.removeAllKeys(Arrays.asList("b", "x")));
        assertFalse(map.removeAllKeys(Arrays.asList("b")));
        assertTrue(map.isEmpty());
    }
}
