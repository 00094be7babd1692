/*
 * Declares no members; it carries only its type parameter.
 */
package app.ui;

public interface TypedMarker<T> {}
