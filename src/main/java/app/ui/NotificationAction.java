/*
 * Holds one notification action: its icon, title, pending intent, extras and reply inputs. The
 * constructor sets visible and allowGeneratedReplies to true.
 */
package app.ui;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
    public IconCompat icon;
    public final Bundle extras;
    @Deprecated
    public int iconResId;
    public final boolean allowGeneratedReplies;
    public final PendingIntent intent;
    public final ReplyInput[] remoteInputs;
    public final CharSequence title;
    public boolean visible;

    public NotificationAction(IconCompat icon, CharSequence charSequence, PendingIntent pendingIntent, Bundle bundle, ReplyInput[] remoteInputs, ReplyInput[] dataOnlyInputs) {
        this.visible = true;
        this.icon = icon;
        // Only resource-type icons supply a resource id; for any other icon, iconResId keeps its
        // default of 0.
        if (icon != null) {
            int type = icon.getType();
            if (type == IconCompat.TYPE_RESOURCE) {
                this.iconResId = icon.getResId();
            }
        }
        // The title is passed through NotificationBuilder.limitCharSequenceLength before it is
        // stored.
        this.title = NotificationBuilder.limitCharSequenceLength(charSequence);
        this.intent = pendingIntent;
        this.extras = bundle;
        this.remoteInputs = remoteInputs;
        this.allowGeneratedReplies = true;
        this.visible = true;
    }
}
