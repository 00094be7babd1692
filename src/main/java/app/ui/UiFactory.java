/*
 * Static helpers that build and style Android views for MainActivity and join strings, each making
 * a few setter calls in a fixed order and returning the result. The layout helpers differ only in
 * which of orientation, layout direction and gravity they set. The class also implements a libvlc
 * MediaPlayer event listener whose handler ignores every event.
 */
package app.ui;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.Locale;

import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

public final class UiFactory implements MediaPlayer.EventListener {
    public static int hashIndex(int base, int modulus, String key) {
        // Adds base to the key's hashCode and multiplies by modulus with no remainder taken, so
        // the result can be negative or wrap on overflow; e.g. hashCode 10, base 2 and modulus 3
        // give 36.
        return (key.hashCode() + base) * modulus;
    }

    public static ImageView createImage(MainActivity mainActivity, int drawableRes) {
        ImageView el = new ImageView(mainActivity);
        el.setImageResource(drawableRes);
        return el;
    }

    /**
     * The view is added before the params are created, so the returned LayoutParams are not
     * applied to it; the caller must set them itself.
     */
    public static LinearLayout.LayoutParams addWithParams(LinearLayout linearLayout, TextView instance, int width, int height, float weight) {
        linearLayout.addView(instance);
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static LinearLayout createColumn(MainActivity mainActivity, int orientation) {
        LinearLayout layout = new LinearLayout(mainActivity);
        layout.setOrientation(orientation);
        return layout;
    }

    public static LinearLayout createRow(MainActivity mainActivity, int orientation, int direction) {
        LinearLayout layout = new LinearLayout(mainActivity);
        layout.setOrientation(orientation);
        layout.setLayoutDirection(direction);
        return layout;
    }

    public static LinearLayout createAlignedRow(MainActivity mainActivity, int orientation, int direction, int gravity) {
        LinearLayout layout = new LinearLayout(mainActivity);
        layout.setOrientation(orientation);
        layout.setLayoutDirection(direction);
        layout.setGravity(gravity);
        return layout;
    }

    public static TextView createLabel(MainActivity mainActivity, String text) {
        TextView el = new TextView(mainActivity);
        el.setText(text);
        return el;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendInt(int a, String base) {
        return new StringBuilder(base).append(a).toString();
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Only locale is null-checked, under name; input is lowercased with targetLocale, which need
     * not equal locale, and the result is checked under name2.
     */
    public static String toLowerCaseLocale(Locale locale, String name, String input, Locale targetLocale, String name2) {
        Intrinsics.checkNotNullExpressionValue(locale, name);
        String lowercased = input.toLowerCase(targetLocale);
        Intrinsics.checkNotNullExpressionValue(lowercased, name2);
        return lowercased;
    }

    /**
     * Color.rgb takes each component in the range 0 to 255, and setTextSize with a bare float uses
     * sp.
     */
    public static void setColorAndSize(int r, int g, int b, TextView textView, float size) {
        textView.setTextColor(Color.rgb(r, g, b));
        textView.setTextSize(size);
    }

    public static void styleText(TextView textView, int color, float size, int gravity) {
        textView.setTextColor(color);
        textView.setTextSize(size);
        textView.setGravity(gravity);
    }

    public static void setTextWithColor(TextView textView, String text, int r, int g, int b) {
        textView.setText(text);
        textView.setTextColor(Color.rgb(r, g, b));
    }

    public static void setLocalizedText(MainActivity mainActivity, String key, String fallback, TextView textView, int color) {
        textView.setText(Localizer.localize(mainActivity, key, fallback));
        textView.setTextColor(color);
    }

    /**
     * Returns what StringUtils.isBlank reports for the field's optString value; text only labels
     * the null check.
     */
    public static boolean isTrueString(JSONObject json, String name, String text) {
        String value = json.optString(name);
        Intrinsics.checkNotNullExpressionValue(value, text);
        return StringUtils.isBlank(value);
    }

    public static LinearLayout createCenteredRow(MainActivity mainActivity, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(mainActivity);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
    }
}
