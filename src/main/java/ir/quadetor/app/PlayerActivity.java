/*
 * Plays video with LibVLC in a full-screen activity built entirely in code. onCreate reads the
 * source, resume point, subtitle look and playlist from the intent and preferences, then waits for
 * the host, asks where to start, or plays. playSource builds a new engine per source, and
 * onPlayerEvent turns engine events into the spinner, the resume seek, position saving, the
 * next-entry prompt and retries. The progress, saving and hide tasks kept in fields are removed
 * from the main-looper handler before each repost, so at most one of each waits. In a room every
 * member polls, the host also pushes its state, and guests follow it.
 */
package ir.quadetor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.List;

import app.ui.ActionClickListener3;
import app.ui.ActionTask;
import app.ui.ActivityListener;
import app.ui.BackgroundWorker;
import app.ui.ClickListener;
import app.ui.DeviceUtils;
import app.ui.DialogChoiceListener;
import app.ui.DialogClickHandler;
import app.ui.DialogShowListener;
import app.ui.DismissHandler;
import app.ui.DismissListener;
import app.ui.DispatchTask;
import app.ui.EmptyResult;
import app.ui.FocusHighlightListener;
import app.ui.GestureTouchListener;
import app.ui.IntRef;
import app.ui.Localizer;
import app.ui.PlayerActionTask;
import app.ui.PlayerReleaser;
import app.ui.PlayerResultTransformer;
import app.ui.PlayerStateRunnable;
import app.ui.PlayerTask;
import app.ui.PlayerPositionTask;
import app.ui.Producer;
import app.ui.SafeLazy;
import app.ui.SequenceResultHandler;
import app.ui.StringUtils;
import app.ui.PlayerDialogAction;
import app.ui.UiFactory;
import app.ui.ValueHolder;
import app.ui.WatchPartyMessageHandler;
import app.ui.WatchPartyPollTask;
import app.ui.WatchPartyTask;
import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * The built-in player.
 */
public final class PlayerActivity extends Activity {
    // The speeds the speed panel offers; 1× is the default.
    public static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    /**
     * Every timed task is posted here, so onDestroy can drop them all with one call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public LibVLC libVLC;
    public MediaPlayer mediaPlayer;
    public VLCVideoLayout videoLayout;
    public String currentSourceUrl = "";
    /**
     * Only one such dialog is kept: the error and choice dialogs dismiss the previous one first.
     */
    public AlertDialog currentDialog;
    public FrameLayout root;
    public View topBar;
    public View bottomBar;
    public TextView hudBox;
    public View unlockOverlay;
    public ScrollView chatScrollView;
    public Dialog panelDialog;
    public View panelView;
    public List panelItems;
    public boolean controlsVisible;
    public boolean tvMode;
    public boolean userTouching;
    /**
     * Set when a D-pad seek runs; left and right presses are consumed without seeking while it
     * stays set.
     */
    public boolean seekKeyPending;
    /**
     * While false, an engine error schedules an automatic retry; while true, the error dialog
     * opens. Each Playing event clears it.
     */
    public boolean retryRequested;
    public boolean subtitleEnabled = true;
    public int subtitleTextColor;
    public String subtitleBackgroundMode;
    public String subtitleFontMode;
    public int subtitleScale;
    public int subtitlePosition;
    /**
     * Milliseconds; playSource multiplies by 1000 because setSpuDelay takes microseconds.
     */
    public int subtitleDelayMs;
    // Chosen in the audio and subtitles dialog for this session; -1 = the engine's own choice.
    public int audioTrackIndex = -1;
    public int subtitleTrackIndex = -1;
    public int lastSubtitleTrack = -1;
    public long lastTapTime;
    public int sleepMinutes;
    public final PlayerTask sleepTimerTask = new PlayerTask(this, 12);
    public boolean stayOnCurrentEpisode;
    /**
     * Set when the next-entry prompt opens, so the half-second refreshProgress calls near the end
     * do not open more; playEntry clears it.
     */
    public boolean choicePending;
    public boolean startConfirmed;
    public boolean followHostPlayback = true;
    public final ArrayList<JSONObject> playlist = new ArrayList<>();
    public int playlistIndex;
    public boolean canJoin;
    public String roomCode = "";
    public String backgroundKey = "";
    public boolean inRoom;
    public boolean isHost;
    public boolean locked;
    public int secondaryTextColor = 0xFFB8BCC8;
    /**
     * Replaced in onCreate by the theme's muted colour before any view uses it.
     */
    public int mutedTextColor = 0xFF8A8A95;
    public Runnable syncRunnable;
    public SafeLazy audioManager;
    public Runnable longPressTask;
    public float touchStartX, touchStartY;
    /**
     * Window brightness runs 0 to 1; a negative window value means the system default, and the
     * gesture then starts from 0.5.
     */
    public float brightness, touchStartBrightness;
    public int touchStartVolume;
    public int gestureMode;
    public boolean longPressActive;
    public boolean playbackStarted;
    /**
     * Where the next started source begins; onPlayerEvent seeks there after its first Playing.
     */
    public long startPositionMs;
    /**
     * onCreate reads stored progress only while this is true; reload clears it and playEntry sets
     * it again.
     */
    public boolean useSavedPosition = true;
    public boolean pendingRestore;
    // The watch party.
    public String memberRole = "";
    public String inviteUrl = "";
    public String contentTitle = "";
    public String posterUrl = "";
    public boolean chatEnabled = true;
    public boolean partySyncPending;
    public boolean sourceSwitchPending;
    /**
     * Added to the local clock in hostTarget to bring it onto the server's clock.
     */
    public long serverClockOffset;
    /**
     * sendPartyState sends lastSequenceNo + 1 and does not advance it.
     */
    public long lastEventId, lastMessageId, lastSequenceNo;
    public int unreadMessageCount;
    /**
     * Bumped for each deferred party state; the PlayerStateRunnable receives the new value.
     */
    public int scheduledToken;
    /**
     * The latest party target, held while the spinner shows.
     */
    public Object pendingState;
    public JSONArray partyMembers = new JSONArray();
    public final LinkedHashSet<Long> seenMessageIds = new LinkedHashSet<>();
    public Runnable partyPollRunnable;
    public Dialog chatDialog;
    public Dialog waitDialog;
    public LinearLayout chatMessageList;
    public FrameLayout chatButton;
    public TextView chatBadge;

    private String title = "";
    private String progressKey = "";
    private long seekStepMs = 10000L;
    // The seek to startPositionMs waits for the first Playing of each started source.
    private boolean startSeekPending;
    private float rateBeforeLongPress = 1f;
    private TextView titleView;
    private TextView playPauseButton;
    private TextView subtitleButton;
    private TextView timeLabel;
    private TextView lengthLabel;
    private SeekBar seekBar;
    private ProgressBar loadingView;
    /**
     * The repeating tasks are fields so removeCallbacks, which matches by identity, cancels
     * exactly these instances.
     */
    private final PlayerTask progressTicker = new PlayerTask(this, 7);
    private final PlayerTask positionSaver = new PlayerTask(this, 13);
    private final PlayerTask hideTask = new PlayerTask(this, 9);
    private final PlayerTask tvHideTask = new PlayerTask(this, 4);
    private final PlayerTask hudHideTask = new PlayerTask(this, 11);

    /**
     * Also carries audio tracks: getTracks builds these from any track array with public id and
     * name fields.
     */
    public static final class SpuTrack {
        public final int id;
        public final String name;

