/*
 * Handles a dialog button press for an activity, with kind choosing the action. Kind 0 clears
 * notifications on a MainActivity: under the NotificationStore lock it adds every positive
 * notification id to the stored local_ids set and saves an empty list. It then records the highest
 * dismissed remote id, and either reloads locally or sends an API call when a session is logged
 * in. Kind 1 empties the memory cache and two cache folders, and any other kind keeps a
 * PlayerActivity on its current episode.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.LruCache;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public DialogClickHandler(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Each case casts the activity to the type its action needs, so a kind that does not match
        // the activity given to the constructor throws ClassCastException.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                NotificationStore.instance.getClass();
                Intrinsics.checkNotNullParameter(mainActivity, "context");
                // While this lock is held, no other block synchronized on the same object can run
                // between the load and the save of the empty list.
                synchronized (NotificationStore.lock) {
                    ArrayList notifications = NotificationStore.loadAll(mainActivity);
                    ArrayList arrayList = new ArrayList(CollectionUtils.sizeOf(notifications));
                    Iterator it = notifications.iterator();
                    while (it.hasNext()) {
                        arrayList.add(Long.valueOf(((JSONObject) it.next()).optLong("id")));
                    }
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        Object next = it2.next();
                        // Ids of zero or less, including the 0 that optLong returns for a missing
                        // id, are dropped.
                        if (((Number) next).longValue() > 0) {
                            arrayList2.add(next);
                        }
                    }
                    IdSetStore.instance.getClass();
                    LinkedHashSet localIds = IdSetStore.load(mainActivity, "local_ids");
                    ArrayList arrayList3 = new ArrayList();
                    Iterator it3 = arrayList2.iterator();
                    while (it3.hasNext()) {
                        Object next2 = it3.next();
                        if (((Number) next2).longValue() > 0) {
                            arrayList3.add(next2);
                        }
                    }
                    // Because local_ids is a set, an id already recorded is kept only once.
                    localIds.addAll(arrayList3);
                    IdSetStore.save(mainActivity, "local_ids", localIds);
                    NotificationStore.instance.getClass();
                    NotificationStore.saveAll(mainActivity, Constants.EMPTY);
                }
                long lastRemoteId = mainActivity.lastRemoteNotificationId;
                if (lastRemoteId > 0) {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("bankmovie_notification_dismissals", 0);
                    SharedPreferences sharedPreferences2 = mainActivity.getSharedPreferences("bankmovie_notification_dismissals", 0);
                    // Math.max stops the stored marker from moving backwards: a stored 40 and a
                    // last remote id of 25 leave 40.
                    sharedPreferences.edit().putLong("clear_remote_through", Math.max(sharedPreferences2.getLong("clear_remote_through", 0L), lastRemoteId)).apply();
                }
                Session.instance.getClass();
                // Without a session only the local list is reloaded, and no request is made.
                if (!Session.isLoggedIn(mainActivity)) {
                    mainActivity.reloadNotifications();
                    return;
                }
                ApiClient apiClient = ApiClient.instance;
                MainActivityHandler apiCall = new MainActivityHandler(mainActivity, 9);
                apiClient.getClass();
                if (Session.isLoggedIn(mainActivity)) {
                    ApiClient.enqueue(apiCall, new PreloadTask(mainActivity, 6));
                    return;
                } else {
                    // This branch passes the callback a failed result with code 401 directly
                    // instead of enqueueing a request.
                    apiCall.transform(new ApiClient.ApiResult(false, null, 401, 6));
                    return;
                }
            case 1:
                MainActivity activity2 = (MainActivity) this.activity;
                ((LruCache) activity2.memoryCache.getValue()).evictAll();
                Iterator it4 = ListUtils.listOf(new String[]{"movie_detail_cache", "player_payloads"}).iterator();
                while (it4.hasNext()) {
                    File[] listFiles = new File(activity2.getCacheDir(), (String) it4.next()).listFiles();
                    // listFiles returns null when the folder is missing, and that folder is
                    // skipped; only plain files are deleted, and a failure on one file is ignored
                    // so the rest are still tried.
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            try {
                                if (file.isFile()) {
                                    file.delete();
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
                MessageUtils.show(activity2, Localizer.localize(activity2, "کش برنامه پاک شد", "App cache cleared"), MessageUtils.MessageType.SUCCESS);
                return;
            default:
                PlayerActivity playerActivity = (PlayerActivity) this.activity;
                playerActivity.stayOnCurrentEpisode = true;
                playerActivity.showMessage("در همین قسمت می‌مانیم");
                return;
        }
    }
}
