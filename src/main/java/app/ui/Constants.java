/*
 * Holds one shared, immutable empty list for callers to reuse.
 */
package app.ui;

import java.util.Collections;
import java.util.List;

public final class Constants {
    public static final List EMPTY = Collections.EMPTY_LIST;
}
