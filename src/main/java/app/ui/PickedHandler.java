/*
 * Callback for a picked JSON item. It stores the item in the target ValueHolder, updates a
 * TextView and returns EmptyResult.instance. Index 0 sets the view's text to a fixed label, and
 * any other index only makes the view visible.
 */
package app.ui;

import android.widget.TextView;

import org.json.JSONObject;

public final class PickedHandler implements Transformer {
    public final int index;
    public final ValueHolder target;
    public final TextView view;

    public PickedHandler(ValueHolder selectedGalleryItem, TextView tvSelectedGallery, int i) {
        this.index = i;
        this.target = selectedGalleryItem;
        this.view = tvSelectedGallery;
    }

    @Override
    public final Object transform(Object picked) {
        EmptyResult instance = EmptyResult.instance;
        TextView view = this.view;
        ValueHolder target = this.target;
        int index = this.index;
        JSONObject pickedItem = (JSONObject) picked;
        switch (index) {
            case 0:
                target.value = pickedItem;
                view.setText("\u2713 \u06af\u06cc\u0641/\u0627\u0633\u062a\u06cc\u06a9\u0631 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f  \u2022  \u062a\u063a\u06cc\u06cc\u0631");
                return instance;
            default:
                target.value = pickedItem;
                // 0 is View.VISIBLE, which reveals a view that may have stayed hidden until
                // something was picked.
                view.setVisibility(0);
                return instance;
        }
    }
}
