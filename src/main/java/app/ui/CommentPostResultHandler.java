/*
 * Handles the result of posting a comment. The submit area is re-enabled whatever the outcome. The
 * server's message is shown as a success or error notice; when it is blank, a localized default is
 * used instead. Only on success is the input cleared, the draft dropped, the status line hidden
 * and the onSubmitted callback run.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.ApiClient.ApiResult;

public final class CommentPostResultHandler implements Transformer {
    public final FrameLayout submitArea;
    public final MainActivity activity;
    public final EditText commentInput;
    public final ValueHolder draft;
    public final TextView statusView;
    public final Producer onSubmitted;

    public CommentPostResultHandler(FrameLayout submitArea, MainActivity activity, EditText commentInput, ValueHolder draft, TextView statusView, Producer onSubmitted) {
        this.submitArea = submitArea;
        this.activity = activity;
        this.commentInput = commentInput;
        this.draft = draft;
        this.statusView = statusView;
        this.onSubmitted = onSubmitted;
    }

    @Override
    public final Object transform(Object o) {
        ApiResult result = (ApiResult) o;
        View view = this.submitArea;
        // This runs on both success and failure, so the user can press submit again after an
        // error.
        view.setEnabled(true);
        view.setAlpha(1.0f);
        String message = result.message;
        boolean blank = StringUtils.isBlank(message);
        MainActivity activity = this.activity;
        boolean success = result.success;
        if (blank) {
            // Fall back to a localized default when the server sent no message
            message = Localizer.localize(activity,
                    success ? "\u062f\u06cc\u062f\u06af\u0627\u0647 \u062b\u0628\u062a \u0634\u062f" : "\u062b\u0628\u062a \u062f\u06cc\u062f\u06af\u0627\u0647 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f",
                    success ? "Comment submitted" : "Could not submit comment");
        }
        MessageUtils.show(activity, message, success ? MessageUtils.MessageType.SUCCESS : MessageUtils.MessageType.ERROR);
        // On failure the typed text and draft are kept, so the comment can be sent again without
        // retyping.
        if (success) {
            this.commentInput.setText("");
            this.draft.value = null;
            // 8 is View.GONE, so the status line also gives up its layout space.
            this.statusView.setVisibility(8);
            this.onSubmitted.compute();
        }
        // The caller gets the shared empty marker rather than a value.
        return EmptyResult.instance;
    }
}
