/*
 * Supplies an oval outline that fills a view's whole bounds, so shadows and outline clipping
 * follow an ellipse.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CircleOutlineProvider extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(outline, "outline");
        int width = view.getWidth();
        // A size below 1, as before layout, becomes 1, which keeps the oval non-empty.
        if (width < 1) {
            width = 1;
        }
        int height = view.getHeight();
        if (height < 1) {
            height = 1;
        }
        outline.setOval(0, 0, width, height);
    }
}
