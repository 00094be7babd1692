/*
 * Wraps a platform WindowInsets behind an Impl that answers queries by bit mask. On API 30 and
 * later the mask becomes WindowInsets.Type flags; before that, system-window and stable insets are
 * used instead. When built for a view attached to a window, the Impl also records the root view
 * and a second wrapper of the root window insets. Equality and hashing go to the Impl.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Window insets read by type mask: 1 status bars, 2 navigation bars, 4 caption bar (7 = system
 * bars), 8 IME. Two wrappers are equal when their insets are.
 */
public final class WindowInsetsWrapper {
    public final Impl impl;

    private WindowInsetsWrapper(Impl impl) {
        this.impl = impl;
    }

    public static WindowInsetsWrapper of(WindowInsets insets, View view) {
        // The nested call passes a null view, so the recursion goes at most one level deep.
        WindowInsetsWrapper wrapper = new WindowInsetsWrapper(new ConsumedInsets(insets));
        // A null or detached view leaves rootInsets and rootView null.
        if (view != null && view.isAttachedToWindow()) {
            wrapper.impl.apply(of(view.getRootWindowInsets(), null));
            wrapper.impl.attach(view.getRootView());
        }
        return wrapper;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WindowInsetsWrapper && this.impl.equals(((WindowInsetsWrapper) other).impl);
    }

    @Override
    public int hashCode() {
        return this.impl.hashCode();
    }

    /**
     * Base for inset sources; rootInsets and rootView are set after construction, and only when of
     * gets an attached view.
     */
    public abstract static class Impl {
        public WindowInsetsWrapper rootInsets;
        public View rootView;

        public abstract SystemInsets getInsets(int typeMask);

        public void apply(WindowInsetsWrapper rootInsets) {
            this.rootInsets = rootInsets;
        }

        public void attach(View rootView) {
            this.rootView = rootView;
        }
    }

    public static final class ConsumedInsets extends Impl {
        public final WindowInsets windowInsets;

        public ConsumedInsets(WindowInsets windowInsets) {
            this.windowInsets = windowInsets;
        }

        @Override
        public SystemInsets getInsets(int typeMask) {
            if (Build.VERSION.SDK_INT >= 30) {
                int types = 0;
                // Each set mask bit adds its platform type. Example: mask 3 asks for statusBars |
                // navigationBars and returns their combined insets.
                if ((typeMask & 1) != 0) {
                    types |= WindowInsets.Type.statusBars();
                }
                if ((typeMask & 2) != 0) {
                    types |= WindowInsets.Type.navigationBars();
                }
                if ((typeMask & 4) != 0) {
                    types |= WindowInsets.Type.captionBar();
                }
                if ((typeMask & 8) != 0) {
                    types |= WindowInsets.Type.ime();
                }
                return SystemInsets.fromInsets(this.windowInsets.getInsets(types));
            }
            // Older platforms have no per-type insets: the system window insets stand for the bars,
            // and the part of their bottom above the stable inset is the keyboard.
            if ((typeMask & 8) != 0) {
                // Example: system bottom 900 with stable bottom 120 gives 780; with both at 120 it
                // gives 0, and a negative difference clamps to 0.
                return SystemInsets.of(0, 0, 0, Math.max(0, this.windowInsets.getSystemWindowInsetBottom() - this.windowInsets.getStableInsetBottom()));
            }
            // Any mask without bit 8 returns the full system window insets, whichever bar bits
            // were set, including mask 0.
            return SystemInsets.of(this.windowInsets.getSystemWindowInsetLeft(), this.windowInsets.getSystemWindowInsetTop(), this.windowInsets.getSystemWindowInsetRight(), this.windowInsets.getSystemWindowInsetBottom());
        }

        @Override
        public boolean equals(Object other) {
            // Only the wrapped WindowInsets are compared, so rootInsets and rootView play no part
            // in equality.
            return other instanceof ConsumedInsets && this.windowInsets.equals(((ConsumedInsets) other).windowInsets);
        }

        @Override
        public int hashCode() {
            return this.windowInsets.hashCode();
        }
    }
}
