/*
 * Generic marker type for six-argument functions; it declares no methods.
 */
package app.ui;

public interface SixArgFunction<P1, P2, P3, P4, P5, P6, R> {
}
