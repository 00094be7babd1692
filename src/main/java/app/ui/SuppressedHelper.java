/*
 * Attaches a suppressed exception to a cause through reflection. A nested holder looks up the
 * addSuppressed method once, when the holder class is first used, and addSuppressed reuses that
 * Method, doing nothing when the lookup found none.
 */
package app.ui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SuppressedHelper {

    public void addSuppressed(Throwable cause, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Method method = SuppressedMethodHolder.ADD_SUPPRESSED;
        // When no method was found the call is skipped without error; reflection failures, and any
        // exception thrown by the invoked method, propagate as the declared checked exceptions.
        if (method != null) {
            method.invoke(cause, exception);
        }
    }

    // Resolves Throwable.addSuppressed(Throwable) reflectively; null when unavailable.
    public static final class SuppressedMethodHolder {
        public static final Method ADD_SUPPRESSED;

        static {
            Method method;
            // getMethods lists only public methods, inherited ones included.
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);
            int length = methods.length;
            int i = 0;
            while (true) {
                // method and parameterType are reset on each pass, so running off the end of the
                // array leaves method null.
                method = null;
                Object parameterType = null;
                if (i >= length) {
                    break;
                }
                Method candidate = methods[i];
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class[] parameterTypes = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // Only a one-parameter overload whose parameter type is exactly Throwable is
                    // accepted.
                    if (parameterTypes.length == 1) {
                        parameterType = parameterTypes[0];
                    }
                    if (Intrinsics.areEqual(parameterType, Throwable.class)) {
                        method = candidate;
                        break;
                    }
                }
                i++;
            }
            ADD_SUPPRESSED = method;
            int length2 = methods.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length2) {
                    break;
                } else if (Intrinsics.areEqual(methods[i2].getName(), "getSuppressed")) {
                    break;
                } else {
                    i2++;
                }
            }
        }
    }
}
