package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

/**
 * One listener class serves several click handlers; kind selects how target is cast and what it
 * does, so kind and target type must match or onClick throws ClassCastException.
 */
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
        switch(this.kind) {
            case 0: {
                int classState = MainActivity.classState;
                // Kind 0 clears the field and moves focus back to it.
                EditText text = (EditText)target;
                text.setText("");
                text.requestFocus();
                return;
            }
            case 1: {
                int classState = MainActivity.classState;
                ((Producer)target).compute();
                return;
            }
            case 2: {
                int classState = MainActivity.classState;
                ((MainMenuAction)target).compute();
                return;
            }
            case 3: {
                int classState = MainActivity.classState;
                ((DeferredMenuSelection)target).compute();
                return;
            }
            case 4: {
                int classState = MainActivity.classState;
                ((AlertDialog)target).dismiss();
                return;
            }
            case 5: {
                int classState = MainActivity.classState;
                ((CommentAction)target).compute();
                return;
            }
            case 6: {
                int classState = MainActivity.classState;
                ((MainActivityAction)target).compute();
                return;
            }
            // Kind 7 and any unlisted kind read PlayerActivity state, while kinds 0 to 6 read
            // MainActivity state.
            case 7: {
                int classState = PlayerActivity.classState;
                ((ActionTask3)target).compute();
                return;
            }
        }

        // Any kind outside 0 to 7 falls through to here and expects a PlayerActionTask.
        int classState = PlayerActivity.classState;
        ((PlayerActionTask)target).compute();
    }
}
