package ir.quadetor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

import app.ui.ActionClickListener3;
import app.ui.ActivityListener;
import app.ui.ClickListener;
import app.ui.DeviceUtils;
import app.ui.DialogShowListener;
import app.ui.DismissHandler;
import app.ui.FocusHighlightListener;
import app.ui.GestureTouchListener;
import app.ui.Localizer;
import app.ui.PlayerActionTask;
import app.ui.PlayerReleaser;
import app.ui.PlayerResultTransformer;
import app.ui.PlayerTask;
import app.ui.PlayerTask2;
import app.ui.Producer;
import app.ui.SafeLazy;
import app.ui.StringUtils;
import app.ui.UiFactory;
import app.ui.ValueHolder;
import app.ui.WatchPartyTask;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * The built-in player.
 */
public final class PlayerActivity extends Activity {
    // Read only to touch the class; their values mean nothing.
    public static int classState, initMarker, initToken, initTrigger, stable, staticInit, staticState;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public LibVLC libVLC;
    public MediaPlayer mediaPlayer;
    public VLCVideoLayout videoLayout;
    public String currentSourceUrl = "";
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
    public int mutedTextColor = 0xFF8A8A95;
    public Runnable syncRunnable;
    public SafeLazy audioManager;
    public Runnable longPressTask;
    public float touchStartX, touchStartY;
    public float brightness, touchStartBrightness;
    public int touchStartVolume;
    public int gestureMode;
    public boolean longPressActive;
    public boolean playbackStarted;
    public long startPositionMs;
    public boolean useSavedPosition = true;
    public boolean pendingRestore;

    private String title = "";
    private String progressKey = "";
    private long seekStepMs = 10000L;
    // The seek to startPositionMs waits for the first Playing of each started source.
    private boolean startSeekPending;
    private float rateBeforeLongPress = 1f;
    private TextView titleView;
    private TextView playPauseButton;
    private TextView timeLabel;
    private TextView lengthLabel;
    private SeekBar seekBar;
    private ProgressBar loadingView;
    private final PlayerTask progressTicker = new PlayerTask(this, 7);
    private final PlayerTask positionSaver = new PlayerTask(this, 13);
    private final PlayerTask hideTask = new PlayerTask(this, 9);
    private final PlayerTask tvHideTask = new PlayerTask(this, 4);
    private final PlayerTask hudHideTask = new PlayerTask(this, 11);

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
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        tvMode = DeviceUtils.isTelevision(this);
        audioManager = new SafeLazy(() -> getSystemService(AUDIO_SERVICE));
        mutedTextColor = ThemeColors.current(this).mutedTextColor;
        float windowBrightness = getWindow().getAttributes().screenBrightness;
        brightness = windowBrightness < 0 ? 0.5f : windowBrightness;

        currentSourceUrl = extra("video_url");
        title = extra("title");
        progressKey = extra("progress_key");
        startPositionMs = getIntent().getLongExtra("resume_position", 0L);
        if (startPositionMs <= 0 && useSavedPosition && !StringUtils.isBlank(progressKey)) {
            startPositionMs = ThemeColors.prefs(this).getLong(progressKey, 0L);
        }
        seekStepMs = ThemeColors.prefs(this).getInt("player_seek_seconds", 10) * 1000L;
        longPressTask = () -> {
            longPressActive = true;
            applyLongPress(true);
        };

