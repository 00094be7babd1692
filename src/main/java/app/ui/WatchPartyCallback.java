/*
 * Handles the two server responses involved in starting a Watch Party as host. A callback in the
 * status-check mode reads whether the user is logged in and VIP. When both hold, it creates a
 * second callback in mode 0 and queues the room-creation request with it, so the two modes run in
 * that order. Mode 0 turns a created room into a PlayerActivity launch that carries the playlist,
 * progress key and invite data, or else shows a VIP prompt or an error. Both modes return
 * EmptyResult.instance.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.PlayerActivity;

public final  class WatchPartyCallback implements Transformer {
    public final int mode;
    public final MainActivity activity;
    public final org.json.JSONObject item;
    /**
     * The chosen link JSON; mode 0 adds the progress key to a copy built from its text, leaving
     * this object unchanged.
     */
    public final org.json.JSONObject link;

    public WatchPartyCallback(MainActivity mainActivity, org.json.JSONObject item, org.json.JSONObject link, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.item = item;
        this.link = link;
    }

    // Mode 0 handles the room-creation response; any other mode handles the Watch Party status check.
    @Override
    public final Object transform(Object obj) {
        try {
            switch (this.mode) {
                case 0:
                    if (!((ApiClient.ApiResult) obj).success) {
                        org.json.JSONObject failureData = ((ApiClient.ApiResult) obj).data;
                        // The VIP prompt is shown when the error field is "vip_required" or the
                        // code is 403, and either one alone is enough; with null data the first
                        // test compares null and fails.
                        if (Intrinsics.areEqual(failureData != null ? failureData.optString("error") : null, "vip_required") || ((ApiClient.ApiResult) obj).code == 403) {
                            org.json.JSONObject responseData = ((ApiClient.ApiResult) obj).data;
                            org.json.JSONObject vipInfo = responseData != null ? responseData.optJSONObject("vip") : null;
                            // Missing "vip" info becomes an empty object, so showVipRequired
                            // always receives a non-null object.
                            if (vipInfo == null) {
                                vipInfo = new org.json.JSONObject();
                            }
                            Session.instance.getClass();
                            this.activity.showVipRequired(vipInfo, Session.isLoggedIn(this.activity), "", "");
                        } else {
                            // Prefers the server's message and replaces a blank one with a
                            // localized fallback.
                            MessageUtils.show(this.activity, StringUtils.isBlank(((ApiClient.ApiResult) obj).message) ? Localizer.localize(this.activity, "ساخت اتاق انجام نشد", "Could not create room") : ((ApiClient.ApiResult) obj).message, MessageUtils.MessageType.ERROR);
                        }
                    } else {
                        org.json.JSONObject roomData = ((ApiClient.ApiResult) obj).data;
                        org.json.JSONObject room = roomData != null ? roomData.optJSONObject("room") : null;
                        // The room is rejected as incomplete when it is absent or when
                        // UiFactory.isTrueString reports on its "invite_code"; the intent extras
                        // below read invite_code and invite_url from it.
                        if (room == null || UiFactory.isTrueString(room, "invite_code", "optString(...)")) {
                            MessageUtils.show(this.activity, Localizer.localize(this.activity, "پاسخ اتاق کامل نیست", "Room response is incomplete"), MessageUtils.MessageType.ERROR);
                        } else {
                            MainActivity mainActivity = this.activity;
                            org.json.JSONObject itemJson = this.item;
                            mainActivity.getClass();
                            // Title fallback chain: "title_fa", then "title", then a fixed English
                            // name; e.g. title_fa "" and title "X" gives "X".
                            String title = itemJson.optString("title_fa");
                            if (StringUtils.isBlank(title)) {
                                title = itemJson.optString("title");
                            }
                            if (StringUtils.isBlank(title)) {
                                title = "Reelhouse Watch Party";
                            }
                            org.json.JSONObject linkCopy = new org.json.JSONObject(this.link.toString());
                            // The progress key is stored both inside the playlist link and as an
                            // intent extra, and is computed from the item and link each time.
                            linkCopy.put("progress_key", this.activity.getProgressKey(this.item, this.link));
                            org.json.JSONObject playlistPayload = MainActivity.buildPlaylist(linkCopy, title);
                            // The playlist is passed inline as JSON and, when saving returned a
                            // non-blank path, also as a file path.
                            String playlistFile = this.activity.savePlaylistFile(playlistPayload);
                            String playlistJson = playlistPayload.toString();
                            Intrinsics.checkNotNullExpressionValue(playlistJson, "toString(...)");
                            android.content.Intent intent = new android.content.Intent(this.activity, (Class<?>) PlayerActivity.class);
                            intent.putExtra("video_url", MainActivity.getLinkUrl(this.link));
                            intent.putExtra("title", title);
                            intent.putExtra("playlist_json", playlistJson);
                            if (!StringUtils.isBlank(playlistFile)) {
                                intent.putExtra("playlist_file", playlistFile);
                            }
                            intent.putExtra("progress_key", this.activity.getProgressKey(this.item, this.link));
                            // Resume position is fixed at 0, so the host starts playback from the
                            // beginning.
                            intent.putExtra("resume_position", 0L);
                            intent.putExtra("watch_party_room_code", room.optString("invite_code"));
                            // Marks this launch as host; the invite code and URL come from the
                            // room object, and optString gives "" for either one when it is
                            // absent.
                            intent.putExtra("watch_party_role", "host");
                            intent.putExtra("watch_party_invite_url", room.optString("invite_url"));
                            this.activity.startActivity(intent);
                        }
                    }
                    return EmptyResult.instance;
                default:
                    if (((ApiClient.ApiResult) obj).success) {
                        org.json.JSONObject statusData = ((ApiClient.ApiResult) obj).data;
                        if (statusData != null) {
                            Session.instance.getClass();
                            // The server's is_logged_in takes precedence, with the local session
                            // state only as its default; is_vip defaults to false, so a missing
                            // field leads to the VIP prompt.
                            boolean loggedIn = statusData.optBoolean("is_logged_in", Session.isLoggedIn(this.activity));
                            boolean isVip = statusData.optBoolean("is_vip", false);
                            if (!loggedIn || !isVip) {
                                org.json.JSONObject vip = statusData.optJSONObject("vip");
                                this.activity.showVipRequired(vip == null ? new org.json.JSONObject() : vip, loggedIn, "", "");
                                return EmptyResult.instance;
                            }
                            MessageUtils.show(this.activity, Localizer.localize(this.activity, "در حال ساخت سینمای خصوصی...", "Creating private cinema..."), MessageUtils.MessageType.INFO);
                            ApiClient apiClient = ApiClient.instance;
                            // The follow-up handler is this class in mode 0, with the same
                            // activity, item and link.
                            WatchPartyCallback callback = new WatchPartyCallback(this.activity, this.item, this.link, 0);
                            apiClient.getClass();
                            Intrinsics.checkNotNullParameter(this.item, "item");
                            Intrinsics.checkNotNullParameter(this.link, "link");
                            // When logged out, the mode 0 handler is called directly with a failed
                            // 401 result that has no data; that is neither "vip_required" nor 403,
                            // so it shows the given fixed message as an error.
                            if (!Session.isLoggedIn(this.activity)) {
                                callback.transform(new ApiClient.ApiResult(false, "برای ساخت اتاق وارد حساب شوید", 401, 2));
                                return EmptyResult.instance;
                            }
                            ApiClient.enqueue(callback, new ActionTask3(this.link, this.item, this.activity, 0));
                            return EmptyResult.instance;
                        }
                    }
                    // Reached on a failed response, or on a successful one without data; the
                    // server message, or a localized fallback when it is blank, is shown as an
                    // error.
                    String message = ((ApiClient.ApiResult) obj).message;
                    if (StringUtils.isBlank(message)) {
                        message = Localizer.localize(this.activity, "Watch Party در دسترس نیست", "Watch Party is unavailable");
                    }
                    MessageUtils.show(this.activity, message, MessageUtils.MessageType.ERROR);
                    return EmptyResult.instance;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
