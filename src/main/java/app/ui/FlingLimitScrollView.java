/*
 * A scroll view with no scrollbar and no overscroll effect whose flings are damped to 90% of their
 * velocity. On devices where DeviceUtils.isTelevision returns true, flings are left unchanged and
 * smooth scrolling is turned off.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ScrollView;

public final class FlingLimitScrollView extends ScrollView {

    public final boolean reduceMotion;

    public FlingLimitScrollView(Context context) {
        super(context, null, android.R.attr.scrollViewStyle);

        reduceMotion = DeviceUtils.isTelevision(context);

        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setSmoothScrollingEnabled(!reduceMotion);
        setClipToPadding(false);
        setFillViewport(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtils.disableDefaultFocusHighlight(this);
        }
    }

    @Override
    public void fling(int velocityY) {
        if (reduceMotion) {
            super.fling(velocityY);
        } else {
            // For example, a fling of 4000 px/s becomes 3600.
            velocityY = MathUtils.roundToInt(velocityY * 0.90f);

            super.fling(velocityY);
        }
    }
}
