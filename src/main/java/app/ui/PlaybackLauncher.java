/*
 * Runs after the user picks how to play an item; both modes first dismiss the dialog kept in the
 * shared holder, which must already be set. Mode 0 opens the in-app PlayerActivity with the link,
 * title, playlist and resume data. Mode 1 sends a VIEW intent to the chosen package. The two
 * constructors store their arguments in different fields, so item, extraItem, title and
 * fallbackTitle mean different things in each mode.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.TransactionTooLargeException;
import android.widget.Toast;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

import org.json.JSONObject;

public final class PlaybackLauncher implements Producer {

    public final int mode;

    public final ValueHolder dialogHolder;

    public final MainActivity activity;

    public final JSONObject item;

    public final JSONObject extraItem;

    public final String title;

    public final Object fallbackTitle;

    /**
     * Mode 0: item and extraItem are the two objects passed to markWatched, title is the display
     * title, and fallbackTitle holds a JSONObject used to save a playlist file.
     */
    public PlaybackLauncher(ValueHolder holder, MainActivity mainActivity, JSONObject itemJson, JSONObject extraJson, String str, JSONObject fallbackJson) {
        this.mode = 0;
        this.dialogHolder = holder;
        this.activity = mainActivity;
        this.item = itemJson;
        this.extraItem = extraJson;
        this.title = str;
        this.fallbackTitle = fallbackJson;
    }

    /**
     * Mode 1: title holds the target package name, and fallbackTitle holds the display title
     * string.
     */
    public PlaybackLauncher(ValueHolder holder, String str, MainActivity mainActivity, JSONObject itemJson, String titleText, JSONObject extraJson) {
        this.mode = 1;
        this.dialogHolder = holder;
        this.title = str;
        this.activity = mainActivity;
        this.item = itemJson;
        this.fallbackTitle = titleText;
        this.extraItem = extraJson;
    }

    @Override
    public final Object compute() {
        EmptyResult result = EmptyResult.instance;
        JSONObject extraJson = this.extraItem;
        Object fallback = this.fallbackTitle;
        MainActivity mainActivity = this.activity;
        JSONObject itemJson = this.item;
        String str = this.title;
        ValueHolder holder = this.dialogHolder;
        switch (this.mode) {
            case 0:
                AlertDialog alertDialog = (AlertDialog) holder.value;
                if (alertDialog == null) {
                    // If the holder is still empty, the call ends with an exception and nothing is
                    // opened.
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                alertDialog.dismiss();
                // The item is marked watched before the link is checked, so it is marked even when
                // the link turns out blank.
                mainActivity.markWatched(itemJson, extraJson);
                String url = MainActivity.getLinkUrl(extraJson);
                if (StringUtils.isBlank(url)) {
                    Toast.makeText(mainActivity, Localizer.localize(mainActivity, "لینک پخش معتبر نیست", "Playback link is invalid"), 0).show();
                } else {
                    // playlistFile may be blank; in that case only the inline playlist_json extra
                    // carries the playlist.
                    String playlistFile = mainActivity.savePlaylistFile((JSONObject) fallback);
                    String playlistJson = MainActivity.buildPlaylist(extraJson, str).toString();
                    Intrinsics.checkNotNullExpressionValue(playlistJson, "toString(...)");
                    Intent intent = new Intent(mainActivity, PlayerActivity.class);
                    intent.putExtra("video_url", url);
                    intent.putExtra("title", str);
                    intent.putExtra("playlist_json", playlistJson);
                    if (!StringUtils.isBlank(playlistFile)) {
                        intent.putExtra("playlist_file", playlistFile);
                    }
                    // The progress key and resume position are computed from the same two objects
                    // passed to markWatched above.
                    intent.putExtra("progress_key", mainActivity.getProgressKey(itemJson, extraJson));
                    intent.putExtra("resume_position", mainActivity.getResumePosition(itemJson, extraJson));
                    try {
                        try {
                            // Lets the checked exception be caught below.
                            if (false) {
                                throw (TransactionTooLargeException) null;
                            }
                            mainActivity.startActivity(intent);
                        } catch (TransactionTooLargeException e) {
                            // If the extras are too large for the binder, the launch is tried once
                            // more without playlist_file; a failure of that second try gets the
                            // message below.
                            intent.removeExtra("playlist_file");
                            intent.putExtra("playlist_json", playlistJson);
                            mainActivity.startActivity(intent);
                        }
                    } catch (Throwable error) {
                        // Other errors from the first launch attempt end here too, with a long
                        // toast and no further action.
                        Toast.makeText(mainActivity, Localizer.localize(mainActivity, "پلیر داخلی باز نشد؛ دوباره تلاش کنید", "The built-in player could not open. Please try again."), 1).show();
                    }
                }
                return result;
            default:
                AlertDialog alertDialog2 = (AlertDialog) holder.value;
                if (alertDialog2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                alertDialog2.dismiss();
                // A null package name means no player was chosen, so only the dialog is closed.
                if (str != null) {
                    String url2 = MainActivity.getLinkUrl(itemJson);
                    if (!StringUtils.isBlank(url2)) {
                        Intent intent2 = new Intent("android.intent.action.VIEW");
                        // The MIME type tells the target app only whether to treat the link as
                        // audio or video.
                        intent2.setDataAndType(Uri.parse(url2), MainActivity.isAudio(itemJson) ? "audio/*" : "video/*");
                        intent2.setPackage(str);
                        // The flags are FLAG_GRANT_READ_URI_PERMISSION and FLAG_ACTIVITY_NEW_TASK.
                        intent2.addFlags(1 | 268435456);
                        String titleText = (String) fallback;
                        // The title is sent both under a plain "title" key and under the standard
                        // EXTRA_TITLE key, so a player that reads either one gets it.
                        intent2.putExtra("title", titleText);
                        intent2.putExtra("android.intent.extra.TITLE", titleText);
                        try {
                            mainActivity.startActivity(intent2);
                        } catch (Throwable error) {
                            Toast.makeText(mainActivity, Localizer.localize(mainActivity, "پلیر انتخاب‌شده باز نشد", "The chosen player could not open."), 1).show();
                            // Returning here skips markWatched, so in this mode an item is marked
                            // only after the chosen player has actually started.
                            return result;
                        }
                        mainActivity.markWatched(extraJson, itemJson);
                    }
                }
                return result;
        }
    }
}
