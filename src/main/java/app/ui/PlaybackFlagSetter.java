/*
 * Sets a shared boolean holder to true in mode 0 or to false in any other mode, then calls
 * MainActivity.updateToggle with the same holders, activity and theme. The flag is written first,
 * so updateToggle receives the holder already carrying the new value.
 */
package app.ui;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

public final class PlaybackFlagSetter implements Producer {

    public final int mode;

    public final BooleanHolder flag;

    public final ValueHolder state;

    public final MainActivity activity;

    public final ThemeColors.Theme ref;

    public final ValueHolder extraState;

    public PlaybackFlagSetter(BooleanHolder flagHolder, ValueHolder valueHolder, MainActivity mainActivity, ThemeColors.Theme theme, ValueHolder valueHolder2, int i) {
        this.mode = i;
        this.flag = flagHolder;
        this.state = valueHolder;
        this.activity = mainActivity;
        this.ref = theme;
        this.extraState = valueHolder2;
    }

    @Override
    public final Object compute() {
        EmptyResult result = EmptyResult.instance;
        ValueHolder extraHolder = this.extraState;
        ThemeColors.Theme theme = this.ref;
        MainActivity mainActivity = this.activity;
        ValueHolder stateHolder = this.state;
        BooleanHolder flagHolder = this.flag;
        switch (this.mode) {
            case 0:
                flagHolder.value = true;
                MainActivity.updateToggle(stateHolder, flagHolder, mainActivity, theme, extraHolder);
                return result;
            default:
                flagHolder.value = false;
                MainActivity.updateToggle(stateHolder, flagHolder, mainActivity, theme, extraHolder);
                return result;
        }
    }
}
