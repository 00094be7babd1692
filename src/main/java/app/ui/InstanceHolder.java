/*
 * Holds one shared EmptyHolder, created when this class initializes.
 */
package app.ui;

public final class InstanceHolder {
    public static final EmptyHolder instance = new EmptyHolder();
}
