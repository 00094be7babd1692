/*
 * Click handler that asks MainActivity to load another page of search results. It passes along the
 * query, sort, target layouts, seen set and paging values captured when the listener was created.
 * Every field is final, so the page a listener requests is fixed when it is built, and repeated
 * clicks on the same listener request the same page.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class PageClickListener implements View.OnClickListener {
    public final TextView label;
    public final GridLayout grid;
    public final LinearLayout list;
    public final LinearLayout footer;
    public final LinkedHashSet seen;
    public final MainActivity host;
    public final int start;
    public final int end;
    public final int total;
    public final int limit;
    public final int page;
    public final String query;
    public final String sort;
    public final boolean flag;

    public PageClickListener(int start, int end, TextView label, MainActivity host, int page, String query, String sort, LinearLayout list, GridLayout grid, LinearLayout footer, LinkedHashSet seen, int total, int limit, boolean flag) {
        this.start = start;
        this.end = end;
        this.label = label;
        this.host = host;
        this.page = page;
        this.query = query;
        this.sort = sort;
        this.list = list;
        this.grid = grid;
        this.footer = footer;
        this.seen = seen;
        this.total = total;
        this.limit = limit;
        this.flag = flag;
    }

    @Override
    public final void onClick(View view) {
        int next;
        int startValue = this.start;
        // next is end + 1 when start does not exceed end, and start otherwise. For example, start
        // 1 and end 20 gives 21, while start 5 and end 3 gives 5.
        if (startValue <= this.end) {
            next = this.end + 1;
        } else {
            next = startValue;
        }
        TextView textView = this.label;
        LinearLayout linearLayout = this.list;
        GridLayout gridLayout = this.grid;
        LinearLayout linearLayout2 = this.footer;
        LinkedHashSet linkedHashSet = this.seen;
        int limitValue = this.limit;
        boolean flagValue = this.flag;
        // The same seen set is passed on every click, so any changes loadSearchPage makes to it
        // carry over to the next call.
        MainActivity.loadSearchPage(this.page, this.total, limitValue, next, gridLayout, linearLayout, linearLayout2, textView, this.host, this.query, this.sort, linkedHashSet, flagValue);
    }
}
