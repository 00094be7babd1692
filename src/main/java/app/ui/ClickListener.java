/*
 * Dispatches a view click to one of nine actions chosen by an integer kind fixed at construction,
 * casting the stored target to the type that kind expects. Each branch returns, so only one action
 * runs per click.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind,Object target) {
        this.kind = kind;
        this.target = target;

    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        // Kinds 0 through 7 have their own branches; any other value, including negatives, falls
        // through to the PlayerActionTask call after the switch.
        switch(this.kind) {
            // Clearing then focusing lets the user type a fresh value straight away.
            case 0: {
                EditText text = (EditText)target;
                text.setText("");
                text.requestFocus();
                return;
            }
            case 1: {
                ((Producer)target).compute();
                return;
            }
            case 2: {
                ((MainMenuAction)target).compute();
                return;
            }
            case 3: {
                ((DeferredMenuSelection)target).compute();
                return;
            }
            case 4: {
                ((AlertDialog)target).dismiss();
                return;
            }
            case 5: {
                ((CommentAction)target).compute();
                return;
            }
            case 6: {
                ((MainActivityAction)target).compute();
                return;
            }
            case 7: {
                ((ActionTask3)target).compute();
                return;
            }
        }

        ((PlayerActionTask)target).compute();
    }
}
