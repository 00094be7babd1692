package app.ui;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.lang.reflect.InvocationTargetException;

/**
 * Notification action model, filled from an IconCompat and an optional PendingIntent.
 */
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
        if (icon != null) {
            // resolve the icon type, falling back to reflection before API 28
            int type = icon.mType;
            // -1 means the type is not cached; it is then read from the wrapped platform Icon.
            if (type == -1) {
                int sdk = Build.VERSION.SDK_INT;
                Object iconObject = icon.mObj1;
                if (sdk >= 28) {
                    type = IconCompat.Api28Impl.getType(iconObject);
                } else {
                    // Before API 28, getType is not public, so it is called through reflection.
                    // Any failure is logged and leaves the type unknown (-1), so iconResId stays
                    // 0.
                    try {
                        type = (Integer) iconObject.getClass().getMethod("getType", (Class<?>[]) null).invoke(iconObject, (Object[]) null);
                    } catch (IllegalAccessException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = -1;
                    } catch (InvocationTargetException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = -1;
                    } catch (NoSuchMethodException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = -1;
                    }
                }
            }
            // Type 2 is a resource icon; only then is there a resource id to keep for the
            // deprecated int field.
            if (type == 2) {
                this.iconResId = icon.getResId();
            }
        }
        // The title is length-limited here, so longer text is truncated, not rejected.
        this.title = NotificationBuilder.limitCharSequenceLength(charSequence);
        this.intent = pendingIntent;
        this.extras = bundle;
        this.remoteInputs = remoteInputs;
        // Generated replies are always allowed, and dataOnlyInputs is not stored.
        this.allowGeneratedReplies = true;
        this.visible = true;
    }
}
