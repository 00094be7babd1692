/*
 * Touch listener with two behaviours, chosen by mode. Mode 0 only flags a shared boolean array
 * when a press or drag happens and never consumes the event. Any other mode drives the player's
 * gestures. A down event records the start point, brightness and music volume and arms a delayed
 * long-press task. A mostly vertical drag past 18 dp adjusts brightness or volume, and an up event
 * ends a long press or drag or counts taps for double-tap seeking. All gesture state lives in
 * PlayerActivity fields, so moves and ups are measured against the last down.
 */
package app.ui;

import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import ir.quadetor.app.PlayerActivity;

public final class GestureTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public GestureTouchListener(int mode, Object obj) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                // records that the user pressed or dragged
                if (motionEvent.getActionMasked() == 0 || motionEvent.getActionMasked() == 2) {
                    ((boolean[]) obj)[0] = true;
                }
                // Returning false lets the view still handle the touch itself.
                return false;
            default:
                Intrinsics.checkNotNull(motionEvent);
                PlayerActivity playerActivity = (PlayerActivity) obj;
                // While locked, every event except ACTION_UP is swallowed here, so only a release
                // can reach the unlock-overlay branch below.
                if (playerActivity.locked && motionEvent.getAction() != 1) {
                    return true;
                }
                int actionMasked = motionEvent.getActionMasked();
                Handler handler = playerActivity.handler;
                SafeLazy safeLazy = playerActivity.audioManager;
                Runnable playerTask = playerActivity.longPressTask;
                switch (actionMasked) {
                    // ACTION_DOWN snapshots the baselines that later moves are measured from and
                    // resets the gesture mode and the long-press flag.
                    case 0:
                        playerActivity.touchStartX = motionEvent.getX();
                        playerActivity.touchStartY = motionEvent.getY();
                        playerActivity.touchStartBrightness = playerActivity.brightness;
                        playerActivity.touchStartVolume = ((AudioManager) safeLazy.getValue()).getStreamVolume(3);
                        playerActivity.gestureMode = 0;
                        playerActivity.longPressActive = false;
                        // Any long-press task left from an earlier touch is removed before a new
                        // one is posted.
                        handler.removeCallbacks(playerTask);
                        // Compact mode arms no long press; otherwise the task runs after 480 ms
                        // unless an up, a cancel or a vertical drag removes it first.
                        if (!playerActivity.isCompactMode()) {
                            handler.postDelayed(playerTask, 480L);
                            break;
                        }
                        break;
                    // On ACTION_UP the long-press task is cancelled first. Then an active long
                    // press is undone, a drag is finished, a locked screen shows the unlock
                    // overlay, or a plain tap is counted.
                    case 1:
                        handler.removeCallbacks(playerTask);
                        if (playerActivity.longPressActive) {
                            playerActivity.longPressActive = false;
                            playerActivity.applyLongPress(false);
                            playerActivity.finishGesture();
                            break;
                        } else if (!playerActivity.locked) {
                            if (playerActivity.gestureMode != 0) {
                                playerActivity.finishGesture();
                                break;
                            } else {
                                long now = System.currentTimeMillis();
                                // a second tap within 280 ms counts as a double tap
                                if (now - playerActivity.lastTapTime < 280) {
                                    if (playerActivity.isCompactMode()) {
                                        playerActivity.handleDoubleTap();
                                    } else {
                                        float tapX = motionEvent.getX();
                                        View root = playerActivity.root;
                                        if (root == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("root");
                                            throw null;
                                        }
                                        // Taps left of the centre of root seek back 10 s and the
                                        // rest seek forward; for example, x = 300 on a 1080 px
                                        // wide root gives -10000 ms.
                                        playerActivity.seekBy(tapX < ((float) root.getWidth()) / 2.0f ? -10000L : 10000L);
                                    }
                                    // Zeroing the time makes a third quick tap start a new count
                                    // instead of forming another double tap.
                                    playerActivity.lastTapTime = 0L;
                                    break;
                                } else {
                                    playerActivity.lastTapTime = now;
                                    // A single tap records its time and schedules PlayerTask 14
                                    // after 270 ms, just under the 280 ms window a second tap must
                                    // fall in.
                                    handler.postDelayed(new PlayerTask(playerActivity, 14), 270L);
                                    break;
                                }
                            }
                        } else {
                            View overlay = playerActivity.unlockOverlay;
                            if (overlay == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("unlockOverlay");
                                throw null;
                            }
                            // Visibility 0 is VISIBLE, so a tap on a locked screen reveals the
                            // unlock overlay.
                            overlay.setVisibility(0);
                            break;
                        }
                    // On ACTION_MOVE the gesture kind is set once, on the first move that is
                    // mostly vertical and longer than 18 dp; horizontal drags never set it.
                    case 2:
                        float dx = motionEvent.getX() - playerActivity.touchStartX;
                        float dy = motionEvent.getY() - playerActivity.touchStartY;
                        if (playerActivity.gestureMode == 0 && Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > playerActivity.dp(18)) {
                            handler.removeCallbacks(playerTask);
                            // 1 = brightness (left half), 2 = volume (right half)
                            int newMode = 1;
                            if (!playerActivity.isCompactMode()) {
                                float startX = playerActivity.touchStartX;
                                View root = playerActivity.root;
                                if (root == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("root");
                                    throw null;
                                }
                                // For example, on a 1080 px wide root a start at x = 700 is at or
                                // past 540, so the drag controls volume.
                                if (startX >= ((float) root.getWidth()) / 2.0f) {
                                    newMode = 2;
                                }
                            } else {
                                // Compact mode always controls volume.
                                newMode = 2;
                            }
                            playerActivity.gestureMode = newMode;
                        }
                        int currentMode = playerActivity.gestureMode;
                        if (currentMode == 1) {
                            float delta = playerActivity.touchStartY - motionEvent.getY();
                            View root = playerActivity.root;
                            if (root == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("root");
                                throw null;
                            }
                            // Brightness changes by 1.6 times the fraction of root height dragged
                            // and is clamped to 0.05..1.0. For example, dragging up half the
                            // height from 0.5 gives 0.5 + 0.8 = 1.3, which is clamped to 1.0.
                            playerActivity.brightness = MathUtils.clamp((delta / ((float) root.getHeight()) * 1.6f) + playerActivity.touchStartBrightness, 0.05f, 1.0f);
                            // The change is applied through the window attributes, which affect
                            // only this window.
                            WindowManager.LayoutParams attributes = playerActivity.getWindow().getAttributes();
                            attributes.screenBrightness = playerActivity.brightness;
                            playerActivity.getWindow().setAttributes(attributes);
                            playerActivity.showGestureHint("روشنایی " + MathUtils.roundToInt(playerActivity.brightness * 100) + "٪");
                            break;
                        } else if (currentMode == 2) {
                            // Stream 3 is STREAM_MUSIC.
                            int streamMaxVolume = ((AudioManager) safeLazy.getValue()).getStreamMaxVolume(3);
                            float delta = playerActivity.touchStartY - motionEvent.getY();
                            View root = playerActivity.root;
                            if (root == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("root");
                                throw null;
                            }
                            // The new volume is the dragged fraction of root height times the
                            // maximum, rounded, added to the start volume and clamped. With max 15
                            // and start 5, a drag up a third of the height gives 5 + 5 = 10.
                            int volume = MathUtils.clamp(MathUtils.roundToInt((delta / ((float) root.getHeight())) * streamMaxVolume) + playerActivity.touchStartVolume, 0, streamMaxVolume);
                            ((AudioManager) safeLazy.getValue()).setStreamVolume(3, volume, 0);
                            // The hint shows volume as a percent of the maximum; for example, 10
                            // of 15 rounds to 67.
                            playerActivity.showGestureHint("صدا " + MathUtils.roundToInt((volume * 100.0f) / streamMaxVolume) + "٪");
                            break;
                        }
                        break;
                    // ACTION_CANCEL drops the pending long press and undoes an active one but,
                    // unlike ACTION_UP, does not call finishGesture.
                    case 3:
                        handler.removeCallbacks(playerTask);
                        if (playerActivity.longPressActive) {
                            playerActivity.longPressActive = false;
                            playerActivity.applyLongPress(false);
                        }
                        break;
                }
                // Returning true consumes every event in this mode, so the view's own touch
                // handling never runs.
                return true;
        }
    }
}
