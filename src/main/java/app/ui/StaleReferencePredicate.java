/*
 * Tests a WeakReference and returns true when its referent has been cleared or is the tracked
 * ShimmerDrawable.
 */
package app.ui;

import java.lang.ref.WeakReference;

public final class StaleReferencePredicate implements Transformer {
    public final int mode;
    public final ShimmerDrawable target;

    public StaleReferencePredicate(ShimmerDrawable trackedTarget, int mode) {
        this.mode = mode;
        this.target = trackedTarget;
    }

    @Override
    public final Object transform(final Object weakRef) {
        int mode = this.mode;
        // The argument must be a WeakReference; any other type fails the cast.
        WeakReference ref = (WeakReference) weakRef;
        switch (mode) {
            case 0:
                return ref.get() == null || ref.get() == target;
            default:
                return ref.get() == null || ref.get() == target;
        }
    }
}
