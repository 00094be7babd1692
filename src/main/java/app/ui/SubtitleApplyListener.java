/*
 * Applies the values chosen in an audio and subtitle dialog to the PlayerActivity, saves the
 * subtitle styling to shared preferences and closes the dialog. It then either reloads the player
 * or only switches tracks. The dialog's controls share the IntRef, ValueHolder and BooleanHolder
 * objects passed in, so this listener reads whatever they hold at click time.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import ir.quadetor.app.PlayerActivity;

public final class SubtitleApplyListener implements View.OnClickListener {

    public final IntRef color;

    public final PlayerActivity player;

    public final ValueHolder subtitleBackground;

    public final ValueHolder subtitleFont;

    public final IntRef scale;

    public final IntRef position;

    public final IntRef delay;

    public final BooleanHolder subtitleEnabled;

    public final IntRef audioTrack;

    public final IntRef subtitleTrack;

    public final AlertDialog dialog;

    public SubtitleApplyListener(IntRef colorRef, PlayerActivity playerActivity, ValueHolder background, ValueHolder font, IntRef scaleRef, IntRef positionRef, IntRef delayRef, BooleanHolder enabledRef, IntRef audioRef, IntRef subtitleRef, AlertDialog alertDialog) {
        this.color = colorRef;
        this.player = playerActivity;
        this.subtitleBackground = background;
        this.subtitleFont = font;
        this.scale = scaleRef;
        this.position = positionRef;
        this.delay = delayRef;
        this.subtitleEnabled = enabledRef;
        this.audioTrack = audioRef;
        this.subtitleTrack = subtitleRef;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        IntRef colorRef = this.color;
        int color = colorRef.element;
        PlayerActivity playerActivity = this.player;
        int currentColor = playerActivity.subtitleTextColor;
        ValueHolder background = this.subtitleBackground;
        ValueHolder font = this.subtitleFont;
        IntRef scaleRef = this.scale;
        IntRef positionRef = this.position;
        IntRef delayRef = this.delay;
        // changed is computed before any field is copied, since afterwards every comparison would
        // be equal. It covers color, background, font, scale, position and delay, but not the
        // enabled flag or the track choices.
        boolean changed = (color == currentColor && Intrinsics.areEqual(background.value, playerActivity.subtitleBackgroundMode) && Intrinsics.areEqual(font.value, playerActivity.subtitleFontMode) && scaleRef.element == playerActivity.subtitleScale && positionRef.element == playerActivity.subtitlePosition && delayRef.element == playerActivity.subtitleDelayMs) ? false : true;
        BooleanHolder enabledRef = this.subtitleEnabled;
        boolean enabled = enabledRef.value;
        playerActivity.subtitleEnabled = enabled;
        playerActivity.subtitleTextColor = colorRef.element;
        playerActivity.subtitleBackgroundMode = (String) background.value;
        playerActivity.subtitleFontMode = (String) font.value;
        playerActivity.subtitleScale = scaleRef.element;
        playerActivity.subtitlePosition = positionRef.element;
        playerActivity.subtitleDelayMs = delayRef.element;
        playerActivity.audioTrackIndex = this.audioTrack.element;
        // With subtitles disabled, the track index is set to -1 while the chosen track stays in
        // its IntRef for the dialog.
        playerActivity.subtitleTrackIndex = enabled ? this.subtitleTrack.element : -1;
        // Only the styling values and the enabled flag are saved; the audio and subtitle track
        // indices live on the activity alone. apply() writes in the background.
        playerActivity.getSharedPreferences("bm_smart_cinema", 0).edit().putBoolean("subtitle_enabled", playerActivity.subtitleEnabled).putInt("subtitle_text_color", playerActivity.subtitleTextColor).putString("subtitle_background_mode", playerActivity.subtitleBackgroundMode).putString("subtitle_font_mode", playerActivity.subtitleFontMode).putInt("subtitle_scale", playerActivity.subtitleScale).putInt("subtitle_delay_ms", playerActivity.subtitleDelayMs).putInt("subtitle_position", playerActivity.subtitlePosition).apply();
        this.dialog.dismiss();
        // A styling change goes through a full reloadPlayer. Otherwise the running player only has
        // its audio and subtitle tracks re-applied.
        if (changed) {
            playerActivity.reloadPlayer("تنظیمات صدا و زیرنویس اعمال شد");
        } else {
            playerActivity.applyAudioTrack();
            playerActivity.applySubtitleTrack();
            playerActivity.showMessage("صدا و زیرنویس اعمال شد");
        }
    }
}
