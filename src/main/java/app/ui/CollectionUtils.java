package app.ui;

import java.util.Collection;

public class CollectionUtils extends ListUtils {
    public static int sizeOf(Iterable iterable) {
        // Non-collections give back 10, a size estimate, not a real count.
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
