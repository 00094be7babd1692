/*
 * A generic contract for anything that can hand out an Iterator over its elements.
 */
package app.ui;

import java.util.Iterator;

public interface TypedIterable<T> {
    Iterator<T> iterator();
}
