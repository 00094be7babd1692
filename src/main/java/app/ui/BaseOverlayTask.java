/*
 * Declares no members of its own, so it behaves exactly like BaseCallback.
 */
package app.ui;

public class BaseOverlayTask extends BaseCallback {
}
