/*
 * Base for serializable function objects. Its toString renders the first generic interface and
 * drops the 21-character kotlin.jvm.functions. prefix, so kotlin.jvm.functions.Function1<...>
 * becomes Function1<...>.
 */
package app.ui;

import java.io.Serializable;

public abstract class LambdaBase<R> implements Serializable {
    @Override
    public final String toString() {
        String string = getClass().getGenericInterfaces()[0].toString();
        if (string.startsWith("kotlin.jvm.functions.")) {
            string = string.substring(21);
        }
        Intrinsics.checkNotNullExpressionValue(string, "renderLambdaToString(...)");
        return string;
    }
}
