/*
 * Reads the language code saved in the app's private preferences on every call and uses it to
 * choose text, show a localized error through MessageUtils, and set the activity's locale and
 * layout direction.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import ir.quadetor.app.MessageUtils;

/**
 * Picks the Persian or the English text by the language the user chose (lang_code, "fa" unless
 * set).
 */
public final class Localizer {
    public static String langCode(Context context) {
        return context.getSharedPreferences("bm_smart_cinema", Context.MODE_PRIVATE).getString("lang_code", "fa");
    }

    public static String localize(Context context, String fa, String en) {
        // Only the exact value en selects English; any other stored code gives the Persian text.
        return "en".equals(langCode(context)) ? en : fa;
    }

    public static void showMessage(Activity activity, String fa, String en) {
        MessageUtils.show(activity, localize(activity, fa, en), MessageUtils.MessageType.ERROR);
    }

    public static void applyLocale(Activity activity) {
        Locale locale = new Locale(langCode(activity));
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // Views already inflated keep their text; only resources read after this call use the new
        // locale and direction, and Locale.setDefault changes the process-wide default as well.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