        public SpuTrack(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    // ---- Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Immersive sticky keeps the system bars hidden, so a swipe shows them only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        tvMode = DeviceUtils.isTelevision(this);
        // The audio service is fetched only when first needed.
        audioManager = new SafeLazy(() -> getSystemService(AUDIO_SERVICE));
        mutedTextColor = ThemeColors.current(this).mutedTextColor;
        float windowBrightness = getWindow().getAttributes().screenBrightness;
        brightness = windowBrightness < 0 ? 0.5f : windowBrightness;

        currentSourceUrl = extra("video_url");
        title = extra("title");
        progressKey = extra("progress_key");
        // An explicit resume_position wins; the stored progress is read only when that is absent
        // or not positive and a progress key exists.
        startPositionMs = getIntent().getLongExtra("resume_position", 0L);
        if (startPositionMs <= 0 && useSavedPosition && !StringUtils.isBlank(progressKey)) {
            startPositionMs = ThemeColors.prefs(this).getLong(progressKey, 0L);
        }
        // Stored in seconds: the default 10 becomes 10 000 ms, which also labels the rewind and
        // forward buttons.
        seekStepMs = ThemeColors.prefs(this).getInt("player_seek_seconds", 10) * 1000L;
        subtitleEnabled = ThemeColors.prefs(this).getBoolean("subtitle_enabled", true);
        subtitleTextColor = ThemeColors.prefs(this).getInt("subtitle_text_color", -256);
        subtitleBackgroundMode = ThemeColors.subtitleBackgroundMode(this);
        subtitleFontMode = ThemeColors.subtitleFontMode(this);
        subtitleScale = ThemeColors.subtitleScale(this);
        subtitlePosition = ThemeColors.prefs(this).getInt("subtitle_position", 0);
        subtitleDelayMs = ThemeColors.prefs(this).getInt("subtitle_delay_ms", 0);
        // Must follow the three extras above: readPlaylist matches currentSourceUrl and builds its
        // one-entry fallback from title and progressKey.
        readPlaylist();
        roomCode = extra("watch_party_room_code");
        memberRole = extra("watch_party_role");
        inviteUrl = extra("watch_party_invite_url");
        // A room is any non-blank room code.
        inRoom = !StringUtils.isBlank(roomCode);
        // Host needs a room; the role is compared without regard to case.
        isHost = inRoom && "host".equalsIgnoreCase(memberRole);
        canJoin = inRoom && isHost;
        // Guests follow the host; the host follows no one.
        followHostPlayback = !isHost;
        contentTitle = title;
        // Marks a long press and switches to 2×; applyLongPress(false) restores the earlier rate.
        longPressTask = () -> {
            longPressActive = true;
            applyLongPress(true);
        };

        // buildViews creates root, which setContentView takes, and chatButton, which startParty's
        // refreshButtons needs.
        buildViews();
        setContentView(root);
        if (inRoom) {
            startParty();
        }
        // A host or solo viewer with a resume point is asked where to start; otherwise playback
        // begins at once.
        if (inRoom && !isHost) {
            // A guest plays only when the poll finds the host playing.
            showWaitDialog();
        } else if (startPositionMs > 0) {
            showStartDialog();
        } else {
            playSource(currentSourceUrl);
        }
        // Showing the controls also starts their auto-hide timer.
        showControls();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped in picture-in-picture; the position is saved either way.
        if (!isInPictureInPictureMode()) {
            new PlayerTask(this, 5).run();
        }
        savePosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved again on stop, since playback can go on after onPause, as in picture-in-picture.
        savePosition();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending task, including position saving and party polling and syncing.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            // Replacing the listener removes the ActivityListener set in playSource before the
            // release, which runs off the UI thread.
            mediaPlayer.setEventListener(new UiFactory());
            mediaPlayer.detachViews();
            new Thread(new PlayerReleaser(this, mediaPlayer, libVLC, 0)).start();
        }
        // Cleared at once, so anything running later sees no player.
        mediaPlayer = null;
        libVLC = null;
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Off TV, leaving the app while video plays runs PlayerActionTask kind 2.
        if (!tvMode && mediaPlayer != null && mediaPlayer.isPlaying()) {
            new PlayerActionTask(this, 2).compute();
        }
    }

    @Override
    public void onBackPressed() {
        // While locked, Back only brings up the unlock button and never leaves.
        if (locked) {
            unlockOverlay.setVisibility(View.VISIBLE);
            return;
        }
        exitPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Locked keys get only the default handling.
        if (locked) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayback();
                return true;
            // Play only resumes and Pause only pauses.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Example: Pause while playing compares true with true and toggles; Pause while
                // paused compares false with true and does nothing.
                if (mediaPlayer != null && mediaPlayer.isPlaying() == (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                    togglePlayback();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // With the controls hidden, centre or Enter runs PlayerTask kind 15 and is
                // consumed; with them shown, the hide timer restarts and the default handling
                // reaches the focused control.
                if (!controlsVisible) {
                    new PlayerTask(this, 15).run();
                    return true;
                }
                scheduleHide();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With the controls hidden the arrows seek; with them shown they move focus and
                // only restart the hide timer.
                if (!controlsVisible) {
                    // Held keys repeat; one seek per 300 ms.
                    if (!seekKeyPending) {
                        seekKeyPending = true;
                        seekBy(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -seekStepMs : seekStepMs);
                        handler.postDelayed(new PlayerTask(this, 0), 300L);
                    }
                    return true;
                }
                scheduleHide();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---- Views

    private void buildViews() {
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoLayout = new VLCVideoLayout(this);
        root.addView(videoLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(this);
        // A 48 dp spinner in the centre, shown by playSource, Opening and Buffering.
        root.addView(loadingView, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));

        hudBox = new TextView(this);
        hudBox.setTextColor(Color.WHITE);
        hudBox.setTextSize(16f);
        hudBox.setTypeface(Typeface.DEFAULT_BOLD);
        hudBox.setPadding(dp(18), dp(10), dp(18), dp(10));
        hudBox.setBackground(roundedBackground(16, 190, 40));
        hudBox.setVisibility(View.GONE);
        root.addView(hudBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(dp(12), dp(10), dp(12), dp(22));
        // Fades from 80 % black at the top to clear, so the bar stays readable over any picture.
        top.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xCC000000, Color.TRANSPARENT}));
        ImageView back = iconButton(R.drawable.ic_player_back);
        back.setOnClickListener(v -> exitPlayer());
        top.addView(back, new LinearLayout.LayoutParams(dp(40), dp(40)));
        titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        titleView.setPadding(dp(10), 0, dp(10), 0);
        top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView settings = iconButton(R.drawable.ic_player_settings);
        settings.setOnClickListener(new ClickListener(8, new PlayerActionTask(this, 0)));
        top.addView(settings, new LinearLayout.LayoutParams(dp(40), dp(40)));
        chatButton = new FrameLayout(this);
        ImageView chatIcon = iconButton(R.drawable.ic_watch_party);
        chatIcon.setOnClickListener(new ClickListener(8, new PlayerActionTask(this, 7)));
        chatButton.addView(chatIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chatBadge = new TextView(this);
        chatBadge.setTextColor(Color.WHITE);
        chatBadge.setTextSize(10f);
        chatBadge.setTypeface(Typeface.DEFAULT_BOLD);
        chatBadge.setGravity(Gravity.CENTER);
        chatBadge.setPadding(dp(4), 0, dp(4), 0);
        // A 999 dp radius rounds the badge into a pill whatever its width.
        chatBadge.setBackground(roundedDrawable(0xFFE53935, 999, 0xFFE53935));
        chatBadge.setVisibility(View.GONE);
        chatButton.addView(chatBadge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
        // Hidden until refreshButtons shows it inside a room with chat enabled.
        chatButton.setVisibility(View.GONE);
        top.addView(chatButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        topBar = top;
        root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        // Forced left to right so time runs left to right even under a right-to-left locale.
        bottom.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        bottom.setPadding(dp(14), dp(22), dp(14), dp(10));
        bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xCC000000, Color.TRANSPARENT}));
        LinearLayout progressRow = new LinearLayout(this);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        timeLabel = timeText();
        progressRow.addView(timeLabel);
        seekBar = new SeekBar(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags change the label here; engine time reaches it through
                // refreshProgress.
                if (fromUser) {
                    timeLabel.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // While set, refreshProgress leaves the bar and time label alone so the thumb does
                // not jump under the finger.
                userTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userTouching = false;
                if (mediaPlayer != null) {
                    // The seek happens once, on release; progress is in milliseconds because
                    // refreshProgress sets the bar's max to the length in ms.
                    mediaPlayer.setTime(bar.getProgress());
                    sendHostState("seek");
                }
                refreshProgress();
                scheduleHide();
            }
        });
        progressRow.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        lengthLabel = timeText();
        progressRow.addView(lengthLabel);
        bottom.addView(progressRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        // The button labels follow the configured step and are computed once here.
        String step = String.valueOf(seekStepMs / 1000);
        TextView rewind = controlButton("−" + step);
        rewind.setOnClickListener(v -> {
            seekBy(-seekStepMs);
            scheduleHide();
        });
        buttons.addView(rewind);
        playPauseButton = controlButton("▶");
        playPauseButton.setOnClickListener(v -> {
            togglePlayback();
            scheduleHide();
        });
        buttons.addView(playPauseButton);
        TextView forward = controlButton("+" + step);
        forward.setOnClickListener(v -> {
            seekBy(seekStepMs);
            scheduleHide();
        });
        buttons.addView(forward);
        subtitleButton = controlButton("CC");
        subtitleButton.setTextSize(14f);
        subtitleButton.setOnClickListener(v -> {
            // The flag flips first so PlayerTask kind 6, refreshButtons and the message all see
            // the new state.
            subtitleEnabled = !subtitleEnabled;
            handler.post(new PlayerTask(this, 6));
            refreshButtons();
            showMessage(subtitleEnabled ? Localizer.localize(this, "زیرنویس روشن شد", "Subtitles on") : Localizer.localize(this, "زیرنویس خاموش شد", "Subtitles off"));
            scheduleHide();
        });
        buttons.addView(subtitleButton);
        bottom.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomBar = bottom;
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        TextView unlock = new TextView(this);
        unlock.setText(Localizer.localize(this, "باز کردن قفل", "Unlock"));
        unlock.setTextColor(Color.WHITE);
        unlock.setTextSize(15f);
        unlock.setTypeface(Typeface.DEFAULT_BOLD);
        unlock.setPadding(dp(22), dp(12), dp(22), dp(12));
        unlock.setBackground(accentBackground(999));
        applyPressEffect(unlock, 999, 1.06f, 0f);
        unlock.setOnClickListener(new ClickListener(8, new PlayerActionTask(this, 1)));
        unlock.setVisibility(View.GONE);
        unlockOverlay = unlock;
        root.addView(unlock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        root.setOnTouchListener(new GestureTouchListener(1, this));
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        // Absent extras read as "", so later checks need only isBlank or equals.
        return value == null ? "" : value;
    }

    private ImageView iconButton(int icon) {
        ImageView view = new ImageView(this);
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        applyPressEffect(view, 999, 1.1f, 0f);
        return view;
    }

    private TextView controlButton(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18f);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        view.setBackground(roundedBackground(999, 150, 50));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(58), dp(46));
        lp.setMargins(dp(10), dp(4), dp(10), 0);
        view.setLayoutParams(lp);
        applyPressEffect(view, 999, 1.08f, 0f);
        return view;
    }

