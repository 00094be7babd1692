/*
 * One adapter wraps an Activity and casts it differently per callback. onResult expects a
 * MainActivity, applyBottomInset an AuthActivity, and onEvent a PlayerActivity. Each instance
 * therefore works only for the callbacks that match its activity, and any other call fails with a
 * ClassCastException. Network results and player events are both handed off to the UI thread
 * before any views are touched.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

public final class ActivityListener implements Marker, JsonResponseCallback, MediaPlayer.EventListener {
    public final Activity activity;

    public ActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override // app.ui.JsonResponseCallback
    public void onResult(Boolean bool, JSONObject jSONObject, String str) {
        boolean success = bool.booleanValue();
        final MainActivity mainActivity = (MainActivity) this.activity;
        final String str2 = str;
        final JSONObject jSONObject2 = jSONObject;
        // ConnectionResultRunnable receives the success flag, response and message and does the UI
        // work.
        mainActivity.runOnUiThread(new ConnectionResultRunnable(success, jSONObject2, mainActivity, str2));
    }

    // Pads the bottom of the scroll view by the larger of the two insets plus 28.
    public WindowInsetsWrapper applyBottomInset(View view, WindowInsetsWrapper insets) {
        Intrinsics.checkNotNullParameter(view, "<unused var>");
        WindowInsetsWrapper.Impl impl = insets.impl;
        int imeBottom = impl.getInsets(8).bottom;
        int systemBarsBottom = impl.getInsets(7).bottom;
        AuthActivity authActivity = (AuthActivity) this.activity;
        // Example: a keyboard inset of 600 and a bar inset of 48 give 600 + dp(28), keeping
        // content above the keyboard.
        int bottomPadding = Math.max(imeBottom, systemBarsBottom) + authActivity.dp(28);
        View view2 = authActivity.scroll;
        // Throws if insets arrive before the activity has assigned its scroll view.
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scroll");
            throw null;
        }
        // Padding is set only when it changes, which avoids a relayout on every inset dispatch
        // with the same values.
        if (view2.getPaddingBottom() != bottomPadding) {
            View view3 = authActivity.scroll;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scroll");
                throw null;
            }
            view3.setPadding(0, 0, 0, bottomPadding);
        }
        // The insets are returned as received.
        return insets;
    }

    @Override // org.videolan.libvlc.MediaPlayer.EventListener
    public void onEvent(MediaPlayer.Event playerEvent) {
        final PlayerActivity playerActivity = (PlayerActivity) this.activity;
        // The event and activity go to DispatchTask with the tag 18, which runs on the UI thread.
        playerActivity.runOnUiThread(new DispatchTask(playerEvent, playerActivity, 18));
    }
}
