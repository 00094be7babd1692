package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

/**
 * Runs the same menu selection as a click, but later and with a callback passed through; it always
 * yields EmptyResult.
 */
public final class DeferredMenuSelection implements Producer {
    public final Producer callback;
    public final BooleanHolder state;
    public final MenuIconView options;
    public final LinearLayout layout;
    public final int index;
    public final MainActivity activity;
    public final FrameLayout container;
    public DeferredMenuSelection(int index, FrameLayout container, LinearLayout layout, MainActivity activity, Producer callback, MenuIconView options, BooleanHolder state) {
        this.callback = callback;
        this.state = state;
        this.options = options;
        this.layout = layout;
        this.index = index;
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final Object compute() {
        BooleanHolder stateHolder = this.state;
        MenuIconView menuIconView = this.options;
        LinearLayout targetLayout = this.layout;
        MainActivity.selectMenuItem(this.index, this.container, targetLayout, this.activity, this.callback, menuIconView, stateHolder);
        return EmptyResult.instance;
    }
}
