package app.ui;

import ir.quadetor.app.MainActivity;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * One comparator class for several sort orders, chosen by sortKind; case 3 compares Strings and
 * every other case compares JSONObjects.
 */
public final class SortComparator implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      switch (this.sortKind) {
         case 0: {
            JSONObject first = (JSONObject) o1;
            JSONObject second = (JSONObject) o2;
            
            MainActivity activity = this.activity;
            // Higher quality first
            return MathUtils.compareValues(
                    MainActivity.qualityRank(
                            activity,
                            second.optString("quality")
                    ),
                    MainActivity.qualityRank(
                            activity,
                            first.optString("quality")
                    )
            );
         }

         case 1: {
            JSONObject first = (JSONObject) o1;
            JSONObject second = (JSONObject) o2;
            
            MainActivity activity = this.activity;
            // Ascending order by jsonSortKey.
            return MathUtils.compareValues(
                    MainActivity.jsonSortKey(activity, first),
                    MainActivity.jsonSortKey(activity, second)
            );
         }

         case 2: {
            JSONObject first = (JSONObject) o1;
            JSONObject second = (JSONObject) o2;

            MainActivity activity = this.activity;
            // Ascending order by itemSortKey.
            return MathUtils.compareValues(
                    MainActivity.itemSortKey(activity, first),
                    MainActivity.itemSortKey(activity, second)
            );
         }

         case 3: {
            String first = (String) o1;
            String second = (String) o2;
            
            MainActivity activity = this.activity;
            // Ascending order by stringSortKey; the list must hold Strings or the cast fails.
            return MathUtils.compareValues(
                    MainActivity.stringSortKey(activity, first),
                    MainActivity.stringSortKey(activity, second)
            );
         }

         default: {
            JSONObject first = (JSONObject) o1;
            JSONObject second = (JSONObject) o2;

            MainActivity activity = this.activity;
            // Any sortKind other than 0 to 3 sorts ascending by entrySortKey.
            return MathUtils.compareValues(
                    MainActivity.entrySortKey(activity, first),
                    MainActivity.entrySortKey(activity, second)
            );
         }
      }
   }

   public SortComparator(MainActivity mainActivity, int v) {
      this.sortKind = v;
      this.activity = mainActivity;
   }

   public final int sortKind;
   public final MainActivity activity;
}
