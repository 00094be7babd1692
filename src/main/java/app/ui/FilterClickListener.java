package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

/**
 * Click handler for the "load more" control. It forwards its stored state to
 * MainActivity.loadMore, which continues from fromPage.
 */
public final class FilterClickListener implements View.OnClickListener {
    public final int kind;
    public final TextView view;
    public final MainActivity activity;

    public final String category;
    public final String query;
    public final GridLayout grid;
    public final LinearLayout container;

    /**
     * The shared seen set is passed on as is, so items already shown can be recognised across
     * pages.
     */
    public final LinkedHashSet seen;
    public final int fromPage;
    public final int pageSize;


    public FilterClickListener(int kind, int fromPage, int pageSize, GridLayout gridLayout, LinearLayout linearLayout, TextView textView, MainActivity mainActivity, String category, String query, LinkedHashSet seen) {
        this.kind = kind;
        this.view = textView;
        this.activity = mainActivity;
        this.category = category;
        this.query = query;
        this.grid = gridLayout;
        this.container = linearLayout;
        this.seen = seen;
        this.fromPage = fromPage;
        this.pageSize = pageSize;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        TextView textView = this.view;
        String category = this.category;
        String query = this.query;
        GridLayout gridLayout = this.grid;
        LinearLayout linearLayout = this.container;
        LinkedHashSet seenItems = this.seen;
        int pageSize = this.pageSize;
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        // Argument order must match loadMore's signature. Two int fields sit next to kind, so
        // swapping them would still compile.
        MainActivity.loadGridPage(this.fromPage, pageSize, kind, gridLayout, linearLayout, textView, mainActivity, category, query, seenItems);
    }
}
