package app.ui;

import android.view.View;

/**
 * Attached where a view must take clicks, so they are not passed on to the views beneath it.
 */
public final class EmptyClickListener implements View.OnClickListener {
   // Consumes the click without doing anything
   @Override
   public final void onClick(View v) {
   }
}
