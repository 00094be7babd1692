/*
 * Click handler that dismisses one notification, identified by its "id" field, and then reloads
 * the activity's notification list. A local item has its id added to the "local_ids" set and is
 * removed from the stored notification list while NotificationStore.lock is held. A remote item is
 * handled only when its id is positive: the id goes into "remote_ids", the item is dismissed under
 * an "admin-push:" key, and the dismissal is sent through ApiClient, or answered with a failed 401
 * result when no session exists.
 */
package app.ui;

import android.view.View;
import android.view.ViewParent;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class PushClickListener implements View.OnClickListener {
    public final JSONObject item;
    public final boolean isLocal;
    public final MainActivity activity;

    public PushClickListener(MainActivity activity, JSONObject item, boolean isLocal) {
        this.item = item;
        this.isLocal = isLocal;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        JSONObject item = this.item;
        boolean isLocal = this.isLocal;
        MainActivity activity = this.activity;
        ViewParent parent = view.getParent();
        if(parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // optLong gives 0 when "id" is missing or not numeric, so such items skip the id sets; a
        // local item with id 0 still removes every stored entry whose id also reads as 0.
        long id = item.optLong("id");
        if(isLocal) {
            Intrinsics.checkNotNullParameter(activity, "context");
            // Holding the lock makes the id-set update and the read, filter and write of the
            // stored list one step with respect to other code that takes the same lock.
            synchronized(NotificationStore.lock) {
                if(id > 0L) {
                    LinkedHashSet ids = IdSetStore.load(activity, "local_ids");
                    ids.add(id);
                    IdSetStore.save(activity, "local_ids", ids);
                }
                ArrayList stored = NotificationStore.loadAll(activity);
                ArrayList remaining = new ArrayList<>();
                for(Object entry : stored) {
                    if(((JSONObject)entry).optLong("id") == id) {
                        continue;
                    }
                    remaining.add(entry);
                }
                NotificationStore.saveAll(activity, remaining);
            }
            activity.reloadNotifications();
        } else if(id > 0L) {
            Intrinsics.checkNotNullParameter(activity, "context");
            if(id > 0L) {
                LinkedHashSet ids = IdSetStore.load(activity, "remote_ids");
                ids.add(id);
                IdSetStore.save(activity, "remote_ids", ids);
            }
            NotificationStore.dismiss(activity, "admin-push:" + id);
            activity.reloadNotifications();
            MainActivityHandler apiCall = new MainActivityHandler(activity, 8);
            // Without a login the handler is fed a failed result with code 401 directly, so no
            // request is queued.
            if(!Session.isLoggedIn(activity)) {
                apiCall.transform(new ApiClient.ApiResult(false, null, 401, 6));
            } else {
                ApiClient.enqueue(apiCall, new NotificationTask(activity, id, 1));
            }
        }
    }
}
