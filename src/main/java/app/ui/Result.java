/*
 * Failure side of a success-or-failure encoding, in which a failed outcome is stored as a Failure
 * object wrapping its throwable. exceptionOrNull extracts that throwable from any value and
 * returns null for anything that is not a Failure, including null itself.
 */
package app.ui;

import java.io.Serializable;

public final class Result<T> implements Serializable {
    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof Failure) {
            return ((Failure) obj).exception;
        }
        return null;
    }

    public static final class Failure implements Serializable {

        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public final boolean equals(Object obj) {
            // Two failures are equal when their throwables compare equal through
            // Intrinsics.areEqual.
            if ((obj instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) obj).exception)) {
                return true;
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public final String toString() {
            return "Failure(" + this.exception + ')';
        }
    }
}
