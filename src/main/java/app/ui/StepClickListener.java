/*
 * Handles the up and down buttons of a numeric stepper. The constructor used fixes the mode: the
 * first builds a step-up listener, and the second, which takes the same values in a different
 * order, builds a step-down listener. The holders and IntRefs are shared objects that are read at
 * click time, so changes made by other code take effect at once. A click does nothing unless
 * disabledState is false and enabledState is true. Otherwise it works out the new value and hands
 * it, with every view and holder, to MainActivity.updateStepper, which does the actual update.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class StepClickListener implements View.OnClickListener {
    // 0 steps the value up, 1 steps it down
    public final int mode;
    /**
     * These are references, not copies, so each click sees the current flags.
     */
    public final BooleanHolder disabledState;
    public final BooleanHolder enabledState;
    public final BooleanHolder toggleState;
    public final IntRef upperBound;
    public final IntRef lowerBound;
    /**
     * This is the floor. Stepping down stops at it, and stepping up without the toggle starts at
     * least one above it.
     */
    public final int minValue;
    public final IntRef counter;
    public final LinkedHashSet selectedItems;
    public final GridLayout gridLayout;
    public final TextView titleView;
    public final LinearLayout container;
    public final FlingLimitScrollView controller;
    public final ValueHolder dataSource;
    public final LinearLayout contentLayout;
    public final MainActivity activity;
    public final String[] labels;
    public final int firstIndex;
    public final int secondIndex;
    public final int thirdIndex;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public final TextView headerView;
    public final boolean enabled;
    public final LinearLayout leftPanel;
    public final LinearLayout rightPanel;

    public StepClickListener(BooleanHolder disabledState, BooleanHolder enabledState, BooleanHolder toggleState, IntRef upperBound, IntRef lowerBound, int minValue, IntRef counter, LinkedHashSet selectedItems, GridLayout gridLayout, TextView titleView, LinearLayout container, FlingLimitScrollView controller, ValueHolder dataSource, LinearLayout contentLayout, MainActivity activity, String[] labels, int firstIndex, int secondIndex, int thirdIndex, TextView primaryText, TextView secondaryText, TextView tertiaryText, TextView headerView, boolean enabled, LinearLayout leftPanel, LinearLayout rightPanel) {
        // Step-up mode.
        this.mode = 0;
        this.disabledState = disabledState;
        this.enabledState = enabledState;
        this.toggleState = toggleState;
        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
        this.minValue = minValue;
        this.counter = counter;
        this.selectedItems = selectedItems;
        this.gridLayout = gridLayout;
        this.titleView = titleView;
        this.container = container;
        this.controller = controller;
        this.dataSource = dataSource;
        this.contentLayout = contentLayout;
        this.activity = activity;
        this.labels = labels;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.headerView = headerView;
        this.enabled = enabled;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
    }

    /**
     * The reordered parameters give this overload a different signature from the first, and it
     * sets step-down mode.
     */
    public StepClickListener(BooleanHolder disabledState, BooleanHolder enabledState, IntRef upperBound, int minValue, IntRef lowerBound, BooleanHolder toggleState, IntRef counter, LinkedHashSet selectedItems, GridLayout gridLayout, TextView titleView, LinearLayout container, FlingLimitScrollView controller, ValueHolder dataSource, LinearLayout contentLayout, MainActivity activity, String[] labels, int firstIndex, int secondIndex, int thirdIndex, TextView primaryText, TextView secondaryText, TextView tertiaryText, TextView headerView, boolean enabled, LinearLayout leftPanel, LinearLayout rightPanel) {
        this.mode = 1;
        this.disabledState = disabledState;
        this.enabledState = enabledState;
        this.upperBound = upperBound;
        this.minValue = minValue;
        this.lowerBound = lowerBound;
        this.toggleState = toggleState;
        this.counter = counter;
        this.selectedItems = selectedItems;
        this.gridLayout = gridLayout;
        this.titleView = titleView;
        this.container = container;
        this.controller = controller;
        this.dataSource = dataSource;
        this.contentLayout = contentLayout;
        this.activity = activity;
        this.labels = labels;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.headerView = headerView;
        this.enabled = enabled;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    // Both flags must allow the click; otherwise neither mode does anything.
                    if (!disabledState.value) {
                        if (enabledState.value) {
                            int value;
                            // With the toggle on, the value is upperBound plus one, for example 4
                            // becomes 5. With it off, it starts from lowerBound, raised to
                            // minValue + 1 when lower. For example, minValue 2 and lowerBound 1
                            // give 3, while lowerBound 6 stays 6.
                            if (toggleState.value) {
                                value = upperBound.element + 1;
                            } else {
                                value = lowerBound.element;
                                int lowest = minValue + 1;
                                if (value < lowest) {
                                    value = lowest;
                                }
                            }
                            // This call passes counter, toggleState and enabledState in their own
                            // slots; the step-down call places them differently.
                            MainActivity.updateStepper(minValue, counter, toggleState, upperBound, disabledState, enabledState, lowerBound, selectedItems, gridLayout, titleView, container, controller, dataSource, contentLayout, activity, labels, firstIndex, secondIndex, thirdIndex, primaryText, secondaryText, tertiaryText, headerView, enabled, leftPanel, rightPanel, value);
                        }
                    }
                    return;
                }
            default:
                {
                    if (!disabledState.value) {
                        if (enabledState.value) {
                            int current = upperBound.element;
                            // The step is taken only when the value is strictly above the floor.
                            // For example, minValue 1 with upperBound 3 gives 2, while upperBound
                            // 1 leaves everything unchanged and no update runs.
                            if (current > minValue) {
                                int value = current - 1;
                                // The argument order here differs from the step-up call:
                                // lowerBound, enabledState, toggleState and counter fill other
                                // slots. Any change to updateStepper must keep each call's order
                                // consistent with what it expects.
                                MainActivity.updateStepper(minValue, lowerBound, enabledState, upperBound, disabledState, toggleState, counter, selectedItems, gridLayout, titleView, container, controller, dataSource, contentLayout, activity, labels, firstIndex, secondIndex, thirdIndex, primaryText, secondaryText, tertiaryText, headerView, enabled, leftPanel, rightPanel, value);
                            }
                        }
                    }
                    return;
                }
        }
    }
}
