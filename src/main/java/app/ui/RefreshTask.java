/*
 * Deferred MainActivity action built by one of two constructors. Kind 0 opens a list page for two
 * strings and a flag. Kind 1 opens a JSON item or, when its flag is set, toggles the item's
 * favorite state and rebuilds the given row from the same item.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class RefreshTask implements Producer {

    public final int kind;
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    /**
     * For kind 0 it is passed on to openListPage; for kind 1 it chooses toggling the favorite over
     * opening the item.
     */
    public final boolean flag;

    public RefreshTask(MainActivity mainActivity, String str, String str2, boolean z) {
        this.kind = 0;
        this.activity = mainActivity;
        this.first = str;
        this.second = str2;
        this.flag = z;
    }

    public RefreshTask(boolean z, MainActivity mainActivity, JSONObject jSONObject, LinearLayout linearLayout) {
        this.kind = 1;
        this.flag = z;
        this.activity = mainActivity;
        this.first = jSONObject;
        this.second = linearLayout;
    }

    @Override
    public final Object compute() {
        EmptyResult emptyResult = EmptyResult.instance;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.kind) {
            case 0:
                // The value 24 is passed through to openListPage unchanged.
                MainActivity.openListPage(this.activity, (String) obj2, (String) obj, this.flag, null, false, 24);
                break;
            default:
                if (!this.flag) {
                    this.activity.openItem((JSONObject) obj2);
                    break;
                } else {
                    this.activity.toggleItemFavorite((JSONObject) obj2);
                    ((LinearLayout) obj).removeAllViews();
                    this.activity.bindItem((LinearLayout) obj, (JSONObject) obj2);
                    break;
                }
        }
        return emptyResult;
    }
}
