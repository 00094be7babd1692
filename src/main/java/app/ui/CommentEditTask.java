/*
 * Performs one of two comment operations, chosen by the constructor that was used. The String
 * constructor sets kind 0, which sends "comment_edit" with the item payload, the id, the trimmed
 * text and the spoiler flag as 1 or 0, then returns the response. The Producer constructor sets
 * kind 1. For a logged-in user it enqueues a CommentEditCall with the spoiler flag inverted, and a
 * ResultCallback wrapping the Producer receives the outcome. A logged-out user gets a failed
 * ApiResult at once instead. The text field holds a String for kind 0 and a Producer for kind 1.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class CommentEditTask implements Producer {
    public final int kind;
    public final Context context;
    public final JSONObject payload;
    public final long commentId;
    public final Object text;
    public final boolean spoiler;

    public CommentEditTask(Context context, JSONObject jSONObject, long j, String str, boolean z) {
        this.kind = 0;
        this.context = context;
        this.payload = jSONObject;
        this.commentId = j;
        this.text = str;
        this.spoiler = z;
    }

    public CommentEditTask(MainActivity mainActivity, JSONObject jSONObject, long j, boolean z, Producer producer) {
        this.kind = 1;
        this.context = mainActivity;
        this.payload = jSONObject;
        this.commentId = j;
        this.spoiler = z;
        // The text field is reused to hold the Producer that is notified when the call completes.
        this.text = producer;
    }

    @Override // app.ui.Producer
    public final Object compute() {
        try {
            Context context = this.context;
            Object obj2 = this.text;
            boolean z2 = this.spoiler;
            switch (this.kind) {
                case 0:
                    JSONObject jSONObject = new JSONObject();
                    ApiClient apiClient = ApiClient.instance;
                    JSONObject jSONObject2 = this.payload;
                    apiClient.getClass();
                    jSONObject.put("item", ApiClient.itemPayload(jSONObject2));
                    jSONObject.put("comment_id", this.commentId);
                    // Leading and trailing whitespace is trimmed before sending, so "  hi " is
                    // sent as "hi".
                    jSONObject.put("comment", StringUtils.trim((String) obj2).toString());
                    jSONObject.put("spoiler", z2 ? 1 : 0);
                    return ApiClient.request(context, "comment_edit", "POST", jSONObject, true);
                default:
                    ApiClient apiClient2 = ApiClient.instance;
                    // Toggles the flag: an object built with spoiler=true enqueues a call with
                    // false, and one built with false enqueues true.
                    boolean z3 = !z2;
                    Producer producer = (Producer) obj2;
                    MainActivity mainActivity = (MainActivity) context;
                    ResultCallback resultCallback = new ResultCallback(mainActivity, producer, 1);
                    apiClient2.getClass();
                    Intrinsics.checkNotNullParameter(mainActivity, "context");
                    JSONObject jSONObject3 = this.payload;
                    Session.instance.getClass();
                    if (!Session.isLoggedIn(mainActivity)) {
                        // The callback receives a 401 failure directly, without any network call.
                        resultCallback.transform(new ApiClient.ApiResult(false, "ابتدا وارد حساب شوید", 401, 2));
                    } else {
                        long j = this.commentId;
                        ApiClient.enqueue(resultCallback, new CommentEditCall(mainActivity, jSONObject3, j, z3));
                    }
                    // The enqueued call's result arrives later through resultCallback; this return
                    // only ends compute.
                    return EmptyResult.instance;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
