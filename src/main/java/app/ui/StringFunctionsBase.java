/*
 * Declares an empty, non-final class with no members, open to subclassing.
 */
package app.ui;

public class StringFunctionsBase {}
