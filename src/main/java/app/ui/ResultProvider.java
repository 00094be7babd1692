/*
 * Typed iterable that can also hand out a TypedIterable through asDelegate.
 */
package app.ui;

public interface ResultProvider<T> extends TypedIterable<T> {
    TypedIterable asDelegate();
}
