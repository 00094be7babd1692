package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class UiUpdateTask implements Runnable {
    public UiUpdateTask(TextView statusText, Boolean success, JSONObject response, GridLayout gridLayout, LinearLayout container, MainActivity activity, String message, int position, LinkedHashSet selectedItems, int spanCount, int limit, boolean showAll, int total, String query) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("S6");
    }
}
