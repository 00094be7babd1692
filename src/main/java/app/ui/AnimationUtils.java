/*
 * Makes an animated image drawable loop endlessly, since -1 means infinite repetition.
 */
package app.ui;

import android.graphics.drawable.AnimatedImageDrawable;

public final class AnimationUtils {
    public static void setLoopForever(AnimatedImageDrawable drawable) {
        drawable.setRepeatCount(-1);
    }
}
