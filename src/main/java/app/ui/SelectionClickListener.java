/*
 * One click handler with two uses chosen by the constructor. Mode 0 picks one option from a list
 * of text views: it stores the index in a shared IntRef, clears every check mark, marks the
 * clicked option, then calls MainActivity.refreshColorSwatches. Mode 1 forwards to
 * MainActivity.selectMenuItem. The fields are loosely typed and cast back in onClick, so each
 * constructor's arguments must match what its branch casts to.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SelectionClickListener implements View.OnClickListener {

    public final int mode;

    public final Serializable data;

    public final Object extra;

    public final View view;

    public final int index;

    public final MainActivity activity;

    public final Object payload;

    /**
     * Mode 1: data is the closing flag, extra the menu icon, view the panel, and payload the
     * overlay. index goes into the first argument of selectMenuItem, which DeferredMenuSelection
     * fills with the drawer width.
     */
    public SelectionClickListener(BooleanHolder flag, MenuIconView menuIconView, LinearLayout layout, int i, MainActivity mainActivity, FrameLayout frameLayout) {
        this.mode = 1;
        this.data = flag;
        this.extra = menuIconView;
        this.view = layout;
        this.index = i;
        this.activity = mainActivity;
        this.payload = frameLayout;
    }

    /**
     * Mode 0: index is the option's position, the ArrayList holds every option's text view, and
     * view is the one that gets the check mark.
     */
    public SelectionClickListener(IntRef selection, int i, ArrayList arrayList, TextView textView, MainActivity mainActivity, List list) {
        this.mode = 0;
        this.data = selection;
        this.index = i;
        this.extra = arrayList;
        this.view = textView;
        this.activity = mainActivity;
        this.payload = list;
    }

    @Override
    public final void onClick(View clicked) {
        final Object payloadValue = this.payload;
        View targetView = this.view;
        Object extraValue = this.extra;
        Serializable dataValue = this.data;
        switch (this.mode) {
            case 0:
                // The chosen index is written into the shared IntRef before the marks are redrawn,
                // so applySpeedSelection already sees the new choice.
                IntRef selection = (IntRef) dataValue;
                selection.element = this.index;
                // Clearing every option first leaves exactly one check mark after the click,
                // provided the clicked view is in the list.
                for (TextView option : (ArrayList<TextView>) extraValue) {
                    option.setText("");
                }
                ((TextView) targetView).setText("✓");
                List list = (List) payloadValue;
                MainActivity.refreshColorSwatches((ArrayList) extraValue, this.activity, list, selection);
                return;
            default:
                BooleanHolder flag = (BooleanHolder) dataValue;
                MenuIconView menuIconView = (MenuIconView) extraValue;
                LinearLayout layout = (LinearLayout) targetView;
                // A null callback here means a plain click runs no follow-up action, unlike
                // DeferredMenuSelection.
                MainActivity.selectMenuItem(this.index, (FrameLayout) payloadValue, layout, this.activity, null, menuIconView, flag);
        }
    }
}
