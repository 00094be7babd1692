/*
 * Producer that posts a comment_edit request carrying the item payload, the comment id and the
 * spoiler flag, and returns whatever ApiClient.request gives back.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import org.json.JSONObject;

/**
 * Turns a comment's spoiler mark on or off; without a comment text the server keeps the text.
 */
public final class CommentEditCall implements Producer {
    public final MainActivity activity;
    public final JSONObject item;
    public final long commentId;
    public final boolean spoiler;

    public CommentEditCall(MainActivity activity, JSONObject item, long commentId, boolean spoiler) {
        this.activity = activity;
        this.item = item;
        this.commentId = commentId;
        this.spoiler = spoiler;
    }

    @Override
    public final Object compute() {
        try {
            // The flag is sent as 1 or 0, not as a JSON boolean.
            JSONObject body = new JSONObject().put("item", ApiClient.itemPayload(this.item)).put("comment_id", this.commentId).put("spoiler", this.spoiler ? 1 : 0);
            return ApiClient.request(this.activity, "comment_edit", "POST", body, true);
        } catch (Exception e) {
            // JSON and request failures reach callers of compute as an unchecked
            // IllegalStateException that wraps the cause.
            throw new IllegalStateException(e);
        }
    }
}
