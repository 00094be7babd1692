/*
 * An empty generic interface with one type parameter and no members.
 */
package app.ui;

public interface TypedMarker2<T> {}
