/*
 * Exposes one Class object chosen by the implementing type.
 */
package app.ui;

public interface ClassProvider {
    Class<?> getTargetClass();
}