    private TextView timeText() {
        TextView view = new TextView(this);
        view.setText(formatTime(0));
        view.setTextColor(mutedTextColor);
        view.setTextSize(12f);
        view.setPadding(dp(6), 0, dp(6), 0);
        return view;
    }

    private static String formatTime(long ms) {
        String text = MainActivity.formatPosition(ms);
        // Shows 0:00 whenever formatPosition returns an empty string.
        return text.isEmpty() ? "0:00" : text;
    }

    // ---- Playback

    public void playSource(String url) {
        // Each source gets a fresh LibVLC and MediaPlayer; any old pair is released on a
        // background thread after its listener is swapped out.
        currentSourceUrl = url;
        // A new engine plays at the rate the old one had.
        float rate = mediaPlayer == null ? 1f : mediaPlayer.getRate();
        if (mediaPlayer != null) {
            mediaPlayer.setEventListener(new UiFactory());
            mediaPlayer.detachViews();
            new Thread(new PlayerReleaser(this, mediaPlayer, libVLC, 1)).start();
        }
        // The subtitle look lives in the library's options, so a change of look needs a new library.
        ArrayList<String> options = new ArrayList<>();
        // 1500 ms of network caching, set on the library here and again on the media.
        options.add("--network-caching=1500");
        // The mask drops alpha: -256 & 0xFFFFFF gives 16776960.
        options.add("--freetype-color=" + (subtitleTextColor & 0xFFFFFF));
        options.add("--sub-text-scale=" + subtitleScale);
        // Bold is read straight from preferences, not from a field.
        options.add(ThemeColors.prefs(this).getBoolean("subtitle_bold", true) ? "--freetype-bold" : "--no-freetype-bold");
        // Transparent means opacity 0 with the default colour; every other mode gets 160 of 255.
        options.add("--freetype-background-opacity=" + ("transparent".equals(subtitleBackgroundMode) ? 0 : 160));
        options.add("--freetype-background-color=" + subtitleBackgroundColor(subtitleBackgroundMode));
        options.add("--sub-margin=" + subtitlePosition);
        options.add("--freetype-font=" + subtitleFontMode);
        libVLC = new LibVLC(this, options);
        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setRate(rate);
        // Engine events go to an ActivityListener given this activity; onDestroy and the next
        // playSource replace it.
        mediaPlayer.setEventListener(new ActivityListener(this));
        mediaPlayer.attachViews(videoLayout, null, true, false);
        Media media = new Media(libVLC, Uri.parse(url));
        // Hardware decoding is on without being forced.
        media.setHWDecoderEnabled(true, false);
        media.addOption(":network-caching=1500");
        mediaPlayer.setMedia(media);
        // The player holds its own reference to the media, so this handle is released right after
        // setMedia.
        media.release();
        // Set before play so the first Playing event of this source performs the resume seek.
        startSeekPending = true;
        loadingView.setVisibility(View.VISIBLE);
        mediaPlayer.play();
        String subtitle = externalSubtitle();
        if (subtitle != null) {
            // Added as a subtitle slave (type 0) and selected.
            mediaPlayer.addSlave(0, Uri.parse(subtitle), true);
        }
        // Milliseconds to microseconds: a 250 ms delay becomes 250 000.
        mediaPlayer.setSpuDelay(subtitleDelayMs * 1000L);
    }

    /**
     * Colours are RGB only, opacity going in a separate option; unknown modes, black and
     * transparent all give 0x000000.
     */
    private static int subtitleBackgroundColor(String mode) {
        switch (mode) {
            case "white":
                return 0xFFFFFF;
            case "yellow":
                return 0xFFEB3B;
            case "red":
                return 0xE53935;
            case "blue":
                return 0x1E88E5;
            case "pink":
                return 0xEC407A;
            default:
                return 0x000000;
        }
    }

    // The playing entry's own subtitle file, under one of the keys the links use.
    private String externalSubtitle() {
        // readPlaylist leaves at least one entry and an in-range index, so this get does not fail;
        // keys are tried in order and only an http or https value counts.
        JSONObject entry = playlist.get(playlistIndex);
        for (String key : new String[]{"subtitle_url", "sub_url", "subtitle", "vtt_url"}) {
            if (entry.optString(key).startsWith("http")) {
                return entry.optString(key);
            }
        }
        return null;
    }

    // The playlist file is preferred: the launcher puts the whole list only there.
    private void readPlaylist() {
        // Text comes from the file, else from the playlist_json extra; a failed read leaves it
        // empty, which sends it to the extra.
        String text = "";
        String file = extra("playlist_file");
        if (!StringUtils.isBlank(file)) {
            try (FileInputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end and never 0 with a non-empty buffer, so the loop ends
                // only at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                text = out.toString("UTF-8");
            } catch (Exception e) {
                text = "";
            }
        }
        if (StringUtils.isBlank(text)) {
            text = extra("playlist_json");
        }
        try {
            // Blank or malformed text throws here, and the catch empties any partly filled
            // playlist.
            JSONObject payload = new JSONObject(text);
            JSONArray tracks = payload.optJSONArray("tracks");
            for (int i = 0; tracks != null && i < tracks.length(); i++) {
                JSONObject track = tracks.optJSONObject(i);
                // Entries without a url are skipped, which can shift indexes away from
                // selectedIndex; the check below handles that.
                if (track != null && !StringUtils.isBlank(track.optString("url"))) {
                    playlist.add(track);
                }
            }
            playlistIndex = payload.optInt("selectedIndex", 0);
        } catch (Exception e) {
            playlist.clear();
        }
        // The given index stands only if it is in range and its url is the one being played;
        // otherwise the first entry with that url wins, else 0. Example: selectedIndex 3 pointing
        // at another url, with the played url at entry 1, yields 1.
        if (playlistIndex < 0 || playlistIndex >= playlist.size() || !currentSourceUrl.equals(playlist.get(playlistIndex).optString("url"))) {
            playlistIndex = 0;
            for (int i = 0; i < playlist.size(); i++) {
                if (currentSourceUrl.equals(playlist.get(i).optString("url"))) {
                    playlistIndex = i;
                    break;
                }
            }
        }
        // With no usable list the current source becomes the only entry, so later code can always
        // index the playlist.
        if (playlist.isEmpty()) {
            try {
                playlist.add(new JSONObject().put("url", currentSourceUrl).put("title", title).put("progress_key", progressKey));
            } catch (Exception e) {
                // org.json only throws for non-finite numbers.
            }
        }
    }

