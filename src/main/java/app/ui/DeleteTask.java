/*
 * Declares an empty subclass of BaseTask with no members of its own.
 */
package app.ui;

public class DeleteTask extends BaseTask {}
