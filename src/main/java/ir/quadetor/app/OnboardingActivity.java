package ir.quadetor.app;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The first-run quick setup.
 */
public final class OnboardingActivity extends Activity {
    // Read only to touch the class; their values mean nothing.
    public static int classInitFlag, companionMarker, version;

    public int step;

    // ---- Members whose stage comes later (../shared/gaps/00-index.md §3)

    public void goToNextPage() {
        throw new UnsupportedOperationException("S13");
    }

    public void render() {
        throw new UnsupportedOperationException("S13");
    }

    public void updateNav(boolean focusNext) {
        throw new UnsupportedOperationException("S13");
    }

    public static void setItems(OnboardingActivity activity, ArrayList items) {
        throw new UnsupportedOperationException("S13");
    }
}
