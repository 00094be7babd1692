/*
 * Builds a JSON payload for a new comment or a reply on an item and sends it as a POST through
 * ApiClient.request, returning whatever that call returns. Whether parentId is positive decides
 * two things together: the action name, and whether a parent_id key is added. Checked exceptions
 * such as JSONException are rethrown as they are, so compute declares none.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.ApiClient;

import org.json.JSONObject;

public final class CommentPostTask implements Producer {
    public final Context context;
    public final Long parentId;
    public final JSONObject item;
    public final String text;
    public final int rating;
    public final boolean spoiler;

    public CommentPostTask(Context context, Long parentId, JSONObject item, String text, int rating, boolean spoiler) {
        this.context = context;
        this.parentId = parentId;
        this.item = item;
        this.text = text;
        this.rating = rating;
        this.spoiler = spoiler;
    }

    @Override // app.ui.Producer
    public final Object compute() {
        try {
            Long positiveId;
            String action;
            Long l = this.parentId;
            // A null, zero or negative parentId selects comment_add; for example, parentId 7
            // selects comment_reply.
            if (l != null && l.longValue() > 0) {
                action = "comment_reply";
            } else {
                action = "comment_add";
            }
            JSONObject payload = new JSONObject();
            ApiClient.instance.getClass();
            payload.put("item", ApiClient.itemPayload(this.item));
            payload.put("comment", StringUtils.trim(this.text).toString());
            // The rating goes through MathUtils.clamp with bounds 0 and 5, and spoiler is sent as
            // the number 1 or 0 rather than a boolean.
            payload.put("rating", MathUtils.clamp(this.rating, 0, 5));
            payload.put("spoiler", this.spoiler ? 1 : 0);
            // parent_id is added only for a positive parentId, the same test that chose
            // comment_reply, so a reply always carries its parent and a new comment never does.
            if (l != null) {
                if (l.longValue() > 0) {
                    positiveId = l;
                } else {
                    positiveId = null;
                }
                if (positiveId != null) {
                    payload.put("parent_id", l.longValue());
                }
            }
            return ApiClient.request(this.context, action, "POST", payload, true);
        } catch (Throwable thrown) {
            // Every Throwable is caught so that the original exception, not a wrapper, reaches the
            // caller of compute.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
