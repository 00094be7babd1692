package app.ui;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Rational;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.quadetor.app.PlayerActivity;

import java.util.ArrayList;

/**
 * One action of the player's controls and panels.
 */
public final class PlayerActionTask implements Producer {
    public final PlayerActivity player;
    public final int action;

    public PlayerActionTask(PlayerActivity player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public final Object compute() {
        PlayerActivity p = this.player;
        switch (this.action) {
            case 0: {
                // The settings panel: one row per action; rows do nothing while the screen is locked.
                LinearLayout box = new LinearLayout(p);
                box.setOrientation(LinearLayout.VERTICAL);
                int padding = p.dp(14);
                box.setPadding(padding, padding, padding, padding);
                box.setBackground(p.roundedBackground(24, 246, 82));
                TextView title = new TextView(p);
                title.setText(Localizer.localize(p, "تنظیمات پخش", "Playback settings"));
                title.setTextColor(-1);
                title.setTextSize(17.0f);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, 0, 0, p.dp(8));
                box.addView(title);
                ArrayList<TextView> rows = new ArrayList<>();
                rows.add(panelRow(p, Localizer.localize(p, "قفل صفحه", "Lock screen"), 1));
                if (!p.tvMode) {
                    rows.add(panelRow(p, Localizer.localize(p, "تصویر در تصویر", "Picture in picture"), 2));
                }
                for (TextView row : rows) {
                    box.addView(row);
                }
                ScrollView scroll = new ScrollView(p);
                scroll.addView(box);
                AlertDialog dialog = new AlertDialog.Builder(p).setView(scroll).create();
                dialog.setOnShowListener(new DialogShowListener(dialog, p, scroll));
                dialog.setOnDismissListener(new DismissHandler(p, 1));
                p.panelDialog = dialog;
                p.panelView = scroll;
                p.panelItems = rows;
                dialog.show();
                break;
            }
            case 1:
                if (p.locked) {
                    p.locked = false;
                    p.unlockOverlay.setVisibility(8);
                    p.showControls();
                    p.showMessage(Localizer.localize(p, "قفل صفحه باز شد", "Screen unlocked"));
                } else {
                    p.locked = true;
                    p.hideControls();
                    p.showMessage(Localizer.localize(p, "صفحه قفل شد", "Screen locked"));
                }
                break;
            case 2:
                // 26 is Android 8.0, the first with picture-in-picture parameters.
                if (Build.VERSION.SDK_INT >= 26 && p.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                    p.hideControls();
                    AppUtils.enterPictureInPicture(p, AppUtils.createPictureInPictureParamsBuilder().setAspectRatio(new Rational(16, 9)).build());
                }
                break;
            // 3 audio and subtitles, 4 episodes and qualities, 5 speed, 6 sleep timer; the rest are
            // the watch party's.
            case 3:
            case 4:
            case 5:
            case 6:
                throw new UnsupportedOperationException("S9");
            default:
                throw new UnsupportedOperationException("S10");
        }
        return EmptyResult.instance;
    }

    private static TextView panelRow(PlayerActivity p, String label, int action) {
        TextView row = new TextView(p);
        row.setText(label);
        row.setTextColor(-1);
        row.setTextSize(15.0f);
        row.setPadding(p.dp(16), p.dp(12), p.dp(16), p.dp(12));
        row.setBackground(p.roundedBackground(16, 205, 45));
        p.applyPressEffect(row, 16, 1.03f, 0.0f);
        row.setOnClickListener(new ActionClickListener3(p, new PlayerActionTask(p, action), 13));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = p.dp(6);
        row.setLayoutParams(lp);
        return row;
    }
}
