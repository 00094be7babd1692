package app.ui;

import android.app.RemoteInput;

public final class RemoteInputHelper {

    public static final class RemoteInputApi {
        public static void disableEditChoices(RemoteInput.Builder builder) {
            // 1 is EDIT_CHOICES_BEFORE_SENDING_DISABLED: choice replies are sent without editing.
            builder.setEditChoicesBeforeSending(1);
        }
    }
}
