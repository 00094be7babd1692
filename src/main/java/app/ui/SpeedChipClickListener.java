/*
 * Click handler for one entry in the player's speed list. Every chip carries its own index but
 * shares the same IntRef, list and activity, so a click writes its index into the shared reference
 * and then asks the activity to apply the selection.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.PlayerActivity;

import java.util.ArrayList;

public final class SpeedChipClickListener implements View.OnClickListener {
    /**
     * Shared mutable holder; after a click it holds the index of the most recently clicked chip
     * for every listener that shares it.
     */
    public final IntRef selection;
    public final int index;
    public final ArrayList items;
    public final PlayerActivity activity;

    public SpeedChipClickListener(IntRef intRef, int i, ArrayList arrayList, PlayerActivity playerActivity) {
        this.selection = intRef;
        this.index = i;
        this.items = arrayList;
        this.activity = playerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        IntRef intRef = this.selection;
        // The index is stored before applySpeedSelection runs, so the apply step sees the clicked
        // entry.
        intRef.element = this.index;
        PlayerActivity.applySpeedSelection(this.items, intRef, this.activity);
    }
}
