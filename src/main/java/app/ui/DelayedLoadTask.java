/*
 * Runnable that, when run, calls MainActivity.loadUrl with the stored movie id, wrapping the
 * stored callback in a kind 1 MovieResponseCallback along with the index and the same id.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

public final class DelayedLoadTask implements Runnable {

    public final String movieId;
    public final MainActivity activity;
    public final int index;
    public final JsonResponseCallback callback;

    public DelayedLoadTask(String str, MainActivity mainActivity, int i, JsonResponseCallback resultCallback3) {
        this.movieId = str;
        this.activity = mainActivity;
        this.index = i;
        this.callback = resultCallback3;
    }

    @Override
    public final void run() {
        JsonResponseCallback resultCallback3 = this.callback;
        this.activity.loadUrl(this.movieId, new MovieResponseCallback(this.activity, this.index, resultCallback3, 1, this.movieId));
    }
}
