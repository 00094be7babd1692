package app.ui;

/**
 * Empty marker type with no members.
 */
public interface MarkerInterface {
}
