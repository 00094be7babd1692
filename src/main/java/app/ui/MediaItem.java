/*
 * Abstract contract for a media entry that exposes its URI, its title and whether it is available.
 */
package app.ui;

import android.net.Uri;

public abstract class MediaItem {
    public abstract Uri getUri();
    public abstract String getTitle();
    public abstract boolean isAvailable();
}
