/*
 * Action run by the onboarding screen, chosen by step code. It changes the OnboardingActivity's
 * public fields and calls render() to redraw, or it finishes the activity. Code 0 goes back and
 * code 4 goes forward. On the last page, code 4 saves every selection and finishes with RESULT_OK.
 * Codes 2 and 3 set the language, code 1 turns subtitle bold off, and any other code turns it on.
 */
package app.ui;

import android.app.Activity;

import ir.quadetor.app.OnboardingActivity;

public final class OnboardingStep implements Producer {
    public final int step;
    public final OnboardingActivity activity;

    public OnboardingStep(OnboardingActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
        public final Object compute() {
        switch (this.step) {
            case 0:
                // On the first page, back closes the screen with RESULT_CANCELED only when setup
                // isn't required. When setup is required, back does nothing and the user stays in
                // onboarding.
                if (this.activity.step > 0) {
                    this.activity.step--;
                    this.activity.render();
                } else if (!this.activity.setupRequired) {
                    this.activity.setResult(Activity.RESULT_CANCELED);
                    this.activity.finish();
                }
                return EmptyResult.instance;
            case 1:
                this.activity.subtitleBold = false;
                this.activity.render();
                return EmptyResult.instance;
            case 2:
                this.activity.langCode = "fa";
                this.activity.render();
                return EmptyResult.instance;
            case 3:
                this.activity.langCode = "en";
                this.activity.render();
                return EmptyResult.instance;
            case 4:
                // step counts from 0, so stepCount - 1 is the last page. For example, with 4
                // pages, step 3 triggers the save instead of advancing.
                if (this.activity.step < this.activity.stepCount - 1) {
                    this.activity.step++;
                    this.activity.render();
                } else {
                    // applySelections runs first, and the values written below are then read from
                    // the activity fields.
                    this.activity.applySelections();
                    // Mode 0 is MODE_PRIVATE. apply() writes in the background, and
                    // quick_setup_version is stored as 4 alongside the user's choices.
                    this.activity.getSharedPreferences("bm_smart_cinema", 0).edit().putString("lang_code", this.activity.langCode).putString("ui_theme_mode", this.activity.themeMode).putString("ui_accent", this.activity.accent).putString("ui_app_font_mode", this.activity.appFontMode).putBoolean("subtitle_enabled", this.activity.subtitleEnabled).putInt("subtitle_text_color", this.activity.subtitleTextColor).putString("subtitle_background_mode", this.activity.subtitleBackgroundMode).putInt("subtitle_scale", this.activity.subtitleScale).putString("subtitle_font_mode", this.activity.subtitleFontMode).putBoolean("subtitle_bold", this.activity.subtitleBold).putInt("subtitle_position", this.activity.subtitlePosition).putString("download_behavior", this.activity.downloadBehavior).putInt("player_seek_seconds", this.activity.playerSeekSeconds).putBoolean("player_auto_next", this.activity.playerAutoNext).putInt("quick_setup_version", 4).apply();
                    this.activity.setResult(Activity.RESULT_OK);
                    this.activity.finish();
                }
                return EmptyResult.instance;
            default:
                this.activity.subtitleBold = true;
                this.activity.render();
                return EmptyResult.instance;
        }
    }
}
