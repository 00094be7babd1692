/*
 * Producer that forwards a room code, name and token to a MainActivity method chosen by mode, and
 * always returns EmptyResult.instance.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

public final class RoomActionTask implements Producer {
    public final int mode;
    public final MainActivity activity;
    public final String roomCode;
    public final String name;
    public final String token;

    public RoomActionTask(int mode, MainActivity activity, String roomCode, String name, String token) {
        this.mode = mode;
        this.activity = activity;
        this.roomCode = roomCode;
        this.name = name;
        this.token = token;
    }

    @Override // app.ui.Producer
    public final Object compute() {
        EmptyResult unit = EmptyResult.instance;
        String token = this.token;
        String name = this.name;
        String roomCode = this.roomCode;
        MainActivity activity = this.activity;
        // Mode 0 calls runRoomAction. Mode 1 and every other value call openRoomAction, so the
        // default branch differs from mode 1 only by breaking to the shared return.
        switch (this.mode) {
            case 0:
                activity.runRoomAction(roomCode, name, token);
                return unit;
            case 1:
                activity.openRoomAction(roomCode, name, token);
                return unit;
            default:
                activity.openRoomAction(roomCode, name, token);
                break;
        }
        return unit;
    }
}
