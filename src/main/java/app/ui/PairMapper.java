/*
 * Interface mapping two objects to a DialogOption.
 */
package app.ui;

public interface PairMapper<P1, P2, R> {
    DialogOption map(Object first, Object second);
}
