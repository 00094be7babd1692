/*
 * Adapts a Runnable to a Choreographer frame callback; each doFrame runs the task and ignores the
 * frame time.
 */
package app.ui;

import android.view.Choreographer;

public final class RunnableFrameCallback implements Choreographer.FrameCallback {
    public final Runnable task;

    public RunnableFrameCallback(Runnable task) {
        this.task = task;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.task.run();
    }
}
