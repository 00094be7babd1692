/*
 * An empty subclass of MathUtils that adds no members of its own.
 */
package app.ui;

public class BaseCallback extends MathUtils {}
