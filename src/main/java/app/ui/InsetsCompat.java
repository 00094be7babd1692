/*
 * Routes window-inset passes for a view to a marker, and reads a view's root insets as a
 * WindowInsetsWrapper. setInsetsListener installs a listener that wraps each WindowInsets and
 * hands it to the marker, cast to ActivityListener, through applyBottomInset. Below API 30 the
 * listener also stores the marker under a view tag and forwards raw insets to any listener kept
 * under the animation-callback tag. It also compares each snapshot with the previous one to decide
 * whether to ask for another inset pass. The listener returns the platform insets held in
 * ConsumedInsets, or null for other wrapper states.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import ir.quadetor.app.R;

import java.util.WeakHashMap;

@SuppressLint("PrivateConstructorForUtilityClass")
public final class InsetsCompat {
    public static final int defaultValue;

    static {
        defaultValue = 0;
        new WeakHashMap<>();
    }

    public static final class InsetsListenerUtil {
        public static void dispatchInsets(WindowInsets windowInsets, View view) {
            // If no listener is stored under the animation-callback tag, nothing is forwarded.
            Object tag = view.getTag(R.id.tag_window_insets_animation_callback);
            if (tag != null) {
                ((View.OnApplyWindowInsetsListener) tag).onApplyWindowInsets(view, windowInsets);
            }
        }

        public static void setInsetsListener(final View view, final Marker marker) {
            // The marker is kept as a tag only before API 30.
            if (Build.VERSION.SDK_INT < 30) {
                view.setTag(R.id.tag_on_apply_window_listener, marker);
            }
            // A null marker restores whatever listener sits under the animation-callback tag; if
            // there is none, null is passed and the view's inset listener is cleared.
            if (marker == null) {
                view.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback));
            } else {
                view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    // Each listener instance keeps its own last snapshot. It starts as null, so
                    // the first pass never matches.
                    public WindowInsetsWrapper lastInsets = null;

                    @Override
                    public WindowInsets onApplyWindowInsets(View appliedView, WindowInsets windowInsets) {
                        WindowInsetsWrapper insetsSnapshotOf = WindowInsetsWrapper.of(windowInsets, appliedView);
                        WindowInsetsWrapper.Impl insetsState = insetsSnapshotOf.impl;
                        if (Build.VERSION.SDK_INT < 30) {
                            InsetsListenerUtil.dispatchInsets(windowInsets, view);
                            // When a snapshot equals the previous one below API 30, it is applied
                            // and returned without requesting insets again. This ends the request
                            // cycle started at the bottom of this method.
                            if (insetsSnapshotOf.equals(this.lastInsets)) {
                                ((ActivityListener) marker).applyBottomInset(appliedView, insetsSnapshotOf);
                                if (insetsState instanceof WindowInsetsWrapper.ConsumedInsets) {
                                    return ((WindowInsetsWrapper.ConsumedInsets) insetsState).windowInsets;
                                }
                                return null;
                            }
                        }
                        this.lastInsets = insetsSnapshotOf;
                        ((ActivityListener) marker).applyBottomInset(appliedView, insetsSnapshotOf);
                        if (Build.VERSION.SDK_INT >= 30) {
                            if (insetsState instanceof WindowInsetsWrapper.ConsumedInsets) {
                                return ((WindowInsetsWrapper.ConsumedInsets) insetsState).windowInsets;
                            }
                            return null;
                        }
                        // Below API 30, each new snapshot triggers requestApplyInsets, and the
                        // next pass sees equal insets and stops.
                        InsetsRequester.requestInsets(appliedView);
                        if (insetsState instanceof WindowInsetsWrapper.ConsumedInsets) {
                            return ((WindowInsetsWrapper.ConsumedInsets) insetsState).windowInsets;
                        }
                        return null;
                    }
                });
            }
        }
    }

    public static final class RootInsetsReader {
        public static WindowInsetsWrapper getRootInsets(View view) {
            // This is null when the view is not attached, and getRootInsets then returns null too.
            WindowInsets rootWindowInsets = view.getRootWindowInsets();
            if (rootWindowInsets == null) {
                return null;
            }
            WindowInsetsWrapper insetsSnapshotOf = WindowInsetsWrapper.of(rootWindowInsets, null);
            WindowInsetsWrapper.Impl insetsState = insetsSnapshotOf.impl;
            // The wrapper's implementation is applied to the snapshot and tied to the root view
            // before the snapshot is returned.
            insetsState.apply(insetsSnapshotOf);
            insetsState.attach(view.getRootView());
            return insetsSnapshotOf;
        }
    }

    public static final class InsetsRequester {
        public static void requestInsets(View view) {
            view.requestApplyInsets();
        }
    }
}
