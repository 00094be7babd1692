package ir.quadetor.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.ui.PreloadTask;
import app.ui.Producer;

/**
 * The font registry shared by the app font (ui_app_font_mode) and the subtitle font
 * (subtitle_font_mode); the faces themselves are made by PreloadTask kinds 8-16.
 */
public final class AppFonts {
    public static final AppFonts instance = new AppFonts();
    // The first font is the default of both font settings.
    public static final List<FontProvider> fonts = Arrays.asList(
            new FontProvider("iransansx", "ایران‌سنس"),
            new FontProvider("irancell", "ایرانسل"),
            new FontProvider("system", "سیستم"));
    private static final HashMap<String, Typeface> loaded = new HashMap<>();

    public static final class FontProvider {
        public final String key;
        public final String label;

        private FontProvider(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public static Typeface typefaceFor(Context context, String key, boolean bold) {
            switch (key) {
                case "iransansx":
                    return (Typeface) new PreloadTask(context, bold ? 11 : 15).compute();
                case "irancell":
                    // The asset is already semibold, so both weights use it.
                    return (Typeface) new PreloadTask(context, 8).compute();
                default:
                    return (Typeface) new PreloadTask(context, bold ? 16 : 9).compute();
            }
        }
    }

    private static String fontMode(Context context) {
        return ThemeColors.prefs(context).getString("ui_app_font_mode", ThemeColors.DEFAULT_FONT_MODE);
    }

    public static Typeface getFont(Context context) {
        return FontProvider.typefaceFor(context, fontMode(context), false);
    }

    public static Typeface titleTypeface(Context context) {
        return FontProvider.typefaceFor(context, fontMode(context), true);
    }

    public static Typeface defaultTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface loadFont(Context context, String assetFile, Producer fallback) {
        Typeface typeface = loaded.get(assetFile);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetFile);
            } catch (RuntimeException e) {
                typeface = (Typeface) fallback.compute();
            }
            loaded.put(assetFile, typeface);
        }
        return typeface;
    }

    public static void applyTo(Context context, View root) {
        applyTo(root, getFont(context), titleTypeface(context));
    }

    private static void applyTo(View view, Typeface regular, Typeface bold) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            textView.setTypeface(current != null && (current.getStyle() & Typeface.BOLD) != 0 ? bold : regular);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTo(group.getChildAt(i), regular, bold);
            }
        }
    }
}
