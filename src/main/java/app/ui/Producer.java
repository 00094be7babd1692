/*
 * Single-method callback that yields a value of type R when compute is called.
 */
package app.ui;

public interface Producer<R> {
    R compute();
}
