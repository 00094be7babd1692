/*
 * Performs one deferred player action on PlayerActivity, chosen by an action code fixed at
 * construction, when run is called. Many codes forward straight to a single activity method such
 * as finish, reload, pause, refreshProgress, savePosition or startPlayback. Others first read
 * shared activity state to decide whether to act at all, such as tvMode, userTouching,
 * controlsVisible, the current dialog, and the subtitle fields subtitleEnabled and
 * lastSubtitleTrack.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import ir.quadetor.app.PlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.videolan.libvlc.MediaPlayer;

public final class PlayerTask implements Runnable {
    public final int action;
    public final PlayerActivity player;

    @Override
    public final void run() {
        Object obj = null;
        PlayerActivity playerActivity = this.player;
        switch (this.action) {
            case 0:
                // Codes 0 and 1 both only clear the pending seek-key flag.
                playerActivity.seekKeyPending = false;
                return;
            case 1:
                playerActivity.seekKeyPending = false;
                return;
            case 2: {
                // Finish is skipped when the activity is already finishing.
                if (!playerActivity.isFinishing()) {
                    playerActivity.finish();
                    return;
                }
                return;
            }
            case 3:
                playerActivity.reload(playerActivity.currentSourceUrl);
                return;
            case 4:
                // Outside TV mode nothing happens; in TV mode controls are hidden only when no
                // dialog is showing.
                if (!playerActivity.tvMode) {
                    return;
                }
                Dialog dialog = playerActivity.currentDialog;
                if (dialog == null || !dialog.isShowing()) {
                    playerActivity.setControlsShown(false);
                    return;
                }
                return;
            case 5: {
                try {
                    // A null player is ignored, and any Throwable from pause is caught so this
                    // action never throws.
                    MediaPlayer mediaPlayer = playerActivity.mediaPlayer;
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            case 6:
                // With subtitles off, the active track id is saved only if it is zero or more,
                // then track -1 is set.
                if (!playerActivity.subtitleEnabled) {
                    // Remember the active subtitle track before switching subtitles off.
                    int current = playerActivity.callIntGetter("getSpuTrack");
                    if (current >= 0) {
                        playerActivity.lastSubtitleTrack = current;
                    }
                    playerActivity.callSetter(-1, "setSpuTrack");
                    return;
                } else if (playerActivity.callIntGetter("getSpuTrack") >= 0) {
                    return;
                } else {
                    // Tracks with negative ids are dropped, the one matching lastSubtitleTrack is
                    // preferred, else the first left; ids -1, 2, 5 with last 5 pick 5, with last 7
                    // pick 2; with none left nothing is set.
                    Iterable tracks = playerActivity.getTracks("getSpuTracks");
                    ArrayList available = new ArrayList();
                    Iterator trackIterator = tracks.iterator();
                    while (trackIterator.hasNext()) {
                        Object track = trackIterator.next();
                        if (((PlayerActivity.SpuTrack) track).id >= 0) {
                            available.add(track);
                        }
                    }
                    Iterator candidateIterator = available.iterator();
                    while (candidateIterator.hasNext()) {
                        Object candidate = candidateIterator.next();
                        if (((PlayerActivity.SpuTrack) candidate).id == playerActivity.lastSubtitleTrack) {
                            obj = candidate;
                            break;
                        }
                    }
                    PlayerActivity.SpuTrack spuTrack = (PlayerActivity.SpuTrack) obj;
                    if (spuTrack == null) {
                        spuTrack = (PlayerActivity.SpuTrack) CollectionUtils.firstOrNull(available);
                    }
                    if (spuTrack != null) {
                        playerActivity.callSetter(spuTrack.id, "setSpuTrack");
                        return;
                    }
                    return;
                }
            case 7: {
                playerActivity.refreshProgress();
                return;
            }
            case 8: {
                playerActivity.refreshProgress();
                return;
            }
            case 9:
                // Hiding is skipped while the user is touching the screen.
                if (!playerActivity.userTouching) {
                    playerActivity.hideControls();
                    return;
                }
                return;
            case 10: {
                playerActivity.scheduleHide();
                return;
            }
            case 11:
                View view = playerActivity.hudBox;
                if (view != null) {
                    // 8 is View.GONE; an unassigned hudBox throws an exception naming "hudBox".
                    view.setVisibility(8);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("hudBox");
                    throw null;
                }
            case 12: {
                Toast.makeText(playerActivity, "زمان خواب رسید", 0).show();
                playerActivity.finish();
                return;
            }
            case 13: {
                playerActivity.savePosition();
                return;
            }
            case 14: {
                // Taps within 260 ms of lastTapTime are ignored; lastTapTime is not updated here.
                if (System.currentTimeMillis() - playerActivity.lastTapTime < 260) {
                    return;
                }
                // In TV mode the controls are shown first unless both bars are already visible.
                if (!playerActivity.tvMode || (playerActivity.topBar != null && playerActivity.topBar.getVisibility() == 0 && playerActivity.bottomBar != null && playerActivity.bottomBar.getVisibility() == 0)) {
                    // Otherwise the tap toggles the controls, and in TV mode focus moves to them
                    // either way.
                    if (!playerActivity.controlsVisible) {
                        playerActivity.showControls();
                        if (playerActivity.tvMode) {
                            playerActivity.focusControls();
                            return;
                        }
                        return;
                    }
                    playerActivity.hideControls();
                    if (playerActivity.tvMode) {
                        playerActivity.focusControls();
                        return;
                    }
                    return;
                }
                // In TV mode with either bar missing or hidden, controls are forced on and focused
                // rather than toggled.
                playerActivity.showControls();
                playerActivity.focusControls();
                return;
            }
            case 15: {
                playerActivity.showControls();
                playerActivity.focusControls();
                playerActivity.refreshButtons();
                playerActivity.scheduleHide();
                return;
            }
            case 16:
                playerActivity.retryRequested = true;
                playerActivity.startPlayback(true);
                return;
            default:
                ScrollView scrollView = playerActivity.chatScrollView;
                if (scrollView != null) {
                    // 130 is View.FOCUS_DOWN, scrolling the chat to its bottom; a null chat view
                    // is ignored.
                    scrollView.fullScroll(130);
                    return;
                }
                return;
        }
    }

    public PlayerTask(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.player = playerActivity;
    }
}
