/*
 * Declares an empty subclass of TaskRoot that adds nothing of its own.
 */
package app.ui;

public class BaseTask extends TaskRoot {}
