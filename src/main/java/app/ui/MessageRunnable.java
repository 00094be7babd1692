/*
 * Captures one MessageUtils.show call (activity, text, message type and duration in milliseconds)
 * so it can run later on whatever thread or queue this Runnable is handed to.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

public final class MessageRunnable implements Runnable {
    public final MainActivity activity;
    public final Context context;
    public final String text;
    public final MessageUtils.MessageType type;
    public final long durationMs;

    public MessageRunnable(MainActivity activity, Context context, String text, MessageUtils.MessageType type, long durationMs) {
        this.activity = activity;
        this.context = context;
        this.text = text;
        this.type = type;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        MessageUtils.show(this.activity, this.text, this.type, this.durationMs);
    }
}
