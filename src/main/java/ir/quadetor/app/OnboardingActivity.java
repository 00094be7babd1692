package ir.quadetor.app;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import app.ui.DialogOption;

/**
 * The first-run quick setup.
 */
public final class OnboardingActivity extends Activity {
    // Read only to touch the class; their values mean nothing.
    public static int classInitFlag, companionMarker, stable, version;

    public int step;
    public String appFontMode = "";
    public int focusIndex;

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

    public int dp(int dp) {
        throw new UnsupportedOperationException("S13");
    }

    public void refreshViews() {
        throw new UnsupportedOperationException("S13");
    }

    public boolean isKeyNavigationEnabled() {
        throw new UnsupportedOperationException("S13");
    }

    public void updateFocusState(View focused, ArrayList<View> focusables) {
        throw new UnsupportedOperationException("S13");
    }

    public static void collectFocusables(View root, ArrayList<View> out) {
        throw new UnsupportedOperationException("S13");
    }

    public static DialogOption centerOf(View view) {
        throw new UnsupportedOperationException("S13");
    }

    public static int horizontalCenter(View view) {
        throw new UnsupportedOperationException("S13");
    }

    public static int verticalCenter(View view) {
        throw new UnsupportedOperationException("S13");
    }

    public static View findNeighbor(ArrayList<View> others, int centerX, int centerY, View current, OnboardingActivity activity, boolean horizontal, boolean forward) {
        throw new UnsupportedOperationException("S13");
    }
}
