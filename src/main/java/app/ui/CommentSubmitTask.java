/*
 * Handles a tap on the comment submit button. The message is built from the trimmed input text and
 * an optional sticker tag taken from the JSON in jsonHolder. A message that is too short is
 * rejected with a warning. Otherwise the button is locked and ApiClient.send gets the payload, the
 * message, and the count, flag and request id read from the shared holders. ResultHandler then
 * receives the outcome, along with the button, the activity, callbackHolder and callback.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.EditText;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CommentSubmitTask implements Transformer {
    public final EditText messageInput;
    public final ValueHolder jsonHolder;
    public final MainActivity activity;
    public final JSONObject payload;
    public final IntRef countState;
    public final BooleanHolder flagState;
    public final Long requestId;
    public final ValueHolder callbackHolder;
    public final Producer callback;

    public CommentSubmitTask(EditText messageInput, ValueHolder jsonHolder, MainActivity activity, JSONObject payload, IntRef countState, BooleanHolder flagState, Long requestId, ValueHolder callbackHolder, Producer callback) {
        this.messageInput = messageInput;
        this.jsonHolder = jsonHolder;
        this.activity = activity;
        this.payload = payload;
        this.countState = countState;
        this.flagState = flagState;
        this.requestId = requestId;
        this.callbackHolder = callbackHolder;
        this.callback = callback;
    }

    @Override
    public final Object transform(final Object buttonObj) {
        // The argument must be the button's LinearLayout. The cast runs before the null check, so
        // any other type fails with ClassCastException.
        final LinearLayout button = (LinearLayout) buttonObj;
        Intrinsics.checkNotNullParameter(button, "button");
        final String commentText = StringUtils.trim(messageInput.getText().toString()).toString();
        final MainActivity mainActivity = activity;
        final JSONObject requestPayload = payload;
        final JSONObject jsonObject = (JSONObject) jsonHolder.value;
        String jsonText = null;
        if (jsonObject != null) {
            mainActivity.getClass();
            jsonText = MainActivity.stickerTag(jsonObject);
        }
        // A null from stickerTag counts as empty text, so the blank checks and the join below
        // always work on a string.
        if (jsonText == null) {
            jsonText = "";
        }
        // A message is rejected only when both checks hold: trimmed text under 3 characters and a
        // blank tag. For example, "hi" with a sticker tag is sent, but "hi" alone gets a warning
        // and no request.
        if (commentText.length() < 3 && StringUtils.isBlank(jsonText)) {
            MessageUtils.show(mainActivity, "متن دیدگاه خیلی کوتاه است", MessageUtils.MessageType.WARNING);
        } else {
            // Only non-blank parts are joined, one per line
            Iterable parts = ListUtils.listOf(new String[]{jsonText, commentText});
            ArrayList nonBlankParts = new ArrayList<>();
            for (Object part : parts) {
                if (!StringUtils.isBlank((String) part)) {
                    nonBlankParts.add(part);
                }
            }
            // The tag comes first, so tag "X" with text "nice" gives "X\nnice", and text alone is
            // sent without a leading newline.
            final String message = CollectionUtils.joinToString(nonBlankParts, "\n");
            // Disabling and dimming the button before the send stops repeat taps while the request
            // is in flight. ResultHandler is handed the button for what follows.
            button.setEnabled(false);
            button.setAlpha(0.65f);
            ApiClient apiClient = ApiClient.instance;
            IntRef intHolder = countState;
            // Count and flag are read at tap time, so later changes to the shared holders do not
            // affect this request.
            int countValue = intHolder.element;
            final boolean flagValue = flagState.value;
            ResultHandler resultHandler = new ResultHandler(button, mainActivity, callbackHolder, callback, 1);
            final Long requestIdValue = requestId;
            apiClient.getClass();
            ApiClient.send(mainActivity, requestPayload, message, countValue, flagValue, requestIdValue, resultHandler);
        }
        // The same empty result is returned whether the comment was sent or rejected.
        return EmptyResult.instance;
    }

}
