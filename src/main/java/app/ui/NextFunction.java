/*
 * Implements equality, hashing and text for an arity-0 function reference whose description names
 * it "next". Two instances are equal when they share the class and arity and their createTransport
 * results are equal. toString stores this in helper on first use and delegates when helper points
 * elsewhere.
 */
package app.ui;

public class NextFunction extends AbstractTransportFactory {
    public final int arity;

    public NextFunction() {
        super(false);
        this.arity = 0;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean x = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof NextFunction) {
            NextFunction other = (NextFunction) obj;
            other.getClass();
            if (this.arity == other.arity) {
                Placeholder placeholder = AbstractTransportFactory.Placeholder.INSTANCE;
                // The placeholder is compared with itself here, so only the arity and transport
                // checks decide the outcome.
                if (placeholder.equals(placeholder)) {
                    if (createTransport().equals(other.createTransport())) {
                        return x;
                    }
                }
            }
            return false;
        }
        if (!(obj instanceof NextFunction)) {
            return false;
        }
        NextFunction x2 = (NextFunction) helper;
        if (x2 == null) {
            helper = this;
            x2 = this;
        }
        return obj.equals(x2);
    }

    @Override
    public final int hashCode() {
        createTransport();
        // The hash depends only on createTransport's hash combined with fixed constants.
        return ((createTransport().hashCode() * 31) + 3377907) * 31 - 542707195;
    }

    @Override
    public final String toString() {
        NextFunction x = (NextFunction) helper;
        if (x == null) {
            helper = this;
            x = this;
        }
        if (x != this) {
            return x.toString();
        }
        return "function next (Kotlin reflection is not available)";
    }
}
