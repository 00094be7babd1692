/*
 * Declares nothing of its own; NumberParser inherits StringFunctionsBase through it.
 */
package app.ui;

public class CoreHandler extends StringFunctionsBase {}
