/*
 * Handles a click on a media item card in one of several ways, picked by the mode given at
 * construction. Mode 0 plays a direct URL right away by building a single-track playlist for
 * PlayerActivity, falling back to the title details when there is no URL. The other modes hand the
 * item to the activity's open, menu, details or action methods. Any throwable from these paths is
 * rethrown unchanged.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;

    public final MainActivity activity;
    public final JSONObject item;

    public ItemClickListener(MainActivity activity, JSONObject item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch(this.mode){
                case 0: {
                    MainActivity mainActivity = this.activity;
                    JSONObject playlistJson = this.item;
                    mainActivity.getClass();
                    // optString returns "" for a missing key, so an item with no url falls through
                    // to the details screen.
                    String videoUrl = playlistJson.optString("url");
                    Intrinsics.checkNotNull(videoUrl);
                    if (StringUtils.isBlank(videoUrl)) {
                        mainActivity.openTitleDetails(playlistJson);
                        return;
                    }
                    // The title falls back from title_fa to title, then to a fixed name, so the
                    // player always gets a non-blank title.
                    String title = playlistJson.optString("title_fa");
                    if (StringUtils.isBlank(title)) title = playlistJson.optString("title");
                    if (StringUtils.isBlank(title)) title = "StreamHub";
                    JSONArray singleQuality2 = new JSONArray();
                    JSONObject track = new JSONObject();
                    track.put("url", videoUrl);
                    track.put("title", title);
                    track.put("quality", playlistJson.optString("quality"));
                    track.put("display_label", playlistJson.optString("display_label"));
                    track.put("type_fa", playlistJson.optString("type_fa"));
                    track.put("type", playlistJson.optString("type"));
                    // A missing season or episode is stored as 0.
                    track.put("season", playlistJson.optInt("season", 0));
                    track.put("episode", playlistJson.optInt("episode", 0));
                    String progressKey = playlistJson.optString("progress_key");
                    // Without a progress_key, the key is built from the URL: "v.mp4" becomes
                    // "progress_v.mp4". The intent below builds the same key, so the track and the
                    // player agree.
                    track.put("progress_key", StringUtils.isBlank(progressKey) ? ("progress_" + videoUrl) : progressKey);
                    singleQuality2.put(track);
                    JSONObject simpleMediaJson = new JSONObject();
                    simpleMediaJson.put("video", videoUrl);
                    simpleMediaJson.put("title", title);
                    // Index 0 is the only track in the list built above.
                    simpleMediaJson.put("selectedIndex", 0);
                    simpleMediaJson.put("tracks", singleQuality2);
                    Intent intent = new Intent(mainActivity, PlayerActivity.class);
                    intent.putExtra("video_url", videoUrl);
                    intent.putExtra("title", title);
                    intent.putExtra("playlist_json", simpleMediaJson.toString());
                    String progress = playlistJson.optString("progress_key");
                    intent.putExtra("progress_key", StringUtils.isBlank(progress) ? ("progress_" + videoUrl) : progress);
                    // Only the first value of the saved-progress pair is used, as a long resume
                    // position.
                    intent.putExtra("resume_position", ((Number) mainActivity.getSavedProgress(playlistJson).first).longValue());
                    mainActivity.startActivity(intent);
                    break;
                }
                case 1: {
                    this.activity.openItem(this.item);
                    break;
                }
                case 2: {
                    // Modes 1 and 2 do the same thing.
                    this.activity.openItem(this.item);
                    break;
                }
                case 3: {
                    this.activity.showItemMenu(this.item);
                    break;
                }
                case 4: {
                    this.activity.openTitleDetails(this.item);
                    break;
                }
                // Every mode other than 0 to 4 goes to handleItemAction.
                default: {
                    Intrinsics.checkNotNull(this.item);
                    this.activity.handleItemAction(this.item);
                }
            }
        } catch (Throwable undeclared) {
            // The catch keeps the original exception: rethrow throws the same object, so callers
            // see a JSONException or runtime error as it was.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type is never produced. It only lets callers write throw
        // rethrow(e) so the compiler sees that the branch ends there.
        throw (T) thrown;
    }
}
