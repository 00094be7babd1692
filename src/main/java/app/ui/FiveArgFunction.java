/*
 * Generic interface over five argument types and one result type that declares no methods.
 */
package app.ui;

public interface FiveArgFunction<P1, P2, P3, P4, P5, R> {
}
