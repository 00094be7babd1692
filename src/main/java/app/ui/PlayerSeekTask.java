/*
 * Runs one of two seek actions, chosen by kind. Kind 0 saves the seek step in seconds to
 * preferences and refreshes playback. Any other kind calls showSeekStep. Constructor arguments
 * arrive as (activity, seconds, kind).
 */
package app.ui;

import ir.quadetor.app.MainActivity;

public final class PlayerSeekTask implements Producer {
    public final int kind;
    public final MainActivity activity;
    public final int seconds;

    public PlayerSeekTask(MainActivity mainActivity, int i, int i2) {
        this.kind = i2;
        this.activity = mainActivity;
        this.seconds = i;
    }

    @Override // app.ui.Producer
    public final Object compute() {
        EmptyResult emptyResult = EmptyResult.instance;
        int i = this.seconds;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // apply() updates the in-memory preferences at once, so updatePlayback can read
                // the new step straight away.
                mainActivity.getPrefs().edit().putInt("player_seek_seconds", i).apply();
                mainActivity.updatePlayback();
                return emptyResult;
            default:
                MainActivity.showSeekStep(mainActivity, i, 2);
                return emptyResult;
        }
    }
}
