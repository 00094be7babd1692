/*
 * Handles the answer to a catalog load for one category. On success it reshapes the JSON into one
 * consistent form and passes it on; on failure it retries once and then reports an error. The
 * success path copies the response and normalizes every list item. For a detail item it also
 * gathers download links from several possible places, cleans their type and labels, normalizes
 * the related lists, and writes the same data under each alias key a reader may use. A first
 * failed attempt posts a DelayedLoadTask with a cache-busting URL; with a non-zero retryCount the
 * error is stored as the category's status and passed to the wrapped callback.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MovieResponseCallback implements JsonResponseCallback {

    public final MainActivity activity;

    public final int category;

    public final JsonResponseCallback callback;

    /**
     * Zero marks the first attempt; only then does a failure trigger a retry.
     */
    public final int retryCount;

    public final String url;

    public MovieResponseCallback(MainActivity mainActivity, int category, JsonResponseCallback resultCallback, int retryCount, String url) {
        this.activity = mainActivity;
        this.category = category;
        this.callback = resultCallback;
        this.retryCount = retryCount;
        this.url = url;
    }

    @Override
    public void onResult(Boolean success, JSONObject data, String error) {
        try {
            boolean ok = success;
            JsonResponseCallback resultCallback = this.callback;
            MainActivity mainActivity = this.activity;
            int category = this.category;
            // Success needs both the flag and a body, so a true flag with null data takes the
            // failure path.
            if (ok && data != null) {
                // Clears the category's status message before parsing.
                mainActivity.setLoadStatus(category, "", true);
                // Reparses into a new object, so all the puts below change only this copy and
                // never the caller's data.
                JSONObject response = new JSONObject(data.toString());
                // Lists may arrive under items or movies; whichever is found is normalized and
                // then stored under both keys.
                JSONArray items = response.optJSONArray("items");
                if (items == null) {
                    items = response.optJSONArray("movies");
                }
                if (items != null) {
                    JSONArray normalizedItems = new JSONArray();
                    int length = items.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject entry = items.optJSONObject(index);
                        if (entry != null) {
                            normalizedItems.put(MainActivity.normalizeItem(entry, category));
                        }
                    }
                    // Both keys point at the same array instance, so a later edit through one key
                    // shows through the other.
                    response.put("items", normalizedItems);
                    response.put("movies", normalizedItems);
                }
                JSONObject rawItem = response.optJSONObject("item");
                if (rawItem == null) {
                    rawItem = response.optJSONObject("movie");
                    if (rawItem == null) {
                        // Category 3 responses may be the item itself
                        if (category == 3 && !UiFactory.isTrueString(response, "id", "optString(...)")) {
                            rawItem = new JSONObject(response.toString());
                        } else {
                            // Any other category with neither key, or category 3 when the id check
                            // passes, has no detail item, so only the list part of the response is
                            // reshaped.
                            rawItem = null;
                        }
                    }
                }
                if (rawItem != null) {
                    JSONObject item = MainActivity.normalizeItem(rawItem, category);
                    // Link lists are searched in a fixed order: response downloads, item
                    // downloads, item links, item play.links, then response play.links. The first
                    // non-null one wins, and an empty array is used if none exists.
                    JSONArray links = response.optJSONArray("downloads");
                    if (links == null) {
                        links = item.optJSONArray("downloads");
                        if (links == null) {
                            links = item.optJSONArray("links");
                            if (links == null) {
                                JSONObject itemPlay = item.optJSONObject("play");
                                if (itemPlay != null) {
                                    links = itemPlay.optJSONArray("links");
                                } else {
                                    links = null;
                                }
                                if (links == null) {
                                    JSONObject responsePlay = response.optJSONObject("play");
                                    if (responsePlay != null) {
                                        links = responsePlay.optJSONArray("links");
                                    } else {
                                        links = null;
                                    }
                                    if (links == null) {
                                        links = new JSONArray();
                                    }
                                }
                            }
                        }
                    }
                    JSONArray normalizedLinks = new JSONArray();
                    int linkCount = links.length();
                    for (int index = 0; index < linkCount; index++) {
                        JSONObject rawLink = links.optJSONObject(index);
                        if (rawLink != null) {
                            // Each link is copied before editing, so the source arrays stay
                            // unchanged.
                            JSONObject link = new JSONObject(rawLink.toString());
                            if (category == 3) {
                                String typeValue = link.optString("type");
                                Intrinsics.checkNotNullExpressionValue(typeValue, "optString(...)");
                                Locale locale = Locale.US;
                                // Lowercased with Locale.US, so the match does not depend on the
                                // device language.
                                String typeLower = UiFactory.toLowerCaseLocale(locale, "US", typeValue, locale, "toLowerCase(...)");
                                // The hash comparison narrows the type to at most one candidate
                                // and equals confirms it, mapping dubbed to dub, hard-sub to
                                // hardsub and soft-sub to softsub. For example, a type of Dubbed
                                // becomes dub, while subtitle is left as written.
                                int typeHash = typeLower.hashCode();
                                if (typeHash != -1320983312) {
                                    if (typeHash != 114722398) {
                                        if (typeHash == 1317143069 && typeLower.equals("soft-sub")) {
                                            link.put("type", "softsub");
                                        }
                                    } else if (typeLower.equals("hard-sub")) {
                                        link.put("type", "hardsub");
                                    }
                                } else if (typeLower.equals("dubbed")) {
                                    link.put("type", "dub");
                                }
                                // The localized type label is written only when the isTrueString
                                // check on type_fa holds. It is chosen from the type after the
                                // renaming above, and types not listed get the generic download
                                // label.
                                if (UiFactory.isTrueString(link, "type_fa", "optString(...)")) {
                                    String typeValue2 = link.optString("type");
                                    Intrinsics.checkNotNullExpressionValue(typeValue2, "optString(...)");
                                    String typeValueLower = typeValue2.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(typeValueLower, "toLowerCase(...)");
                                    String typeLabel;
                                    switch (typeValueLower) {
                                        case "subtitle":
                                            typeLabel = "زیرنویس";
                                            break;
                                        case "softsub":
                                            typeLabel = "سافت\u200cساب";
                                            break;
                                        case "dub":
                                            typeLabel = "دوبله";
                                            break;
                                        case "audio":
                                            typeLabel = "صوت دوبله";
                                            break;
                                        case "hardsub":
                                            typeLabel = "هاردساب";
                                            break;
                                        default:
                                            typeLabel = "دانلود";
                                            break;
                                    }
                                    link.put("type_fa", typeLabel);
                                }
                            }
                            // Example: quality 1080p, an empty type_fa and size 1.2 GB give "1080p
                            // • 1.2 GB"; if all three are blank, the label field is used, then a
                            // localized default.
                            if (UiFactory.isTrueString(link, "display_label", "optString(...)")) {
                                Iterable parts = ListUtils.listOf(new String[]{link.optString("quality"), link.optString("type_fa"), link.optString("size")});
                                ArrayList nonBlankParts = new ArrayList<>();
                                for (Object part : parts) {
                                    String text = (String) part;
                                    Intrinsics.checkNotNull(text);
                                    if (!StringUtils.isBlank(text)) {
                                        nonBlankParts.add(part);
                                    }
                                }
                                String displayLabel = CollectionUtils.joinToString(nonBlankParts, " • ");
                                if (StringUtils.isBlank(displayLabel)) {
                                    displayLabel = link.optString("label");
                                    if (StringUtils.isBlank(displayLabel)) {
                                        displayLabel = mainActivity.localize("نسخه پخش");
                                    }
                                }
                                link.put("display_label", displayLabel);
                            }
                            // Season and episode are dropped from the links of a movie-type item,
                            // matched case-insensitively.
                            if (StringExtensions.equalsIgnoreCase(item.optString("type"), "movie")) {
                                link.remove("season");
                                link.remove("episode");
                            }
                            // Links without an is_direct flag default to direct; an explicit false
                            // is kept.
                            if (!link.has("is_direct")) {
                                link.put("is_direct", true);
                            }
                            normalizedLinks.put(link);
                        }
                    }
                    // Related lists under both keys prefer the item's copy over the response's.
                    // Each one is normalized into the item, and only the related key is also
                    // mirrored onto the response.
                    for (String relatedKey : ListUtils.listOf(new String[]{"related", "related_movies"})) {
                        JSONArray related = item.optJSONArray(relatedKey);
                        if (related == null) {
                            related = response.optJSONArray(relatedKey);
                        }
                        if (related != null) {
                            JSONArray normalizedRelated = new JSONArray();
                            int relatedCount = related.length();
                            for (int index = 0; index < relatedCount; index++) {
                                JSONObject relatedItem = related.optJSONObject(index);
                                if (relatedItem != null) {
                                    normalizedRelated.put(MainActivity.normalizeItem(relatedItem, category));
                                }
                            }
                            item.put(relatedKey, normalizedRelated);
                            if (Intrinsics.areEqual(relatedKey, "related")) {
                                response.put("related", normalizedRelated);
                            }
                        }
                    }
                    // The same normalized array is stored as downloads, links and play.links, so
                    // every reader finds identical links.
                    item.put("downloads", normalizedLinks);
                    item.put("links", normalizedLinks);
                    item.put("play", new JSONObject().put("links", normalizedLinks));
                    String longDescription = item.optString("long_description");
                    Intrinsics.checkNotNullExpressionValue(longDescription, "optString(...)");
                    // An empty or blank long description falls back to the short description.
                    if (StringUtils.isBlank(longDescription)) {
                        item.put("long_description", item.optString("description"));
                    }
                    response.put("item", item);
                    response.put("movie", item);
                }
                // Called on success whether or not a list or an item was found, and always with
                // the reshaped copy.
                resultCallback.onResult(Boolean.TRUE, response, null);
            } else if (this.retryCount == 0) {
                // Retry once with a cache-busting parameter
                String url = this.url;
                // Joins with & when the URL already has a query and with ? otherwise, so
                // a/list?page=2 becomes a/list?page=2&_bm_retry=<millis>; the timestamp makes the
                // URL differ from the first attempt.
                String retryUrl = url + (StringUtils.contains(url, "?", false) ? "&" : "?") + "_bm_retry=" + System.currentTimeMillis();
                // Retries after 260 ms on the main handler; the wrapped callback goes to the task
                // and is not called here.
                mainActivity.mainHandler.postDelayed(new DelayedLoadTask(retryUrl, mainActivity, category, resultCallback), 260L);
            } else {
                String message;
                if (error == null) {
                    mainActivity.getClass();
                    // A null error is replaced by a localized temporary-connection message, so the
                    // status and the callback always receive text.
                    message = Localizer.localize(mainActivity, "خطای موقت ارتباطی", "Temporary connection error");
                } else {
                    message = error;
                }
                mainActivity.setLoadStatus(category, message, false);
                resultCallback.onResult(Boolean.FALSE, null, message);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable, including the checked JSONException from the JSON calls, without
     * declaring it; the generic type parameter lets a checked exception pass unchecked through
     * onResult.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
