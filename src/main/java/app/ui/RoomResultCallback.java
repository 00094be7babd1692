/*
 * Handles an ApiClient.ApiResult in one of three ways chosen by mode. Mode 1 reacts to a join
 * attempt: on failure it shows an error, and on success it enqueues a WatchPartyPollTask whose
 * result goes to a new instance in mode 2. Mode 2 reads the polled room and opens PlayerActivity
 * on its shared source. Mode 0 refreshes the profile or favorites screen after a successful
 * favorites result. Every path returns EmptyResult.instance, and failures are reported through
 * MessageUtils rather than thrown.
 */
package app.ui;

import android.content.Intent;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.PlayerActivity;

import org.json.JSONObject;

public final class RoomResultCallback implements Transformer {
    public final int mode;
    public final MainActivity activity;
    public final String roomCode;

    public RoomResultCallback(int mode, MainActivity activity, String roomCode) {
        this.mode = mode;
        this.activity = activity;
        this.roomCode = roomCode;
    }

    @Override // app.ui.Transformer
    public final Object transform(Object obj) {
        final String roomCode = this.roomCode;
        final MainActivity activity = this.activity;
        final EmptyResult unit = EmptyResult.instance;
        int mode = this.mode;
        // The cast throws ClassCastException if anything other than an ApiResult is passed in.
        ApiClient.ApiResult apiResult = (ApiClient.ApiResult) obj;
        switch (mode) {
            case 0:
                // Favorites changed: refresh the profile or favorites tab if it is showing
                Intrinsics.checkNotNullParameter(apiResult, "result");
                if (apiResult.success) {
                    String string = activity.getPrefs().getString("favorites", "[]");
                    // A refresh runs only when two things hold. The stored favorites string, with
                    // a missing value read as "[]", must differ from the roomCode field. The
                    // current screen must also be profile or favorites.
                    if (!Intrinsics.areEqual(roomCode, string == null ? "[]" : string) && (Intrinsics.areEqual(activity.currentScreen, "profile") || Intrinsics.areEqual(activity.currentScreen, "favorites"))) {
                        Producer<EmptyResult> producer = activity.refreshAction;
                        if (producer != null) {
                            // suppressRefresh stays true only while refreshAction runs and is
                            // cleared on both the normal and the throwing path, so a failed
                            // refresh cannot leave it set.
                            activity.suppressRefresh = true;
                            try {
                                producer.compute();
                                activity.suppressRefresh = false;
                            } catch (Throwable th) {
                                activity.suppressRefresh = false;
                                throw th;
                            }
                        }
                    }
                }
                return unit;
            case 1:
                // Room joined: poll the room state next
                Intrinsics.checkNotNullParameter(apiResult, "joined");
                if (!apiResult.success) {
                    String joinError = apiResult.message;
                    // A blank server message is replaced by a localized fallback, so the user
                    // never sees an empty error.
                    if (StringUtils.isBlank(joinError)) {
                        activity.getClass();
                        joinError = Localizer.localize(activity, "\u0648\u0631\u0648\u062f \u0628\u0647 \u0627\u062a\u0627\u0642 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f", "Could not join room");
                    }
                    MessageUtils.show(activity, joinError, MessageUtils.MessageType.ERROR);
                } else {
                    ApiClient.instance.getClass();
                    // Chains the next step: the poll result for this roomCode is delivered to mode
                    // 2 of a fresh callback.
                    ApiClient.enqueue(new RoomResultCallback(2, activity, roomCode), new WatchPartyPollTask(activity, roomCode, 0L, 0L));
                }
                return unit;
            default:
                // Room polled: open the player on the shared source
                Intrinsics.checkNotNullParameter(apiResult, "polled");
                if (apiResult.success && apiResult.data != null) {
                    // A missing room object becomes an empty one, so the optString reads below
                    // return empty strings instead of failing.
                    JSONObject room = apiResult.data.optJSONObject("room");
                    if (room == null) {
                        room = new JSONObject();
                    }
                    String rawSourceUrl = room.optString("shared_source_url");
                    Intrinsics.checkNotNullExpressionValue(rawSourceUrl, "optString(...)");
                    // The URL is trimmed before the blank check, so a whitespace-only value counts
                    // as not ready and triggers only a warning.
                    String sourceUrl = StringUtils.trim(rawSourceUrl).toString();
                    if (StringUtils.isBlank(sourceUrl)) {
                        activity.getClass();
                        MessageUtils.show(activity, Localizer.localize(activity, "\u0645\u0646\u0628\u0639 \u067e\u062e\u0634 \u0627\u062a\u0627\u0642 \u0647\u0646\u0648\u0632 \u0622\u0645\u0627\u062f\u0647 \u0646\u06cc\u0633\u062a", "Room source is not ready"), MessageUtils.MessageType.WARNING);
                        return unit;
                    }
                    String title = room.optString("content_title");
                    if (StringUtils.isBlank(title)) {
                        activity.getClass();
                        title = Localizer.localize(activity, "Watch Party \u0641\u06cc\u0644\u0645\u0627\u0646\u0648", "Filmano Watch Party");
                    }
                    // The role defaults to guest when member_role is absent, and a blank
                    // invite_url is normalised to an empty string.
                    String role = apiResult.data.optString("member_role", "guest");
                    String inviteUrl = room.optString("invite_url");
                    if (StringUtils.isBlank(inviteUrl)) {
                        inviteUrl = "";
                    }
                    Intent intent = new Intent(activity, PlayerActivity.class);
                    intent.putExtra("video_url", sourceUrl);
                    intent.putExtra("title", title);
                    String code = roomCode;
                    // The key is built per room: room code AB12 gives watch_party_AB12, so each
                    // room gets its own progress key.
                    intent.putExtra("progress_key", "watch_party_".concat(code));
                    intent.putExtra("watch_party_room_code", code);
                    intent.putExtra("watch_party_role", role);
                    intent.putExtra("watch_party_invite_url", inviteUrl);
                    activity.startActivity(intent);
                    return unit;
                }
                // Reached when the request failed or returned no data. The server message is
                // shown, or a localized fallback if that message is blank.
                String loadError = apiResult.message;
                if (StringUtils.isBlank(loadError)) {
                    activity.getClass();
                    loadError = Localizer.localize(activity, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0627\u062a\u0627\u0642 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f", "Could not load room");
                }
                MessageUtils.show(activity, loadError, MessageUtils.MessageType.ERROR);
                return unit;
        }
    }
}
