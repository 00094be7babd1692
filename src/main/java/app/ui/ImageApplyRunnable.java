package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ir.quadetor.app.MainActivity;

/**
 * Shows a loaded poster on its view once the load has finished.
 */
public final class ImageApplyRunnable implements Runnable {
    public final ImageView image;
    public final String url;
    public final ValueHolder holder;
    public final MainActivity activity;
    public final Transformer callback;

    public ImageApplyRunnable(ImageView image, String url, ValueHolder holder, MainActivity activity, Transformer callback) {
        this.image = image;
        this.url = url;
        this.holder = holder;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The view may have been given another image while this one loaded.
        if (this.url.equals(this.image.getTag())) {
            // holder.value is read now, not at construction, so it must be filled before this
            // runs.
            this.image.setImageBitmap((Bitmap) this.holder.value);
            this.callback.transform(this.image);
        }
    }
}
