/*
 * Routes clicks from the main activity's menus and notification screen to one of twelve actions,
 * chosen by an integer code set at construction. Most codes forward straight to a MainActivity
 * method. Code 0 rewrites the stored notifications under a lock, then either queues a server
 * refresh or reloads the list locally. Code 1 asks for confirmation in a dialog whose positive
 * button is a DialogClickHandler, and code 6 shows a loading indicator and runs a DispatchTask on
 * a new thread. Codes outside 0 to 11 open AuthActivity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.MainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MenuClickListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * This constructor always produces action 11, which opens the download tab.
     */
    public MenuClickListener(MainActivity activity, JSONObject po) {
        action = 11;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                // Mark every stored notification as read.
                MainActivity self = (MainActivity) activity;
                // The lock is held across load, edit and save. This way no other code that
                // synchronizes on NotificationStore.lock can save between this read and this write
                // and overwrite the read flags.
                synchronized (NotificationStore.lock) {
                    ArrayList list = NotificationStore.loadAll(self);
                    for (JSONObject object : (ArrayList<JSONObject>) list) {
                        try {
                            object.put("is_read", true);
                        } catch (JSONException ex) {
                            // JSONException is checked, so sneakyThrow rethrows it as it is
                            // instead of wrapping it.
                            throw sneakyThrow(ex);
                        }
                    }
                    NotificationStore.saveAll(self, list);
                }
                // Logged-in users get a PreloadTask queued with a mode-6 MainActivityHandler. If
                // the session is gone by the inner check, the handler instead gets a failed
                // ApiResult with status 401 and no request is made. Logged-out users only reload
                // the list from the store.
                if (Session.isLoggedIn(self)) {
                    MainActivityHandler handler = new MainActivityHandler(self, 6);
                    if (!Session.isLoggedIn(self)) {
                        handler.transform(new ApiClient.ApiResult(false, null, 401, 6));
                    } else {
                        ApiClient.enqueue(handler, new PreloadTask(self, 3));
                    }
                } else {
                    self.reloadNotifications();
                }
                return;
            }
            case 1: {
                // Ask before deleting all notifications.
                MainActivity self = (MainActivity) activity;
                new AlertDialog.Builder(self)
                        .setTitle("\u067e\u0627\u06a9\u200c\u06a9\u0631\u062f\u0646 \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627")
                        .setMessage("\u0647\u0645\u0647 \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 \u062d\u0630\u0641 \u0634\u0648\u0646\u062f\u061f")
                        .setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null)
                        .setPositiveButton("\u062d\u0630\u0641", new DialogClickHandler(self, 0))
                        .show();
                return;
            }
            case 2: {

                ((MainActivity) activity).refreshApp();

                return;
            }
            case 3: {

                ((MainActivity) activity).openExternalUrl(AppLinks.telegramUrl(), "org.telegram.messenger");

                return;
            }
            case 4: {

                ((MainActivity) activity).showMainMenu();

                return;
            }
            case 5: {

                ((MainActivity) activity).recreate();

                return;
            }
            case 6: {
                MainActivity self = (MainActivity) activity;
                // The loading indicator is shown on the click thread first. The DispatchTask,
                // built with code 9 and a ResultCallback around a code-3 MainMenuAction, then runs
                // on a new unpooled thread, so each click starts its own thread.
                self.showLoading();
                ResultCallback callback = new ResultCallback(self, new MainMenuAction(self, 3), 1);
                Thread t = new Thread(new DispatchTask(self, callback, 9));
                t.start();
                return;
            }
            case 7: {

                ((MainActivity) activity).setupUserPhoneNumber();

                return;
            }
            case 8: {

                ((MainActivity) activity).shareTelegram();

                return;
            }
            case 9: {

                ((MainActivity) activity).openExternalUrl(AppLinks.telegramUrl(), "org.telegram.messenger");

                return;
            }
            case 10: {

                ((MainActivity) activity).shareTelegram();

                return;
            }
            case 11: {

                ((MainActivity) activity).openTab("download");

                return;
            }

            // Any unlisted code, for example 12 or -1, lands here and starts AuthActivity with an
            // explicit intent.
            default: {
                Context c = (Context) activity;
                c.startActivity(new Intent(c, AuthActivity.class));
                return;
            }
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(ex) and satisfy
        // flow analysis.
        throw (T) thrown;
    }
}
