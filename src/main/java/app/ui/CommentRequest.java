/*
 * Producer that posts a comment_vote request with the item payload, the comment id and the vote
 * string as given, and returns ApiClient.request's result to the caller.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import org.json.JSONObject;

/**
 * Sends a like or dislike on a comment; the reply carries the new counts and the user's vote.
 */
public final class CommentRequest implements Producer {
    public final MainActivity activity;
    public final JSONObject item;
    public final long commentId;
    public final String vote;
    public final int kind;

    public CommentRequest(MainActivity activity, JSONObject item, long commentId, String vote, int kind) {
        this.activity = activity;
        this.item = item;
        this.commentId = commentId;
        this.vote = vote;
        this.kind = kind;
    }

    @Override
    public final Object compute() {
        try {
            // The vote text goes to the server unchanged; this class does not check it against any
            // set of allowed values.
            JSONObject body = new JSONObject().put("item", ApiClient.itemPayload(this.item)).put("comment_id", this.commentId).put("vote", this.vote);
            return ApiClient.request(this.activity, "comment_vote", "POST", body, true);
        } catch (Exception e) {
            // JSON and request failures surface as an IllegalStateException that wraps the
            // original exception.
            throw new IllegalStateException(e);
        }
    }
}