        buildViews();
        setContentView(root);
        playSource(currentSourceUrl);
        showControls();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isInPictureInPictureMode()) {
            new PlayerTask(this, 5).run();
        }
        updatePosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        updatePosition();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.setEventListener(new UiFactory());
            mediaPlayer.detachViews();
            new Thread(new PlayerReleaser(this, mediaPlayer, libVLC, 0)).start();
        }
        mediaPlayer = null;
        libVLC = null;
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!tvMode && mediaPlayer != null && mediaPlayer.isPlaying()) {
            new PlayerActionTask(this, 2).compute();
        }
    }

    @Override
    public void onBackPressed() {
        if (locked) {
            unlockOverlay.setVisibility(View.VISIBLE);
            return;
        }
        exitPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (locked) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                togglePlayback();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!controlsVisible) {
                    new PlayerTask(this, 15).run();
                    return true;
                }
                scheduleHide();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!controlsVisible) {
                    // Held keys repeat; one seek per 300 ms.
                    if (!actionPending) {
                        actionPending = true;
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
        root.addView(videoLayout, new FrameLayout.LayoutParams(-1, -1));

        loadingView = new ProgressBar(this);
        root.addView(loadingView, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));

        hudBox = new TextView(this);
        hudBox.setTextColor(Color.WHITE);
        hudBox.setTextSize(16f);
        hudBox.setTypeface(Typeface.DEFAULT_BOLD);
        hudBox.setPadding(dp(18), dp(10), dp(18), dp(10));
        hudBox.setBackground(roundedBackground(16, 190, 40));
        hudBox.setVisibility(View.GONE);
        root.addView(hudBox, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(dp(12), dp(10), dp(12), dp(22));
        top.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xCC000000, 0}));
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
        top.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1f));
        ImageView settings = iconButton(R.drawable.ic_player_settings);
        settings.setOnClickListener(new ClickListener(8, new PlayerActionTask(this, 0)));
        top.addView(settings, new LinearLayout.LayoutParams(dp(40), dp(40)));
        topBar = top;
        root.addView(top, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        bottom.setPadding(dp(14), dp(22), dp(14), dp(10));
        bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xCC000000, 0}));
        LinearLayout progressRow = new LinearLayout(this);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        timeLabel = timeText();
        progressRow.addView(timeLabel);
        seekBar = new SeekBar(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    timeLabel.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userTouching = false;
                if (mediaPlayer != null) {
                    mediaPlayer.setTime(bar.getProgress());
                }
                refreshProgress();
                scheduleHide();
            }
        });
        progressRow.addView(seekBar, new LinearLayout.LayoutParams(0, -2, 1f));
        lengthLabel = timeText();
        progressRow.addView(lengthLabel);
        bottom.addView(progressRow, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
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
        bottom.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        bottomBar = bottom;
        root.addView(bottom, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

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
        root.addView(unlock, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        root.setOnTouchListener(new GestureTouchListener(1, this));
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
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
        return text.isEmpty() ? "0:00" : text;
    }

    // ---- Playback

    public void playSource(String url) {
        currentSourceUrl = url;
        if (mediaPlayer != null) {
            mediaPlayer.setEventListener(new UiFactory());
            mediaPlayer.detachViews();
            new Thread(new PlayerReleaser(this, mediaPlayer, libVLC, 1)).start();
        }
        ArrayList<String> options = new ArrayList<>();
        options.add("--network-caching=1500");
        libVLC = new LibVLC(this, options);
        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setEventListener(new ActivityListener(this));
        mediaPlayer.attachViews(videoLayout, null, true, false);
        Media media = new Media(libVLC, Uri.parse(url));
        media.setHWDecoderEnabled(true, false);
        media.addOption(":network-caching=1500");
        mediaPlayer.setMedia(media);
        media.release();
        startSeekPending = true;
        loadingView.setVisibility(View.VISIBLE);
        mediaPlayer.play();
    }

    public void startPlayback(boolean retry) {
        loadingView.setVisibility(View.VISIBLE);
        reload(currentSourceUrl);
    }

    public void reload(String url) {
        long time = mediaPlayer == null ? -1 : mediaPlayer.getTime();
        if (time > 0) {
            startPositionMs = time;
        }
        useSavedPosition = false;
        playSource(url);
    }

    public void onPlayerEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                loadingView.setVisibility(View.VISIBLE);
                return;
            case MediaPlayer.Event.Buffering:
                loadingView.setVisibility(event.getBuffering() < 100f ? View.VISIBLE : View.GONE);
                return;
            case MediaPlayer.Event.Playing:
                loadingView.setVisibility(View.GONE);
                playbackStarted = true;
                if (startSeekPending) {
                    startSeekPending = false;
                    if (startPositionMs > 0) {
                        String at = formatTime(startPositionMs);
                        handler.postDelayed(new PlayerTask2(this, startPositionMs, Localizer.localize(this, "ادامه از " + at, "Resuming from " + at)), 300L);
                    }
                }
                handler.removeCallbacks(positionSaver);
                handler.postDelayed(positionSaver, 5000L);
                refreshButtons();
                refreshProgress();
                return;
            case MediaPlayer.Event.Paused:
                refreshButtons();
                return;
            case MediaPlayer.Event.TimeChanged:
            case MediaPlayer.Event.LengthChanged:
                refreshProgress();
                return;
            case MediaPlayer.Event.EndReached:
                updatePosition();
                refreshButtons();
                refreshProgress();
                showControls();
                return;
            case MediaPlayer.Event.EncounteredError:
                loadingView.setVisibility(View.GONE);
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
        ValueHolder holder = new ValueHolder();
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(20), dp(18), dp(20), dp(16));
        box.setBackground(roundedBackground(24, 246, 82));
        TextView heading = new TextView(this);
        heading.setText(Localizer.localize(this, "خطا در پخش", "Playback error"));
        heading.setTextColor(Color.WHITE);
        heading.setTextSize(17f);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(heading);
        TextView message = new TextView(this);
        message.setText(Localizer.localize(this, "پخش این ویدیو ممکن نشد. اتصال یا لینک را بررسی کنید و دوباره تلاش کنید.", "This video could not be played. Check the connection or the link and try again."));
        message.setTextColor(mutedTextColor);
        message.setTextSize(14f);
        message.setPadding(0, dp(8), 0, dp(14));
        box.addView(message);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        TextView retry = dialogButton(Localizer.localize(this, "تلاش دوباره", "Retry"), accentBackground(999));
        retry.setOnClickListener(v -> {
            ((AlertDialog) holder.value).dismiss();
            new PlayerTask(this, 3).run();
        });
        buttons.addView(retry);
        TextView exit = dialogButton(Localizer.localize(this, "خروج", "Exit"), roundedBackground(999, 210, 52));
        exit.setOnClickListener(new ActionClickListener3(holder, this, 12));
        buttons.addView(exit);
        box.addView(buttons);
        scroll.addView(box);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(scroll).setCancelable(false).create();
        holder.value = dialog;
        dialog.setOnShowListener(new DialogShowListener(dialog, this, scroll));
        dialog.setOnDismissListener(new DismissHandler(this, 0));
        currentDialog = dialog;
        dialog.show();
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
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1f);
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
            updatePosition();
        } else {
            resumePlayback();
        }
        refreshButtons();
    }

    public void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.play();
        }
        refreshButtons();
    }

    public void seekBy(long deltaMs) {
        if (mediaPlayer == null) {
            return;
        }
        long length = mediaPlayer.getLength();
        long target = Math.max(0L, mediaPlayer.getTime() + deltaMs);
        mediaPlayer.setTime(length > 0 ? Math.min(target, length) : target);
        showGestureHint((deltaMs < 0 ? "−" : "+") + Math.abs(deltaMs) / 1000 + Localizer.localize(this, " ثانیه", " s"));
        finishGesture();
        refreshProgress();
    }

    public void seekToStart() {
        if (mediaPlayer != null) {
            mediaPlayer.setTime(0L);
        }
        refreshProgress();
    }

    public void onSeekCompleted(String message) {
        if (!StringUtils.isBlank(message)) {
            showMessage(message);
        }
        refreshProgress();
    }

    public void exitPlayer() {
        updatePosition();
        if (inRoom) {
            inRoom = false;
            handler.removeCallbacks(syncRunnable);
            ApiClient.enqueue(new PlayerResultTransformer(this, 0), new WatchPartyTask(this, roomCode, isHost));
            handler.postDelayed(new PlayerTask(this, 2), 700L);
            return;
        }
        finish();
    }

    // A video watched to 95 % or more is stored as 0, so it starts from the top next time.
    public void updatePosition() {
        handler.removeCallbacks(positionSaver);
        if (mediaPlayer == null) {
            return;
        }
        long time = mediaPlayer.getTime();
        long length = mediaPlayer.getLength();
        if (!StringUtils.isBlank(progressKey) && time > 0 && length > 0) {
            ThemeColors.prefs(this).edit().putLong(progressKey, time >= length * 0.95 ? 0L : time).putLong(progressKey + "_duration", length).apply();
        }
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
            seekBar.setMax((int) length);
            seekBar.setProgress((int) time);
            timeLabel.setText(formatTime(time));
        }
        lengthLabel.setText(formatTime(length));
        if (mediaPlayer.isPlaying()) {
            handler.postDelayed(progressTicker, 500L);
        }
    }

    public void updatePlayerUi() {
        refreshButtons();
        refreshProgress();
        titleView.setText(title);
    }

    public void refreshButtons() {
        playPauseButton.setText(mediaPlayer != null && mediaPlayer.isPlaying() ? "❚❚" : "▶");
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
            bar.animate().cancel();
            if (shown) {
                bar.setVisibility(View.VISIBLE);
                bar.animate().alpha(1f).setDuration(160L).start();
            } else {
                bar.animate().alpha(0f).setDuration(160L).withEndAction(() -> bar.setVisibility(View.GONE)).start();
            }
        }
        if (shown) {
            scheduleHide();
            return;
        }
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(tvHideTask);
        if (tvMode) {
            root.requestFocus();
        }
    }

    public void scheduleHide() {
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(tvHideTask);
        if (tvMode) {
            handler.postDelayed(tvHideTask, 5000L);
        } else {
            handler.postDelayed(hideTask, 3500L);
        }
    }

    public void focusControls() {
        if (tvMode) {
            playPauseButton.requestFocus();
        }
    }

    public void dismissPanel() {
        if (panelDialog != null && panelDialog.isShowing()) {
            panelDialog.dismiss();
        }
    }

    public void onPanelDismissed() {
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
        for (View view = row; view != scroll; view = (View) view.getParent()) {
            top += view.getTop();
        }
        scroll.smoothScrollTo(0, top - Math.round(12 * scroll.getResources().getDisplayMetrics().density));
    }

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
            rateBeforeLongPress = mediaPlayer.getRate();
            mediaPlayer.setRate(2f);
            showGestureHint("2×");
        } else {
            mediaPlayer.setRate(rateBeforeLongPress);
            hudBox.setVisibility(View.GONE);
        }
    }

    public void showGestureHint(String text) {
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
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{accent, ThemeColors.blend(accent, Color.BLACK, 0.22f)});
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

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
            return false;
        });
    }

    // ---- Members whose stage comes later (../shared/gaps/00-index.md §3)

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

    public void restoreSnapshot(long serverTimeMs, JSONObject state) {
        throw new UnsupportedOperationException("S10");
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
