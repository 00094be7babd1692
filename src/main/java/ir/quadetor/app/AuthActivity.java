package ir.quadetor.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sign in and registration.
 */
public final class AuthActivity extends Activity {
    // Read only to touch the class; their values mean nothing.
    public static int companionMarker, flag, initMarker, initToken, initTrigger, stable, staticInit;

    public boolean loading;
    public boolean loginPending;
    public boolean registerMode;
    public View scroll;
    public Dialog inputDialog;

    // ---- Members whose stage comes later (../shared/gaps/00-index.md §3)

    public int dp(int dp) {
        throw new UnsupportedOperationException("S14");
    }

    public Drawable focusForeground(int radiusDp) {
        throw new UnsupportedOperationException("S14");
    }

    public void applyBackground(String url) {
        throw new UnsupportedOperationException("S14");
    }

    public void bindLayout(LinearLayout row) {
        throw new UnsupportedOperationException("S14");
    }

    public void bindInput(EditText input) {
        throw new UnsupportedOperationException("S14");
    }

    public void onSubmit(EditText input) {
        throw new UnsupportedOperationException("S14");
    }

    public void proceed() {
        throw new UnsupportedOperationException("S14");
    }

    public void setLoading(TextView button, boolean loading) {
        throw new UnsupportedOperationException("S14");
    }

    public void showLogin() {
        throw new UnsupportedOperationException("S14");
    }

    public void showMessage(String message, boolean isError) {
        throw new UnsupportedOperationException("S14");
    }
}
