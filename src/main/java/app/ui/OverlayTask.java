/*
 * Declares no members of its own, so it behaves exactly like BaseOverlayTask.
 */
package app.ui;

public class OverlayTask extends BaseOverlayTask {
}
