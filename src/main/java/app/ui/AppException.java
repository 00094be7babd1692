/*
 * Unchecked exception offering empty, message-only and cause-only constructors, so code that
 * throws it need not declare it.
 */
package app.ui;

public final class AppException extends RuntimeException {
    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
