/*
 * Bundles four small callbacks into one Transformer, picking the behavior by the kind code given
 * at construction and casting target to the type that kind expects. Kind 0 clears ApiClient's
 * pending-request flag and forwards an API result to a wrapped Transformer. Kind 1 pulls a
 * normalized slug out of the URL stored under a given key of a JSONObject. Kind 2 updates an
 * AuthActivity's login prompt and background after a result, and any other kind stores a Boolean
 * into a BooleanHolder. Every kind except 1 returns EmptyResult.instance; kind 1 returns the slug
 * or an empty string.
 */
package app.ui;

import android.net.Uri;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AuthActivity;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ActionCallback implements Transformer {
    /**
     * Selects the branch in transform; the target must have the type that branch casts to, or
     * transform throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActionCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object transform(Object obj) {
        // Kind 1's result stays this empty string when the stored URL is blank or when parsing or
        // normalizing throws.
        Object value = "";
        String str = null;
        String matchedSegment = null;
        String background = "";
        switch (this.kind) {
            case 0:
                Transformer callback = (Transformer) this.target;
                ApiClient.ApiResult result = (ApiClient.ApiResult) obj;
                Intrinsics.checkNotNullParameter(result, "result");
                // The flag is cleared before the callback runs, so code inside the callback
                // already sees no request pending.
                ApiClient.requestPending = false;
                callback.transform(result);
                return EmptyResult.instance;
            case 1:
                String key = (String) obj;
                Intrinsics.checkNotNullParameter(key, "it");
                String optString = ((JSONObject) this.target).optString(key);
                Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                if (!StringUtils.isBlank(optString)) {
                    Object resolved;
                    try {
                        Uri parse = Uri.parse(optString);
                        // Query parameters are tried in order, slug before id; for example
                        // ?id=7&slug=abc resolves through slug to normalizeSlug("abc").
                        Iterable<String> keys = ListUtils.listOf(new String[]{"slug", "id"});
                        resolved = null;
                        for (String parameterName : keys) {
                            str = parse.getQueryParameter(parameterName);
                            // A blank parameter counts as absent, so the loop moves on to the next
                            // name.
                            resolved = str != null ? StringUtils.isBlank(str) ? null : str : null;
                            resolved = resolved != null ? ApiClient.normalizeSlug(str) : null;
                            if (resolved != null) {
                                break;
                            }
                        }
                        // Fall back to the URL path when no query parameter identifies the item
                        if (resolved == null) {
                            List<String> pathSegments = parse.getPathSegments();
                            Intrinsics.checkNotNull(pathSegments);
                            for (String segment : pathSegments) {
                                Intrinsics.checkNotNull(segment);
                                // Flag 66 is CASE_INSENSITIVE plus UNICODE_CASE, so ARC3-foo
                                // matches too; matches() needs the whole segment to start with
                                // arc1-, arc3- or arc4- followed by at least one character.
                                Pattern compile = Pattern.compile("arc[134]-.+", 66);
                                Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                                if (compile.matcher(segment).matches()) {
                                    matchedSegment = segment;
                                    break;
                                }
                            }
                            str = matchedSegment;
                            if (str == null) {
                                // Without a matching segment the last path segment is used, and an
                                // empty path gives an empty string; for example /show/abc yields
                                // normalizeSlug("abc").
                                str = CollectionUtils.lastOrNull(pathSegments);
                                if (str == null) {
                                    str = "";
                                }
                            }
                            resolved = ApiClient.normalizeSlug(str);
                        }
                    } catch (Throwable th) {
                        // Any exception from parsing or normalizing is captured instead of thrown,
                        // and the check below then keeps the empty-string result.
                        resolved = new Result.Failure(th);
                    }
                    if (!(resolved instanceof Result.Failure)) {
                        value = resolved;
                    }
                }
                return value;
            case 2:
                ApiClient.ApiResult apiResult = (ApiClient.ApiResult) obj;
                AuthActivity authActivity = (AuthActivity) this.target;
                Intrinsics.checkNotNullParameter(apiResult, "<unused var>");
                // Nothing is touched once the activity is finishing or destroyed.
                if (!(authActivity.isFinishing() || authActivity.isDestroyed())) {
                    Session.instance.getClass();
                    // loginPending is cleared before showLogin, so the login screen is shown once
                    // even if more results arrive while the user is still logged out.
                    if (!Session.isLoggedIn(authActivity) && authActivity.loginPending) {
                        authActivity.loginPending = false;
                        authActivity.showLogin();
                    }
                    // A missing or blank stored background leaves str null, so applyBackground is
                    // only ever called with a non-blank value.
                    String string = authActivity.getSharedPreferences("bankmovie_account", 0).getString("auth_background", "");
                    if (string != null) {
                        background = string;
                    }
                    value = background;
                    if (!StringUtils.isBlank(background)) {
                        str = background;
                    }
                    if (str != null) {
                        authActivity.applyBackground(str);
                    }
                }
                return EmptyResult.instance;
            default:
                // The argument must be a non-null Boolean; unboxing null throws
                // NullPointerException.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                BooleanHolder holder = (BooleanHolder) this.target;
                holder.value = booleanValue;
                return EmptyResult.instance;
        }
    }
}
