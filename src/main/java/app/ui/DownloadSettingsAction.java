package app.ui;

import ir.quadetor.app.DownloadsActivity;

/**
 * Deferred action on a DownloadsActivity, chosen by kind: 0 chooses the folder, 1 resets it, 2
 * chooses the download method, and any other value closes the settings dialog.
 */
public final class DownloadSettingsAction implements Producer {
    public final int kind;
    public final DownloadsActivity activity;
    public final ValueHolder state;

    public DownloadSettingsAction(DownloadsActivity activity, ValueHolder state) {
        // The two-argument form fixes kind at 3, which falls through to the default action.
        this.kind = 3;
        this.activity = activity;
        this.state = state;
    }

    /**
     * Argument order differs from the two-argument form: state comes before activity, and kind
     * comes last.
     */
    public DownloadSettingsAction(ValueHolder state, DownloadsActivity activity, int kind) {
        this.kind = kind;
        this.state = state;
        this.activity = activity;
    }

    /**
     * Each call runs the chosen action again and returns its result.
     */
    @Override
    public final Object compute() {
        switch (this.kind) {
            case 0:
                return DownloadsActivity.chooseFolder(this.activity, this.state);
            case 1:
                return DownloadsActivity.resetFolder(this.activity, this.state);
            case 2:
                return DownloadsActivity.chooseDownloadMethod(this.activity, this.state);
            default:
                return DownloadsActivity.closeSettingsDialog(this.activity, this.state);
        }
    }
}
