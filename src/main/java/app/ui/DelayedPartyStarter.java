/*
 * Runnable that holds a set of arguments and, when run, passes them unchanged to
 * MainActivity.runDelayedStart. The flags array and the state holder are stored by reference. Any
 * changes the caller makes to them before run are therefore seen by that call.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

public final class DelayedPartyStarter implements Runnable {
    public final int mode;
    public final boolean[] flags;
    public final MainActivity activity;
    public final String roomCode;
    public final long delayMs;
    public final ValueHolder state;
    public final int position;

    public DelayedPartyStarter(boolean[] flags, MainActivity activity, String roomCode, long delayMs, ValueHolder state, int position, int mode) {
        this.mode = mode;
        this.flags = flags;
        this.activity = activity;
        this.roomCode = roomCode;
        this.delayMs = delayMs;
        this.state = state;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every branch makes the identical call with the same arguments, so the value of mode has
        // no effect on what runs.
        switch (this.mode) {
            case 0:
                MainActivity.runDelayedStart(this.flags, this.activity, this.roomCode, this.delayMs, this.state, this.position);
                break;
            case 1:
                MainActivity.runDelayedStart(this.flags, this.activity, this.roomCode, this.delayMs, this.state, this.position);
                break;
            default:
                MainActivity.runDelayedStart(this.flags, this.activity, this.roomCode, this.delayMs, this.state, this.position);
                break;
        }
    }
}
