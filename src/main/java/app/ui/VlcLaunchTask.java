/*
 * Dismisses a dialog held in a ValueHolder, then plays a JSON media item in an external app. Kind
 * 0 targets VLC directly and may fall back to the app chooser; any other kind goes straight to the
 * chooser. The parent and item are marked as watched only when a launch is reported as successful,
 * and EmptyResult.instance is returned in every non-throwing path.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class VlcLaunchTask implements Producer {
    // 0 = launch VLC directly, otherwise open the app chooser
    public final int kind;
    /**
     * Its value must hold the AlertDialog before compute runs; a null value throws.
     */
    public final ValueHolder dialogRef;
    public final MainActivity activity;
    public final JSONObject item;
    public final String title;
    /**
     * Passed with `item` to markWatched after a successful launch.
     */
    public final JSONObject parent;

    public VlcLaunchTask(ValueHolder valueHolder, MainActivity mainActivity, JSONObject jSONObject, String str, JSONObject jSONObject2, int i) {
        this.kind = i;
        this.dialogRef = valueHolder;
        this.activity = mainActivity;
        this.item = jSONObject;
        this.title = str;
        this.parent = jSONObject2;
    }

    @Override // app.ui.Producer
    public final Object compute() {
        int i = this.kind;
        JSONObject jSONObject = this.parent;
        String str = this.title;
        JSONObject jSONObject2 = this.item;
        MainActivity mainActivity = this.activity;
        ValueHolder valueHolder = this.dialogRef;
        switch (i) {
            case 0:
                // The dialog is dismissed before the link is checked, so it closes even when the
                // link turns out to be invalid.
                Object obj = valueHolder.value;
                if (obj == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((AlertDialog) obj).dismiss();
                mainActivity.getClass();
                String url = MainActivity.getLinkUrl(jSONObject2);
                // A blank URL only shows a toast; `launched` stays false, so nothing is marked
                // watched.
                boolean blank = StringUtils.isBlank(url);
                boolean launched = false;
                if (blank) {
                    Toast.makeText(mainActivity, Localizer.localize(mainActivity, "لینک پخش معتبر نیست", "Playback link is invalid"), 0).show();
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse(url), MainActivity.isAudio(jSONObject2) ? "audio/*" : "video/*");
                    // Restricting the intent to the VLC package makes startActivity throw when VLC
                    // cannot handle it, which leads to the catch below.
                    intent.setPackage("org.videolan.vlc");
                    // 268435457 is 0x10000001: FLAG_ACTIVITY_NEW_TASK combined with
                    // FLAG_GRANT_READ_URI_PERMISSION.
                    intent.addFlags(268435457);
                    // The title is sent both under a plain "title" key and under the standard
                    // EXTRA_TITLE key.
                    intent.putExtra("title", str);
                    intent.putExtra("android.intent.extra.TITLE", str);
                    try {
                        mainActivity.startActivity(intent);
                        launched = true;
                    } catch (Throwable unused) {
                        // With the fallback allowed, a long toast is shown and the chooser's
                        // result decides `launched`; without it, only a long error toast appears.
                        if (mainActivity.allowChooserFallback) {
                            Toast.makeText(mainActivity, Localizer.localize(mainActivity, "VLC مستقیم شناسایی نشد؛ انتخاب دستی باز شد", "VLC was not detected directly; opening the app chooser"), 1).show();
                            launched = mainActivity.openWithChooser(jSONObject2, str);
                        } else {
                            Toast.makeText(mainActivity, Localizer.localize(mainActivity, "VLC روی این دستگاه قابل اجرا نیست", "VLC cannot be launched on this device"), 1).show();
                        }
                    }
                }
                // launched is true only after a launch that did not throw, so a failed launch never
                // records playback.
                if (launched) {
                    mainActivity.markWatched(jSONObject, jSONObject2);
                    break;
                }
                break;
            default:
                Object obj2 = valueHolder.value;
                if (obj2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((AlertDialog) obj2).dismiss();
                // The chooser's boolean result alone decides whether playback is recorded.
                if (mainActivity.openWithChooser(jSONObject2, str)) {
                    mainActivity.markWatched(jSONObject, jSONObject2);
                    break;
                }
                break;
        }
        // The result carries no data; callers get the shared empty instance.
        return EmptyResult.instance;
    }
}
