/*
 * Runs one deferred action against the main activity, picked by the mode given at construction.
 * The text is used as a URL in every mode. Mode 0 chooses between showing a blocking version
 * dialog and starting from cached boot data. Every other mode opens the text as an external link,
 * or reports that the link is unavailable.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

public final class ActivityTask implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final String text;

    public ActivityTask(int mode, MainActivity activity, String text) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    /**
     * Leaves mode at 0, so running this task performs the version check.
     */
    public ActivityTask(MainActivity activity, String text) {
        this.mode = 0;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        final MainActivity mainActivity = this.activity;
        final String url = this.text;
        switch (mode) {
            case 0: {
                String versionInfo = mainActivity.getDisabledVersionInfo();
                // The dialog appears only when both the disabled-version info is non-blank and the
                // activity's versionDisabled flag is set. If either is missing, startup continues
                // from the cached boot data.
                if (!StringUtils.isBlank(versionInfo) && mainActivity.versionDisabled) {
                    String message = mainActivity.disabledMessage;
                    if (StringUtils.isBlank(message)) {
                        // A blank server message falls back to a localized default. The English
                        // form is "This version is disabled".
                        message = Localizer.localize(mainActivity, "\u0627\u06cc\u0646 \u0646\u0633\u062e\u0647 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a", "This version is disabled");
                    }
                    String buttonLabel = mainActivity.latestVersionLabel;
                    if (StringUtils.isBlank(buttonLabel)) {
                        buttonLabel = Localizer.localize(mainActivity, "\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f", "Latest version");
                    }
                    // The final argument true is passed along with the current app version and the
                    // latest version, so the dialog can show both.
                    mainActivity.showVersionDialog(message, url, versionInfo, true, buttonLabel, mainActivity.getAppVersion(), mainActivity.latestVersion);
                } else {
                    mainActivity.startFromCachedBoot(url);
                }
                return;
            }
            case 1: {
                // The prefix check accepts both http and https URLs. Any other text, including an
                // empty one, shows the unavailable notice instead.
                if (StringExtensions.startsWith(url, "http", true)) {
                    mainActivity.openExternalUrl(url, null);
                } else {
                    mainActivity.showLinkUnavailable();
                }
                return;
            }
            // Any mode other than 0 and 1 behaves exactly like mode 1.
            default: {
                if (StringExtensions.startsWith(url, "http", true)) {
                    mainActivity.openExternalUrl(url, null);
                } else {
                    mainActivity.showLinkUnavailable();
                }
                return;
            }
        }
    }
}
