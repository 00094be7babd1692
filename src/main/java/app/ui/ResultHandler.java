/*
 * Finishes an asynchronous result in one of five ways, chosen by kind. Kinds 0 and 1 take an
 * ApiResult, re-enable the button that sent the request and report the message; on success they
 * dismiss the dialog stored in a ValueHolder and run a Producer. Kind 2 hands notification items
 * or an error text to MainActivity.renderNotifications. Kind 3 reads the search field and starts a
 * search. Any other kind builds a bottom-sheet GIF picker from the returned packs. target, state
 * and callback are plain Objects cast per kind, so each caller must pass the types its kind
 * expects.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultHandler implements Transformer
{

   /**
    * 0, 1, 2 and 3 select their own branches; every other value selects the GIF picker branch.
    */
   public final int kind;
   public final KeyEvent.Callback target;
   public final MainActivity activity;
   /**
    * For kinds 0 and 1 this is a ValueHolder with the dialog, for kind 2 a LinearLayout, for kind
    * 3 a String array and for the GIF picker a ThemeColors.Theme; callback is then a Producer, a
    * Theme, a BrowseSource or a Transformer.
    */
   public final Object state;
   public final Object callback;

   /**
    * The caller must pick a kind whose casts in transform match the objects given, or transform
    * fails with a ClassCastException.
    */
   public ResultHandler(KeyEvent.Callback target, MainActivity activity, Object state, Object callback, int kind) {
      this.kind = kind;
      this.target = target;
      this.activity = activity;
      this.state = state;
      this.callback = callback;
   }

   @Override
   public final Object transform(Object obj) {
      try {
         MainActivity mainActivity = this.activity;
         EmptyResult unit = EmptyResult.instance;
         switch (this.kind) {
            case 0: {
               ApiClient.ApiResult result = (ApiClient.ApiResult)obj;
               Intrinsics.checkNotNullParameter(result, "result");
               TextView button = (TextView)this.target;
               // The button is re-enabled and made fully opaque before success is checked, so it
               // becomes usable again after a failure too.
               button.setEnabled(true);
               button.setAlpha(1.0f);
               String message = result.message;
               boolean blank = StringUtils.isBlank(message);
               boolean success = result.success;
               // The server message is shown when it has text; only a blank message is replaced by
               // a fixed text picked by success.
               if(blank) {
                  message = success ? "ویرایش شد" : "ویرایش ناموفق بود";
               }

               Toast.makeText(mainActivity, message, 0).show();
               // On failure only the toast is shown: the dialog stays open and the callback is not
               // run.
               if(!success) {
                  return unit;
               }

               Object dialog = ((ValueHolder)this.state).value;
               // The dialog must be in the holder before the result arrives; an empty holder
               // throws instead of dismissing. The dialog is dismissed before the Producer runs.
               if(dialog == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("dialog");
                  throw null;
               }
               ((AlertDialog)dialog).dismiss();
               ((Producer)this.callback).compute();
               return unit;
            }
            case 1: {
               ApiClient.ApiResult result = (ApiClient.ApiResult)obj;
               Intrinsics.checkNotNullParameter(result, "result");
               // Same flow as kind 0, but the button is a LinearLayout and the message goes to
               // MessageUtils as SUCCESS or ERROR rather than to a toast.
               LinearLayout button = (LinearLayout)this.target;
               button.setEnabled(true);
               button.setAlpha(1.0f);
               String message = result.message;
               boolean blank = StringUtils.isBlank(message);
               boolean success = result.success;
               if(blank) {
                  message = success ? "دیدگاه ثبت شد" : "خطا در ثبت دیدگاه";
               }

               MessageUtils.show(mainActivity, message, success ? MessageUtils.MessageType.SUCCESS : MessageUtils.MessageType.ERROR);
               if(!success) {
                  return unit;
               }

               Object dialog = ((ValueHolder)this.state).value;
               if(dialog == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("dialog");
                  throw null;
               }
               ((AlertDialog)dialog).dismiss();
               ((Producer)this.callback).compute();
               return unit;
            }
            case 2: {
               ApiClient.ApiResult result = (ApiClient.ApiResult)obj;
               Intrinsics.checkNotNullParameter(result, "result");
               // data is used only when success is true and it is non-null; otherwise the error
               // path below runs.
               JSONObject data = result.success ? result.data : null;
               if(data != null) {
                  // optJSONArray gives null when "items" is missing or is not an array, so
                  // renderNotifications can receive null here.
                  MainActivity.renderNotifications(((LinearLayout)this.target), ((LinearLayout)this.state), mainActivity, (ThemeColors.Theme)this.callback, data.optJSONArray("items"), "");
                  return unit;
               }

               String message = result.message;
               // No items are passed; the server message is used, or a fixed text when it is
               // blank.
               MainActivity.renderNotifications(((LinearLayout)this.target), ((LinearLayout)this.state), mainActivity, (ThemeColors.Theme)this.callback, null, StringUtils.isBlank(message) ? "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0645\u0631\u06a9\u0632 \u0627\u0639\u0644\u0627\u0646 \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u0634\u062f\u061b \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627\u06cc \u0622\u0641\u0644\u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0647\u0645\u0686\u0646\u0627\u0646 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f." : message);
               return unit;
            }
            case 3: {
               ((Integer)obj).intValue();
               Editable editable = ((EditText)this.target).getText();
               // A null Editable gives an empty query; otherwise the text is trimmed. Both query
               // and scope are stored on the activity before runSearch is called.
               String query = editable == null ? null : editable.toString();
               mainActivity.searchQuery = query == null ? "" : StringUtils.trim(query).toString();
               // The scope is read from the array's first element when transform runs, not at
               // construction, so a later change to that element is picked up.
               String scope = ((String[])this.state)[0];
               mainActivity.searchScope = scope;
               mainActivity.runSearch(mainActivity.searchQuery, scope, ((MainActivity.BrowseSource)this.callback), false);
               return unit;
            }
            default: {
               ApiClient.ApiResult result = (ApiClient.ApiResult)obj;
               Intrinsics.checkNotNullParameter(result, "result");
               ((AlertDialog)this.target).dismiss();
               JSONObject data = result.success ? result.data : null;
               if(data == null) {
                  String message = result.message;
                  if(StringUtils.isBlank(message)) {
                     message = Localizer.localize(mainActivity, "\u06af\u06cc\u0641\u200c\u0647\u0627 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f", "Could not load GIFs");
                  }

                  MessageUtils.show(mainActivity, message, MessageUtils.MessageType.ERROR);
                  return unit;
               }

               JSONArray packs = data.optJSONArray("packs");
               // A missing packs array counts as empty, which leads to the warning below and no
               // picker.
               if(packs == null) {
                  packs = new JSONArray();
               }

               ArrayList packList = new ArrayList();
               ArrayList allItems = new ArrayList();
               int packCount = packs.length();
               for(int packIndex = 0; packIndex < packCount; packIndex++) {
                  JSONObject pack = packs.optJSONObject(packIndex);
                  if(pack != null) {
                     String slug = pack.optString("slug");
                     String label = pack.optString("label");
                     // A blank label falls back to the slug, so a pack with slug "cats" and an
                     // empty label gets the label "cats".
                     if(StringUtils.isBlank(label)) {
                        label = slug;
                     }

                     JSONArray items = pack.optJSONArray("items");
                     if(items == null) {
                        items = new JSONArray();
                     }

                     // Copy each item and tag it with the pack it belongs to
                     JSONArray taggedItems = new JSONArray();
                     int itemCount = items.length();
                     for(int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                        JSONObject item = items.optJSONObject(itemIndex);
                        if(item != null) {
                           // Each item is copied through a toString round trip, so adding pack and
                           // pack_label leaves the response's objects unchanged. The same copy
                           // goes into both the pack's list and allItems, so the two lists share
                           // the item objects.
                           JSONObject copy = new JSONObject(item.toString());
                           copy.put("pack", slug);
                           copy.put("pack_label", label);
                           taggedItems.put(copy);
                           allItems.add(copy);
                        }
                     }

                     JSONObject packEntry = new JSONObject();
                     packEntry.put("slug", slug);
                     packEntry.put("label", label);
                     packEntry.put("items", taggedItems);
                     packList.add(packEntry);
                  }
               }

               // The warning is shown, and no dialog built, when no pack has any item, even if
               // packs exist.
               if(allItems.isEmpty()) {
                  mainActivity.getClass();
                  MessageUtils.show(mainActivity, Localizer.localize(mainActivity, "هیچ گیف یا استیکری روی سایت فعال نیست", "No GIFs or stickers are enabled"), MessageUtils.MessageType.WARNING);
                  return unit;
               }

               // The dialog does not exist yet, so the close button and the grid builders get this
               // empty holder; it is filled after create below.
               ValueHolder dialogRef = new ValueHolder();
               LinearLayout root = UiFactory.createCenteredRow(mainActivity, 1, 1);
               root.setPadding(mainActivity.dp(10), mainActivity.dp(10), mainActivity.dp(10), mainActivity.dp(14));
               root.setBackground(mainActivity.panelBackground(26, 0xF2, 76, true));
               HorizontalScrollView tabScroll = new HorizontalScrollView(mainActivity);
               tabScroll.setHorizontalScrollBarEnabled(false);
               // Overscroll mode 2 is OVER_SCROLL_NEVER; layout direction 1 on the header, and on
               // the grid later, is RTL.
               tabScroll.setOverScrollMode(2);
               LinearLayout tabRow = UiFactory.createAlignedRow(mainActivity, 0, 1, 16);
               tabRow.setPadding(mainActivity.dp(4), mainActivity.dp(3), mainActivity.dp(4), mainActivity.dp(7));
               tabScroll.addView(tabRow);
               root.addView(tabScroll, new LinearLayout.LayoutParams(-1, mainActivity.dp(72)));
               LinearLayout header = new LinearLayout(mainActivity);
               header.setOrientation(0);
               header.setLayoutDirection(1);
               header.setGravity(16);
               header.setPadding(mainActivity.dp(8), mainActivity.dp(5), mainActivity.dp(8), mainActivity.dp(7));
               TextView title = new TextView(mainActivity);
               UiFactory.setTextWithColor(title, Localizer.localize(mainActivity, "\u0627\u062e\u06cc\u0631\u0627\u064b \u0627\u0633\u062a\u0641\u0627\u062f\u0647\u200c\u0634\u062f\u0647", "Recently Used"), 222, 222, 226);
               title.setTextSize(18.0f);
               title.setTypeface(Typeface.DEFAULT_BOLD);
               title.setGravity(17 | 4);
               header.addView(title, new LinearLayout.LayoutParams(0, mainActivity.dp(44), 1.0f));
               TextView closeButton = new TextView(mainActivity);
               closeButton.setText("×");
               UiFactory.setColorAndSize(205, 205, 210, closeButton, 32.0f);
               closeButton.setGravity(17);
               closeButton.setClickable(true);
               closeButton.setOnClickListener(new DialogDismissClickListener(dialogRef, 8));
               header.addView(closeButton, new LinearLayout.LayoutParams(mainActivity.dp(52), mainActivity.dp(44)));
               root.addView(header, new LinearLayout.LayoutParams(-1, mainActivity.dp(52)));
               FlingLimitScrollView gridScroll = new FlingLimitScrollView(mainActivity);
               gridScroll.setFillViewport(false);
               gridScroll.setVerticalScrollBarEnabled(false);
               gridScroll.setOverScrollMode(2);
               GridLayout grid = new GridLayout(mainActivity);
               grid.setColumnCount(mainActivity.isWideScreen() ? 5 : 4);
               grid.setAlignmentMode(0);
               grid.setLayoutDirection(1);
               grid.setPadding(mainActivity.dp(2), mainActivity.dp(2), mainActivity.dp(2), mainActivity.dp(14));
               gridScroll.addView(grid, new ViewGroup.LayoutParams(-1, -2));
               // Height 0 with weight 1 gives the grid whatever height is left after the 72dp tab
               // strip and the 52dp header.
               root.addView(gridScroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
               ArrayList recent = mainActivity.getRecentGifs();
               ValueHolder selectedTab = new ValueHolder();
               // "recent" is selected when the recent list has entries, else "all"; the same test
               // later picks the first items and title, so the selected tab matches what the grid
               // shows.
               selectedTab.value = recent.isEmpty() ? "all" : "recent";
               LinkedHashMap tabs = new LinkedHashMap();
               // Each tab gets its own builder holding the items it will show; all tabs share the
               // tabs map, selectedTab and dialogRef.
               FrameLayout allTab = MainActivity.createPackTab(mainActivity, tabs, selectedTab, "all", "★", null, new GifGridLoader(allItems, mainActivity, title, grid, gridScroll, ((ThemeColors.Theme)this.state), dialogRef, ((Transformer)this.callback)));
               LinearLayout.LayoutParams allTabParams = new LinearLayout.LayoutParams(mainActivity.dp(58), mainActivity.dp(58));
               allTabParams.setMarginEnd(mainActivity.dp(5));
               tabRow.addView(allTab, allTabParams);
               FrameLayout recentTab = MainActivity.createPackTab(mainActivity, tabs, selectedTab, "recent", "◷", null, new LabelSectionBuilder(recent, mainActivity, title, grid, allItems, gridScroll, ((ThemeColors.Theme)this.state), dialogRef, ((Transformer)this.callback)));
               LinearLayout.LayoutParams recentTabParams = new LinearLayout.LayoutParams(mainActivity.dp(58), mainActivity.dp(58));
               recentTabParams.setMarginEnd(mainActivity.dp(5));
               tabRow.addView(recentTab, recentTabParams);
               // index counts the packs and supplies the slug for packs that have none; the
               // negative check stops at int overflow.
               int index = 0;
               for(Object entry: packList) {
                  int nextIndex = index + 1;
                  if(index < 0) {
                     ListUtils.throwIndexOverflow();
                     throw null;
                  }

                  JSONObject pack = (JSONObject)entry;
                  JSONArray items = pack.optJSONArray("items");
                  if(items == null) {
                     items = new JSONArray();
                  }

                  // firstItem is null when the pack has no items; it is handed to createPackTab
                  // along with the first two characters of the label.
                  JSONObject firstItem = items.optJSONObject(0);
                  ArrayList packItems = new ArrayList();
                  int itemCount = items.length();
                  for(int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                     JSONObject item = items.optJSONObject(itemIndex);
                     if(item != null) {
                        packItems.add(item);
                     }
                  }

                  String slug = pack.optString("slug");
                  if(StringUtils.isBlank(slug)) {
                     // A blank slug is replaced by the pack's position, so the third pack without
                     // a slug gets the tab key "pack:2".
                     slug = String.valueOf(index);
                  }

                  String tabKey = "pack:" + slug;
                  String label = pack.optString("label");
                  Intrinsics.checkNotNullExpressionValue(label, "optString(...)");
                  FrameLayout packTab = MainActivity.createPackTab(mainActivity, tabs, selectedTab, tabKey, StringUtils.take(2, label), firstItem, new LabelItemsBuilder(packItems, pack, title, grid, allItems, gridScroll, mainActivity, ((ThemeColors.Theme)this.state), dialogRef, ((Transformer)this.callback)));
                  LinearLayout.LayoutParams packTabParams = new LinearLayout.LayoutParams(mainActivity.dp(58), mainActivity.dp(58));
                  packTabParams.setMarginEnd(mainActivity.dp(5));
                  tabRow.addView(packTab, packTabParams);
                  index = nextIndex;
               }

               // Runs after every tab has been added to the map, so the selection state reaches
               // all of them.
               MainActivity.updateTabSelection(tabs, selectedTab, mainActivity);
               ArrayList initialItems = recent.isEmpty() ? allItems : recent;
               String titleFa = "\u0647\u0645\u0647 \u06af\u06cc\u0641\u200c\u0647\u0627";
               String titleEn = "All GIFs";
               if(!recent.isEmpty()) {
                  titleFa = "\u0627\u062e\u06cc\u0631\u0627\u064b \u0627\u0633\u062a\u0641\u0627\u062f\u0647\u200c\u0634\u062f\u0647";
                  titleEn = "Recently Used";
               }

               // The grid is filled before the dialog is created, so it opens already populated.
               MainActivity.showGifItems(title, grid, allItems, gridScroll, mainActivity, ((ThemeColors.Theme)this.state), dialogRef, ((Transformer)this.callback), initialItems, Localizer.localize(mainActivity, titleFa, titleEn));
               // Storing the dialog in dialogRef is what lets the close button and the grid
               // handlers dismiss it later.
               dialogRef.value = new AlertDialog.Builder(mainActivity).setView(root).create();
               ((AlertDialog)dialogRef.value).show();
               Window window = ((AlertDialog)dialogRef.value).getWindow();
               if(window != null) {
                  // A transparent background leaves only root's panel drawable visible; flag 2 is
                  // FLAG_DIM_BEHIND, which applies the 0.52 dim, and gravity 80 is BOTTOM.
                  window.setBackgroundDrawable(new ColorDrawable(0));
                  window.setDimAmount(0.52f);
                  window.addFlags(2);
                  window.setGravity(80);
                  // Full width, with 76 percent of the screen height: a 2000-pixel-tall display
                  // gives 1520 pixels.
                  window.setLayout(-1, ((int)(((float)mainActivity.getResources().getDisplayMetrics().heightPixels) * 0.76f)));
               }

               return unit;
            }
         }
      }
      catch(Throwable throwable) {
         // Every exception, including a ClassCastException from a mismatched kind, reaches the
         // caller with its original type.
         throw sneakyThrow(throwable);
      }
   }

   /**
    * Kind 2 constructor: the two layouts go to renderNotifications as its first two arguments and
    * the Theme travels in callback.
    */
   public ResultHandler(LinearLayout target, LinearLayout state, MainActivity activity, ThemeColors.Theme callback) {
      this.kind = 2;
      this.target = target;
      this.state = state;
      this.activity = activity;
      this.callback = callback;
   }

   /**
    * Kind 3 constructor: the array itself is kept, so its first element is read only when
    * transform runs.
    */
   public ResultHandler(MainActivity activity, EditText target, String[] state, MainActivity.BrowseSource callback) {
      this.kind = 3;
      this.activity = activity;
      this.target = target;
      this.state = state;
      this.callback = callback;
   }

   // Rethrows checked exceptions such as JSONException without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
