/*
 * Handles a string submitted against a comment, such as a vote value. It rejects a non-positive
 * comment id with a warning, drops the call while a submission is already busy, and otherwise sets
 * the busy flag and builds a VoteCallback. Signed-out users get that callback fed a local 401
 * result; signed-in users get a CommentRequest enqueued through ApiClient. Every path returns
 * EmptyResult.instance.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import org.json.JSONObject;

public final class CommentSubmitCallback implements Transformer {

    public final long commentId;
    public final MainActivity activity;
    public final BooleanHolder busy;
    public final JSONObject requestJson;
    public final Producer onDone;
    public final JSONObject itemJson;

    public CommentSubmitCallback(long commentId, MainActivity activity, BooleanHolder busy, JSONObject requestJson, Producer onDone, JSONObject itemJson) {
        this.commentId = commentId;
        this.activity = activity;
        this.busy = busy;
        this.requestJson = requestJson;
        this.onDone = onDone;
        this.itemJson = itemJson;
    }

    @Override
    public final Object transform(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "it");
        long j = this.commentId;
        MainActivity mainActivity = this.activity;
        // The id check runs before busy is set, so a rejected id leaves the flag clear for a later
        // attempt.
        if (j <= 0) {
            MessageUtils.show(mainActivity, Localizer.localize(mainActivity, "\u0634\u0646\u0627\u0633\u0647 \u062f\u06cc\u062f\u06af\u0627\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a\u061b \u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627 \u0631\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u06a9\u0646\u06cc\u062f", "Invalid comment id; reload comments"), MessageUtils.MessageType.WARNING);
            return EmptyResult.instance;
        }
        BooleanHolder booleanHolder = this.busy;
        // A second submit while the first is pending is ignored silently.
        if (booleanHolder.value) {
            return EmptyResult.instance;
        }
        // The same holder goes into VoteCallback, so the callback has access to the flag it would
        // need to clear.
        booleanHolder.value = true;
        VoteCallback callback = new VoteCallback(booleanHolder, mainActivity, this.onDone, this.itemJson, str);
        // Dereferencing the instance throws NullPointerException if it is null; the returned class
        // is unused.
        ApiClient.instance.getClass();
        if (!Session.isLoggedIn(mainActivity)) {
            // not signed in: answer the callback directly with an unauthorized result
            callback.transform(new ApiClient.ApiResult(false, "\u0628\u0631\u0627\u06cc \u0631\u0623\u06cc \u062f\u0627\u062f\u0646 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f", 401, 2));
        } else {
            // Signed-in path: the request carries the request JSON, the comment id and the
            // submitted string, and the response goes to the VoteCallback built above.
            ApiClient.enqueue(callback, new CommentRequest(mainActivity, this.requestJson, j, str, 0));
        }
        return EmptyResult.instance;
    }
}
