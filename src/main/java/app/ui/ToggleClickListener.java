/*
 * Click handler for a checkbox-style spoiler TextView on MainActivity. Each click flips the shared
 * BooleanHolder and redraws the text mark and colour from the new value.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

public final class ToggleClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * This holder is created outside the listener, and the toggle writes the new value back into
     * it, so other code holding the same object sees the change.
     */
    public final BooleanHolder spoilerFlag;
    public final TextView toggleView;
    public final MainActivity activity;

    public ToggleClickListener(BooleanHolder booleanHolder, TextView textView, MainActivity mainActivity, int i) {
        this.kind = i;
        this.spoilerFlag = booleanHolder;
        this.toggleView = textView;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Both kind values run the same steps.
        switch (this.kind) {
            case 0:
                BooleanHolder holder = this.spoilerFlag;
                boolean newValue = !holder.value;
                holder.value = newValue;
                this.toggleView.setText(newValue ? "☑ این دیدگاه اسپویل دارد" : "□ این دیدگاه اسپویل دارد");
                // Uses the accent colour when the comment is marked as a spoiler and the muted
                // colour when it is not.
                this.toggleView.setTextColor(this.spoilerFlag.value ? this.activity.accentColor : this.activity.mutedTextColor);
                break;
            default:
                BooleanHolder holder2 = this.spoilerFlag;
                boolean newValue2 = !holder2.value;
                holder2.value = newValue2;
                this.toggleView.setText(newValue2 ? "☑ این دیدگاه اسپویل دارد" : "□ این دیدگاه اسپویل دارد");
                this.toggleView.setTextColor(this.spoilerFlag.value ? this.activity.accentColor : this.activity.mutedTextColor);
                break;
        }
    }
}
