/*
 * Reads the appearance and subtitle settings from one private preferences file and turns them into
 * colours. current() reads the accent and mode again on every call and builds a fresh immutable
 * Theme, so a changed setting shows on the next call with no cache to clear. accentColor() goes
 * through current(), and blend() mixes two colours channel by channel. The subtitle getters return
 * the stored value or the matching default constant.
 */
package ir.quadetor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The app's colours for the stored appearance (ui_theme_mode, ui_accent) and the appearance and
 * subtitle settings file with its defaults.
 */
public final class ThemeColors {
    // Preference defaults, in one place for everything that reads these keys.
    public static final String DEFAULT_THEME_MODE = "black";
    public static final String DEFAULT_ACCENT = "purple";
    /**
     * Taken from the first entry of AppFonts.fonts when this class is initialised, so that list
     * must hold at least one font by then.
     */
    public static final String DEFAULT_FONT_MODE = AppFonts.fonts.get(0).key;
    public static final String DEFAULT_SUBTITLE_BACKGROUND_MODE = "transparent";
    public static final int DEFAULT_SUBTITLE_SCALE = 100;

    /**
     * Nine colour ints fixed at construction; the constructor is private, so current() is the only
     * place that builds one.
     */
    public static final class Theme {
        public final int accentColor;
        public final int backgroundColor;
        public final int surfaceColor;
        public final int cardColor;
        public final int borderColor;
        public final int secondaryTextColor;
        public final int mutedTextColor;
        public final int hintColor;
        public final int buttonTextColor;

        private Theme(int accentColor, int backgroundColor, int surfaceColor, int cardColor, int borderColor, int secondaryTextColor, int mutedTextColor, int hintColor, int buttonTextColor) {
            this.accentColor = accentColor;
            this.backgroundColor = backgroundColor;
            this.surfaceColor = surfaceColor;
            this.cardColor = cardColor;
            this.borderColor = borderColor;
            this.secondaryTextColor = secondaryTextColor;
            this.mutedTextColor = mutedTextColor;
            this.hintColor = hintColor;
            this.buttonTextColor = buttonTextColor;
        }
    }

    /**
     * Every setting read here lives in this one file, opened in private mode; the tests also write
     * api_base_url under the same file name.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bm_smart_cinema", Context.MODE_PRIVATE);
    }

    // Both modes are dark: the screens draw white text and light translucent panels over them.
    // Each accent carries white button text and still reads as text on the dark backgrounds.
    public static Theme current(Context context) {
        SharedPreferences prefs = prefs(context);
        int accent;
        // Any value other than the four named ones, including the default "purple", lands in the
        // default branch.
        switch (prefs.getString("ui_accent", DEFAULT_ACCENT)) {
            case "blue":
                accent = Color.rgb(37, 99, 235);
                break;
            case "red":
                accent = Color.rgb(225, 29, 72);
                break;
            case "green":
                accent = Color.rgb(21, 128, 61);
                break;
            case "orange":
                accent = Color.rgb(194, 65, 12);
                break;
            default:
                accent = Color.rgb(124, 58, 237);
                break;
        }
        // Only the exact value "dark" picks this palette; "black", which is the default, and any
        // other stored value fall through to the palette below.
        if ("dark".equals(prefs.getString("ui_theme_mode", DEFAULT_THEME_MODE))) {
            return new Theme(accent, Color.rgb(17, 20, 27), Color.rgb(25, 29, 39), Color.rgb(33, 38, 53), Color.rgb(51, 58, 77), Color.rgb(195, 199, 209), Color.rgb(140, 146, 160), Color.rgb(116, 122, 136), Color.WHITE);
        }
        return new Theme(accent, Color.BLACK, Color.rgb(13, 13, 16), Color.rgb(22, 22, 26), Color.rgb(43, 43, 49), Color.rgb(189, 189, 198), Color.rgb(138, 138, 149), Color.rgb(112, 112, 122), Color.WHITE);
    }

    /**
     * Builds a whole Theme, with its preference reads, only to return one field.
     */
    public static int accentColor(Context context) {
        return current(context).accentColor;
    }

    /**
     * Linear mix of each ARGB channel: ratio 0 gives from and 1 gives to. Example: black to white
     * at 0.5 gives red 0 + 255 × 0.5 = 127.5, rounded to 128, the same for green and blue, while
     * alpha stays 255.
     */
    public static int blend(int from, int to, float ratio) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
    }

    public static String subtitleBackgroundMode(Context context) {
        return prefs(context).getString("subtitle_background_mode", DEFAULT_SUBTITLE_BACKGROUND_MODE);
    }

    public static String subtitleFontMode(Context context) {
        return prefs(context).getString("subtitle_font_mode", DEFAULT_FONT_MODE);
    }

    public static int subtitleScale(Context context) {
        return prefs(context).getInt("subtitle_scale", DEFAULT_SUBTITLE_SCALE);
    }
}
