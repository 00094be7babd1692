package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class ResultsPageUpdater implements Runnable {
    public ResultsPageUpdater(LinearLayout layout, TextView title, Boolean success, JSONObject response, GridLayout grid, LinearLayout container, MainActivity activity, String message, String key, LinkedHashSet<String> seen, int page, int count, int offset, boolean append, int mode, String query) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("S6");
    }
}
