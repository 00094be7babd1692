/*
 * Handles a tap on a notification entry by optionally marking it read and then opening whatever
 * its content points to. Marking read goes one of two ways: a local update of the list held by
 * NotificationStore, done under that store's lock, or, when local marking is off and the id is
 * positive, a request queued through ApiClient with a DispatchFunction as its result handler.
 * Navigation then picks the first match among a downloads screen, a linked item, an http link and
 * the home screen.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.MainActivity;

import java.util.Iterator;

public final  class NotificationClickListener implements android.view.View.OnClickListener {
    public final boolean fromNotification;
    /**
     * JSON whose "id" identifies the notification; only the id is read from it.
     */
    public final org.json.JSONObject item;
    /**
     * Carries the navigation target: "screen", "item", "url" and "apk_url" are read from it.
     */
    public final org.json.JSONObject content;
    public final boolean markAsRead;
    public final MainActivity activity;

    public NotificationClickListener(org.json.JSONObject item, boolean fromNotification, boolean markAsRead, MainActivity activity, org.json.JSONObject content) {
        this.item = item;
        this.fromNotification = fromNotification;
        this.markAsRead = markAsRead;
        this.activity = activity;
        this.content = content;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        try {
            org.json.JSONObject item = this.item;
            boolean fromNotification = this.fromNotification;
            boolean markAsRead = this.markAsRead;
            MainActivity activity = this.activity;
            org.json.JSONObject content = this.content;
            // optLong yields 0 when "id" is missing or not numeric, so such an entry is never sent
            // to the server because of the id > 0 check.
            final long id = item.optLong("id");
            if (fromNotification) {
                if (markAsRead) {
                    NotificationStore.instance.getClass();
                    Intrinsics.checkNotNullParameter(activity, "context");
                    // Load, change and save happen under one lock, so another writer holding the
                    // same lock cannot save between the load and the save and have its change
                    // lost.
                    synchronized (NotificationStore.lock) {
                        java.util.ArrayList notifications = NotificationStore.loadAll(activity);
                        Iterator iterator = notifications.iterator();
                        int index = 0;
                        // Linear search for the first entry with the same id; index ends as -1
                        // when none match, and then nothing is saved.
                        while (true) {
                            if (!iterator.hasNext()) {
                                index = -1;
                                break;
                            } else if (((org.json.JSONObject) iterator.next()).optLong("id") == id) {
                                break;
                            } else {
                                index++;
                            }
                        }
                        if (index >= 0) {
                            // Rebuilds the entry from its JSON text and sets the flag on that
                            // fresh copy, which then replaces the entry at the same position.
                            org.json.JSONObject updated = new org.json.JSONObject(((org.json.JSONObject) notifications.get(index)).toString());
                            updated.put("is_read", true);
                            notifications.set(index, updated);
                            NotificationStore.instance.getClass();
                            NotificationStore.saveAll(activity, notifications);
                        }
                    }
                } else if (id > 0) {
                    ApiClient apiClient = ApiClient.instance;
                    DispatchFunction dispatchFunction = new DispatchFunction(14);
                    apiClient.getClass();
                    Intrinsics.checkNotNullParameter(activity, "context");
                    Session.instance.getClass();
                    // Logged-out users get an immediate failed result with code 401, passed
                    // straight to the handler, and no request is queued.
                    if (!Session.isLoggedIn(activity)) {
                        dispatchFunction.transform(new ApiClient.ApiResult(false, null, 401, 6));
                    } else {
                        ApiClient.enqueue(dispatchFunction, new NotificationTask(activity, id, 0));
                    }
                }
            }
            org.json.JSONObject linkedItem = content.optJSONObject("item");
            String url = content.optString("url");
            // optString returns "" for a missing key, so a missing or blank "url" falls back to
            // "apk_url"; if both are missing, url is "" and the null check below still passes.
            if (StringUtils.isBlank(url)) {
                url = content.optString("apk_url");
            }
            // Precedence: a "downloads" screen wins over a linked item, which wins over a url;
            // e.g. content with screen "downloads" and an http url opens downloads and ignores the
            // url.
            if (Intrinsics.areEqual(content.optString("screen"), "downloads")) {
                activity.startActivity(new android.content.Intent(activity, (Class<?>) DownloadsActivity.class));
            } else if (linkedItem != null && linkedItem.length() > 0) {
                activity.openItem(linkedItem);
            } else {
                Intrinsics.checkNotNull(url);
                if (StringExtensions.startsWith(url, "http", true)) {
                    activity.openExternalUrl(url, null);
                } else {
                    activity.openHome();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged.
        throw (T) thrown;
    }
}
