/*
 * Generic one-argument function type that maps a P1 to an R.
 */
package app.ui;

public interface Transformer<P1, R> {
    R transform(P1 p1);
}
