/*
 * Holds a MainActivity, an archive number, a URL, a container, a footer and a ScrollRowView so
 * that a section refresh can run later. compute passes these stored values to
 * MainActivity.refreshSection and returns EmptyResult.instance.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

public final class DeferredAction implements Producer {

   public final int kind;
   public final MainActivity activity;
   public final int archive;
   public final String url;
   public final LinearLayout container;
   public final ScrollRowView row;
   public final LinearLayout footer;

   public DeferredAction(MainActivity activity, int archive, String url, LinearLayout container, ScrollRowView row, LinearLayout footer, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.archive = archive;
      this.url = url;
      this.container = container;
      this.row = row;
      this.footer = footer;
   }

   @Override
   public final Object compute() {
      // Both branches make the same call, so the value of kind has no effect on what compute does
      // or returns.
      switch (this.kind) {
         case 0: 
            MainActivity.refreshSection(this.archive, this.container, this.footer, this.activity, this.url, this.row);
            return EmptyResult.instance;
         default: 
            MainActivity.refreshSection(this.archive, this.container, this.footer, this.activity, this.url, this.row);
            return EmptyResult.instance;
      }
   }
}
