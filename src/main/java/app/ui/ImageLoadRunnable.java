/*
 * Wraps an image load into an ImageView as a Runnable so it can be posted or scheduled. The
 * constructor used decides which MainActivity loader runs.
 */
package app.ui;

import android.widget.ImageView;

import ir.quadetor.app.MainActivity;

public final class ImageLoadRunnable implements Runnable {
    public final int mode;
    public final ImageView imageView;
    public final String url;
    public final MainActivity activity;

    /**
     * The argument order (activity, url, view) sets mode 0, which calls loadImage.
     */
    public ImageLoadRunnable(MainActivity mainActivity, String str, ImageView imageView) {
        this.mode = 0;
        this.activity = mainActivity;
        this.url = str;
        this.imageView = imageView;
    }

    /**
     * The argument order (view, url, activity) sets mode 1, which reaches the default branch and
     * calls loadImageCached.
     */
    public ImageLoadRunnable(ImageView imageView, String str, MainActivity mainActivity) {
        this.mode = 1;
        this.imageView = imageView;
        this.url = str;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        ImageView imageView = this.imageView;
        MainActivity mainActivity = this.activity;
        String url = this.url;
        switch (this.mode) {
            case 0:
                MainActivity.loadImage(imageView, url, mainActivity);
                return;
            default:
                MainActivity.loadImageCached(imageView, url, mainActivity);
                return;
        }
    }
}
