/*
 * Gives BaseHolder a final subclass that adds no members.
 */
package app.ui;

public final class TypedHolder<T> extends BaseHolder<T> {
}
