/*
 * One click listener backs two kinds of settings rows, chosen by constructor, with `items` and
 * `choice` reused under different types. Kind 0 turns a list of MainActivity.Choice entries into
 * label strings and finds the entry whose key equals the producer's current value. It then opens a
 * single-choice dialog with that entry preselected, and a pick flows through DialogClickListener
 * into a CallbackAction wrapping the transformer and TextView. Kind 1 inverts a BooleanHolder,
 * passes the new value to the transformer, and redraws the row with updateToggleView.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Kind 0 shows a single-choice dialog over the given options; kind 1 flips a toggle.
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object items;
    public final Transformer callback;
    public final TextView view;
    public final String title;
    public final Object choice;

    public ClickHandler(MainActivity mainActivity, String str, List list, Producer producer, Transformer transformer, TextView textView) {
        this.kind = 0;
        this.activity = mainActivity;
        this.title = str;
        this.items = list;
        this.choice = producer;
        this.callback = transformer;
        this.view = textView;
    }

    public ClickHandler(BooleanHolder booleanHolder, Transformer transformer, TextView textView, String str, ThemeColors.Theme theme, MainActivity mainActivity) {
        this.kind = 1;
        this.items = booleanHolder;
        this.callback = transformer;
        this.view = textView;
        this.title = str;
        this.choice = theme;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TextView textView = this.view;
        MainActivity mainActivity = this.activity;
        Object choiceSource = this.choice;
        String str = this.title;
        Transformer transformer = this.callback;
        Object itemSource = this.items;
        switch (this.kind) {
            case 0:
                // The current key is read at click time, so the dialog reflects the setting as it
                // is now.
                String selected = (String) ((Producer) choiceSource).compute();
                CallbackAction callbackAction = new CallbackAction(transformer, textView, 2);
                mainActivity.getClass();
                List list = (List) itemSource;
                ArrayList arrayList = new ArrayList(CollectionUtils.sizeOf(list));
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    arrayList.add(((MainActivity.Choice) it.next()).label);
                }
                String[] strArr = (String[]) arrayList.toArray(new String[0]);
                Iterator it2 = list.iterator();
                // This is a linear search by key, and the index becomes -1 when the list runs out
                // without a match.
                int selectedIndex = 0;
                while (true) {
                    if (!it2.hasNext()) {
                        selectedIndex = -1;
                        break;
                    } else if (Intrinsics.areEqual(((MainActivity.Choice) it2.next()).key, selected)) {
                        break;
                    } else {
                        selectedIndex++;
                    }
                }
                if (selectedIndex < 0) {
                    // An unmatched key falls back to the first option. For example, keys ["a","b"]
                    // with current "c" preselect "a".
                    selectedIndex = 0;
                }
                // The cancel button has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(mainActivity).setTitle(str).setSingleChoiceItems(strArr, selectedIndex, new DialogClickListener(list, callbackAction, 3)).setNegativeButton(Localizer.localize(mainActivity, "انصراف", "Cancel"), null).show();
                return;
            default:
                BooleanHolder booleanHolder = (BooleanHolder) itemSource;
                // `^= true` flips the stored flag and yields the new value. For example, false
                // becomes true, and true is passed to the transformer before the view is redrawn.
                transformer.transform(Boolean.valueOf(booleanHolder.value ^= true));
                MainActivity.updateToggleView(booleanHolder, str, (ThemeColors.Theme) choiceSource, mainActivity, textView);
                return;
        }
    }
}
