/*
 * Handles the result of an account request made from AuthActivity. Mode 0 and every other mode run
 * the same steps and differ only in their fallback and success texts. On failure it turns off the
 * loading state on the status view and shows the server's message as an error. On success it
 * updates the status text, shows a non-error message and starts ApiClient.sync with a
 * CallbackAction that carries the final text to show.
 */
package app.ui;

import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AuthActivity;

public final class AuthResultHandler implements Transformer {

    public final int mode;

    public final AuthActivity activity;

    public final TextView statusView;

    public AuthResultHandler(AuthActivity authActivity, TextView textView, int i) {
        this.mode = i;
        this.activity = authActivity;
        this.statusView = textView;
    }

    @Override
    public final Object transform(Object input) {
        EmptyResult result = EmptyResult.instance;
        AuthActivity authActivity = this.activity;
        TextView textView = this.statusView;
        int currentMode = this.mode;
        ApiClient.ApiResult apiResult = (ApiClient.ApiResult) input;
        switch (currentMode) {
            case 0:
                Intrinsics.checkNotNullParameter(apiResult, "result");
                if (!apiResult.success) {
                    authActivity.setLoading(textView, false);
                    String message = apiResult.message;
                    // A blank server message is replaced by a fixed one, so the error line is
                    // never left empty.
                    if (StringUtils.isBlank(message)) {
                        message = "ثبت\u200cنام انجام نشد؛ اطلاعات را دوباره بررسی کنید";
                    }
                    authActivity.showMessage(message, true);
                } else {
                    textView.setText("در حال همگام\u200cسازی واچ\u200cلیست...");
                    authActivity.showMessage("ورود انجام شد؛ در حال همگام\u200cسازی اطلاعات حساب...", false);
                    // The screen only shows its final text once sync calls back through
                    // CallbackAction. Until then the intermediate texts set above stay on screen.
                    ApiClient.sync(authActivity, true, new CallbackAction(authActivity, "ثبت\u200cنام با موفقیت انجام شد", 0));
                }
                return result;
            default:
                Intrinsics.checkNotNullParameter(apiResult, "result");
                if (!apiResult.success) {
                    authActivity.setLoading(textView, false);
                    String message2 = apiResult.message;
                    if (StringUtils.isBlank(message2)) {
                        message2 = "ورود انجام نشد؛ اطلاعات واردشده را بررسی کنید";
                    }
                    authActivity.showMessage(message2, true);
                } else {
                    textView.setText("در حال همگام\u200cسازی واچ\u200cلیست...");
                    authActivity.showMessage("ورود انجام شد؛ در حال همگام\u200cسازی اطلاعات حساب...", false);
                    // Same steps as mode 0, but CallbackAction gets the login text instead of the
                    // sign-up text.
                    ApiClient.sync(authActivity, true, new CallbackAction(authActivity, "ورود موفق بود", 0));
                }
                return result;
        }
    }
}
