/*
 * A shared Transformer that returns Boolean true exactly when its input is null.
 */
package app.ui;

public final class IsNullFunction extends LambdaBase implements Transformer {
    public static final IsNullFunction INSTANCE = new IsNullFunction();

    @Override
    public final Object transform(Object obj) {
        return obj == null;
    }
}
