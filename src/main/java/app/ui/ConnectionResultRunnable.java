/*
 * Decides what follows a connection attempt: a ready response starts follow-up work on a new
 * background thread, otherwise the activity is told the connection failed.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class ConnectionResultRunnable implements Runnable {
    public final MainActivity activity;
    public final String error;
    public final JSONObject json;
    public final boolean ready;

    public ConnectionResultRunnable(boolean ready,JSONObject json,MainActivity activity,String error) {
        this.ready = ready;
        this.json = json;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        // Needs all three: the ready flag, a non-null response and a "ready" key set to true; a
        // missing key counts as false.
        if(this.ready&&this.json!=null&&this.json.optBoolean("ready",false)) {
            MainActivityHandler apiCall = new MainActivityHandler(this.activity, 11);
            this.activity.getClass();
            new Thread(new ActivityRunnable(this.activity, this.json, apiCall, 8)).start();
            return;
        }

        // The generic message appears only when no error text was supplied; onConnectionFailed
        // runs either way.
        if(this.error==null) {
            Localizer.showMessage(this.activity, "خطا در اتصال به Streamora", "Could not connect to Streamora");
        }

        this.activity.onConnectionFailed();
    }
}
