/*
 * Handles taps for three dialogs, with the mode choosing both the action and how the four untyped
 * fields are cast. Mode 0 nudges a send icon and hands a container to the submit task. Mode 6
 * opens a single-choice dialog of options with the current one checked. Mode 9 stores a chosen
 * reason and passes it to MainActivity.bindOptions. Each mode expects its own argument order, and
 * any other mode throws.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener whose mode picks the action on its four arguments.
 */
public final class CommentDialogClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int mode;

    public CommentDialogClickListener(Object first, Object second, Object third, Object fourth, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The reply dialog's send button: a short nudge of the icon, then the submit task.
                ((ImageView) this.second).animate().scaleX(0.85f).scaleY(0.85f).setDuration(90).withEndAction(() -> ((ImageView) this.second).animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()).start();
                ((CommentSubmitTask) this.fourth).transform((LinearLayout) this.first);
                return;
            case 6:
                // The iterable is copied into a list so options can be reached by position here
                // and handed to the choice listener.
                List options = new ArrayList();
                for (Object option : (Iterable) this.first) {
                    options.add(option);
                }
                ValueHolder sortRef = (ValueHolder) this.third;
                String[] labels = new String[options.size()];
                // Falls back to the first row when no option's code equals the current value; with
                // codes new, top and the current value top, row 1 is checked.
                int checked = 0;
                for (int i = 0; i < labels.length; i++) {
                    DialogOption option = (DialogOption) options.get(i);
                    labels[i] = (String) option.second;
                    // The loop does not stop at a match, so if codes repeat, the last matching row
                    // is the one checked.
                    if (Intrinsics.areEqual(option.first, sortRef.value)) {
                        checked = i;
                    }
                }
                // The choice listener gets the same list plus both holders, so a picked row index
                // maps back to its option.
                new AlertDialog.Builder((MainActivity) this.second).setSingleChoiceItems(labels, checked, new FilterChoiceListener(options, sortRef, (ValueHolder) this.fourth)).show();
                return;
            case 9:
                // The reason is stored in the shared holder before bindOptions runs, so the
                // rebuilt options already see the new choice.
                ValueHolder reasonHolder = (ValueHolder) this.first;
                reasonHolder.value = this.second;
                MainActivity.bindOptions((ArrayList) this.third, reasonHolder, (MainActivity) this.fourth);
                return;
            default:
                // Only modes 0, 6 and 9 are handled here; a listener built with any other mode
                // fails at its first click.
                throw new UnsupportedOperationException("CommentDialogClickListener mode " + this.mode);
        }
    }
}
