/*
 * Base for notification styles. Subclasses supply apply and a template name, and addCompatExtras
 * stores a non-null name under the compat template key.
 */
package app.ui;

import android.os.Bundle;

public abstract class NotificationStyle {
    public NotificationCompatBuilder builder;

    public void addCompatExtras(Bundle bundle) {
        String templateName = getTemplateName();
        if (templateName != null) {
            bundle.putString("androidx.core.app.extra.COMPAT_TEMPLATE", templateName);
        }
    }

    public abstract void apply(NotificationBuilder builder);

    public abstract String getTemplateName();
}
