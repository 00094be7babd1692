/*
 * Concrete HolderBase subclass that adds no fields or behaviour.
 */
package app.ui;

public final class EmptyHolder extends HolderBase {}
