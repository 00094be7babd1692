/*
 * Applies a focus style to a view on each focus change. Radius and scale come from optional tags
 * on the view, with the listener's defaults used when a tag is absent. The activity's
 * applyFocusStyle does the drawing.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.OnboardingActivity;
import ir.quadetor.app.R;

public final class FocusRingListener implements View.OnFocusChangeListener {
    public final int defaultRadius;
    public final float defaultScale;

    public final OnboardingActivity activity;

    public FocusRingListener(int defaultRadius, float defaultScale, OnboardingActivity activity) {
        this.defaultRadius = defaultRadius;
        this.defaultScale = defaultScale;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        Object tag = view.getTag(R.id.bm_tv_focus_radius);
        Integer n = null;
        // A tag of any type other than Integer, such as a Long, is ignored and the default radius
        // is used.
        if (tag instanceof Integer) {
            n = (Integer)tag;
        }
        int intValue = n != null ? n : this.defaultRadius;
        Object tag2 = view.getTag(R.id.bm_tv_focus_scale);
        Float num2 = null;
        // The scale tag must be a Float. A Double or Integer tag falls back to defaultScale.
        if (tag2 instanceof Float) {
            num2 = (Float)tag2;
        }
        float scale = num2 != null ? num2 : this.defaultScale;
        this.activity.applyFocusStyle(view, focused, intValue, scale);
    }
}
