/*
 * Runs one deferred action each time compute is called. For modes 0 and 1 it asks the MainActivity
 * held as context to load a page with the stored sort and String payload. For any other mode it
 * posts a comments_list request for a JSON item. The JSONObject constructor always chooses the
 * request branch, while the other constructor takes its mode from the caller.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentsLoader implements Producer {
    public final int mode;
    public final Context context;
    public final Object payload;
    public final int page;
    public final String sort;

    /**
     * Fixes mode to 2, so compute builds the comments request for this item.
     */
    public CommentsLoader(Context context, JSONObject item, int page, String sort) {
        this.mode = 2;
        this.context = context;
        this.payload = item;
        this.page = page;
        this.sort = sort;
    }

    @Override
    public final Object compute() {
        try {
            EmptyResult done = EmptyResult.instance;
            Context context = this.context;
            String sort = this.sort;
            int page = this.page;
            Object payload = this.payload;
            switch (this.mode) {
                case 0:
                    ((MainActivity) context).loadPage(page, sort, (String) payload);
                    return done;
                case 1:
                    ((MainActivity) context).loadPage(page, sort, (String) payload);
                    return done;
                default:
                    // The request body asks for 10 comments of the given page and sort, with the
                    // item reduced by ApiClient.itemPayload; the value of ApiClient.request
                    // becomes compute's result.
                    JSONObject request = new JSONObject();
                    ApiClient apiClient = ApiClient.instance;
                    JSONObject item = (JSONObject) payload;
                    apiClient.getClass();
                    request.put("item", ApiClient.itemPayload(item));
                    request.put("page", page);
                    request.put("limit", 10);
                    request.put("sort", sort);
                    return ApiClient.request(this.context, "comments_list", "POST", request, false);
            }
        } catch (JSONException e) {
            // rethrowUnchecked never returns, so this throw is only there to end the method under
            // the language's reachability rules; the JSONException reaches the caller as it is.
            throw rethrowUnchecked(e);
        }
    }

    public CommentsLoader(MainActivity mainActivity, String sort, int page, String payload, int mode) {
        this.mode = mode;
        this.context = mainActivity;
        this.sort = sort;
        this.page = page;
        this.payload = payload;
    }

    // passes a checked exception on unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
        throw (T) error;
    }
}
