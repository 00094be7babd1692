/*
 * Checks that a report reason has been chosen, then locks the send button and queues a comment
 * report whose callback gets the same dialog holder. The reason holder is read at each tap, not
 * copied at construction, so a reason set after the listener is built still counts.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import org.json.JSONObject;

/**
 * Send button of the report-comment dialog: reads the chosen reason and the note at tap time and
 * posts the report; the reply closes the dialog on success.
 */
public final class ReportSubmitListener implements View.OnClickListener {
    public final TextView button;
    public final MainActivity activity;
    public final JSONObject comment;
    public final long commentId;
    public final ValueHolder reasonHolder;
    public final EditText noteInput;
    public final ValueHolder dialogHolder;

    public ReportSubmitListener(TextView button, MainActivity activity, JSONObject comment, long commentId, ValueHolder reasonHolder, EditText noteInput, ValueHolder dialogHolder) {
        this.button = button;
        this.activity = activity;
        this.comment = comment;
        this.commentId = commentId;
        this.reasonHolder = reasonHolder;
        this.noteInput = noteInput;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(View view) {
        String reason = (String) reasonHolder.value;
        // A null, empty or whitespace-only reason shows a warning and sends nothing; the button
        // stays enabled.
        if (StringUtils.isBlank(reason)) {
            MessageUtils.show(activity, Localizer.localize(activity, "دلیل گزارش را انتخاب کنید", "Choose a reason"), MessageUtils.MessageType.WARNING);
            return;
        }
        // Disabling and dimming the button before enqueueing stops a second tap from sending a
        // duplicate report while the first is pending; this method never re-enables it.
        button.setEnabled(false);
        button.setAlpha(0.6f);
        // The note is sent as typed, untrimmed, and may be empty.
        ApiClient.enqueue(new DialogRequestCallback(button, activity, dialogHolder, 0), new CommentAction(activity, comment, commentId, reason, noteInput.getText().toString(), 0));
    }
}
