/*
 * Handles the submit click for three forms, chosen by kind: the auth card's register or login
 * button, the subtitle settings dialog's save button, and the comment editor's send button. Each
 * constructor stores its widgets and holders in the same generic fields, and onClick casts them
 * back according to kind. The auth and comment paths validate input locally, then hand a task and
 * a result handler to ApiClient.enqueue. The subtitle path writes preferences and closes its
 * dialog without a network call.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import org.json.JSONObject;

public final class FormSubmitClickListener implements View.OnClickListener {
    /**
     * These fields hold different objects per kind, so their names do not fit every use: for kind
     * 0, data is the submit button and options the password box; for kind 2, data is the item and
     * options the spoiler flag. Any change to a constructor's assignments must match the casts in
     * onClick.
     */
    public final int kind; public final Activity activity; public final Object data, inputA, inputB, options, view, inputC, inputD;

    // kind 0: register/login button of the auth card
    public FormSubmitClickListener(AuthActivity activity, LinearLayout submitButton, EditText usernameBox, EditText emailBox, EditText passwordBox, EditText confirmBox, TextView submitLabel, EditText loginBox) {
        kind = 0;
        this.activity = activity;
        this.data = submitButton;
        this.inputA = usernameBox;
        this.inputB = emailBox;
        this.options = passwordBox;
        this.inputC = confirmBox;
        this.view = submitLabel;
        this.inputD = loginBox;
    }

    // kind 1: save button of the subtitle settings dialog
    public FormSubmitClickListener(MainActivity activity, BooleanHolder enabled, IntRef textColor, ValueHolder backgroundMode, ValueHolder fontMode, BooleanHolder bold, IntRef scale, ValueHolder dialog) {
        kind = 1;
        this.activity = activity;
        this.data = enabled;
        this.inputA = textColor;
        this.inputB = backgroundMode;
        this.options = fontMode;
        this.inputC = bold;
        this.inputD = scale;
        this.view = dialog;
    }

    // kind 2: send button of the comment editor
    public FormSubmitClickListener(EditText saveInput, MainActivity activity, TextView tvCommentStatus, JSONObject item, JSONObject comment, BooleanHolder spoiler, ValueHolder dialogHolder, Producer refreshPosts) {
        kind = 2;
        this.inputA = saveInput;
        this.activity = activity;
        this.view = tvCommentStatus;
        this.data = item;
        this.inputB = comment;
        this.options = spoiler;
        this.inputC = dialogHolder;
        this.inputD = refreshPosts;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
            final AuthActivity authActivity = (AuthActivity) activity;
            // Ignores clicks while the activity reports loading, so repeated taps during a request
            // do nothing.
            if (authActivity.loading) return;
            final LinearLayout layout = (LinearLayout) data;

            layout.animate().cancel();
            // Gives press feedback by shrinking the button to 0.97 over 55 ms; the end action is
            // handed to ViewAnimator with the same layout.
            layout.animate().scaleX(0.97f).scaleY(0.97f).setDuration(55).withEndAction(new ViewAnimator(layout, 0)).start();

            EditText passwordBox = (EditText) options;
            TextView button = (TextView) view;
            if (authActivity.registerMode) {
                EditText usernameBox = (EditText) inputA;
                EditText emailBox = (EditText) inputB;
                EditText confirmBox = (EditText) inputC;

                // Registration can be switched off through Session; this check comes before the
                // fields are read, so no validation message appears when the feature is off.
                if (!Session.isRegistrationEnabled(authActivity)) {
                    authActivity.showMessage("\u062B\u0628\u062A\u200C\u0646\u0627\u0645 \u0627\u0632 \u067E\u0646\u0644 \u0645\u062F\u06CC\u0631\u06CC\u062A \u063A\u06CC\u0631\u0641\u0639\u0627\u0644 \u0634\u062F\u0647 \u0627\u0633\u062A", true);
                    break;
                }

                // Username and email are trimmed before checking, but the password and its
                // confirmation are taken exactly as typed, so surrounding spaces count toward the
                // 8-character minimum and must match.
                final String username = StringUtils.trim(usernameBox.getText().toString()).toString();
                final String email = StringUtils.trim(emailBox.getText().toString()).toString();
                final String password = passwordBox.getText().toString();
                final String confirm = confirmBox.getText().toString();

                // Checks run in this order and stop at the first failure, showing one message:
                // username at least 3 characters, email matching Patterns.EMAIL_ADDRESS, password
                // at least 8 characters, confirmation equal to the password. For example, the
                // username "ab" is rejected before the email is looked at.
                if (username.length() < 3) {
                    authActivity.showMessage("\u0646\u0627\u0645 \u06A9\u0627\u0631\u0628\u0631\u06CC \u0628\u0627\u06CC\u062F \u062D\u062F\u0627\u0642\u0644 \u06F3 \u06A9\u0627\u0631\u0627\u06A9\u062A\u0631 \u0628\u0627\u0634\u062F", true);
                    break;
                } if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    authActivity.showMessage("\u0627\u06CC\u0645\u06CC\u0644 \u0645\u0639\u062A\u0628\u0631 \u0648\u0627\u0631\u062F \u06A9\u0646\u06CC\u062F\u061B \u0646\u0645\u0648\u0646\u0647: name@example.com", true);
                    break;
                } if (password.length() < 8) {
                    authActivity.showMessage("\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0628\u0627\u06CC\u062F \u062D\u062F\u0627\u0642\u0644 \u06F8 \u06A9\u0627\u0631\u0627\u06A9\u062A\u0631 \u0628\u0627\u0634\u062F", true);
                    break;
                } if (!password.equals(confirm)) {
                    authActivity.showMessage("\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0648 \u062A\u06A9\u0631\u0627\u0631 \u0622\u0646 \u06CC\u06A9\u0633\u0627\u0646 \u0646\u06CC\u0633\u062A", true);
                    break;
                }

                // The request starts only after every check passes; AuthResultHandler in mode 0
                // receives the register result, and DeferredTask in mode 0 carries all four
                // values.
                authActivity.setLoading(button, true);

                Transformer resultCallback1;
                resultCallback1 = new AuthResultHandler(authActivity, button, 0);

                DeferredTask deferredTask;
                deferredTask = new DeferredTask(authActivity, username, email, password, confirm, 0);

                ApiClient.enqueue(resultCallback1, deferredTask);
                break;
            }

            EditText loginBox = (EditText) inputD;

            // Login is allowed when the config has no login_enabled key, because optBoolean
            // defaults to true here; only an explicit false blocks it.
            if (!Session.getConfig(authActivity).optBoolean("login_enabled", true)) {
                authActivity.showMessage("\u0648\u0631\u0648\u062F \u0627\u0632 \u067E\u0646\u0644 \u0645\u062F\u06CC\u0631\u06CC\u062A \u0645\u0648\u0642\u062A\u0627\u064B \u063A\u06CC\u0631\u0641\u0639\u0627\u0644 \u0634\u062F\u0647 \u0627\u0633\u062A", true);
                break;
            }

            final String identifier = StringUtils.trim(loginBox.getText().toString()).toString();
            final String password = passwordBox.getText().toString();
            // The identifier is trimmed and the password is not; both must be non-blank, otherwise
            // the message below is shown.
            if (!StringUtils.isBlank(identifier) && !StringUtils.isBlank(password)) {
                authActivity.setLoading(button, true);

                Transformer resultCallback1;
                resultCallback1 = new AuthResultHandler(authActivity, button, 1);

                LoginTask loginTask;
                loginTask = new LoginTask(authActivity, identifier, password, 0);
                ApiClient.enqueue(resultCallback1, loginTask);
                break;
            }

            authActivity.showMessage("\u0646\u0627\u0645 \u06A9\u0627\u0631\u0628\u0631\u06CC \u06CC\u0627 \u0627\u06CC\u0645\u06CC\u0644 \u0648 \u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0631\u0627 \u06A9\u0627\u0645\u0644 \u0648\u0627\u0631\u062F \u06A9\u0646\u06CC\u062F", true);
            break;
        }

            case 1: {
            MainActivity mainActivity = (MainActivity) activity;
            // All six settings go into one editor and one apply(), which updates the in-memory
            // preferences at once and writes to disk in the background, so the values are already
            // stored when the dialog closes and applySubtitleSettings runs.
            mainActivity.getPrefs().edit().putBoolean("subtitle_enabled", ((BooleanHolder) data).value)
                    .putInt("subtitle_text_color", ((IntRef) inputA).element)
                    .putString("subtitle_background_mode", (String) ((ValueHolder) inputB).value)
                    .putString("subtitle_font_mode", (String) ((ValueHolder) options).value)
                    .putBoolean("subtitle_bold", ((BooleanHolder) inputC).value)
                    .putInt("subtitle_scale", ((IntRef) inputD).element).apply();
            AlertDialog dialog = (AlertDialog) ((ValueHolder) view).value;
            // The dialog holder must be filled before this button is clicked; an empty holder
            // throws instead of leaving the dialog open.
            if (dialog == null) { Intrinsics.throwUninitializedPropertyAccessException("dialog"); throw null; }

            dialog.dismiss();
            MessageUtils.show(mainActivity, "\u062A\u0646\u0638\u06CC\u0645\u0627\u062A \u0632\u06CC\u0631\u0646\u0648\u06CC\u0633 \u0630\u062E\u06CC\u0631\u0647 \u0634\u062F", MessageUtils.MessageType.SUCCESS);
            mainActivity.applySubtitleSettings();
            return;
        }

            default: {
            String commentText = StringUtils.trim(((EditText) inputA).getText().toString()).toString();
            MainActivity mainActivity = (MainActivity) activity;
            // Comments shorter than 3 characters after trimming are rejected with a short toast
            // (duration 0 is Toast.LENGTH_SHORT) before any UI state changes.
            if (commentText.length() < 3) {
                Toast.makeText(mainActivity, "\u0645\u062A\u0646 \u062F\u06CC\u062F\u06AF\u0627\u0647 \u062E\u06CC\u0644\u06CC \u06A9\u0648\u062A\u0627\u0647 \u0627\u0633\u062A", 0).show();
                return;
            }

            TextView statusView = (TextView) view;
            // Disables and dims the status view so the send cannot be repeated while pending;
            // ResultHandler receives this view along with the dialog holder and refresh callback.
            statusView.setEnabled(false);
            statusView.setAlpha(0.65f);
            // optLong yields 0 when the comment has no id.
            long id = ((JSONObject) inputB).optLong("id");
            boolean spoiler = ((BooleanHolder) options).value;

            ResultHandler resultHandler;
            resultHandler = new ResultHandler(statusView, mainActivity, (ValueHolder) inputC, (Producer) inputD, 0);

            JSONObject item;
            item = (JSONObject) data;
            // not signed in: report an unauthorized result without calling the server
            if (!Session.isLoggedIn(mainActivity)) {
                // Passes a failed result with status 401 to the same handler, so the signed-out
                // case takes the same path as a rejected server call.
                resultHandler.transform(new ApiClient.ApiResult(false, "\u0627\u0628\u062A\u062F\u0627 \u0648\u0627\u0631\u062F \u062D\u0633\u0627\u0628 \u0634\u0648\u06CC\u062F", 401, 2));
                return;
            }
            ApiClient.enqueue(resultHandler, new CommentEditTask(mainActivity, item, id, commentText, spoiler));
        }
        }
    }
}
