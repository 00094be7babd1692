/*
 * Selects one subscription plan on click. It writes this plan into the shared selection holder,
 * redraws this plan's option view against that holder, then runs the shared refresh action so the
 * other options can update. The selection is written first, so both the redraw and the refresh see
 * the new plan.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class PlanClickListener implements View.OnClickListener {
    public final ValueHolder selectedPlan;

    public final JSONObject plan;
    public final ValueHolder refresher;
    public final TextView planView;
    public final boolean selected;
    public final MainActivity activity;

    public PlanClickListener(ValueHolder selectedPlan, JSONObject jsonObj, ValueHolder refresher, TextView textView, boolean selected, MainActivity mainActivity) {
        this.selectedPlan = selectedPlan;
        this.plan = jsonObj;
        this.refresher = refresher;
        this.planView = textView;
        this.selected = selected;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ValueHolder ref1 = this.selectedPlan;
        JSONObject jsonObj = this.plan;
        ref1.value = jsonObj;
        TextView textView = this.planView;
        MainActivity mainActivity = this.activity;
        // renderPlanOption receives the holder, which already points at this plan, together with
        // this option's selected flag.
        MainActivity.renderPlanOption(textView, mainActivity, ref1, this.selected);
        Object value = this.refresher.value;
        if (value == null) {
            // If the refresh action was never stored, this throws after the selection has already
            // changed.
            Intrinsics.throwUninitializedPropertyAccessException("refreshPlanSelection");
            throw null;
        }
        ((Producer)value).compute();
    }
}
