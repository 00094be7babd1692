/*
 * Declares a subclass that inherits everything from OverlayTask unchanged, adding nothing.
 */
package app.ui;

public class BaseAction extends OverlayTask {}
