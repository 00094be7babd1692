/*
 * Wraps one call to MainActivity.selectMenuItem in a Producer. The drawer width, overlay, panel,
 * activity, follow-up action, icon and closing flag are captured at construction, so the selection
 * can be stored and run later.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

public final class DeferredMenuSelection implements Producer {
    public final Producer action;
    public final BooleanHolder closing;
    public final MenuIconView icon;
    public final LinearLayout panel;
    public final int drawerWidth;
    public final MainActivity activity;
    public final FrameLayout overlay;
    public DeferredMenuSelection(int drawerWidth, FrameLayout overlay, LinearLayout panel, MainActivity activity, Producer action, MenuIconView icon, BooleanHolder closing) {
        this.action = action;
        this.closing = closing;
        this.icon = icon;
        this.panel = panel;
        this.drawerWidth = drawerWidth;
        this.activity = activity;
        this.overlay = overlay;
    }

    @Override
    public final Object compute() {
        MainActivity.selectMenuItem(this.drawerWidth, this.overlay, this.panel, this.activity, this.action, this.icon, this.closing);
        return EmptyResult.instance;
    }
}
