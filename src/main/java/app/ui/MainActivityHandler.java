/*
 * Handles MainActivity callbacks through one Transformer; the kind given at construction picks the
 * switch branch that transform runs. Each branch casts its input to the type it expects, acts on
 * the held activity and returns EmptyResult.instance. Most branches take an ApiClient.ApiResult
 * and then show a message, refresh a screen or save a preference. Kind 7 opens or closes the fast
 * drawer, building it as an overlay on the window's decor view. Kind 11 applies the boot
 * configuration, may show a remote notice dialog once, and then calls finishStartup.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.AppFonts;
import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.R;
import ir.quadetor.app.ThemeColors;

import org.json.JSONObject;

/** Callback for MainActivity events; {@link #kind} selects which event is handled. */
public final class MainActivityHandler implements Transformer {
   /**
    * Chosen once by the constructor. Kinds 0 through 11 have their own branches; any other value
    * falls to the default branch, which treats its input as an ApiResult.
    */
   public final int kind;
   /**
    * The activity that every branch reads and changes; transform copies it into a local of the
    * same name.
    */
   public final MainActivity activity;

   /**
    * Takes kind as given and does not check its range, so an unknown kind still runs the default
    * branch.
    */
   public MainActivityHandler(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   /**
    * The input must match the type the branch casts to, or the cast throws ClassCastException. A
    * null input makes the ApiResult branches throw NullPointerException on their first field read.
    * Every branch returns the shared EmptyResult instance, never null.
    */
   @Override
   public final Object transform(Object input) {
      MainActivity activity = this.activity;
      EmptyResult empty = EmptyResult.instance;
      switch (this.kind) {
         case 0: {
            ApiClient.ApiResult result = (ApiClient.ApiResult) input;
            // Refreshes only when the call succeeded and the profile screen is the one showing;
            // otherwise the result is ignored.
            if (result.success && "profile".equals(activity.currentScreen)) {
               // The flag stays raised only while refreshCurrentScreen runs, and the finally block
               // lowers it even if the refresh throws.
               activity.suppressRefresh = true;

               try {
                  activity.refreshCurrentScreen();
               } finally {
                  activity.suppressRefresh = false;
               }
            }

            return empty;
         }
         case 1: {
            // Unboxing a null input throws here. apply() writes the preference in the background,
            // so this branch returns before the write is on disk.
            boolean enabled = (Boolean) input;
            activity.getPrefs().edit().putBoolean("player_auto_next", enabled).apply();
            return empty;
         }
         case 2: {
            MainActivity.FilterState state = (MainActivity.FilterState) input;
            activity.applyUiState(state);
            return empty;
         }
         case 3: {
            ApiClient.ApiResult result = (ApiClient.ApiResult) input;
            if (result.success) {
               // Runs only on success; passes true and a DispatchFunction of kind 11 as the sync
               // callback. On failure nothing is shown.
               ApiClient.sync(activity, true, new DispatchFunction(11));
            }

            return empty;
         }
         case 4: {
            ApiClient.ApiResult result = (ApiClient.ApiResult) input;
            if (result.success) {
               MessageUtils.show(activity, Localizer.localize(activity, "\u0622\u0648\u0627\u062a\u0627\u0631 \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f", "Custom avatar saved"), MessageUtils.MessageType.SUCCESS);
               // The success message shows on any screen, but the refresh runs only when the
               // profile screen is current.
               if ("profile".equals(activity.currentScreen)) {
                  activity.refreshCurrentScreen();
               }
            } else {
               String message = result.message;
               // A blank or missing server message is replaced with the "Avatar upload failed"
               // pair, so the error toast always has text.
               if (StringUtils.isBlank(message)) {
                  message = Localizer.localize(activity, "\u0622\u067e\u0644\u0648\u062f \u0622\u0648\u0627\u062a\u0627\u0631 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f", "Avatar upload failed");
               }

               MessageUtils.show(activity, message, MessageUtils.MessageType.ERROR);
            }

            return empty;
         }
         case 5: {
            ApiClient.ApiResult result = (ApiClient.ApiResult) input;
            if (result.success) {
               // The plans list is read from Session after the result arrives, not from the result
               // itself.
               MainActivity.showPlans(activity, Session.getPlans(activity));
            } else {
               String safeMessage = result.message;
               // Falls back to the "Could not load plans" pair when the server sent no usable
               // message.
               if (StringUtils.isBlank(safeMessage)) {
                  safeMessage = Localizer.localize(activity, "\u0642\u06cc\u0645\u062a\u200c\u0647\u0627 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f", "Could not load plans");
               }

               MessageUtils.show(activity, safeMessage, MessageUtils.MessageType.ERROR);
            }

            return empty;
         }
         case 6: {
            ApiClient.ApiResult result = (ApiClient.ApiResult) input;
            if (result.success) {
               activity.reloadNotifications();
            } else {
               // The second argument 0 is Toast.LENGTH_SHORT. The server message is shown as it
               // is, with no blank check.
               Toast.makeText(activity, result.message, 0).show();
            }

            return empty;
         }
         case 7: {
            MenuIconView icon = (MenuIconView) input;
            // Acts as a toggle: when the activity reports the drawer showing, it is hidden and
            // nothing is built.
            if (activity.isFastDrawerShowing()) {
               activity.hideFastDrawer();
            } else {
               View decorView = activity.getWindow().getDecorView();
               ViewGroup decor = null;
               // The drawer is added straight onto the window's decor view, so nothing happens
               // when that view is not a ViewGroup.
               if (decorView instanceof ViewGroup) {
                  decor = (ViewGroup) decorView;
               }

               if (decor != null) {
                  // The tag set on the overlay below is what this lookup finds, so a drawer added
                  // earlier is faded out instead of a second one being stacked on top.
                  View existing = decor.findViewWithTag("bm_fast_drawer");
                  if (existing != null) {
                     // Drawer already open: fade it out and remove it
                     icon.animateToState(false, true);
                     // ViewRunnable with mode 1 runs after the 110 ms fade ends.
                     existing.animate().alpha(0.0F).setDuration(110L).withEndAction(new ViewRunnable(existing, 1)).start();
                  } else {
                     // The theme is applied before any drawer view is built, so the colours read
                     // below are current.
                     activity.applyTheme();
                     // Drawer width: 82% of the screen, clamped between 286dp and 390dp
                     int drawerW = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.82F);
                     // The upper bound is applied first and the lower bound second, so the lower
                     // bound wins if the two ever cross.
                     int maxW = activity.dp(390);
                     if (drawerW > maxW) {
                        drawerW = maxW;
                     }

                     int minW = activity.dp(286);
                     // Example, assuming dp(390) is 1170 px and dp(286) is 858 px: a 1080 px wide
                     // screen gives (int)(1080 × 0.82) = 885, which is inside the range; a 720 px
                     // screen gives 590, which is raised to 858.
                     if (drawerW < minW) {
                        drawerW = minW;
                     }

                     // One BooleanHolder is passed to the overlay listener and to every menu item,
                     // so they all share a single flag.
                     BooleanHolder selectedHolder = new BooleanHolder();
                     FrameLayout overlay = new FrameLayout(activity);
                     overlay.setTag("bm_fast_drawer");
                     // A clickable, focusable overlay takes the touches that would otherwise reach
                     // the screen beneath it.
                     overlay.setClickable(true);
                     overlay.setFocusable(true);
                     // An alpha of 0x91 (145 of 255) dims the content behind the panel. The
                     // overlay starts fully transparent and fades in after it is attached.
                     overlay.setBackgroundColor(Color.argb(0x91, 0, 0, 0));
                     overlay.setAlpha(0.0F);
                     LinearLayout panel = new LinearLayout(activity);
                     // Orientation 1 is vertical and layout direction 1 is right-to-left.
                     panel.setOrientation(1);
                     panel.setLayoutDirection(1);
                     panel.setPadding(activity.dp(18), activity.dp(24), activity.dp(18), activity.dp(20));
                     panel.setBackground(activity.panelBackground(0, 250, 56, true));
                     panel.setElevation((float) activity.dp(14));
                     panel.setClickable(true);
                     // The panel starts pushed right by its own width plus dp(24), fully off
                     // screen, and later slides to translation 0.
                     panel.setTranslationX((float) (activity.dp(24) + drawerW));
                     overlay.setOnClickListener(new SelectionClickListener(selectedHolder, icon, panel, drawerW, activity, overlay));
                     // Giving the panel its own listener means taps on the panel are consumed
                     // there and do not reach the overlay's listener.
                     panel.setOnClickListener(new EmptyClickListener());
                     boolean loggedIn = Session.isLoggedIn(activity);
                     JSONObject user = Session.getUserInfo(activity);
                     // optString returns an empty string when a key is missing, so the chain falls
                     // from username to email and then to the "Guest" pair.
                     String displayName = user.optString("username");
                     if (StringUtils.isBlank(displayName)) {
                        displayName = user.optString("email");
                     }

                     if (StringUtils.isBlank(displayName)) {
                        displayName = Localizer.localize(activity, "\u06a9\u0627\u0631\u0628\u0631 \u0645\u0647\u0645\u0627\u0646", "Guest");
                     }

                     // A VIP look needs both a session and isVipUser; a guest never gets it.
                     boolean vip = loggedIn && MainActivity.isVipUser(user);

                     LinearLayout profileBox = UiFactory.createCenteredRow(activity, 1, 17);
                     profileBox.setPadding(0, activity.dp(5), 0, activity.dp(18));
                     FrameLayout avatarFrame = new FrameLayout(activity);
                     GradientDrawable avatarFrameBg = new GradientDrawable();
                     // Shape 1 is an oval. Together with setClipToOutline, it crops the
                     // centre-cropped avatar to a circle.
                     avatarFrameBg.setShape(1);
                     avatarFrameBg.setColor(Color.rgb(24, 24, 26));
                     // The ring colour is light purple for VIP users and grey for everyone else.
                     avatarFrameBg.setStroke(activity.dp(2), vip ? Color.rgb(183, 134, 255) : Color.rgb(82, 82, 88));
                     avatarFrame.setBackground(avatarFrameBg);
                     avatarFrame.setClipToOutline(true);
                     ImageView avatarView = new ImageView(activity);
                     avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                     if (loggedIn) {
                        activity.loadAvatar(avatarView, user);
                     } else {
                        // Without a session the bundled default avatar is shown and no user data
                        // is loaded.
                        avatarView.setImageResource(R.drawable.avatar_default);
                     }

                     avatarFrame.addView(avatarView, new FrameLayout.LayoutParams(-1, -1));
                     LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(activity.dp(88), activity.dp(88));
                     avatarLp.bottomMargin = activity.dp(10);
                     profileBox.addView(avatarFrame, avatarLp);
                     TextView name = new TextView(activity);
                     name.setText(displayName);
                     // -1 is opaque white.
                     name.setTextColor(vip ? Color.rgb(207, 166, 255) : -1);
                     name.setTextSize(15.5F);
                     Typeface bold = Typeface.DEFAULT_BOLD;
                     name.setTypeface(bold);
                     // Gravity 17 centres the text. A single line with an end ellipsis keeps long
                     // names from wrapping.
                     name.setGravity(17);
                     name.setMaxLines(1);
                     name.setEllipsize(TextUtils.TruncateAt.END);
                     profileBox.addView(name, new LinearLayout.LayoutParams(-1, -2));
                     if (vip) {
                        TextView vipBadge = new TextView(activity);
                        UiFactory.setTextWithColor(vipBadge, Localizer.localize(activity, "VIP", "VIP"), 208, 171, 255);
                        vipBadge.setTextSize(10.0F);
                        vipBadge.setTypeface(bold);
                        vipBadge.setGravity(17);
                        vipBadge.setPadding(activity.dp(9), activity.dp(3), activity.dp(9), activity.dp(3));
                        // A radius of dp(999) is far larger than the badge, which rounds its ends
                        // into a pill.
                        vipBadge.setBackground(activity.roundedBackground(Color.argb(40, 183, 134, 255), activity.dp(999), Color.argb(100, 183, 134, 255)));
                        LinearLayout.LayoutParams vipBadgeLp = new LinearLayout.LayoutParams(-2, -2);
                        vipBadgeLp.topMargin = activity.dp(6);
                        profileBox.addView(vipBadge, vipBadgeLp);
                     }

                     panel.addView(profileBox, new LinearLayout.LayoutParams(-1, -2));
                     View divider = new View(activity);
                     divider.setBackgroundColor(Color.rgb(35, 35, 38));
                     LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(-1, activity.dp(1));
                     dividerLp.bottomMargin = activity.dp(8);
                     panel.addView(divider, dividerLp);
                     FlingLimitScrollView scroll = new FlingLimitScrollView(activity);
                     scroll.setVerticalScrollBarEnabled(false);
                     // Mode 2 is OVER_SCROLL_NEVER.
                     scroll.setOverScrollMode(2);
                     scroll.setClipToPadding(false);
                     LinearLayout menu = new LinearLayout(activity);
                     menu.setOrientation(1);
                     menu.setLayoutDirection(1);
                     menu.setPadding(0, activity.dp(3), 0, activity.dp(18));
                     scroll.addView(menu);
                     // A height of 0 with weight 1 makes the menu scroll take all the height left
                     // under the profile box and divider.
                     panel.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                     String profileFa = "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644";
                     String profileEn = "Profile";
                     // Without a session, the first item becomes a sign-in entry, and its action
                     // opens sign-in (MainMenuAction 2) instead of the profile (6).
                     if (!loggedIn) {
                        profileFa = "\u0648\u0631\u0648\u062f / \u062b\u0628\u062a\u200c\u0646\u0627\u0645";
                        profileEn = "Sign in";
                     }

                     // Items are added top to bottom in this order. Each one gets the same shared
                     // holder, icon, panel, width and overlay along with its own action code.
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, profileFa, profileEn), R.drawable.ic_nav_profile, new MainMenuAction(activity, loggedIn ? 6 : 2));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u062e\u0627\u0646\u0647", "Home"), R.drawable.ic_nav_home, new MainMenuAction(activity, 24));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u062c\u0633\u062a\u062c\u0648", "Search"), R.drawable.ic_search_clean, new MainMenuAction(activity, 25));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u062f\u0633\u062a\u0647\u200c\u0628\u0646\u062f\u06cc\u200c\u0647\u0627", "Categories"), R.drawable.ic_nav_grid, new MainMenuAction(activity, 26));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u06a9\u0627\u0644\u06a9\u0634\u0646\u200c\u0647\u0627", "Collections"), R.drawable.ic_nav_movie, new MainMenuAction(activity, 27));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u0628\u0627\u06a9\u0633 \u0622\u0641\u06cc\u0633", "Box Office"), R.drawable.ic_imdb, new MainMenuAction(activity, 29));
                     // Watchlist is the only item that uses a MainActivityAction instead of a
                     // MainMenuAction.
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u0648\u0627\u0686\u200c\u0644\u06cc\u0633\u062a", "Watchlist"), R.drawable.ic_nav_heart, new MainActivityAction(activity, 0));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u062f\u0627\u0646\u0644\u0648\u062f\u0647\u0627", "Downloads"), R.drawable.ic_download, new MainMenuAction(activity, 18));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u0648\u0631\u0648\u062f \u0628\u0647 Watch Party", "Join Watch Party"), R.drawable.ic_watch_party, new MainMenuAction(activity, 19));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627", "Notifications"), R.drawable.ic_notifications, new MainMenuAction(activity, 20));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u0631\u0627\u0647\u0646\u0645\u0627", "Help"), R.drawable.ic_info_archive, new MainMenuAction(activity, 22));
                     MainActivity.addMenuItem(menu, activity, selectedHolder, icon, panel, drawerW, overlay, Localizer.localize(activity, "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a", "Settings"), R.drawable.ic_player_settings, new MainMenuAction(activity, 23));
                     // Called after the last item is added, so it receives the complete panel
                     // tree.
                     AppFonts.applyTo(activity, panel);

                     // Gravity 5 is Gravity.RIGHT, which pins the panel of width drawerW to the
                     // right edge at full height.
                     overlay.addView(panel, new FrameLayout.LayoutParams(drawerW, -1, 5));
                     // The overlay fills the whole window, above any content already in the decor
                     // view.
                     decor.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
                     overlay.animate().alpha(1.0F).setDuration(120L).start();
                     // The overlay fades in over 120 ms while the panel slides in over 190 ms. The
                     // curve's control points make the slide start fast and ease into place.
                     panel.animate().translationX(0.0F).setDuration(190L).setInterpolator(new PathInterpolator(0.16F, 0.96F, 0.28F, 1.0F)).start();
                     if (loggedIn) {
                        // Refresh notices at most once every 15 seconds
                        long now = System.currentTimeMillis();
                        // Example: after a check at 100000 ms, opening the drawer at 110000 skips
                        // the ping (10000 ≤ 15000), while opening it at 116000 sends one.
                        if (now - activity.lastNoticeCheck > 15000L) {
                           // The timestamp is stored before the ping is sent, so opening the
                           // drawer again within the window sends no second request, even while
                           // the first is still pending.
                           activity.lastNoticeCheck = now;
                           ApiClient.ping(activity, new DispatchFunction(13));
                        }
                     }
                  }
               }
            }

            return empty;
         }
         case 8: {
            ApiClient.ApiResult result = (ApiClient.ApiResult) input;
            // The toast appears only on a failure that carries a non-blank message. It shows a
            // fixed text instead of the server message.
            if (!result.success && !StringUtils.isBlank(result.message)) {
               Toast.makeText(activity, "\u0627\u0639\u0644\u0627\u0646 \u0627\u0632 \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u062d\u0630\u0641 \u0634\u062f", 0).show();
            }

            return empty;
         }
         case 9: {
            ApiClient.ApiResult result = (ApiClient.ApiResult) input;
            if (result.success) {
               // Handles the result exactly as kind 6 does.
               activity.reloadNotifications();
            } else {
               Toast.makeText(activity, result.message, 0).show();
            }

            return empty;
         }
         case 10: {
            // The favorites preference is reset to an empty JSON array before the screen is
            // refreshed, so the refresh finds no favorites.
            activity.getPrefs().edit().putString("favorites", "[]").apply();
            MessageUtils.show(activity, Localizer.localize(activity, "\u0627\u0632 \u062d\u0633\u0627\u0628 \u062e\u0627\u0631\u062c \u0634\u062f\u06cc\u062f", "Signed out"), MessageUtils.MessageType.INFO);
            activity.refreshCurrentScreen();
            return empty;
         }
         case 11: {
            JSONObject mergedBoot = (JSONObject) input;
            // The merged boot JSON replaces the activity's configuration before the theme and
            // views are rebuilt from it.
            activity.bootConfig = mergedBoot;
            // The theme mode is forced to "black" and the setup flag is stored before applyTheme
            // reads the preferences.
            activity.getPrefs().edit().putString("theme_mode", "black").putBoolean("setup_done_v15_bw", true).apply();
            // applyTheme runs before initViews, so the new views are built with the applied
            // colours.
            activity.applyTheme();
            activity.initViews();
            String noticeText = StringUtils.trim(activity.noticeText).toString();
            if (activity.noticeEnabled && !StringUtils.isBlank(noticeText)) {
               String requestedNotice = activity.noticeId;
               if (StringUtils.isBlank(requestedNotice)) {
                  // Without an id, the hash of the trimmed text serves as one; for example, the
                  // text "Hello" gives "69609650", so the same text counts as the same notice on
                  // the next start.
                  requestedNotice = String.valueOf(noticeText.hashCode());
               }

               // This branch only reads the seen id; it does not store it. A null stored value is
               // treated as an empty string.
               String seenNotice = activity.getPrefs().getString("remote_notice_seen_id", "");
               // Show the notice only if it has not been seen before
               if (!(seenNotice != null ? seenNotice : "").equals(requestedNotice)) {
                  // The holder is created before the dialog so the listeners built below can reach
                  // the dialog once it is assigned.
                  ValueHolder dialogRef = new ValueHolder<>();
                  LinearLayout box = UiFactory.createColumn(activity, 1);
                  box.setPadding(activity.dp(18), activity.dp(16), activity.dp(18), activity.dp(18));
                  GradientDrawable boxBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(18, 19, 28), Color.rgb(8, 10, 17)});
                  boxBg.setCornerRadius((float) activity.dp(28));
                  boxBg.setStroke(activity.dp(1), Color.argb(95, 155, 98, 255));
                  box.setBackground(boxBg);
                  LinearLayout header = new LinearLayout(activity);
                  header.setOrientation(0);
                  header.setGravity(16);
                  header.setLayoutDirection(1);
                  TextView title = new TextView(activity);
                  String noticeTitle = activity.noticeTitle;
                  title.setText(StringUtils.isBlank(noticeTitle)
                        ? Localizer.localize(activity, "\u067e\u06cc\u0627\u0645 \u0645\u062f\u06cc\u0631\u06cc\u062a", "Admin message") : noticeTitle);
                  title.setTextColor(activity.primaryTextColor);
                  title.setTextSize(19.0F);
                  Typeface bold = Typeface.DEFAULT_BOLD;
                  title.setTypeface(bold);
                  // Gravity 5 right-aligns the title inside the right-to-left header.
                  title.setGravity(5);
                  header.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0F));
                  // The close button exists only for dismissible notices; its listener is created
                  // with mode 0.
                  if (activity.noticeDismissible) {
                     TextView close = UiFactory.createLabel(activity, "\u00d7");
                     UiFactory.setColorAndSize(220, 224, 238, close, 25.0F);
                     close.setGravity(17);
                     close.setTypeface(bold);
                     close.setBackground(activity.roundedBackground(Color.argb(58, 255, 255, 255), activity.dp(17), Color.argb(45, 255, 255, 255)));
                     close.setOnClickListener(new NoticeDismissListener(activity, requestedNotice, dialogRef, 0));
                     LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(activity.dp(38), activity.dp(38));
                     closeLp.setMarginStart(activity.dp(10));
                     header.addView(close, closeLp);
                  }

                  LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(-1, -2);
                  headerLp.bottomMargin = activity.dp(12);
                  box.addView(header, headerLp);
                  TextView message = new TextView(activity);
                  message.setText(noticeText);
                  UiFactory.setColorAndSize(230, 233, 242, message, 14.0F);
                  message.setGravity(5);
                  message.setLineSpacing((float) activity.dp(4), 1.0F);
                  box.addView(message);
                  TextView button = new TextView(activity);
                  String buttonFa = "\u0645\u062a\u0648\u062c\u0647 \u0634\u062f\u0645";
                  String buttonEn = "Got it";
                  // A link that starts with "http" switches the label to the "Open" pair;
                  // otherwise it reads "Got it".
                  if (StringExtensions.startsWith(activity.noticeLink, "http", true)) {
                     buttonFa = "\u0645\u0634\u0627\u0647\u062f\u0647";
                     buttonEn = "Open";
                  }

                  button.setText(Localizer.localize(activity, buttonFa, buttonEn));
                  button.setTextColor(activity.primaryTextColor);
                  button.setTextSize(14.5F);
                  button.setTypeface(bold);
                  button.setGravity(17);
                  // The gradient runs from the accent blended 10% toward white (-1) to the accent
                  // blended 22% toward opaque black (-16777216, 0xFF000000).
                  GradientDrawable buttonBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ThemeColors.blend(activity.accentColor, -1, 0.1F), ThemeColors.blend(activity.accentColor, -16777216, 0.22F)});
                  buttonBg.setCornerRadius((float) activity.dp(21));
                  button.setBackground(buttonBg);
                  // The main button uses the same listener class with mode 1, for every notice,
                  // dismissible or not.
                  button.setOnClickListener(new NoticeDismissListener(activity, requestedNotice, dialogRef, 1));
                  LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(-1, activity.dp(50));
                  buttonLp.topMargin = activity.dp(18);
                  box.addView(button, buttonLp);
                  AlertDialog dialog = new AlertDialog.Builder(activity).setView(box).create();
                  dialogRef.value = dialog;
                  // Back-press and outside-touch cancelling both follow noticeDismissible, so a
                  // notice that is not dismissible can only be closed through its button.
                  dialog.setCancelable(activity.noticeDismissible);
                  ((AlertDialog) dialogRef.value).setCanceledOnTouchOutside(activity.noticeDismissible);
                  ((AlertDialog) dialogRef.value).show();
                  // Styling is applied after show() has been called on the dialog.
                  MainActivity.styleDialog(activity, (AlertDialog) dialogRef.value, box, null, 0, false, 0.0F, 60);
               }
            }

            // show() does not block, so startup finishes whether a notice was shown or not.
            activity.finishStartup();
            return empty;
         }
         default: {
            ApiClient.ApiResult result = (ApiClient.ApiResult) input;
            // Failures with code 401 show no warning; any other failure shows the same fixed text
            // through one of two paths.
            if (!result.success && result.code != 401) {
               MessageUtils.MessageType type = MessageUtils.MessageType.WARNING;
               // While the activity is finishing, a plain toast is used instead of posting a
               // MessageRunnable to the UI thread.
               if (activity.isFinishing()) {
                  Toast.makeText(activity, "\u062a\u063a\u06cc\u06cc\u0631 \u0631\u0648\u06cc \u06af\u0648\u0634\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f \u0648 \u0628\u0639\u062f\u0627\u064b \u0628\u0627 \u062d\u0633\u0627\u0628 \u0647\u0645\u06af\u0627\u0645 \u0645\u06cc\u200c\u0634\u0648\u062f", 0).show();
               } else {
                  // The runnable gets the activity twice, the fixed text, the WARNING type and
                  // 3000 ms.
                  activity.runOnUiThread(new MessageRunnable(activity, activity, "\u062a\u063a\u06cc\u06cc\u0631 \u0631\u0648\u06cc \u06af\u0648\u0634\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f \u0648 \u0628\u0639\u062f\u0627\u064b \u0628\u0627 \u062d\u0633\u0627\u0628 \u0647\u0645\u06af\u0627\u0645 \u0645\u06cc\u200c\u0634\u0648\u062f", type, 3000L));
               }
            }

            // Runs after success and failure alike, and only redraws favorites when that screen is
            // current.
            if ("favorites".equals(activity.currentScreen)) {
               activity.showFavorites();
            }

            return empty;
         }
      }
   }
}
