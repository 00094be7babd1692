/*
 * A three-stage chain that shows a transient image and then removes it. Mode 0 waits 2200 ms and
 * posts a mode 1 runnable on the image. Mode 1 fades the image to alpha 0 and shrinks it to 88%
 * over 240 ms, running a mode 2 runnable when the animation ends. Mode 2 removes the image from
 * the activity's root view. Each stage creates the runnable for the next one.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.ImageView;

import ir.quadetor.app.PlayerActivity;

public final class ImageFadeRunnable implements Runnable {

    public final int mode;
    public final ImageView imageView;
    public final PlayerActivity activity;

    public ImageFadeRunnable(ImageView imageView, PlayerActivity activity, int mode) {
        this.mode = mode;
        this.imageView = imageView;
        this.activity = activity;
    }

    /**
     * The (activity, imageView) argument order always builds the final removal stage.
     */
    public ImageFadeRunnable(PlayerActivity activity, ImageView imageView) {
        this.mode = 2;
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        ImageView imageView = this.imageView;
        PlayerActivity playerActivity = this.activity;
        switch (i) {
            case 0:
                imageView.postDelayed(new ImageFadeRunnable(imageView, playerActivity, 1), 2200L);
                break;
            case 1:
                imageView.animate().alpha(0.0f).scaleX(0.88f).scaleY(0.88f).setDuration(240L).withEndAction(new ImageFadeRunnable(playerActivity, imageView)).start();
                break;
            default:
                try {
                    ViewGroup viewGroup = playerActivity.root;
                    if (viewGroup == null) {
                        // An unset root raises an exception, but the surrounding catch swallows
                        // every Throwable, so a failed removal ends the chain silently.
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        throw null;
                    }
                    viewGroup.removeView(imageView);
                } catch (Throwable unused) {
                    break;
                }
                break;
        }
    }
}
