/*
 * Orders a list by a key that MainActivity computes for each element, with sortKind choosing the
 * key function and MathUtils.compareValues comparing the two keys. Kind 3 compares Strings; every
 * other kind compares JSONObjects. Kind 0 passes its keys in reverse order so that higher quality
 * comes first; the other kinds sort ascending.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

import java.util.Comparator;

import org.json.JSONObject;

public final class SortComparator implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      // Keys are not cached: each comparison computes the key of both elements again.
      switch (this.sortKind) {
         // Passing second's rank before first's reverses the order compareValues would give, which
         // is what puts higher ranks first.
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
            // Ascending order by episodeSortKey.
            return MathUtils.compareValues(
                    MainActivity.episodeSortKey(activity, first),
                    MainActivity.episodeSortKey(activity, second)
            );
         }

         case 2: {
            JSONObject first = (JSONObject) o1;
            JSONObject second = (JSONObject) o2;

            MainActivity activity = this.activity;
            // Ascending order by qualitySortKey.
            return MathUtils.compareValues(
                    MainActivity.qualitySortKey(activity, first),
                    MainActivity.qualitySortKey(activity, second)
            );
         }

         case 3: {
            String first = (String) o1;
            String second = (String) o2;
            
            MainActivity activity = this.activity;
            // Ascending order by releaseSortKey; the list must hold Strings or the cast fails.
            return MathUtils.compareValues(
                    MainActivity.releaseSortKey(activity, first),
                    MainActivity.releaseSortKey(activity, second)
            );
         }

         default: {
            JSONObject first = (JSONObject) o1;
            JSONObject second = (JSONObject) o2;

            MainActivity activity = this.activity;
            // Any sortKind other than 0 to 3 sorts ascending by episodeQualitySortKey.
            return MathUtils.compareValues(
                    MainActivity.episodeQualitySortKey(activity, first),
                    MainActivity.episodeQualitySortKey(activity, second)
            );
         }
      }
   }

   /**
    * The parameters come in the order activity, kind; a comparator built with kind 3 must only see
    * Strings and any other kind only JSONObjects, or the casts fail.
    */
   public SortComparator(MainActivity mainActivity, int v) {
      this.sortKind = v;
      this.activity = mainActivity;
   }

   /**
    * Both fields are final, so a comparator's ordering cannot change after it is built.
    */
   public final int sortKind;
   public final MainActivity activity;
}
