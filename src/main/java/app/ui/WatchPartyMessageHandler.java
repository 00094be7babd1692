/*
 * Turns a network response into side effects, choosing the path by kind. For kind 0, the JSON
 * object, the stored holder and the timestamp go to InternalDownloadService.adoptDuplicate, and
 * its return value is the result. For any other kind, the response is a watch-party sync result
 * applied to a PlayerActivity. On success, that path updates the server clock offset, role, chat
 * flag and room details, and may switch to the host's shared source. It advances the event and
 * message cursors, builds a chat bubble, popup and reaction image once per new message id, trims
 * the seen-id set, stores members and aligns a non-host's playback with the host state. On a 404
 * or an expired room it leaves the room and stops polling, and both sync outcomes end with
 * onPartySyncFinished.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.InternalDownloadService;
import ir.quadetor.app.PlayerActivity;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WatchPartyMessageHandler implements Transformer {

    /**
     * Selects the branch in transform: 0 for the adoptDuplicate path, any other value for the
     * watch-party sync path.
     */
    public final int kind;
    /**
     * Holds a ValueHolder when kind is 0 and a PlayerActivity otherwise; transform casts it
     * without checking, so a wrong pairing throws ClassCastException.
     */
    public final Object target;
    /**
     * Milliseconds on the System.currentTimeMillis scale, used as the moment the request was sent;
     * the sync path halves the round trip measured from it.
     */
    public final long timestamp;

    /**
     * The parameter order (target, timestamp, kind) differs from the field order, so callers must
     * pass kind last.
     */
    public WatchPartyMessageHandler(Object target, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override
    public final Object transform(Object response) {
        long requestTimestamp = this.timestamp;
        Object arg = this.target;
        switch (kind) {
            case 0:
                JSONObject messageObject = (JSONObject) response;
                // The result of adoptDuplicate is returned as is; nothing on the kind-0 path
                // touches PlayerActivity.
                return InternalDownloadService.adoptDuplicate((ValueHolder) arg, requestTimestamp, messageObject);
            default:
                ApiClient.ApiResult result = (ApiClient.ApiResult) response;
                // Throws at once if the response is null, before any activity state changes.
                Intrinsics.checkNotNullParameter(result, "result");
                long now = System.currentTimeMillis();
                PlayerActivity playerActivity = (PlayerActivity) arg;
                // Cleared first so the pending flag is reset on both the success and the failure
                // path, whatever happens below.
                playerActivity.partySyncPending = false;
                Handler handler = playerActivity.handler;
                boolean success = result.success;
                JSONObject payload = result.data;
                // Only a successful result that carries a data object takes the update path; a
                // success with null data falls to the else branch and is checked for room expiry
                // like a failure.
                if (success && payload != null) {
                    // Estimate the server clock offset from the request midpoint and smooth it with the previous value
                    long latency = (now - requestTimestamp) / 2;
                    long serverTime = payload.optLong("server_time_ms", 0L);
                    // A missing or zero server_time_ms leaves serverClockOffset unchanged.
                    if (serverTime > 0L) {
                        // Example: sent at 1000, received at 1200, so latency is 100; with
                        // server_time_ms 5300 the estimate is 5300 - (1000 + 100) = 4200.
                        long estimated = serverTime - (requestTimestamp + latency);
                        long previousOffset = playerActivity.serverClockOffset;
                        // Continuing the example with a previous offset of 4000: (4000*3 + 4200)/4
                        // = 4050, using truncating integer division. A previous value of exactly 0
                        // counts as no reading, so the new estimate is taken whole.
                        playerActivity.serverClockOffset = previousOffset != 0L ? (previousOffset * 3L + estimated) / 4L : estimated;
                    }
                    // When member_role is absent, the previous role is kept; isHost is then
                    // recomputed case-insensitively and onMemberRoleChanged runs on every
                    // successful sync, even if the role did not change.
                    playerActivity.memberRole = payload.optString("member_role", playerActivity.memberRole);
                    playerActivity.isHost = StringExtensions.equalsIgnoreCase(playerActivity.memberRole, "host");
                    playerActivity.onMemberRoleChanged();
                    // If chat_enabled is absent, chat is turned on.
                    playerActivity.chatEnabled = payload.optBoolean("chat_enabled", true);
                    // Starts as an empty string, so later checks treat a response without a room
                    // object as having no shared source. The same holder is passed to DispatchTask
                    // and read again in the playback block below.
                    ValueHolder sharedSource = new ValueHolder<>();
                    sharedSource.value = "";
                    JSONObject room = payload.optJSONObject("room");
                    if (room != null) {
                        // Each room field keeps its previous value when absent, and
                        // applyPartyBackground runs even when the key did not change.
                        playerActivity.backgroundKey = room.optString("background_key", playerActivity.backgroundKey);
                        playerActivity.contentTitle = room.optString("content_title", playerActivity.contentTitle);
                        playerActivity.posterUrl = room.optString("poster_url", playerActivity.posterUrl);
                        playerActivity.applyPartyBackground(playerActivity.backgroundKey);
                        String sharedSourceUrl = room.optString("shared_source_url");
                        Intrinsics.checkNotNullExpressionValue(sharedSourceUrl, "optString(...)");
                        // The URL is trimmed before being stored, so values that differ only by
                        // surrounding spaces count as equal in the comparison below.
                        String sharedUrl = StringUtils.trim(sharedSourceUrl).toString();
                        sharedSource.value = sharedUrl;
                        // Only a non-host member who follows host playback, with a non-blank
                        // shared URL, is switched here.
                        if (playerActivity.followHostPlayback && !playerActivity.isHost && !StringUtils.isBlank(sharedUrl)) {
                            String currentUrl = playerActivity.currentSourceUrl;
                            Object sharedValue = sharedSource.value;
                            // The switch happens only when the URL differs from the one already
                            // playing and playback has already started; a member who has not
                            // started playing is handled by the state block further down.
                            if (!Intrinsics.areEqual(sharedValue, currentUrl) && playerActivity.playbackStarted) {
                                playerActivity.sourceSwitchPending = true;
                                playerActivity.currentSourceUrl = (String) sharedValue;
                                // The position is reset to 0, so the new source starts from the
                                // beginning; DispatchTask (kind 20) runs 60 ms later with the
                                // shared-source holder.
                                playerActivity.startPositionMs = 0L;
                                handler.postDelayed(new DispatchTask(playerActivity, sharedSource, 20), 60L);
                            }
                        }
                    }
                    JSONArray events = payload.optJSONArray("events");
                    if (events == null) {
                        events = new JSONArray();
                    }
                    // Events are only used to move the event cursor. A non-object entry or one
                    // without an id counts as 0, and Math.max keeps lastEventId from moving
                    // backwards.
                    for (int index = 0; index < events.length(); index++) {
                        JSONObject event = events.optJSONObject(index);
                        playerActivity.lastEventId = Math.max(playerActivity.lastEventId, event != null ? event.optLong("id", 0L) : 0L);
                    }
                    JSONArray messages = payload.optJSONArray("messages");
                    JSONArray messageArray = messages == null ? new JSONArray() : messages;
                    AbstractCollection collection = playerActivity.seenMessageIds;
                    for (int index = 0; index < messageArray.length(); index += 1) {
                        JSONObject message = messageArray.optJSONObject(index);
                        if (message != null) {
                            long id = message.optLong("id", 0L);
                            // Messages without a positive id are skipped entirely: no cursor
                            // update, no rendering and no unread count.
                            if (id > 0L) {
                                // The cursor advances even for ids seen before, so a replayed
                                // message still moves lastMessageId forward.
                                playerActivity.lastMessageId = Math.max(playerActivity.lastMessageId, id);
                                // add returns false for an id already in the set. The bubble,
                                // popup, reaction image and unread increment therefore happen at
                                // most once per id while that id stays in the set.
                                if (collection.add(id)) {
                                    ViewGroup viewGroup = playerActivity.chatMessageList;
                                    // Without a chat list, no bubble is built, but the popup,
                                    // reaction and unread count below still run.
                                    if (viewGroup != null) {
                                        boolean mine = message.optBoolean("is_mine", false);
                                        String senderName = message.optString("username");
                                        if (StringUtils.isBlank(senderName)) {
                                            senderName = "همراه";
                                        }
                                        String username = senderName;
                                        boolean vip = message.optBoolean("is_vip", false);
                                        boolean admin = message.optBoolean("is_admin", false);
                                        // The bubble is 28% of the screen width on large screens
                                        // and 34% otherwise, with a floor of 190 dp. Example: a
                                        // 1080 px phone gives 367 px; if dp(190) is 570 px, the
                                        // width becomes 570.
                                        int bubbleWidth = (int) (playerActivity.getResources().getDisplayMetrics().widthPixels * (playerActivity.isLargeScreen() ? 0.28f : 0.34f));
                                        int bubbleMin = playerActivity.dp(190);
                                        if (bubbleWidth < bubbleMin) {
                                            bubbleWidth = bubbleMin;
                                        }
                                        LinearLayout line = new LinearLayout(playerActivity);
                                        line.setOrientation(LinearLayout.HORIZONTAL);
                                        // Gravity 85 is BOTTOM|RIGHT and 83 is BOTTOM|LEFT, so the
                                        // user's own messages sit on the right and others on the
                                        // left.
                                        line.setGravity(mine ? 85 : 83);
                                        // The row is fixed to LTR so the left/right placement and
                                        // the bubble/avatar order below are not mirrored under an
                                        // RTL locale.
                                        line.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                        FrameLayout avatar = playerActivity.createAvatar(message, 38);
                                        LinearLayout bubble = new LinearLayout(playerActivity);
                                        bubble.setOrientation(LinearLayout.VERTICAL);
                                        bubble.setPadding(playerActivity.dp(11), playerActivity.dp(8), playerActivity.dp(11), playerActivity.dp(7));
                                        GradientDrawable bubbleDrawable;
                                        if (mine) {
                                            bubbleDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(20, 95, 151), Color.rgb(10, 68, 115)});
                                            // The radii run in pairs for the top-left, top-right,
                                            // bottom-right and bottom-left corners. Own bubbles
                                            // get a small bottom-right corner next to the avatar
                                            // on the right; other members' bubbles get a small
                                            // bottom-left corner instead.
                                            bubbleDrawable.setCornerRadii(new float[]{playerActivity.dp(17), playerActivity.dp(17), playerActivity.dp(17), playerActivity.dp(17), playerActivity.dp(5), playerActivity.dp(5), playerActivity.dp(17), playerActivity.dp(17)});
                                            bubbleDrawable.setStroke(playerActivity.dp(1), Color.argb(95, 92, 176, 255));
                                        } else {
                                            bubbleDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(16, 54, 50), Color.rgb(9, 40, 37)});
                                            bubbleDrawable.setCornerRadii(new float[]{playerActivity.dp(17), playerActivity.dp(17), playerActivity.dp(17), playerActivity.dp(17), playerActivity.dp(17), playerActivity.dp(17), playerActivity.dp(5), playerActivity.dp(5)});
                                            bubbleDrawable.setStroke(playerActivity.dp(1), Color.argb(80, 135, 190, 176));
                                        }
                                        bubble.setBackground(bubbleDrawable);
                                        LinearLayout head = new LinearLayout(playerActivity);
                                        head.setOrientation(LinearLayout.HORIZONTAL);
                                        head.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                        head.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                        TextView nameView = new TextView(playerActivity);
                                        // The user's own messages show a fixed label instead of
                                        // the username.
                                        String displayText = mine ? "شما" : username;
                                        nameView.setText(displayText);
                                        // VIP or admin senders get a gold name; everyone else gets
                                        // blue.
                                        int nameColor = vip || admin ? Color.rgb(255, 199, 64) : Color.rgb(129, 188, 255);
                                        nameView.setTextColor(nameColor);
                                        nameView.setTextSize(10f);
                                        nameView.setTypeface(Typeface.DEFAULT_BOLD);
                                        nameView.setGravity(Gravity.RIGHT);
                                        // The name is capped at 70 dp less than the bubble width,
                                        // leaving room for a badge in the same row, and long names
                                        // are cut to one ellipsized line.
                                        nameView.setMaxWidth(bubbleWidth - playerActivity.dp(70));
                                        nameView.setMaxLines(1);
                                        nameView.setEllipsize(TextUtils.TruncateAt.END);
                                        head.addView(nameView);
                                        if (admin || vip) {
                                            TextView badge = new TextView(playerActivity);
                                            // If a sender is both admin and VIP, the ADMIN label
                                            // and styling win.
                                            badge.setText(admin ? "ADMIN" : "VIP");
                                            int badgeTextColor = admin ? Color.rgb(255, 204, 72) : Color.rgb(65, 42, 8);
                                            badge.setTextColor(badgeTextColor);
                                            badge.setTextSize(7.2f);
                                            badge.setTypeface(Typeface.DEFAULT_BOLD);
                                            badge.setGravity(Gravity.CENTER);
                                            GradientDrawable badgeDrawable;
                                            if (admin) {
                                                badgeDrawable = playerActivity.roundedDrawable(Color.argb(55, 255, 190, 30), 999, Color.argb(120, 255, 196, 60));
                                            } else {
                                                badgeDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.rgb(255, 232, 126), Color.rgb(255, 177, 31)});
                                                // A 999 dp radius rounds the badge's ends into a
                                                // pill shape whatever its height.
                                                badgeDrawable.setCornerRadius(playerActivity.dp(999));
                                            }
                                            badge.setBackground(badgeDrawable);
                                            badge.setPadding(playerActivity.dp(5), playerActivity.dp(1), playerActivity.dp(5), playerActivity.dp(1));
                                            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, playerActivity.dp(16));
                                            badgeParams.setMarginEnd(playerActivity.dp(6));
                                            head.addView(badge, badgeParams);
                                        }
                                        bubble.addView(head);
                                        String text = message.optString("text");
                                        if (StringUtils.isBlank(text)) {
                                            // When text is blank, the message key is used instead;
                                            // the same fallback is applied to the popup text.
                                            text = message.optString("message");
                                        }
                                        Intrinsics.checkNotNull(text);
                                        // Text starting with the sticker marker is not shown as a
                                        // text line; such a message shows only its media, if any.
                                        if (!StringUtils.isBlank(text) && !StringExtensions.startsWith(text, "[bm-sticker:", false)) {
                                            TextView textView = new TextView(playerActivity);
                                            String text2 = text;
                                            textView.setText(text2);
                                            textView.setTextColor(-1);
                                            textView.setTextSize(12.8f);
                                            textView.setGravity(Gravity.RIGHT);
                                            textView.setLineSpacing(playerActivity.dp(2), 1.0f);
                                            textView.setMaxWidth(bubbleWidth);
                                            textView.setTextIsSelectable(false);
                                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
                                            textParams.topMargin = playerActivity.dp(4);
                                            bubble.addView(textView, textParams);
                                        }
                                        JSONObject media = message.optJSONObject("media");
                                        if (media != null) {
                                            String mediaUrl = media.optString("url");
                                            if (mediaUrl != null) {
                                                // A blank media URL is treated as no URL, so no
                                                // image view is added.
                                                if (StringUtils.isBlank(mediaUrl)) {
                                                    mediaUrl = null;
                                                }
                                                if (mediaUrl != null) {
                                                    // The image square is 210 dp on large screens and
                                                    // 170 dp otherwise; with adjustViewBounds and
                                                    // FIT_CENTER, the image keeps its aspect ratio
                                                    // inside it.
                                                    int imgSize = playerActivity.dp(playerActivity.isLargeScreen() ? 210 : 170);
                                                    ImageView image = new ImageView(playerActivity);
                                                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                    image.setAdjustViewBounds(true);
                                                    image.setBackgroundColor(0);
                                                    playerActivity.loadImage(mediaUrl, image);
                                                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgSize, imgSize);
                                                    imgParams.gravity = Gravity.RIGHT;
                                                    imgParams.topMargin = playerActivity.dp(7);
                                                    bubble.addView(image, imgParams);
                                                }
                                            }
                                        }
                                        String createdAt = message.optString("created_at");
                                        Intrinsics.checkNotNullExpressionValue(createdAt, "optString(...)");
                                        String createdAtStr = StringUtils.trim(createdAt).toString();
                                        // Takes the first hour:minute pair that follows a T or a
                                        // space. An input containing "T14:05" or " 14:05" yields
                                        // "14:05"; with no match, timeStr stays empty and no time
                                        // line is added.
                                        Pattern pattern = Pattern.compile("(?:T|\\s)(\\d{2}):(\\d{2})");
                                        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                                        Intrinsics.checkNotNullParameter(createdAtStr, "input");
                                        Matcher matcher = pattern.matcher(createdAtStr);
                                        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                                        RegexMatchResult matchResult = MathUtils.findMatch(matcher, 0, createdAtStr);
                                        String timeStr = "";
                                        if (matchResult != null) {
                                            Object hour = matchResult.groups().get(1);
                                            Object minute = matchResult.groups().get(2);
                                            timeStr = hour + ":" + minute;
                                        }
                                        if (!StringUtils.isBlank(timeStr)) {
                                            TextView timeView = new TextView(playerActivity);
                                            // Own messages get a delivery mark once delivered_at is set
                                            if (mine && !UiFactory.isTrueString(message, "delivered_at", "optString(...)")) {
                                                timeStr = timeStr + "  ✓✓";
                                            }
                                            timeView.setText(timeStr);
                                            timeView.setTextColor(Color.argb(165, 226, 236, 238));
                                            timeView.setTextSize(8.2f);
                                            timeView.setGravity(Gravity.LEFT);
                                            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(-1, -2);
                                            timeParams.topMargin = playerActivity.dp(4);
                                            bubble.addView(timeView, timeParams);
                                        }
                                        // In this LTR row, child order decides the sides: own
                                        // messages add the bubble and then the avatar so the
                                        // avatar ends up on the right, while others add the avatar
                                        // first. The 7 dp margin always falls between the two.
                                        if (mine) {
                                            LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(-2, -2);
                                            bubbleParams.setMarginEnd(playerActivity.dp(7));
                                            line.addView(bubble, bubbleParams);
                                            line.addView(avatar, new LinearLayout.LayoutParams(playerActivity.dp(38), playerActivity.dp(38)));
                                        } else {
                                            line.addView(avatar, new LinearLayout.LayoutParams(playerActivity.dp(38), playerActivity.dp(38)));
                                            LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(-2, -2);
                                            bubbleParams.setMarginStart(playerActivity.dp(7));
                                            line.addView(bubble, bubbleParams);
                                        }
                                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, -2);
                                        lineParams.bottomMargin = playerActivity.dp(10);
                                        // Each message row gets 10 dp of space below it.
                                        viewGroup.addView(line, lineParams);
                                        View scrollView = playerActivity.chatScrollView;
                                        if (scrollView != null) {
                                            // Posted to the scroll view so PlayerTask (kind 17)
                                            // runs after the new row has been added.
                                            scrollView.post(new PlayerTask(playerActivity, 17));
                                        }
                                    }
                                    // Floating popup for messages from other members while the party is active
                                    if (playerActivity.inRoom && !message.optBoolean("is_mine", false)) {
                                        String name = message.optString("username");
                                        if (StringUtils.isBlank(name)) {
                                            // The same blank-username fallback as the chat bubble,
                                            // worked out again from the message.
                                            name = "همراه";
                                        }
                                        String messageText = message.optString("text");
                                        if (StringUtils.isBlank(messageText)) {
                                            messageText = message.optString("message");
                                        }
                                        JSONObject mediaObj = message.optJSONObject("media");
                                        Intrinsics.checkNotNull(messageText);
                                        boolean showToast = !StringUtils.isBlank(messageText);
                                        boolean hasMedia = mediaObj != null;
                                        // The popup needs non-blank text or a media object that
                                        // passes the url check; a message with neither gets no
                                        // popup.
                                        if (showToast || (hasMedia && !UiFactory.isTrueString(mediaObj, "url", "optString(...)"))) {
                                            LinearLayout toast = new LinearLayout(playerActivity);
                                            toast.setOrientation(LinearLayout.HORIZONTAL);
                                            toast.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                            toast.setGravity(16);
                                            toast.setPadding(playerActivity.dp(10), playerActivity.dp(9), playerActivity.dp(10), playerActivity.dp(9));
                                            toast.setBackground(playerActivity.roundedBackground(20, 236, 82));
                                            toast.setElevation((float) playerActivity.dp(8));
                                            // The popup starts fully transparent and 10 dp above
                                            // its place; the animation below fades it in and
                                            // slides it down over 170 ms.
                                            toast.setAlpha(0.0f);
                                            toast.setTranslationY(-((float) playerActivity.dp(10)));
                                            FrameLayout avatar = playerActivity.createAvatar(message, 36);
                                            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(playerActivity.dp(36), playerActivity.dp(36));
                                            avatarParams.setMarginStart(playerActivity.dp(9));
                                            toast.addView(avatar, avatarParams);
                                            LinearLayout textContainer = new LinearLayout(playerActivity);
                                            textContainer.setOrientation(1);
                                            textContainer.setGravity(Gravity.RIGHT);
                                            LinearLayout head = new LinearLayout(playerActivity);
                                            head.setOrientation(LinearLayout.HORIZONTAL);
                                            head.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                            head.setGravity(Gravity.CENTER_VERTICAL);
                                            TextView nameView = new TextView(playerActivity);
                                            nameView.setText(name);
                                            int nameColor = message.optBoolean("is_vip", false) || message.optBoolean("is_admin", false)
                                                    ? Color.rgb(255, 203, 76)
                                                    : -1;
                                            nameView.setTextColor(nameColor);
                                            nameView.setTextSize(10.7f);
                                            nameView.setTypeface(Typeface.DEFAULT_BOLD);
                                            nameView.setGravity(Gravity.RIGHT);
                                            nameView.setMaxLines(1);
                                            nameView.setEllipsize(TextUtils.TruncateAt.END);
                                            // Zero width with weight 1 lets the name take the
                                            // space left in the row, so a badge after it is not
                                            // pushed off.
                                            head.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                                            if (message.optBoolean("is_vip", false) || message.optBoolean("is_admin", false)) {
                                                TextView badge = new TextView(playerActivity);
                                                UiFactory.setTextWithColor(badge, message.optBoolean("is_admin", false) ? "ADMIN" : "VIP", 255, 206, 78);
                                                badge.setTextSize(8.4f);
                                                badge.setTypeface(Typeface.DEFAULT_BOLD);
                                                badge.setGravity(Gravity.CENTER);
                                                badge.setBackground(playerActivity.roundedDrawable(Color.argb(40, 255, 193, 52), playerActivity.dp(999), Color.argb(105, 255, 207, 90)));
                                                badge.setPadding(playerActivity.dp(6), playerActivity.dp(2), playerActivity.dp(6), playerActivity.dp(2));
                                                LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
                                                badgeParams.setMarginStart(playerActivity.dp(6));
                                                head.addView(badge, badgeParams);
                                            }
                                            LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(-1, -2);
                                            headParams.bottomMargin = playerActivity.dp(3);
                                            textContainer.addView(head, headParams);
                                            // A sticker or blank text shows a 92x58 dp media
                                            // thumbnail instead of text lines; when there is no
                                            // text, the text wins over the media.
                                            if (!StringUtils.isBlank(messageText) && !StringExtensions.startsWith(messageText, "[bm-sticker:", false)) {
                                                TextView textView = new TextView(playerActivity);
                                                textView.setText(messageText);
                                                UiFactory.setColorAndSize(242, 244, 248, textView, 12.2f);
                                                textView.setMaxLines(2);
                                                textView.setEllipsize(TextUtils.TruncateAt.END);
                                                textView.setGravity(Gravity.RIGHT);
                                                textView.setLineSpacing(playerActivity.dp(1), 1.0f);
                                                textContainer.addView(textView);
                                            } else if (mediaObj != null) {
                                                ImageView image = new ImageView(playerActivity);
                                                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                String mediaUrl = mediaObj.optString("url");
                                                Intrinsics.checkNotNull(mediaUrl);
                                                if (StringUtils.isBlank(mediaUrl)) {
                                                    mediaUrl = null;
                                                }
                                                if (mediaUrl != null) {
                                                    playerActivity.loadImage(mediaUrl, image);
                                                }
                                                textContainer.addView(image, new LinearLayout.LayoutParams(playerActivity.dp(92), playerActivity.dp(58)));
                                            }
                                            toast.addView(textContainer, new LinearLayout.LayoutParams(0, -2, 1.0f));
                                            // Large screens use 460 dp. Otherwise the width is the
                                            // smaller of 340 dp and the screen width minus 28 dp,
                                            // so on a narrow screen the popup keeps 14 dp on each
                                            // side.
                                            int toastWidth = playerActivity.isLargeScreen()
                                                    ? playerActivity.dp(460)
                                                    : Math.min(playerActivity.dp(340), playerActivity.getResources().getDisplayMetrics().widthPixels - playerActivity.dp(28));
                                            ViewGroup parent = playerActivity.root;
                                            // An unset root throws here, after the views have been
                                            // built but before anything is added to the screen.
                                            if (parent == null) {
                                                Intrinsics.throwUninitializedPropertyAccessException("root");
                                                throw null;
                                            }
                                            FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(toastWidth, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                            // The popup sits 90 dp below the top on large screens
                                            // and 58 dp below it otherwise.
                                            toastParams.topMargin = playerActivity.dp(playerActivity.isLargeScreen() ? 90 : 58);
                                            parent.addView(toast, toastParams);
                                            toast.animate().alpha(1.0f).translationY(0.0f).setDuration(170L)
                                                    .withEndAction(new PlayerOverlayTask(toast, playerActivity, 0))
                                                    .start();
                                        }
                                    }
                                    // Media messages also pop up as a large reaction image
                                    JSONObject media = message.optJSONObject("media");
                                    // This block runs for every newly seen id, whether or not a
                                    // chat list exists or a popup was shown. It also covers the
                                    // user's own messages, as long as the member is still in the
                                    // room.
                                    if (media != null) {
                                        if (!UiFactory.isTrueString(media, "url", "optString(...)")) {
                                            String mediaUrl = media.optString("url");
                                            Intrinsics.checkNotNull(mediaUrl);
                                            boolean isBlank = StringUtils.isBlank(mediaUrl);
                                            if (!isBlank && playerActivity.inRoom) {
                                                ImageView reaction = new ImageView(playerActivity);
                                                reaction.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                reaction.setAlpha(0.0f);
                                                reaction.setScaleX(0.75f);
                                                reaction.setScaleY(0.75f);
                                                reaction.setBackground(playerActivity.roundedBackground(24, 170, 42));
                                                playerActivity.loadImage(mediaUrl, reaction);
                                                ViewGroup parent = playerActivity.root;
                                                if (parent == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("root");
                                                    throw null;
                                                }
                                                FrameLayout.LayoutParams reactionParams = new FrameLayout.LayoutParams(playerActivity.dp(150), playerActivity.dp(150), Gravity.CENTER);
                                                // The reaction is centred in root and then pushed
                                                // right by a 220 dp left margin.
                                                reactionParams.leftMargin = playerActivity.dp(220);
                                                parent.addView(reaction, reactionParams);
                                                // The reaction fades and grows from 75% to full size
                                                // over 180 ms, after which ImageFadeRunnable (kind
                                                // 0) runs.
                                                reaction.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(180L)
                                                        .withEndAction(new ImageFadeRunnable(reaction, playerActivity, 0))
                                                        .start();
                                            }
                                        }
                                    }
                                    Dialog chatDialog = playerActivity.chatDialog;
                                    // Each newly seen message adds one unread while the chat
                                    // dialog is missing or hidden, including the user's own
                                    // messages.
                                    boolean isOpen = chatDialog != null && chatDialog.isShowing();
                                    if (!isOpen) {
                                        playerActivity.unreadMessageCount += 1;
                                    }
                                }
                            }
                        }
                    }
                    // Keep only the most recent message ids
                    while (collection.size() > 220) {
                        Iterator it = collection.iterator();
                        if (it.hasNext()) {
                            long oldId = ((Number) it.next()).longValue();
                            collection.remove(oldId);
                        } else {
                            throw new NoSuchElementException("Collection is empty.");
                        }
                    }
                    // The badge is refreshed once per sync, after all unread increments.
                    playerActivity.refreshChatBadge();
                    JSONArray membersArray = payload.optJSONArray("members");
                    // The member list is replaced only when the response carries one; otherwise
                    // the last list is kept.
                    if (membersArray != null) {
                        playerActivity.partyMembers = membersArray;
                    }
                    // Hosts never apply the received playback state, since they are the source of
                    // it.
                    if (!playerActivity.isHost) {
                        JSONObject state = payload.optJSONObject("state");
                        // Without a server time, the local clock plus the estimated offset is used
                        // as the state's timestamp.
                        long stateServerTime = payload.optLong("server_time_ms", now + playerActivity.serverClockOffset);
                        // A cold start from the host state happens only when following is on, the
                        // state exists and is not paused (a missing paused flag counts as paused),
                        // the room gave a non-blank shared URL, and either playback has not
                        // started or no player exists.
                        if (playerActivity.followHostPlayback && state != null && !state.optBoolean("paused", true) && !StringUtils.isBlank((CharSequence) sharedSource.value) && (!playerActivity.playbackStarted || playerActivity.mediaPlayer == null)) {
                            playerActivity.playbackStarted = true;
                            playerActivity.sourceSwitchPending = true;
                            Dialog dialog = playerActivity.waitDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            String sharedSourceValue = (String) sharedSource.value;
                            playerActivity.currentSourceUrl = sharedSourceValue;
                            double currentTimeSeconds = state.optDouble("current_time", 0.0);
                            // Negative positions are clamped to 0 and seconds become milliseconds;
                            // for example, 12.5 becomes 12500.
                            long savedTimeMs = (long) ((currentTimeSeconds < 0 ? 0.0 : currentTimeSeconds) * 1000.0);
                            playerActivity.startPositionMs = savedTimeMs;
                            // Cleared so the host's position above is used rather than a locally
                            // saved one.
                            playerActivity.useSavedPosition = false;
                            playerActivity.playSource(sharedSourceValue);
                            // About 320 ms after playSource, PlayerPositionTask gets the same
                            // state and server time to re-align the position.
                            handler.postDelayed(new PlayerPositionTask(playerActivity, state, stateServerTime), 320L);
                        } else if (state != null) {
                            // A member already playing, or one not following the host, gets the
                            // state applied directly.
                            playerActivity.applyPartyState(stateServerTime, state);
                        }
                    }
                    playerActivity.onPartySyncFinished();
                } else {
                    // Only a 404 or an error of room_expired ends the session here; any other
                    // failure just finishes the sync and leaves polling running.
                    if (result.code == 404 || Intrinsics.areEqual(payload != null ? payload.optString("error") : null, "room_expired")) {
                        playerActivity.inRoom = false;
                        // Removing the poll callback stops further sync requests from being
                        // scheduled on this handler.
                        handler.removeCallbacks(playerActivity.partyPollRunnable);
                        String error = result.message;
                        // The server message is shown if it is non-blank, otherwise a fixed
                        // fallback text; duration 1 is Toast.LENGTH_LONG.
                        String errorMessage = StringUtils.isBlank(error) ? "اتاق Watch Party پایان یافت" : error;
                        Toast.makeText(playerActivity, errorMessage, 1).show();
                    }
                    playerActivity.onPartySyncFinished();
                }
                // The sync path always returns the shared EmptyResult instance, whether it
                // succeeded or failed.
                return EmptyResult.instance;
        }
    }
}
