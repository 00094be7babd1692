/*
 * Shows a short toast whose text sits on a rounded card coloured by message type. The
 * three-argument overload passes 2500 ms to the full method. The full method drops blank text,
 * builds the card on the UI thread, and maps the requested duration onto the toast's short or long
 * length.
 */
package ir.quadetor.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.StringUtils;

/**
 * Short non-blocking messages, coloured by type.
 */
public final class MessageUtils {
    public enum MessageType { INFO, SUCCESS, WARNING, ERROR }

    public static void show(Activity activity, String text, MessageType type) {
        // 2500 ms is below the 2750 ms cut-off, so this overload always gives a short toast.
        show(activity, text, type, 2500);
    }

    // A toast lasts 2 s (short) or 3.5 s (long); durationMs picks the nearer one.
    public static void show(final Activity activity, final String text, final MessageType type, final long durationMs) {
        // Blank text returns before anything is posted, so an empty card never appears.
        if (StringUtils.isBlank(text)) {
            return;
        }
        // runOnUiThread lets callers on any thread use this; on the UI thread the block runs at
        // once.
        activity.runOnUiThread(() -> {
            int color;
            switch (type) {
                case SUCCESS:
                    color = Color.rgb(21, 128, 61);
                    break;
                case WARNING:
                    color = Color.rgb(180, 83, 9);
                    break;
                case ERROR:
                    color = Color.rgb(185, 28, 28);
                    break;
                default:
                    color = Color.rgb(51, 65, 85);
                    break;
            }
            // Density turns dp into pixels: at density 2 the corner radius is 28 px and the side
            // padding 36 px.
            float density = activity.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(14 * density);
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setTextSize(14);
            view.setGravity(Gravity.CENTER);
            view.setPadding(Math.round(18 * density), Math.round(11 * density), Math.round(18 * density), Math.round(11 * density));
            view.setBackground(background);
            // 2750 lies midway between 2000 and 3500: 2500 ms picks short and 3000 ms picks long.
            Toast toast = Toast.makeText(activity, text, durationMs > 2750 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        });
    }
}
