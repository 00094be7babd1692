/*
 * Empty final class with no declared members; it holds no state.
 */
package app.ui;

public final class EmptyHolder2 {}
