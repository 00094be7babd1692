/*
 * Single shared value that producers here return when they have no result to give.
 */
package app.ui;

public final class EmptyResult {
    public static final EmptyResult instance = new EmptyResult();

    @Override
    public final String toString() {
        return "x.Y6";
    }
}
