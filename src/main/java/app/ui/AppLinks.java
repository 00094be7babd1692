package app.ui;

/**
 * Fixed outside links.
 */
public final class AppLinks {
    // The support bot that the settings screen also names.
    public static String telegramUrl() {
        // One constant link; every caller shares this value.
        return "https://t.me/cinemaboxROBOT";
    }
}
