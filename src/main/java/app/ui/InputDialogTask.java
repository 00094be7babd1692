/*
 * Runnable posted for an EditText on the auth screen. Mode 0 tries to open the soft keyboard for
 * the field once the activity is alive and the field is attached. If that fails on a television,
 * it opens a single dialog holding a styled copy of the field. Any other mode just calls
 * activity.focusInput. The dialog is stored in activity.inputDialog, which keeps a second copy
 * from opening while one is showing.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.AuthActivity;

public final class InputDialogTask implements Runnable {
    public final AuthActivity activity;
    public final EditText input;
    public final int mode;

    public InputDialogTask(AuthActivity authActivity, EditText editText, int mode) {
        this.mode = mode;
        this.activity = authActivity;
        this.input = editText;
    }

    @Override
    public final void run() {
        EditText editText = this.input;
        AuthActivity activity = this.activity;
        switch (mode) {
            case 0:
                // The task runs later, so the activity may have finished or the field may have
                // been detached in the meantime; touching either then would act on dead UI.
                if (!activity.isFinishing() && !activity.isDestroyed() && editText.isAttachedToWindow()) {
                    Object keyboardShown;
                    try {
                        // The input method service is looked up by name and checked with
                        // instanceof, so an unexpected or null service leaves the manager null
                        // instead of throwing.
                        Object systemService = activity.getSystemService("input_method");
                        InputMethodManager inputMethodManager;
                        if (systemService instanceof InputMethodManager) {
                            inputMethodManager = (InputMethodManager) systemService;
                        } else {
                            inputMethodManager = null;
                        }
                        if (inputMethodManager != null) {
                            // restartInput makes the input method reconnect to this field before
                            // the keyboard is requested.
                            inputMethodManager.restartInput(editText);
                        }
                        // Flag 1 is InputMethodManager.SHOW_IMPLICIT; the result is true only when
                        // a manager exists and reports that the keyboard was shown.
                        keyboardShown = inputMethodManager != null && inputMethodManager.showSoftInput(editText, 1);
                    } catch (Throwable e) {
                        // Any exception from the service is captured as a failure value instead of
                        // escaping the Runnable.
                        keyboardShown = new Result.Failure(e);
                    }
                    // A captured failure counts as "not shown", so an exception also leads to the
                    // TV fallback below.
                    Boolean notShown = Boolean.FALSE;
                    // On TV, fall back to a text input dialog when the soft keyboard could not be shown.
                    if (!(Boolean) (keyboardShown instanceof Result.Failure ? notShown : keyboardShown) && activity.isTelevision() && !activity.isFinishing() && !activity.isDestroyed()) {
                        Dialog dialog = activity.inputDialog;
                        // Only one fallback dialog at a time: a stored dialog that is still
                        // showing blocks a new one.
                        if (dialog == null || !dialog.isShowing()) {
                            // The copy takes the original text, input type and hint, so the user
                            // continues from what is already typed.
                            EditText editText2 = new EditText(activity);
                            editText2.setText(editText.getText());
                            editText2.setInputType(editText.getInputType());
                            editText2.setSingleLine(true);
                            // -1 is opaque white.
                            editText2.setTextColor(-1);
                            editText2.setHintTextColor(Color.rgb(140, 140, 152));
                            editText2.setHint(editText.getHint());
                            editText2.setTextSize(17.0f);
                            // 21 is Gravity.RIGHT (5) combined with Gravity.CENTER_VERTICAL (16),
                            // right-aligning the text for the right-to-left layout.
                            editText2.setGravity(21);
                            editText2.setPadding(activity.dp(16), activity.dp(12), activity.dp(16), activity.dp(12));
                            editText2.setBackground(activity.roundedBackground(Color.rgb(39, 38, 46), 16, Color.argb(120, 255, 255, 255)));
                            // Puts the cursor after the copied text; with "abc" copied it is
                            // placed at index 3.
                            editText2.setSelection(editText2.getText().length());
                            LinearLayout linearLayout = new LinearLayout(activity);
                            // Orientation 1 is vertical and layout direction 1 is right-to-left,
                            // so the title sits above the field.
                            linearLayout.setOrientation(1);
                            linearLayout.setLayoutDirection(1);
                            linearLayout.setPadding(activity.dp(22), activity.dp(20), activity.dp(22), activity.dp(18));
                            linearLayout.setBackground(activity.roundedBackground(Color.rgb(21, 20, 27), 24, Color.argb(110, 255, 255, 255)));
                            TextView textView = new TextView(activity);
                            textView.setText("ورود متن با کنترل تلویزیون");
                            textView.setTextColor(-1);
                            textView.setTextSize(18.0f);
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                            textView.setGravity(5);
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height
                            // fitted to the title.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams.bottomMargin = activity.dp(12);
                            linearLayout.addView(textView, layoutParams);
                            linearLayout.addView(editText2, new LinearLayout.LayoutParams(-1, activity.dp(62)));
                            // The positive button gets a DialogClickListener built on the original
                            // and the copied fields; the negative button has no listener, so it
                            // only closes the dialog.
                            AlertDialog create = new AlertDialog.Builder(activity).setView(linearLayout).setPositiveButton("تأیید", new DialogClickListener(editText, editText2, 0)).setNegativeButton("انصراف", null).create();
                            create.setOnDismissListener(new DismissHandler(activity, 2));
                            Object showResult;
                            try {
                                // show() is wrapped so an exception while attaching the window is
                                // captured as a failure value instead of being thrown.
                                create.show();
                                showResult = EmptyResult.instance;
                            } catch (Throwable e) {
                                showResult = new Result.Failure(e);
                            }
                            if (Result.exceptionOrNull(showResult) != null) {
                                activity.inputDialog = null;
                            }
                            // Posted on the copy after 140 ms with the dialog and activity, so it
                            // runs once the dialog has had time to appear.
                            editText2.postDelayed(new ActivityRunnable(create, editText2, activity), 140L);
                            // Storing the dialog here is what the isShowing check above reads on
                            // the next run.
                            activity.inputDialog = create;
                        }
                    }
                }
                return;
            // Any non-zero mode skips the keyboard logic and defers to the activity's own focus
            // handling.
            default:
                activity.focusInput(editText);
                return;
        }
    }
}
