package ir.quadetor.app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.ui.ActionCallback;
import app.ui.CommentPostTask;
import app.ui.Localizer;
import app.ui.PreloadTask;
import app.ui.Producer;
import app.ui.Session;
import app.ui.StringUtils;
import app.ui.Transformer;
import org.json.JSONObject;

/**
 * The app's server client. Every action goes to one endpoint, <base>?action=<name>; the base is
 * the api_base_url setting, so a blank setting fails like an unreachable server.
 */
public final class ApiClient {
    public static final ApiClient instance = new ApiClient();
    /**
     * volatile so a value written on one thread is seen by reads on others.
     */
    public static volatile boolean requestPending;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final class ApiResult {
        public final boolean success;
        public final JSONObject data;
        public final String message;
        public final int code;

        public ApiResult(boolean success, JSONObject data, String message, int code) {
            this.success = success;
            this.data = data;
            // message is never null.
            this.message = message == null ? "" : message;
            this.code = code;
        }

        // The last argument is a leftover default-argument mask and is not read.
        public ApiResult(boolean success, String message, int code, int defaultsMask) {
            this(success, null, message, code);
        }

        public ApiResult(boolean success) {
            this(success, null, "", 0);
        }
    }

    public static String baseUrl(Context context) {
        return context.getSharedPreferences("bm_smart_cinema", Context.MODE_PRIVATE).getString("api_base_url", "");
    }

    private static String connectionError(Context context) {
        return Localizer.localize(context, "ارتباط با سرور برقرار نشد", "Could not reach the server");
    }

    /**
     * Runs one request on the calling thread, which must not be the main thread; never throws for
     * I/O.
     */
    public static ApiResult request(Context context, String action, String method, JSONObject body, boolean auth) {
        String token = Session.token(context);
        if (auth && StringUtils.isBlank(token)) {
            // This fails without a network call and uses the same 401 code a server rejection
            // gives, so requestStatus sends both cases to onAuthRequired.
            return new ApiResult(false, null, "ابتدا وارد حساب شوید", 401);
        }
        try {
            String base = baseUrl(context);
            // & is used when the base already has a query string. A blank base gives a URL that
            // new URL rejects, which ends in the outer catch.
            URL url = new URL(base + (base.contains("?") ? "&" : "?") + "action=" + URLEncoder.encode(action, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A stalled connect (10 s) or read (20 s) ends as a connection error with code 0.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method != null ? method : "GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "ExampleApp Android");
            connection.setRequestProperty("Accept-Language", Localizer.langCode(context));
            // The token is sent whenever one is stored, even when auth is false.
            if (!StringUtils.isBlank(token)) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // A body is written only for methods other than GET. A null method means GET and sends
            // no body.
            if (body != null && method != null && !method.equals("GET")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            JSONObject json = null;
            // For 4xx and 5xx the error stream is read, so the server's JSON message reaches the
            // caller. A null stream leaves json null, and the result fails.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    in.transferTo(bytes);
                    json = new JSONObject(bytes.toString("UTF-8"));
                }
            } catch (Exception e) {
                // An unreadable or non-JSON body counts as a connection failure, even with a 2xx
                // code.
                return new ApiResult(false, null, connectionError(context), 0);
            } finally {
                connection.disconnect();
            }
            // Success needs a 2xx code, a parsed body, and a success flag that is not false. A
            // missing flag counts as true.
            boolean success = code >= 200 && code <= 299 && json != null && json.optBoolean("success", true);
            return new ApiResult(success, json, json != null ? json.optString("message") : "", code);
        } catch (Exception e) {
            return new ApiResult(false, null, connectionError(context), 0);
        }
    }

    /**
     * Computes the work on a background thread and hands its result to the callback on the main
     * thread; a failing work item gives a failed result so that loading states are reset.
     */
    public static void enqueue(Transformer callback, Producer work) {
        new Thread(() -> {
            Object result;
            try {
                result = work.compute();
            } catch (Exception e) {
                // A thrown failure looks like a network failure: code 0 and no data.
                result = new ApiResult(false, null, "ارتباط با سرور برقرار نشد", 0);
            }
            Object delivered = result;
            // The callback always runs on the main thread, also for failures.
            mainHandler.post(() -> callback.transform(delivered));
        }).start();
    }

    /**
     * Merges the local favourites with the account's list on the server; the callback always
     * runs.
     */
    public static void sync(Context context, boolean force, Transformer callback) {
        requestPending = true;
        enqueue(new ActionCallback(0, callback), new PreloadTask(context, 2));
    }

    public static void ping(Context context, Transformer callback) {
        enqueue(callback, new PreloadTask(context, 0));
    }

    public static void loadPrices(Context context, Transformer callback) {
        enqueue(callback, new PreloadTask(context, 1));
    }

    public static void requestStatus(Context context, Transformer onResult, Producer onAuthRequired) {
        // A 401, whether from a missing token or from the server, goes to onAuthRequired instead
        // of onResult.
        enqueue(result -> ((ApiResult) result).code == 401 ? onAuthRequired.compute() : onResult.transform(result), new PreloadTask(context, 0));
    }

    public static void send(Context context, JSONObject item, String text, int rating, boolean spoiler, Long parentId, Transformer callback) {
        // When not logged in, the callback runs at once on the calling thread, not posted to the
        // main thread.
        if (!Session.isLoggedIn(context)) {
            callback.transform(new ApiResult(false, null, "ابتدا وارد حساب شوید", 401));
            return;
        }
        enqueue(callback, new CommentPostTask(context, parentId, item, text, rating, spoiler));
    }

    /**
     * The body of a watch-party call: the room code when there is one, and this install's id,
     * which names a guest to the server.
     */
    public static JSONObject watchPartyBody(Context context, String roomCode) {
        try {
            JSONObject body = new JSONObject();
            if (!StringUtils.isBlank(roomCode)) {
                body.put("room_code", StringUtils.trim(roomCode).toString());
            }
            return body.put("device_id", Session.deviceId(context));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The compact identity of a title that comment calls send.
     */
    public static JSONObject itemPayload(JSONObject item) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", item.optString("id"));
            // db_id is sent only when it is positive.
            if (item.optLong("db_id") > 0) {
                payload.put("db_id", item.optLong("db_id"));
            }
            // archive falls back to _origin_archive, then to 1.
            payload.put("archive", item.optInt("archive", item.optInt("_origin_archive", 1)));
            payload.put("type", item.optString("type"));
            payload.put("slug", item.optString("slug"));
            String titleFa = item.optString("title_fa");
            payload.put("title", StringUtils.isBlank(titleFa) ? item.optString("title") : titleFa);
            // The first non-blank of poster, poster_url and image is used. If all are blank, no
            // poster key is sent.
            for (String key : new String[]{"poster", "poster_url", "image"}) {
                if (!StringUtils.isBlank(item.optString(key))) {
                    payload.put("poster", item.optString(key));
                    break;
                }
            }
            return payload;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The input is decoded, trimmed, then stripped of leading and trailing slashes. For example,
     * "%2Fmovies%2Fabc%2F" gives "movies/abc", and null gives "".
     */
    public static String normalizeSlug(String raw) {
        String slug = StringUtils.trim(Uri.decode(raw == null ? "" : raw)).toString();
        while (slug.startsWith("/")) {
            slug = slug.substring(1);
        }
        while (slug.endsWith("/")) {
            slug = slug.substring(0, slug.length() - 1);
        }
        return slug;
    }
}
