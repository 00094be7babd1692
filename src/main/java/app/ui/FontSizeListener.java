/*
 * Turns user drags on a SeekBar into a text-size percentage, stores it in the shared IntRef and
 * shows it in a TextView; starting and stopping a drag do nothing.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class FontSizeListener implements SeekBar.OnSeekBarChangeListener {
    public final IntRef sizePercent;
    public final TextView textView;

    public FontSizeListener(IntRef sizePercent, TextView textView) {
        this.sizePercent = sizePercent;
        this.textView = textView;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code is ignored, so positioning the bar on setup changes neither the
        // stored percentage nor the label.
        if (fromUser) {
            // The bar starts at 80% text size
            int percent = progress + 80;
            // Example: progress 20 stores 100 and the label ends with 100%.
            this.sizePercent.element = percent;
            textView.setText("\u0627\u0646\u062f\u0627\u0632\u0647 \u0645\u062a\u0646: " + percent + "%");
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
