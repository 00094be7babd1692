package app.ui;

import android.app.RemoteInput;

public final class RemoteInputHelper {

    public static final class RemoteInputApi {
        public static void disableEditChoices(RemoteInput.Builder builder) {
            // 0 here turns off editing of choice replies before they are sent.
            builder.setEditChoicesBeforeSending(0);
        }
    }
}
