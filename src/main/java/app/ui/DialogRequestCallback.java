/*
 * Handles the API result of a request started from an AlertDialog, reacting by mode: 0 for a
 * report sent from MainActivity, 1 for saving an avatar, any other mode for changing a
 * PlayerActivity background. Mode 0 always re-enables its button and shows a toast; the other
 * modes show the server message on failure. On success each mode dismisses the dialog held in
 * dialogHolder, so the holder must be filled before the result arrives, or an
 * uninitialized-property exception is thrown.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

public final class DialogRequestCallback implements Transformer {
    public final int mode;
    /**
     * Holds the TextView in mode 0, the FrameLayout in mode 1 and the PlayerActivity in the
     * default mode.
     */
    public final KeyEvent.Callback view;
    /**
     * Holds the MainActivity in modes 0 and 1, and the chosen background key String in the default
     * mode.
     */
    public final Object context;
    public final ValueHolder dialogHolder;

    public DialogRequestCallback(KeyEvent.Callback callback, Object obj, ValueHolder valueHolder, int i) {
        this.mode = i;
        this.view = callback;
        this.context = obj;
        this.dialogHolder = valueHolder;
    }

    /**
     * Fixes mode 1, the avatar flow, with the activity as context and the frame as the view to
     * re-enable.
     */
    public DialogRequestCallback(ValueHolder valueHolder, MainActivity mainActivity, FrameLayout frameLayout) {
        this.mode = 1;
        this.dialogHolder = valueHolder;
        this.context = mainActivity;
        this.view = frameLayout;
    }

    @Override
    public final Object transform(Object obj) {
        // Property name reported when the dialog holder is empty.
        String str = "dialog";
        EmptyResult emptyResult = EmptyResult.instance;
        ApiClient.ApiResult apiResult = (ApiClient.ApiResult) obj;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(apiResult, "result");
                TextView textView = (TextView) this.view;
                // The button is re-enabled before the outcome is checked, so a failed report can
                // be sent again.
                textView.setEnabled(true);
                textView.setAlpha(1.0f);
                String message = apiResult.message;
                // A blank server message is replaced by a fixed success or failure text chosen by
                // apiResult.success.
                if (StringUtils.isBlank(message)) {
                    message = apiResult.success ? "گزارش ثبت شد" : "ثبت گزارش ناموفق بود";
                }
                Toast.makeText((MainActivity) this.context, message, 0).show();
                if (apiResult.success) {
                    Object reportDialog = this.dialogHolder.value;
                    if (reportDialog != null) {
                        ((AlertDialog) reportDialog).dismiss();
                        break;
                    }
                    // Reached only when the report dialog was never stored; it throws, so the
                    // return below is not reached.
                    Intrinsics.throwUninitializedPropertyAccessException(str);
                    throw null;
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(apiResult, "result");
                MainActivity mainActivity = (MainActivity) this.context;
                if (apiResult.success) {
                    Object avatarDialog = this.dialogHolder.value;
                    if (avatarDialog != null) {
                        ((AlertDialog) avatarDialog).dismiss();
                        Toast.makeText(mainActivity, "آواتار ذخیره شد", 0).show();
                        // refreshProfile runs only on success, after the dialog is closed.
                        mainActivity.refreshProfile();
                        break;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException(str);
                    throw null;
                } else {
                    ((FrameLayout) this.view).setEnabled(true);
                    Toast.makeText(mainActivity, apiResult.message, 0).show();
                    break;
                }
            default:
                Intrinsics.checkNotNullParameter(apiResult, "r");
                PlayerActivity playerActivity = (PlayerActivity) this.view;
                if (apiResult.success) {
                    // The key is stored on the activity and applied only after the server accepted
                    // it; a failed request leaves the previous key in place.
                    playerActivity.applyPartyBackground(playerActivity.backgroundKey = (String) this.context);
                    Object playerDialog = this.dialogHolder.value;
                    if (playerDialog != null) {
                        ((AlertDialog) playerDialog).dismiss();
                        break;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException(str);
                    throw null;
                }
                Toast.makeText(playerActivity, apiResult.message, 0).show();
                break;
        }
        return emptyResult;
    }
}