    /**
     * Shows the spinner and reloads the current source from where it is.
     */
    public void startPlayback(boolean retry) {
        loadingView.setVisibility(View.VISIBLE);
        reload(currentSourceUrl);
    }

    public void reload(String url) {
        // -1 stands for no player; only a positive time replaces startPositionMs, so a source that
        // never started keeps its earlier resume point.
        long time = mediaPlayer == null ? -1 : mediaPlayer.getTime();
        if (time > 0) {
            startPositionMs = time;
        }
        useSavedPosition = false;
        playSource(url);
    }

    // A new subtitle look needs a new library; the chosen tracks are set again when they appear.
    public void reloadPlayer(String message) {
        reload(currentSourceUrl);
        // The message shows at once, not after the new source plays.
        showMessage(message);
    }

    public void continuePlayback() {
        // The first call plays the source and posts PlayerTask kind 15 for 220 ms later; later
        // calls only resume.
        startConfirmed = true;
        if (!playbackStarted) {
            playbackStarted = true;
            followHostPlayback = !isHost;
            playSource(currentSourceUrl);
            handler.postDelayed(new PlayerTask(this, 15), 220L);
        } else {
            resumePlayback();
        }
    }

    // Plays playlist entry `choice` from its own saved position.
    public void playEntry(int choice) {
        // Out-of-range indexes and the entry already playing are ignored.
        if (choice < 0 || choice >= playlist.size() || choice == playlistIndex) {
            return;
        }
        // Saved before progressKey changes, so the old entry keeps its own position.
        savePosition();
        JSONObject entry = playlist.get(choice);
        playlistIndex = choice;
        choicePending = false;
        String url = entry.optString("url");
        if (!StringUtils.isBlank(entry.optString("title"))) {
            title = entry.optString("title");
        }
        // An entry without its own key uses "progress_" plus its url.
        progressKey = StringUtils.isBlank(entry.optString("progress_key")) ? "progress_" + url : entry.optString("progress_key");
        useSavedPosition = true;
        startPositionMs = ThemeColors.prefs(this).getLong(progressKey, 0L);
        titleView.setText(title);
        playSource(url);
        // In a room the host announces the switch with type source.
        sendHostState("source");
    }

    /**
     * Marks the chosen row, then plays it and closes the panel.
     */
    public static void playFromList(ArrayList rowViews, List tracks, IntRef selected, PlayerActivity player) {
        for (int i = 0; i < rowViews.size(); i++) {
            View row = (View) rowViews.get(i);
            row.setSelected(i == selected.element);
            row.setBackground(i == selected.element ? player.accentBackground(16) : player.roundedBackground(16, 205, 45));
        }
        player.playEntry(selected.element);
        player.dismissPanel();
    }

    /**
     * Items must be in SPEEDS order, since the selected index picks the rate; the toast shows the
     * chosen item's own text.
     */
    public static void applySpeedSelection(ArrayList items, IntRef selected, PlayerActivity player) {
        for (int i = 0; i < items.size(); i++) {
            View item = (View) items.get(i);
            item.setSelected(i == selected.element);
            item.setBackground(i == selected.element ? player.accentBackground(999) : player.roundedBackground(999, 210, 52));
        }
        if (player.mediaPlayer != null) {
            player.mediaPlayer.setRate(SPEEDS[selected.element]);
        }
        player.showMessage(((TextView) items.get(selected.element)).getText().toString());
    }

