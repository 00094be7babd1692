/*
 * Base for factories whose createTransport returns the factory itself; the constructor ignores its
 * flag.
 */
package app.ui;

public abstract class AbstractTransportFactory {
    protected Object helper;

    protected AbstractTransportFactory(boolean bound) {
    }

    public Object createTransport() {
        return this;
    }

    public static final class Placeholder {
        public static final Placeholder INSTANCE = new Placeholder();
    }
}
