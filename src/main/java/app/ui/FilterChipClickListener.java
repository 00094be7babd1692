/*
 * Handles a tap on a filter chip. It writes the chip's value into slot 0 of one of two shared
 * string arrays, then calls MainActivity.applyFilterSelection with both maps, the label and the
 * list to refresh the display. useFirst decides which array is written; the other array keeps its
 * current value.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class FilterChipClickListener implements View.OnClickListener {
    public final boolean useFirst;
    public final String[] firstValues;
    public final String selectedValue;
    public final String[] secondValues;
    public final LinkedHashMap firstMap;
    public final LinkedHashMap secondMap;
    public final TextView label;
    public final MainActivity activity;
    public final ArrayList list;

    public FilterChipClickListener(boolean z, String[] strArr, String str, String[] strArr2, LinkedHashMap linkedHashMap, LinkedHashMap linkedHashMap2, TextView textView, MainActivity mainActivity, ArrayList arrayList) {
        this.useFirst = z;
        this.firstValues = strArr;
        this.selectedValue = str;
        this.secondValues = strArr2;
        this.firstMap = linkedHashMap;
        this.secondMap = linkedHashMap2;
        this.label = textView;
        this.activity = mainActivity;
        this.list = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String[] strArr = this.firstValues;
        String[] strArr2 = this.secondValues;
        boolean z = this.useFirst;
        String str = this.selectedValue;
        if (z) {
            // The arrays act as shared mutable cells, so both must have at least one element or
            // this write throws.
            strArr[0] = str;
        } else {
            strArr2[0] = str;
        }
        LinkedHashMap linkedHashMap = this.firstMap;
        LinkedHashMap linkedHashMap2 = this.secondMap;
        TextView textView = this.label;
        ArrayList arrayList = this.list;
        // Refreshing runs after the write so that the new selection is what gets rendered.
        MainActivity.applyFilterSelection(linkedHashMap, linkedHashMap2, textView, this.activity, strArr, strArr2, arrayList);
    }
}
