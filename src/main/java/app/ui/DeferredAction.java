package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

/**
 * Deferred call to MainActivity.refreshSection with the captured arguments.
 */
public final class DeferredAction implements Producer {

   public final int kind;
   public final MainActivity activity;
   public final int index;
   public final String text;
   public final LinearLayout container;
   public final ScrollRowView callback;
   public final LinearLayout parent;

   public DeferredAction(MainActivity activity, int index, String text, LinearLayout container, ScrollRowView callback, LinearLayout parent, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.index = index;
      this.text = text;
      this.container = container;
      this.callback = callback;
      this.parent = parent;
   }

   @Override
   public final Object compute() {
      // Both branches make the same call, so kind does not change the behaviour.
      switch (this.kind) {
         case 0: 
            MainActivity.refreshSection(this.index, this.container, this.parent, this.activity, this.text, this.callback);
            return EmptyResult.instance;
         default: 
            MainActivity.refreshSection(this.index, this.container, this.parent, this.activity, this.text, this.callback);
            return EmptyResult.instance;
      }
   }
}
