/*
 * A ClassProvider that always reports MatchIterator as its target class. Equality and hash depend
 * only on that constant class, so any two ClassReference instances are equal. toString adds a note
 * to the class name.
 */
package app.ui;

public final class ClassReference implements ClassProvider {
    public ClassReference() {}

    public ClassReference(int i) {}

    @Override
    public Class<?> getTargetClass() {
        return MatchIterator.class;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ClassReference) {
            ((ClassReference) other).getClass();
            // Compares the constant class with itself, so this is true for every ClassReference.
            return MatchIterator.class.equals(MatchIterator.class);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return MatchIterator.class.hashCode();
    }

    @Override
    public String toString() {
        return MatchIterator.class.toString() + " (Kotlin reflection is not available)";
    }
}
