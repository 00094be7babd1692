/*
 * Click handler for one saved item, whose behaviour is chosen by action: 0 removes the item from
 * the saved list named by argument, 1 opens it in its archive, and any other value opens its local
 * file or, for an id starting with "tt", a title-details screen. Every branch reads the item JSON
 * and calls back into MainActivity for storage, sync, messages and navigation.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;


public final class SavedItemClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; the three-argument constructor always sets 2, which falls to
     * the default branch.
     */
    public final int action;

    public SavedItemClickListener(MainActivity mainActivity, String str, JSONObject jSONObject, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.argument = str;
        this.item = jSONObject;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            int i5 = this.action;
            MainActivity mainActivity = this.activity;
            JSONObject jSONObject = this.item;
            String str = this.argument;
            switch (i5) {
                case 0:
                    // The item's stored _key identifies it; when blank, the activity computes a
                    // key from the item instead.
                    String optString = jSONObject.optString("_key");
                    if (StringUtils.isBlank(optString)) {
                        optString = mainActivity.itemKey(jSONObject);
                    }
                    // Rebuilds the list without every entry whose _key equals that key, so
                    // duplicates are all dropped, then saves it under the same name.
                    ArrayList savedItems = mainActivity.readJsonList(str);
                    ArrayList arrayList = new ArrayList();
                    Iterator it = savedItems.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (!Intrinsics.areEqual(((JSONObject) next).optString("_key"), optString)) {
                            arrayList.add(next);
                        }
                    }
                    mainActivity.saveList(str, arrayList);
                    // For the favorites list of a logged-in user, the key is also added to the
                    // stored set of removed watchlist keys before ApiClient.sync is started.
                    if (str.equals("favorites") && Session.isLoggedIn(mainActivity)) {
                        LinkedHashSet removedKeys = Session.removedWatchlistKeys(mainActivity);
                        removedKeys.add(optString);
                        Session.saveRemovedKeys(mainActivity, removedKeys);
                        ApiClient.sync(mainActivity, true, new DispatchFunction(16));
                    }
                    MessageUtils.show(mainActivity, "\u062d\u0630\u0641 \u0634\u062f", MessageUtils.MessageType.INFO);
                    mainActivity.refreshCurrentScreen();
                    return;
                case 1:
                    // The archive comes from the item's archive field, defaulting to the
                    // activity's current archive; it is resolved twice, once for openItem and once
                    // for resolveTarget.
                    mainActivity.openItem(MainActivity.archiveOf(jSONObject.optInt("archive", mainActivity.currentArchive)), str, mainActivity.resolveTarget(MainActivity.archiveOf(jSONObject.optInt("archive", mainActivity.currentArchive)), str), MainActivity.describeItem(jSONObject));
                    return;
                default:
                    String optString2 = jSONObject.optString("local_url");
                    String optString3 = jSONObject.optString("id");
                    // A non-blank local_url takes precedence over the id.
                    if (!StringUtils.isBlank(optString2)) {
                        mainActivity.openLocalFile(mainActivity.toLocalUri(optString2), null);
                        return;
                    } else if (StringExtensions.startsWith(optString3, "tt", false)) {
                        // An id starting with tt is passed on as both id and imdb_code in a new
                        // item for archive 2, type movie, with argument as the title; any other id
                        // does nothing.
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("archive", 2);
                        jSONObject2.put("id", optString3);
                        jSONObject2.put("imdb_code", optString3);
                        jSONObject2.put("type", "movie");
                        jSONObject2.put("title", str);
                        mainActivity.openTitleDetails(jSONObject2);
                        return;
                    } else {
                        return;
                    }
            }
        } catch (JSONException e) {
            // JSONObject.put declares JSONException; it is rethrown unwrapped so onClick keeps the
            // OnClickListener signature.
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds the default-branch handler, where argument serves as the title for the details item.
     */
    public SavedItemClickListener(JSONObject item, MainActivity activity, String argument) {
        this.action = 2;
        this.item = item;
        this.activity = activity;
        this.argument = argument;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the original exception object is thrown unchanged.
        throw (T) thrown;
    }

    public final MainActivity activity;

    public final String argument;

    public final JSONObject item;
}
