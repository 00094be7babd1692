/*
 * Builds an equal-radius blur render effect using the caller's tile mode.
 */
package app.ui;

import android.graphics.RenderEffect;
import android.graphics.Shader;

public final class BlurEffects {
    public static RenderEffect createBlurEffect(Shader.TileMode tileMode) {
        return RenderEffect.createBlurEffect(18f, 18f, tileMode);
    }
}
