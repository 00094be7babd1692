/*
 * Static helpers: three throw NullPointerException for a null value, two of them with a message
 * naming the parameter or expression. One is a null-safe equality test used by the map and pair
 * classes, and one always throws IllegalStateException for a property read before it was set.
 */
package app.ui;

/**
 * Null and equality checks shared by the app's classes.
 */
public final class Intrinsics {
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static boolean areEqual(Object a, Object b) {
        // null equals only null; otherwise the result comes from a.equals(b).
        return a == null ? b == null : a.equals(b);
    }

    public static void throwUninitializedPropertyAccessException(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