    public void onPlayerEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                loadingView.setVisibility(View.VISIBLE);
                return;
            case MediaPlayer.Event.Buffering:
                // Buffering reports a percentage; the spinner stays until it reaches 100.
                loadingView.setVisibility(event.getBuffering() < 100f ? View.VISIBLE : View.GONE);
                return;
            case MediaPlayer.Event.Playing:
                loadingView.setVisibility(View.GONE);
                // From now on continuePlayback only resumes instead of starting the source again.
                playbackStarted = true;
                // Playing again: a later error gets its own automatic retry.
                retryRequested = false;
                sourceSwitchPending = false;
                // A guest's wait dialog closes once playback really starts.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                // Only a host in a room sends anything.
                sendHostState("play");
                // The seek waits 300 ms after Playing and runs only once per playSource call; a
                // start at 0 skips it.
                if (startSeekPending) {
                    startSeekPending = false;
                    if (startPositionMs > 0) {
                        String at = formatTime(startPositionMs);
                        handler.postDelayed(new PlayerPositionTask(this, startPositionMs, Localizer.localize(this, "ادامه از " + at, "Resuming from " + at)), 300L);
                    }
                }
                // Restarts the 5 s position saver.
                handler.removeCallbacks(positionSaver);
                handler.postDelayed(positionSaver, 5000L);
                refreshButtons();
                refreshProgress();
                return;
            case MediaPlayer.Event.Paused:
                refreshButtons();
                sendHostState("pause");
                return;
            case MediaPlayer.Event.TimeChanged:
            case MediaPlayer.Event.LengthChanged:
                refreshProgress();
                return;
            case MediaPlayer.Event.ESAdded:
                // A new engine (reload, other entry) starts with its own tracks; the chosen ones are set again.
                applyAudioTrack();
                // Subtitles are set after audio; both use the indexes chosen this session.
                applySubtitleTrack();
                return;
            case MediaPlayer.Event.EndReached:
                savePosition();
                refreshButtons();
                refreshProgress();
                showControls();
                // The next-entry prompt comes first; the end dialog opens only if no prompt opened
                // and no other dialog is showing.
                if (!offerNextEntry() && (currentDialog == null || !currentDialog.isShowing())) {
                    showEndDialog();
                }
                return;
            case MediaPlayer.Event.EncounteredError:
                loadingView.setVisibility(View.GONE);
                // While retryRequested is false, PlayerTask kind 16 runs after 1.5 s; otherwise
                // the error dialog opens.
                if (!retryRequested) {
                    handler.postDelayed(new PlayerTask(this, 16), 1500L);
                } else {
                    showErrorDialog();
                }
                return;
            default:
        }
    }

    private void showErrorDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // The dialog does not exist yet when the listeners are made, so they get the holder, which
        // is filled before show.
        ValueHolder holder = new ValueHolder();
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = dialogBox(Localizer.localize(this, "خطا در پخش", "Playback error"),
                Localizer.localize(this, "پخش این ویدیو ممکن نشد. اتصال یا لینک را بررسی کنید و دوباره تلاش کنید.", "This video could not be played. Check the connection or the link and try again."));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        TextView retry = dialogButton(Localizer.localize(this, "تلاش دوباره", "Retry"), accentBackground(999));
        retry.setOnClickListener(v -> {
            ((AlertDialog) holder.value).dismiss();
            // The dialog closes before PlayerTask kind 3 runs.
            new PlayerTask(this, 3).run();
        });
        buttons.addView(retry);
        TextView exit = dialogButton(Localizer.localize(this, "خروج", "Exit"), roundedBackground(999, 210, 52));
        exit.setOnClickListener(new ActionClickListener3(holder, this, 12));
        buttons.addView(exit);
        box.addView(buttons);
        scroll.addView(box);
        // Not cancelable: leaving goes only through Retry or Exit.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(scroll).setCancelable(false).create();
        holder.value = dialog;
        dialog.setOnShowListener(new DialogShowListener(dialog, this, scroll));
        dialog.setOnDismissListener(new DismissHandler(this, 0));
        currentDialog = dialog;
        dialog.show();
    }

    private LinearLayout dialogBox(String heading, String text) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(20), dp(18), dp(20), dp(16));
        box.setBackground(roundedBackground(24, 246, 82));
        TextView headingView = new TextView(this);
        headingView.setText(heading);
        headingView.setTextColor(Color.WHITE);
        headingView.setTextSize(17f);
        headingView.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(headingView);
        TextView message = new TextView(this);
        message.setText(text);
        message.setTextColor(mutedTextColor);
        message.setTextSize(14f);
        message.setPadding(0, dp(8), 0, dp(14));
        box.addView(message);
        return box;
    }

    // A dialog whose buttons run the given PlayerDialogAction kinds; the first button is the main one.
    private AlertDialog showChoiceDialog(String heading, String text, String[] labels, int[] kinds) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        ValueHolder holder = new ValueHolder();
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = dialogBox(heading, text);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        for (int i = 0; i < labels.length; i++) {
            TextView button = dialogButton(labels[i], i == 0 ? accentBackground(999) : roundedBackground(999, 210, 52));
            // kinds must be at least as long as labels, one kind per button.
            button.setOnClickListener(new ActionClickListener3(new PlayerDialogAction(holder, this, kinds[i]), this, 11));
            buttons.addView(button);
        }
        box.addView(buttons);
        scroll.addView(box);
        // Unlike the error dialog this one can be cancelled, which the start dialog handles.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(scroll).create();
        holder.value = dialog;
        dialog.setOnShowListener(new DialogShowListener(dialog, this, scroll));
        dialog.setOnDismissListener(new DismissListener(this, holder, 3));
        currentDialog = dialog;
        dialog.show();
        return dialog;
    }

    // Nothing plays until the user answers; leaving the dialog any other way continues.
    private void showStartDialog() {
        String at = formatTime(startPositionMs);
        AlertDialog dialog = showChoiceDialog(Localizer.localize(this, "ادامه تماشا", "Continue watching"),
                Localizer.localize(this, "این ویدیو را تا " + at + " دیده‌اید.", "You stopped at " + at + "."),
                new String[]{Localizer.localize(this, "ادامه", "Continue"), Localizer.localize(this, "از اول", "Start over"), Localizer.localize(this, "خروج", "Exit")},
                new int[]{4, 1, 0});
        dialog.setOnCancelListener(d -> continuePlayback());
    }

    private void showEndDialog() {
        // Watch again uses kind 1, the same kind as Start over.
        showChoiceDialog(Localizer.localize(this, "پایان ویدیو", "End of video"), title,
                new String[]{Localizer.localize(this, "دوباره تماشا", "Watch again"), Localizer.localize(this, "خروج", "Exit")},
                new int[]{1, 2});
    }

    // The next-entry prompt: once per entry, while auto-next is on and the user has not chosen to stay.
    // The next entry is the first later one of a later episode in the same quality and type; an entry
    // without season and episode numbers is followed by the one after it.
    private boolean offerNextEntry() {
        JSONObject now = playlist.get(playlistIndex);
        // Season and episode pack into one number: S2E5 gives 20005 and S3E1 gives 30001, so later
        // episodes compare larger. With neither number, at is 0.
        int at = now.optInt("season", 0) * 10000 + now.optInt("episode", 0);
        // A numbered entry starts with no candidate until the loop finds one; an unnumbered one
        // simply takes the next index, which may lie past the end.
        int next = at > 0 ? playlist.size() : playlistIndex + 1;
        for (int i = playlistIndex + 1; at > 0 && i < playlist.size(); i++) {
            JSONObject entry = playlist.get(i);
            if (entry.optInt("season", 0) * 10000 + entry.optInt("episode", 0) > at && entry.optString("quality").equals(now.optString("quality"))
                    && entry.optString("type").equals(now.optString("type"))) {
                next = i;
                break;
            }
        }
        if (next >= playlist.size() || stayOnCurrentEpisode || choicePending || !ThemeColors.prefs(this).getBoolean("player_auto_next", true)) {
            return false;
        }
        // Set before showing so the repeated calls from refreshProgress in the last 15 s return
        // early.
        choicePending = true;
        ValueHolder holder = new ValueHolder();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(Localizer.localize(this, "قسمت بعد", "Up next"))
                .setMessage(entryLabel(this, playlist.get(next)))
                .setPositiveButton(Localizer.localize(this, "پخش قسمت بعد", "Play next"), new DialogChoiceListener(this, next))
                .setNegativeButton(Localizer.localize(this, "همین قسمت", "Stay"), new DialogClickHandler(this, 2))
                .create();
        holder.value = dialog;
        // The same DismissListener kind 3 that the choice dialogs use.
        dialog.setOnDismissListener(new DismissListener(this, holder, 3));
        currentDialog = dialog;
        dialog.show();
        return true;
    }

    // A playlist entry's row text: season and episode when it has them, then its version.
    public static String entryLabel(PlayerActivity player, JSONObject entry) {
        // The label falls back from display_label to quality plus type_fa, then label, then title.
        String label = entry.optString("display_label");
        if (StringUtils.isBlank(label)) {
            label = (entry.optString("quality") + " " + entry.optString("type_fa")).trim();
        }
        if (StringUtils.isBlank(label)) {
            label = entry.optString("label");
        }
        if (StringUtils.isBlank(label)) {
            label = entry.optString("title");
        }
        int season = entry.optInt("season", 0);
        int episode = entry.optInt("episode", 0);
        // Only a positive episode adds the prefix: season 2, episode 5 puts "S2 • E5 • " before
        // the label in English, with digits from MainActivity.toPersianDigits in the other text.
        if (episode > 0) {
            String seasonText = MainActivity.toPersianDigits(String.valueOf(season));
            String episodeText = MainActivity.toPersianDigits(String.valueOf(episode));
            label = (season > 0 ? Localizer.localize(player, "فصل " + seasonText + " • قسمت " + episodeText, "S" + season + " • E" + episode) : Localizer.localize(player, "قسمت " + episodeText, "Episode " + episode)) + " • " + label;
        }
        return label;
    }

    private TextView dialogButton(String text, GradientDrawable background) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(14f);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(18), dp(10), dp(18), dp(10));
        view.setBackground(background);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(dp(6), 0, dp(6), 0);
        view.setLayoutParams(lp);
        applyPressEffect(view, 999, 1.05f, 0f);
        return view;
    }

    private void togglePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Pausing saves the position at once instead of waiting for the 5 s saver.
            savePosition();
        } else {
            resumePlayback();
        }
        refreshButtons();
    }

    public void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.play();
        }
        // The buttons are refreshed even without a player.
        refreshButtons();
    }

    public void seekBy(long deltaMs) {
        if (mediaPlayer == null) {
            return;
        }
        long length = mediaPlayer.getLength();
        // Clamped to 0 and, when the length is known, to the length: at 5 s, a 10 s step back
        // lands on 0. With an unknown length only the lower bound holds.
        long target = Math.max(0L, mediaPlayer.getTime() + deltaMs);
        mediaPlayer.setTime(length > 0 ? Math.min(target, length) : target);
        sendHostState("seek");
        // A 10 000 ms step back shows "−10 s".
        showGestureHint((deltaMs < 0 ? "−" : "+") + Math.abs(deltaMs) / 1000 + Localizer.localize(this, " ثانیه", " s"));
        // finishGesture hides the hint after 700 ms.
        finishGesture();
        refreshProgress();
    }

    public void seekToStart() {
        if (mediaPlayer != null) {
            mediaPlayer.setTime(0L);
        }
        // Sent even without a player; sendPartyState then returns early.
        sendHostState("seek");
        refreshProgress();
    }

    public void onSeekCompleted(String message) {
        if (!StringUtils.isBlank(message)) {
            showMessage(message);
        }
        sendHostState("seek");
        refreshProgress();
    }

    public void exitPlayer() {
        savePosition();
        // inRoom is cleared first so the poll and sync runnables stop rescheduling; a
        // WatchPartyTask is queued and PlayerTask kind 2 runs 700 ms later instead of finish here.
        if (inRoom) {
            inRoom = false;
            handler.removeCallbacks(syncRunnable);
            handler.removeCallbacks(partyPollRunnable);
            ApiClient.enqueue(new PlayerResultTransformer(this, 0), new WatchPartyTask(this, roomCode, isHost));
            handler.postDelayed(new PlayerTask(this, 2), 700L);
            return;
        }
        finish();
    }

    // A video watched to 95 % or more is stored as 0, so it starts from the top next time.
    public void savePosition() {
        handler.removeCallbacks(positionSaver);
        if (mediaPlayer == null) {
            return;
        }
        long time = mediaPlayer.getTime();
        long length = mediaPlayer.getLength();
        // Needs a key, a positive time and a known length; 3 420 000 of 3 600 000 ms is exactly 95
        // % and stores 0. The length also goes under the key plus "_duration".
        if (!StringUtils.isBlank(progressKey) && time > 0 && length > 0) {
            ThemeColors.prefs(this).edit().putLong(progressKey, time >= length * 0.95 ? 0L : time).putLong(progressKey + "_duration", length).apply();
        }
        // Reposts only while playing, so a paused player stops saving until Playing posts the
        // saver again.
        if (mediaPlayer.isPlaying()) {
            handler.postDelayed(positionSaver, 5000L);
        }
    }

    public void refreshProgress() {
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer == null) {
            return;
        }
        long time = Math.max(0L, mediaPlayer.getTime());
        long length = Math.max(0L, mediaPlayer.getLength());
        if (!userTouching) {
            // Progress is in milliseconds cast to int, which covers about 24 days.
            seekBar.setMax((int) length);
            seekBar.setProgress((int) time);
            timeLabel.setText(formatTime(time));
        }
        // The length label updates even during a drag.
        lengthLabel.setText(formatTime(length));
        if (mediaPlayer.isPlaying()) {
            // Ticks every 500 ms while playing; each call cancels the previous tick first.
            handler.postDelayed(progressTicker, 500L);
            // In the last 15 s each tick offers the next entry; choicePending keeps it to one
            // prompt.
            if (length > 0 && length - time <= 15000L) {
                offerNextEntry();
            }
        }
    }

    public void updatePlayerUi() {
        refreshButtons();
        refreshProgress();
        titleView.setText(title);
    }

    public void refreshButtons() {
        playPauseButton.setText(mediaPlayer != null && mediaPlayer.isPlaying() ? "❚❚" : "▶");
        subtitleButton.setAlpha(subtitleEnabled ? 1f : 0.45f);
        // Chat shows only inside a room with chat on, so it hides after leaving.
        chatButton.setVisibility(inRoom && chatEnabled ? View.VISIBLE : View.GONE);
    }

    // ---- Controls

    public void showControls() {
        setControlsShown(true);
    }

    public void hideControls() {
        setControlsShown(false);
    }

    public void setControlsShown(boolean shown) {
        controlsVisible = shown;
        for (View bar : new View[]{topBar, bottomBar}) {
            // Cancelling first stops a running fade-out from hiding a bar that is being shown
            // again.
            bar.animate().cancel();
            if (shown) {
                bar.setVisibility(View.VISIBLE);
                bar.animate().alpha(1f).setDuration(160L).start();
            } else {
                // The bar becomes GONE only after the 160 ms fade ends.
                bar.animate().alpha(0f).setDuration(160L).withEndAction(() -> bar.setVisibility(View.GONE)).start();
            }
        }
        if (shown) {
            // Showing restarts the hide timer and leaves focus where it is.
            scheduleHide();
            return;
        }
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(tvHideTask);
        if (tvMode) {
            // On TV the root takes focus so no hidden button keeps it.
            root.requestFocus();
        }
    }

    public void scheduleHide() {
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(tvHideTask);
        if (tvMode) {
            // Five seconds on TV and 3.5 s on touch screens; both timers are cleared first so only
            // one waits.
            handler.postDelayed(tvHideTask, 5000L);
        } else {
            handler.postDelayed(hideTask, 3500L);
        }
    }

    public void focusControls() {
        if (tvMode) {
            // Touch screens keep focus where it is.
            playPauseButton.requestFocus();
        }
    }

    public void dismissPanel() {
        if (panelDialog != null && panelDialog.isShowing()) {
            panelDialog.dismiss();
        }
    }

    public void onPanelDismissed() {
        // Closing a panel restarts the hide timer and, on TV, puts focus back on play/pause.
        scheduleHide();
        if (tvMode) {
            focusControls();
        }
    }

    // TV only: the dialog's selected row takes the focus, else its first focusable view.
    public void focusDialogContent(ScrollView scroll) {
        if (!tvMode) {
            return;
        }
        View row = findRow(scroll, true);
        if (row == null) {
            row = findRow(scroll, false);
        }
        if (row != null) {
            row.requestFocus();
        }
    }

    public static void adjustScroll(ScrollView scroll) {
        View row = findRow(scroll, true);
        if (row == null) {
            return;
        }
        int top = 0;
        // Adds each ancestor's top up to the scroll view, giving the row's offset in the scrolled
        // content; the row then sits 12 dp below the top edge.
        for (View view = row; view != scroll; view = (View) view.getParent()) {
            top += view.getTop();
        }
        scroll.smoothScrollTo(0, top - Math.round(12 * scroll.getResources().getDisplayMetrics().density));
    }

    /**
     * Depth-first in child order; a matching group is returned before its children are searched.
     */
    private static View findRow(ViewGroup group, boolean selected) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (selected ? child.isSelected() : child.isFocusable()) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findRow((ViewGroup) child, selected);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- Gestures

    public boolean isCompactMode() {
        // Compact in picture-in-picture, in multi-window mode, or below 320 dp tall.
        return isInPictureInPictureMode() || isInMultiWindowMode() || root.getHeight() < dp(320);
    }

    public void handleDoubleTap() {
        togglePlayback();
    }

    public void applyLongPress(boolean active) {
        if (mediaPlayer == null) {
            return;
        }
        if (active) {
            // The current rate is kept so release returns to it, e.g. 1.25× rather than 1×.
            rateBeforeLongPress = mediaPlayer.getRate();
            mediaPlayer.setRate(2f);
            showGestureHint("2×");
        } else {
            mediaPlayer.setRate(rateBeforeLongPress);
            // The hint is hidden at once instead of through the delayed task.
            hudBox.setVisibility(View.GONE);
        }
    }

    public void showGestureHint(String text) {
        // Cancels a pending hide so the hint stays until finishGesture schedules one.
        handler.removeCallbacks(hudHideTask);
        hudBox.setText(text);
        hudBox.setVisibility(View.VISIBLE);
    }

    public void finishGesture() {
        gestureMode = 0;
        handler.removeCallbacks(hudHideTask);
        handler.postDelayed(hudHideTask, 700L);
    }

    // ---- Look

    public int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public boolean isLargeScreen() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isTv() {
        return tvMode;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public int accentColor() {
        return ThemeColors.accentColor(this);
    }

    public int focusBorderColor() {
        return Color.WHITE;
    }

    public GradientDrawable roundedBackground(int radiusDp, int fillAlpha, int strokeAlpha) {
        // Dark fill with the given alpha and a white outline with its own alpha, both 0 to 255.
        return roundedDrawable(Color.argb(fillAlpha, 20, 21, 26), radiusDp, Color.argb(strokeAlpha, 255, 255, 255));
    }

    public GradientDrawable roundedDrawable(int fillColor, int radius, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(dp(radius));
        drawable.setStroke(dp(1), strokeColor);
        return drawable;
    }

    public GradientDrawable accentBackground(int radiusDp) {
        int accent = accentColor();
        // Runs from the accent to the accent mixed 22 % toward black, top left to bottom right.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{accent, ThemeColors.blend(accent, Color.BLACK, 0.22f)});
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    /**
     * Makes the view focusable and clickable; FocusHighlightListener gets the view's current
     * foreground.
     */
    public void applyPressEffect(View v, int radiusDp, float focusScale, float elevation) {
        v.setFocusable(true);
        v.setClickable(true);
        v.setOnFocusChangeListener(new FocusHighlightListener(this, radiusDp, v.getForeground(), elevation, focusScale, 1));
        v.setOnTouchListener((view, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                view.animate().scaleX(0.94f).scaleY(0.94f).setDuration(70L).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                view.animate().scaleX(1f).scaleY(1f).setDuration(90L).start();
            }
            // Returning false leaves the touch to the view, so clicks still fire after the press
            // scale.
            return false;
        });
    }

    // ---- Tracks. The engine's track members are reached by reflection, so builds of the library
    // without them still play.

    public void applyAudioTrack() {
        // -1 means no choice, which leaves the engine's own audio track in place.
        if (audioTrackIndex >= 0) {
            callSetter(audioTrackIndex, "setAudioTrack");
        }
    }

    public void applySubtitleTrack() {
        // Subtitles off passes -1; subtitles on with no chosen track also posts PlayerTask kind 6.
        callSetter(subtitleEnabled ? subtitleTrackIndex : -1, "setSpuTrack");
        if (subtitleEnabled && subtitleTrackIndex < 0) {
            handler.post(new PlayerTask(this, 6));
        }
    }

    public int callIntGetter(String method) {
        if (mediaPlayer == null) {
            return -1;
        }
        try {
            // Any failure, including a missing method or a null result failing to unbox, gives -1.
            return (Integer) mediaPlayer.getClass().getMethod(method).invoke(mediaPlayer);
        } catch (Exception e) {
            return -1;
        }
    }

    public void callSetter(int value, String method) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.getClass().getMethod(method, int.class).invoke(mediaPlayer, value);
        } catch (Exception e) {
            // The library has no such track member.
        }
    }

    public List<SpuTrack> getTracks(String method) {
        ArrayList<SpuTrack> tracks = new ArrayList<>();
        if (mediaPlayer == null) {
            return tracks;
        }
        try {
            // The method must return an array whose elements have public id and name fields; any
            // failure clears the list, so a partial list is never returned.
            Object array = mediaPlayer.getClass().getMethod(method).invoke(mediaPlayer);
            for (int i = 0; array != null && i < Array.getLength(array); i++) {
                Object track = Array.get(array, i);
                tracks.add(new SpuTrack(track.getClass().getField("id").getInt(track), (String) track.getClass().getField("name").get(track)));
            }
        } catch (Exception e) {
            tracks.clear();
        }
        return tracks;
    }

    // Each row's tag tells whether it is the chosen one.
    public static void refreshTrackList(LinearLayout list) {
        // The list's context must be the player itself. Rows tagged with a Producer are restyled
        // by its boolean; other rows are left alone.
        PlayerActivity player = (PlayerActivity) list.getContext();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() instanceof Producer) {
                boolean selected = (Boolean) ((Producer) row.getTag()).compute();
                row.setSelected(selected);
                row.setBackground(selected ? player.accentBackground(16) : player.roundedBackground(16, 205, 45));
            }
        }
    }

    // ---- Watch party

    private void startParty() {
        // The chat views are built once here and reused for the whole stay in the room.
        chatMessageList = new LinearLayout(this);
        chatMessageList.setOrientation(LinearLayout.VERTICAL);
        chatMessageList.setPadding(dp(4), dp(4), dp(4), dp(4));
        chatScrollView = new ScrollView(this);
        chatScrollView.addView(chatMessageList);
        partyPollRunnable = () -> {
            // partySyncPending keeps one poll in flight; onPartySyncFinished clears it and
            // schedules the next poll 2 s later.
            if (inRoom && !partySyncPending) {
                partySyncPending = true;
                // The request's start time goes to WatchPartyMessageHandler, and the poll carries
                // the last seen event and message ids.
                ApiClient.enqueue(new WatchPartyMessageHandler(this, System.currentTimeMillis(), 1), new WatchPartyPollTask(this, roomCode, lastEventId, lastMessageId));
            }
        };
        syncRunnable = () -> {
            // Reposts itself every 3 s while still host and in the room; leaving or losing the
            // host role ends the loop.
            if (inRoom && isHost) {
                sendPartyState("state", 0);
                handler.postDelayed(syncRunnable, 3000L);
            }
        };
        // The first poll runs on the next loop pass; the host's first sync waits 3 s.
        handler.post(partyPollRunnable);
        if (isHost) {
            handler.postDelayed(syncRunnable, 3000L);
        }
        refreshButtons();
    }

    private void showWaitDialog() {
        ValueHolder holder = new ValueHolder();
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = dialogBox(StringUtils.isBlank(contentTitle) ? "Watch Party" : contentTitle,
                Localizer.localize(this, "منتظر شروع پخش توسط میزبان…", "Waiting for the host to play…"));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        TextView leave = dialogButton(Localizer.localize(this, "خروج از اتاق", "Leave the room"), roundedBackground(999, 210, 52));
        leave.setOnClickListener(new ActionClickListener3(holder, this, 12));
        buttons.addView(leave);
        box.addView(buttons);
        scroll.addView(box);
        // Not cancelable; onPlayerEvent dismisses it on Playing.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(scroll).setCancelable(false).create();
        holder.value = dialog;
        waitDialog = dialog;
        dialog.show();
    }

    private void sendHostState(String type) {
        if (inRoom && isHost) {
            sendPartyState(type, 0);
        }
    }

    // The host's playback for the guests: position in seconds, as the poll reports it.
    public void sendPartyState(String type, int attempt) {
        if (!inRoom || !isHost || mediaPlayer == null) {
            return;
        }
        String code = roomCode;
        long sequence = lastSequenceNo + 1;
        JSONObject state = new JSONObject();
        try {
            // The state is read on the UI thread now, and the background call uses only these
            // captured values. Example: 65 432 ms goes out as current_time 65.432.
            state.put("paused", !mediaPlayer.isPlaying()).put("current_time", Math.max(0L, mediaPlayer.getTime()) / 1000.0)
                    .put("rate", (double) mediaPlayer.getRate()).put("source_url", currentSourceUrl);
        } catch (Exception e) {
            return;
        }
        ApiClient.enqueue(new SequenceResultHandler(attempt, this, type), () -> {
            try {
                JSONObject body = ApiClient.watchPartyBody(this, code).put("type", type).put("sequence_no", sequence).put("state", state);
                return ApiClient.request(this, "watch_party_state", "POST", body, false);
            } catch (Exception e) {
                // Wraps checked exceptions, which the lambda cannot throw.
                throw new IllegalStateException(e);
            }
        });
    }

    public void onMemberRoleChanged() {
        followHostPlayback = !isHost;
        // Role changes recompute both flags the same way onCreate did.
        canJoin = inRoom && isHost;
        refreshButtons();
    }

    public void onPartySyncFinished() {
        partySyncPending = false;
        // Any pending poll is dropped first so at most one waits.
        handler.removeCallbacks(partyPollRunnable);
        if (inRoom) {
            handler.postDelayed(partyPollRunnable, 2000L);
        } else {
            refreshButtons();
        }
    }

    public void refreshChatBadge() {
        chatBadge.setText(MainActivity.toPersianDigits(String.valueOf(unreadMessageCount)));
        // The count shows through MainActivity.toPersianDigits, and the badge hides at zero.
        chatBadge.setVisibility(unreadMessageCount > 0 ? View.VISIBLE : View.GONE);
    }

    // Where the host is now: its reported time, plus the time since while it plays.
    private long hostTarget(long serverTimeMs, JSONObject state) {
        // Example: current_time 120.5 while playing, with the corrected local clock 800 ms past
        // serverTimeMs, gives 121 300 ms. A negative gap counts as 0, and a missing paused flag
        // counts as paused.
        long target = (long) (Math.max(0.0, state.optDouble("current_time", 0.0)) * 1000.0);
        if (!state.optBoolean("paused", true)) {
            target += Math.max(0L, System.currentTimeMillis() + serverClockOffset - serverTimeMs);
        }
        return target;
    }

    public void applyPartyState(long serverTimeMs, JSONObject state) {
        // Hosts, pending restores, source switches and a missing player all skip following.
        if (!followHostPlayback || pendingRestore || sourceSwitchPending || mediaPlayer == null) {
            return;
        }
        JSONObject target = new JSONObject();
        try {
            target.put("paused", state.optBoolean("paused", true)).put("current_time", hostTarget(serverTimeMs, state) / 1000.0);
        } catch (Exception e) {
            return;
        }
        // While loading, only the latest target is kept and tried again 250 ms later; each
        // deferral takes a fresh token.
        if (loadingView.getVisibility() == View.VISIBLE) {
            pendingState = target;
            handler.postDelayed(new PlayerStateRunnable(this, ++scheduledToken), 250L);
            return;
        }
        applyState(target);
    }

    // Seeks only past 1.5 s of drift, so small clock differences do not make the picture jump.
    public void applyState(Object value) {
        JSONObject state = (JSONObject) value;
        if (mediaPlayer == null || state == null) {
            return;
        }
        long target = (long) (state.optDouble("current_time", 0.0) * 1000.0);
        // Example: at 10 000 ms, a target of 11 200 is left alone and 12 000 seeks.
        if (Math.abs(mediaPlayer.getTime() - target) > 1500L) {
            mediaPlayer.setTime(target);
        }
        boolean paused = state.optBoolean("paused", true);
        // Play and pause are called only when the state differs.
        if (paused && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else if (!paused && !mediaPlayer.isPlaying()) {
            mediaPlayer.play();
        }
        refreshButtons();
    }

    public void restoreSnapshot(long serverTimeMs, JSONObject state) {
        sourceSwitchPending = false;
        if (mediaPlayer == null) {
            return;
        }
        // Unlike applyState this always seeks, with no drift threshold.
        mediaPlayer.setTime(hostTarget(serverTimeMs, state));
        if (state.optBoolean("paused", true)) {
            mediaPlayer.pause();
        } else if (!mediaPlayer.isPlaying()) {
            mediaPlayer.play();
        }
    }

    public static int themeColor(String key) {
        // null is read as "" and gets the default.
        switch (key == null ? "" : key) {
            case "purple_dream":
                return Color.rgb(147, 51, 234);
            case "teal_mist":
                return Color.rgb(20, 184, 166);
            case "golden":
                return Color.rgb(234, 179, 8);
            case "forest":
                return Color.rgb(22, 163, 74);
            case "pink_cloud":
                return Color.rgb(244, 114, 182);
            case "interstellar":
                return Color.rgb(59, 130, 246);
            case "pony":
                return Color.rgb(192, 132, 252);
            case "pizza":
                return Color.rgb(234, 88, 12);
            case "darkness":
                return Color.rgb(71, 85, 105);
            case "romantic_hearts":
                return Color.rgb(225, 29, 72);
            case "galaxy_nova":
                return Color.rgb(99, 102, 241);
            case "starlight":
                return Color.rgb(250, 204, 21);
            case "aurora":
                return Color.rgb(45, 212, 191);
            default:
                // The app's own accent, purple.
                return Color.rgb(124, 58, 237);
        }
    }

    // The room theme tints the letterbox and the chat around the picture; "simple" keeps them plain.
    public void applyPartyBackground(String key) {
        backgroundKey = key;
        boolean plain = StringUtils.isBlank(key) || "simple".equals(key);
        // Non-plain themes darken the theme colour 78 % toward black.
        root.setBackgroundColor(plain ? Color.BLACK : ThemeColors.blend(themeColor(key), Color.BLACK, 0.78f));
        if (chatScrollView != null) {
            // The chat gets a faint fill (alpha 60) of the theme colour with a full-colour
            // outline.
            chatScrollView.setBackground(plain ? null : roundedDrawable(Color.argb(60, Color.red(themeColor(key)), Color.green(themeColor(key)), Color.blue(themeColor(key))), 16, themeColor(key)));
        }
    }

    public void sendChatMessage(String message) {
        // Each message gets a fresh random client id.
        String clientId = UUID.randomUUID().toString();
        ApiClient.enqueue(new PlayerResultTransformer(this, 2), new ActionTask(this, roomCode, message, clientId, 0));
    }

    // A round avatar: the member's picture when the message has one, else the default.
    public FrameLayout createAvatar(JSONObject message, int sizeDp) {
        FrameLayout frame = new FrameLayout(this);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.rgb(42, 44, 52));
        // VIP or admin members get a gold ring.
        boolean gold = message.optBoolean("is_vip", false) || message.optBoolean("is_admin", false);
        ring.setStroke(dp(2), gold ? Color.rgb(255, 199, 64) : Color.rgb(96, 100, 112));
        frame.setBackground(ring);
        // Clipping to the oval outline keeps the square picture inside the ring.
        frame.setClipToOutline(true);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.avatar_default);
        String url = message.optString("avatar_url");
        // avatar_url is preferred and avatar is the fallback; only an http or https value loads,
        // otherwise the default picture stays.
        if (!url.startsWith("http")) {
            url = message.optString("avatar");
        }
        if (url.startsWith("http")) {
            loadImage(url, image);
        }
        frame.addView(image, new FrameLayout.LayoutParams(dp(sizeDp), dp(sizeDp)));
        return frame;
    }

    public void loadImage(String url, ImageView image) {
        ValueHolder holder = new ValueHolder();
        // The worker fills the holder off the UI thread; the callback runs on the UI thread and
        // does nothing when decoding gave no drawable, leaving the placeholder.
        new Thread(new BackgroundWorker(() -> {
            if (holder.value != null) {
                new DispatchTask(image, holder.value, 7).run();
            }
            return EmptyResult.instance;
        }, holder, url, this)).start();
    }

    // The sticker text is what the comment composer sends for a sticker.
    public static void fillPackGrid(GridLayout grid, PlayerActivity player, ScrollView scroll, ValueHolder dialogHolder, boolean landscape, JSONObject pack) {
        grid.removeAllViews();
        // Example: a 1080 px portrait phone at density 3 gives 1026 px, minus 72 px, split over 4
        // columns into 238 px cells. Math.max keeps a zero column count from dividing by zero.
        int width = player.isLargeScreen() ? player.dp(690) : (int) (player.getResources().getDisplayMetrics().widthPixels * (landscape ? 0.78f : 0.95f));
        int cell = (width - player.dp(24)) / Math.max(1, grid.getColumnCount());
        JSONArray items = pack.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ImageView image = new ImageView(player);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int pad = player.dp(6);
            image.setPadding(pad, pad, pad, pad);
            image.setContentDescription(item.optString("title"));
            player.applyPressEffect(image, 16, 1.06f, 0f);
            player.loadImage(item.optString("url"), image);
            // The sticker is identified by its id, or by its url when the id is blank.
            String key = StringUtils.isBlank(item.optString("id")) ? item.optString("url") : item.optString("id");
            image.setOnClickListener(v -> {
                player.sendChatMessage("[bm-sticker:" + key + "]");
                ((AlertDialog) dialogHolder.value).dismiss();
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cell;
            lp.height = cell;
            grid.addView(image, lp);
        }
        // Back to the top after each refill, as when a new pack is chosen.
        scroll.scrollTo(0, 0);
    }

    // Runs on BackgroundWorker's thread: fetch and decode, then hand over on the UI thread.
    public static void prepareMedia(Producer onReady, ValueHolder result, String url, PlayerActivity player) {
        // Cleared first so any failure ends with null.
        result.value = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Five seconds to connect and seven between reads.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(7000);
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    // Past 16 MiB the throw lands in the outer catch, leaving null.
                    if (out.size() > 16 * 1024 * 1024) {
                        throw new IllegalStateException("too large");
                    }
                }
                bytes = out.toByteArray();
            } finally {
                connection.disconnect();
            }
            try {
                // Animated GIF and WebP stickers move only through ImageDecoder (Android 9+).
                result.value = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            } catch (Throwable e) {
                // Reached on any Throwable, not only an Exception, since a missing ImageDecoder
                // shows up as a linkage error; BitmapFactory then decodes a still image, and an
                // undecodable payload leaves null.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                result.value = bitmap == null ? null : new BitmapDrawable(player.getResources(), bitmap);
            }
        } catch (Exception e) {
            result.value = null;
        }
        // onReady runs on the UI thread whether decoding worked or not, unless the activity is
        // finishing.
        if (!player.isFinishing()) {
            player.runOnUiThread(onReady::compute);
        }
    }
}
