package ir.quadetor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import app.ui.PlayerTask;
import app.ui.Producer;
import app.ui.ValueHolder;
import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

/**
 * The built-in player.
 */
public final class PlayerActivity extends Activity {
    // Read only to touch the class; their values mean nothing.
    public static int classState, initMarker, initTrigger, stable, staticInit, staticState;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    public String currentSourceUrl = "";
    public AlertDialog currentDialog;
    public View topBar;
    public View bottomBar;
    public View hudBox;
    public ScrollView chatScrollView;
    public boolean controlsVisible;
    public boolean tvMode;
    public boolean userTouching;
    public boolean actionPending;
    public boolean retryRequested;
    public boolean subtitleEnabled = true;
    public int lastSubtitleTrack = -1;
    public long lastTapTime;
    public int sleepMinutes;
    public final PlayerTask sleepTimerTask = new PlayerTask(this, 12);
    public boolean stayOnCurrentEpisode;
    public boolean canJoin;
    public String roomCode = "";
    public String backgroundKey = "";
    public boolean inRoom;
    public boolean isHost;
    public boolean locked;
    public int secondaryTextColor = 0xFFB8BCC8;
    public Runnable syncRunnable;

    public static final class SpuTrack {
        public final int id;
        public final String name;

        public SpuTrack(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    // ---- Members whose stage comes later (../shared/gaps/00-index.md §3)

    public GradientDrawable accentBackground(int radiusDp) {
        throw new UnsupportedOperationException("S8");
    }

    public GradientDrawable roundedBackground(int radiusDp, int fillAlpha, int strokeAlpha) {
        throw new UnsupportedOperationException("S8");
    }

    public void focusControls() {
        throw new UnsupportedOperationException("S8");
    }

    public void hideControls() {
        throw new UnsupportedOperationException("S8");
    }

    public void showControls() {
        throw new UnsupportedOperationException("S8");
    }

    public void setControlsShown(boolean shown) {
        throw new UnsupportedOperationException("S8");
    }

    public void scheduleHide() {
        throw new UnsupportedOperationException("S8");
    }

    public void refreshButtons() {
        throw new UnsupportedOperationException("S8");
    }

    public void refreshProgress() {
        throw new UnsupportedOperationException("S8");
    }

    public void updatePosition() {
        throw new UnsupportedOperationException("S8");
    }

    public void showMessage(String message) {
        throw new UnsupportedOperationException("S8");
    }

    public void startPlayback(boolean retry) {
        throw new UnsupportedOperationException("S8");
    }

    public void reload(String url) {
        throw new UnsupportedOperationException("S8");
    }

    public int dp(int dp) {
        throw new UnsupportedOperationException("S8");
    }

    public boolean isLargeScreen() {
        throw new UnsupportedOperationException("S8");
    }

    public void dismissPanel() {
        throw new UnsupportedOperationException("S8");
    }

    public int callIntGetter(String method) {
        throw new UnsupportedOperationException("S9");
    }

    public void callSetter(int value, String method) {
        throw new UnsupportedOperationException("S9");
    }

    public List<SpuTrack> getTracks(String method) {
        throw new UnsupportedOperationException("S9");
    }

    public static void refreshTrackList(LinearLayout list) {
        throw new UnsupportedOperationException("S9");
    }

    public void applyPartyBackground(String key) {
        throw new UnsupportedOperationException("S10");
    }

    public void sendChatMessage(String message) {
        throw new UnsupportedOperationException("S10");
    }

    public static void fillPackGrid(GridLayout grid, PlayerActivity player, ScrollView scroll, ValueHolder dialogHolder, boolean landscape, JSONObject pack) {
        throw new UnsupportedOperationException("S10");
    }

    public static void prepareMedia(Producer onReady, ValueHolder result, String url, PlayerActivity player) {
        throw new UnsupportedOperationException("S10");
    }
}
