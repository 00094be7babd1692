/*
 * Runs one deferred UI action picked by taskType. compute() casts the three untyped fields
 * activityRef, payload and secondary to whatever the chosen branch needs, so each code must be
 * paired with matching argument types or a ClassCastException is thrown. The branches create a
 * watch-party room through the API, open a picked list entry, repaint price options, track the
 * selected subtitle track and set a sleep timer. Any throwable, checked or not, leaves compute()
 * unchanged through sneakyThrow.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionTask3 implements Producer {

    /**
     * Codes 0 to 8 each have their own case, and any other value runs the sleep-timer branch.
     */
    public final int taskType;


    /**
     * The meaning of these slots changes with taskType: for example, activityRef is a Context in
     * case 0, a String URL in case 5, a LinearLayout in cases 6 and 7 and a SpuTrack in case 8.
     */
    public final Object activityRef;
    public final Object payload;
    public final Object secondary;


    @Override
    public final Object compute() {
        // Wrapping the whole switch lets checked exceptions, such as JSONException from
        // createWatchParty, pass out of compute() without being declared.
        try {
            switch (taskType) {
                case 0:
                    return createWatchParty(
                            (Context) activityRef,
                            (JSONObject) payload,
                            (JSONObject) secondary
                    );


                case 1:
                    return DownloadsActivity.showPlaylistPickerDialog(
                            (ValueHolder) payload, (List) secondary, (DownloadsActivity) activityRef
                    );

                case 2: {
                    // Only element 0 of the array is read, and only when compute() runs.
                    int index = ((int[]) secondary)[0];
                    // optJSONObject gives null for an out-of-range index or a non-object entry,
                    // and in that case nothing is opened.
                    JSONObject object = ((JSONArray) payload).optJSONObject(index);
                    if (object != null) {
                        MainActivity activity = (MainActivity) activityRef;
                        // An entry that extractMovie maps to a movie opens its detail page, and
                        // any other entry is treated as a link.
                        JSONObject movie = MainActivity.extractMovie(object);
                        if (movie != null) {
                            activity.openTitleDetails(movie);
                        } else {
                            // link_abs is preferred over link, and when both are blank no URL is
                            // opened.
                            String link = object.optString("link_abs");
                            if (StringUtils.isBlank(link)) {
                                link = object.optString("link");
                            }
                            if (StringUtils.isBlank(link)) {
                                link = null;
                            }
                            if (link != null) {
                                activity.openExternalUrl(link, null);
                            }
                        }
                    }
                    return EmptyResult.instance;
                }
                // This is the task the three-argument constructor builds: both JSON objects go to
                // startTorrentExport.
                case 3:
                    ((MainActivity) activityRef).startTorrentExport((JSONObject) payload, (JSONObject) secondary);
                    return EmptyResult.instance;
                case 4:
                    return updatePriceSelection(
                            (ValueHolder) payload,
                            (ArrayList) secondary,
                            (MainActivity) activityRef
                    );

                case 5: {
                    // Here payload holds the dialog to close, activityRef is the URL and secondary
                    // is the MainActivity; the URL is opened with a fixed package name as the
                    // second argument.
                    Object dialog = ((ValueHolder) payload).value;
                    ((AlertDialog) dialog).dismiss();
                    ((MainActivity) secondary).openExternalUrl((String) activityRef, "com.dv.adm");
                    return EmptyResult.instance;
                }
                case 6: {
                    // Stores the tapped track's id in the shared IntRef, then redraws the track
                    // list so the new choice shows.
                    int trackId = ((PlayerActivity.SpuTrack) secondary).id;
                    ((IntRef) payload).element = trackId;
                    PlayerActivity.refreshTrackList((LinearLayout) activityRef);
                    return EmptyResult.instance;
                }
                // Clears the shared flag and resets the stored id to -1; after this, case 8
                // returns false for every track.
                case 7:
                    ((BooleanHolder) payload).value = false;
                    ((IntRef) secondary).element = -1;
                    PlayerActivity.refreshTrackList((LinearLayout) activityRef);
                    return EmptyResult.instance;

                case 8:
                    // Returns true only when the flag is set and the stored id equals this track's
                    // id.
                    return ((BooleanHolder) payload).value
                            && ((IntRef) secondary).element == ((PlayerActivity.SpuTrack) activityRef).id;

                default: {
                    // The minute count is the first element of the chosen DialogOption, and 0 or
                    // less turns the timer off.
                    int minutes = ((Number) ((DialogOption) secondary).first).intValue();
                    PlayerActivity activity = (PlayerActivity) payload;
                    activity.sleepMinutes = minutes;
                    Handler handler = activity.handler;
                    PlayerTask sleepTimerTask = activity.sleepTimerTask;
                    // The pending callback is removed first, so choosing a new duration replaces
                    // the old timer instead of adding a second one.
                    handler.removeCallbacks(sleepTimerTask);
                    if (minutes > 0) {
                        // Minutes become milliseconds as a long, so 30 gives 1,800,000 ms; the L
                        // suffix keeps large minute counts from overflowing int.
                        handler.postDelayed(sleepTimerTask, minutes * 60000L);
                    }
                    // Shows a message that includes the minute count when a timer is set, and a
                    // fixed message when it is turned off.
                    activity.showMessage(minutes > 0
                            ? "\u062e\u0648\u0627\u0628: " + minutes + " \u062f\u0642\u06cc\u0642\u0647"
                            : "\u062d\u0627\u0644\u062a \u062e\u0648\u0627\u0628 \u062e\u0627\u0645\u0648\u0634 \u0634\u062f");
                    // The holder may be empty, so dismiss() runs only when a dialog was stored.
                    Dialog dialog = (AlertDialog) ((ValueHolder) activityRef).value;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return EmptyResult.instance;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The arguments come in the order payload, secondary, activityRef, taskType.
     */
    public ActionTask3(Object payload, Object secondary, Object activityRef, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
        this.secondary = secondary;
        this.activityRef = activityRef;
    }

    /**
     * Shortcut for the torrent-export task, with taskType fixed at 3.
     */
    public ActionTask3(MainActivity activityRef, JSONObject payload, JSONObject secondary) {
        this.taskType = 3;
        this.activityRef = activityRef;
        this.payload = payload;
        this.secondary = secondary;
    }

    /**
     * Builds a watch_party_create POST from a source entry and its movie. When the response
     * carries a well-formed invite code, that code is stored as the host room code, so the next
     * request sends it as room_code. The ApiResult is returned whether the request succeeded or
     * not.
     */
    private static ApiClient.ApiResult createWatchParty(Context context, JSONObject source, JSONObject movie) throws JSONException {
        String url = StringUtils.trim(source.optString("url")).toString();

        // Takes the first key whose trimmed value starts with http, ignoring case; if no key does,
        // the loop ends with null, which becomes an empty string.
        Iterator keys = ListUtils.listOf(new String[]{"subtitle_url", "sub_url", "subtitle", "vtt_url"}).iterator();
        String subtitle;
        do {
            if (!keys.hasNext()) {
                subtitle = null;
                break;
            }
            String key = (String) keys.next();
            subtitle = StringUtils.trim(source.optString(key)).toString();
        } while (!StringExtensions.startsWith(subtitle, "http", true));

        if (subtitle == null) {
            subtitle = "";
        }

        // The archive comes from archive, else _origin_archive, else 1, and is then passed through
        // MathUtils.clamp with bounds 1 and 9.
        int selectedArchive = MathUtils.clamp(movie.optInt("archive", movie.optInt("_origin_archive", 1)), 1, 9);
        // A positive episode number gives episode. Otherwise the media type is series when type or
        // type_fa contains a series marker, and movie when neither does.
        String mediaType = source.optInt("episode", 0) > 0 ? "episode" : (!StringUtils.contains(movie.optString("type"), "series", true) && !StringUtils.contains(movie.optString("type_fa"), "\u0633\u0631\u06cc\u0627\u0644", false) ? "movie" : "series");
        // A positive db_id is used as movie_id; otherwise the plain id is used, defaulting to 0.
        Integer id = movie.optInt("db_id", 0);
        if (id <= 0) {
            id = null;
        }

        int movieId = id != null ? id : movie.optInt("id", 0);
        String titleFa = movie.optString("title_fa");
        String title = StringUtils.isBlank(titleFa) ? movie.optString("title") : titleFa;

        // The first poster field that is not blank after trimming wins, and an empty string is
        // used when none has a value.
        Iterator posterKeys = ListUtils.listOf(new String[]{"poster", "poster_url", "image", "cover_image",
                "thumbnail"}).iterator();
        String poster;
        do {
            if (!posterKeys.hasNext()) {
                poster = null;
                break;
            }
            String key = (String) posterKeys.next();
            poster = StringUtils.trim(movie.optString(key)).toString();
        } while (StringUtils.isBlank(poster));
        if (poster == null) {
            poster = "";
        }

        // Quality falls back from quality to display_label to the literal source, so source_ref
        // never ends in a blank quality.
        String quality = source.optString("quality");
        if (StringUtils.isBlank(quality)) {
            quality = source.optString("display_label");
        }

        if (StringUtils.isBlank(quality)) {
            quality = "source";
        }

        JSONObject body = ApiClient.watchPartyBody(context, "");
        // The stored room code is sent only if it is 24 to 96 letters, digits, underscores or
        // hyphens; a malformed stored value is left out of the request.
        String roomCode = context.getSharedPreferences("bm_smart_cinema", 0)
                .getString("watch_party_host_room_code", "");
        if (roomCode == null) {
            roomCode = "";
        }

        Pattern roomCodePattern = Pattern.compile("[A-Za-z0-9_-]{24,96}");
        String hostRoomCode = roomCodePattern.matcher(roomCode).matches() ? roomCode : null;
        if (hostRoomCode == null) {
            hostRoomCode = "";
        }

        if (StringUtils.isBlank(hostRoomCode)) {
            hostRoomCode = null;
        }

        if (hostRoomCode != null) {
            body.put("room_code", hostRoomCode);
        }

        body.put("movie_id", movieId);
        body.put("archive_no", selectedArchive);
        body.put("media_type", mediaType);
        String movieKey = movie.optString("id");
        // Each run of characters other than letters, digits, dot, underscore and hyphen becomes
        // one hyphen. For example, quality 1080p HD becomes 1080p-HD, giving a source_ref such as
        // android-movie-42-a2-1080p-HD.
        Pattern unsafeChars = Pattern.compile("[^A-Za-z0-9._-]+");
        String qualityRef = unsafeChars.matcher(quality).replaceAll("-");
        body.put("source_ref", "android-movie-" + movieKey + "-a" + selectedArchive + "-" + StringUtils.take(48, qualityRef));
        body.put("source_url", url);
        body.put("subtitle_url", subtitle);
        // The title and poster are passed through StringUtils.take with limits 190 and 600, as
        // quality is with 48 above.
        body.put("content_title", StringUtils.take(190, title));
        body.put("poster_url", StringUtils.take(600, poster));
        ApiClient.ApiResult result = ApiClient.request(context, "watch_party_create", "POST", body, true);
        if (result.success) {
            JSONObject data = result.data;
            if (data != null) {
                JSONObject room = data.optJSONObject("room");
                if (room != null) {
                    // The invite code is saved only after trimming and the same 24-to-96-character
                    // check, so a blank or malformed code leaves the earlier preference in place.
                    String inviteCode = room.optString("invite_code");
                    if (inviteCode != null) {
                        String inviteCandidate = StringUtils.isBlank(inviteCode) ? null : inviteCode;
                        if (inviteCandidate != null) {
                            String trimmedInvite = StringUtils.trim(inviteCandidate).toString();
                            Pattern invitePattern = Pattern.compile("[A-Za-z0-9_-]{24,96}");
                            if (invitePattern.matcher(trimmedInvite).matches()) {
                                context.getSharedPreferences("bm_smart_cinema", 0).edit()
                                        .putString("watch_party_host_room_code", trimmedInvite).apply();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Repaints every option row against the held selection. The row whose name and price both
     * match gets the strongest accent and full opacity, other active rows get a lighter accent,
     * inactive rows get a plain panel, and every unselected row is dimmed to 0.84 alpha. Because
     * matching uses name plus price, two options that share both would both look selected.
     */
    private static EmptyResult updatePriceSelection
            (
                    ValueHolder selectedOptionHolder,
                    ArrayList optionViews,
                    MainActivity mainActivity
            ) {
        String selectedName = ((JSONObject) selectedOptionHolder.value).optString("name");
        String selectedPrice = ((JSONObject) selectedOptionHolder.value).optString("price");
        Iterator iterator = optionViews.iterator();

        while (iterator.hasNext()) {
            ValueTriple option = (ValueTriple) iterator.next();
            View view = (LinearLayout) option.first;
            JSONObject optionJson = (JSONObject) option.second;
            // third is unboxed here, so a null in that slot throws NullPointerException.
            boolean active = (Boolean) option.third;
            boolean isSelected = optionJson.optString("name").equals(selectedName) && optionJson.optString("price").equals(selectedPrice);
            Drawable background;
            if (isSelected) {
                background = mainActivity.accentBackground(Color.rgb(255, 190, 42), 20, 248, 0.27f);
            } else
                background = active ? mainActivity.accentBackground(Color.rgb(245, 183, 54), 20, 226, 0.12f) : mainActivity.panelBackground(20, 214, 54, true);
            view.setBackground(background);
            view.setAlpha(isSelected ? 1.0f : 0.84f);
        }
        return EmptyResult.instance;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
