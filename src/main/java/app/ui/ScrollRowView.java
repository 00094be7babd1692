/*
 * A horizontal scroll row with no scrollbar and no overscroll effect. Smooth scrolling is turned
 * off when DeviceUtils reports a television, and children may draw into the padding.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.widget.HorizontalScrollView;

public final class ScrollRowView extends HorizontalScrollView {
    public  ScrollRowView(Context context) {
        super(context, null, android.R.attr.scrollViewStyle);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSmoothScrollingEnabled(!DeviceUtils.isTelevision(context));
        setClipToPadding(false);
        if (Build.VERSION.SDK_INT >= 26) {
            AppUtils.disableDefaultFocusHighlight(this);
        }
    }
}
