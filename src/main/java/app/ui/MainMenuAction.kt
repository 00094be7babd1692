/*
 * Runs one main-screen action on a MainActivity, picked by an integer id, as a Producer whose
 * compute() holds the whole dispatch. Most ids call straight into MainActivity to navigate or
 * refresh. Others open confirmation dialogs for clearing continue-watching, history or caches, and
 * those dialogs hand the real work to MenuDialogAction or DialogClickHandler. A few ids return a
 * value instead of Unit, so the caller has to know which id it asked for and cast the result. The
 * dialog and toast paths build Android views, so those calls belong on the main thread.
 */
package app.ui

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import ir.quadetor.app.ApiClient
import ir.quadetor.app.AuthActivity
import ir.quadetor.app.DownloadsActivity
import ir.quadetor.app.MainActivity
import ir.quadetor.app.MessageUtils
import ir.quadetor.app.R
import ir.quadetor.app.ThemeColors
import java.util.concurrent.Executors

/**
 * Runs the main-screen action selected by [actionId] on [activity].
 */
class MainMenuAction(
    @JvmField val activity: MainActivity,
    @JvmField val actionId: Int
) : Producer<Any> {
    /**
     * Dispatches on actionId and returns Unit for every id except 17 (Boolean), 21 (MemoryCache)
     * and 28 (ExecutorService). Several ids lead to the same screen: 0 and 24 openHome, 4, 16 and
     * 25 showSearch, 5 and 14 showFavorites, 7 and 26 showCategories, 8 and 23 showSettings.
     */
    override fun compute(): Any {
        val a = activity
        when (actionId) {
            0 -> a.openHome()
            1 -> {
                // Each result passed to this transformer gets a fresh MainActivityHandler with
                // code 0, so both branches below share the same handling.
                val onResult = Transformer<ApiClient.ApiResult, Any> { result -> MainActivityHandler(a, 0).transform(result) }
                // When logged out, the session is cleared and the handler gets a locally built
                // ApiResult(true) with no request made. When logged in, requestStatus receives the
                // same handler plus a lambda that opens AuthActivity.
                if (!Session.isLoggedIn(a)) {
                    Session.clearSession(a)
                    onResult.transform(ApiClient.ApiResult(true))
                } else {
                    ApiClient.requestStatus(a, onResult) { a.startActivity(Intent(a, AuthActivity::class.java)) }
                }
            }
            2 -> a.startActivity(Intent(a, AuthActivity::class.java))
            // Plain refresh. Id 15 does the same refresh but with suppressRefresh raised around
            // it.
            3 -> a.refreshCurrentScreen()
            4 -> a.showSearch()
            5 -> a.showFavorites()
            6 -> a.openProfile(false)
            7 -> a.showCategories()
            8 -> a.showSettings()
            9 -> a.showAbout()
            10 -> confirmClearContinueWatching(a)
            11 -> confirmClearHistory(a)
            12 -> clearCacheDialog(a)
            13 -> {
                // Only the stored download records are cleared. As the English message text
                // states, the downloaded files stay, and afterwards the settings screen is shown
                // again.
                DownloadRecords.clear(a)
                MessageUtils.show(
                    a,
                    Localizer.localize(
                        a,
                        "\u0633\u0648\u0627\u0628\u0642 \u062f\u0627\u0646\u0644\u0648\u062f \u067e\u0627\u06a9 \u0634\u062f\u061b \u0641\u0627\u06cc\u0644\u200c\u0647\u0627 \u0628\u0627\u0642\u06cc \u0645\u0627\u0646\u062f\u0646\u062f",
                        "Download records cleared; files were preserved"
                    ),
                    MessageUtils.MessageType.SUCCESS
                )
                a.showSettings()
            }
            14 -> a.showFavorites()
            15 -> {
                // The flag is set only for the duration of refreshCurrentScreen and reset in finally, so
                // an exception during reload cannot leave later reloads silent.
                a.suppressRefresh = true
                try {
                    a.refreshCurrentScreen()
                } finally {
                    a.suppressRefresh = false
                }
            }

            16 -> a.showSearch()
            // Performs no UI work, it only reports the device class; the Boolean comes back
            // through compute's Any result.
            17 -> return DeviceUtils.isLowEndDevice(a)
            18 -> a.startActivity(Intent(a, DownloadsActivity::class.java))
            19 -> a.openWatchParty(null, null)
            20 -> a.showNotifications()
            21 -> {
                // The memory class read from this service is the input to the size formula below.
                val manager = a.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Memory cache size in MB, scaled to the device's memory class
                val sizeMb = if (!DeviceUtils.isLowEndDevice(a)) {
                    // For example, a memoryClass of 256 on a high-memory device gives 256/8 = 32,
                    // which stays 32; 512 gives 64, clamped to 56. On a middle device, 192/10 = 19
                    // is raised to 24.
                    if (DeviceUtils.isHighMemoryDevice(a)) (manager.memoryClass / 8).coerceIn(32, 56)
                    else (manager.memoryClass / 10).coerceIn(24, 48)
                } else 18
                // The size is multiplied by 1024 before being passed on, so a low-end device's 18
                // becomes 18432.
                return MainActivity.MemoryCache(sizeMb * 1024)
            }
            22 -> a.openSupport()
            23 -> a.showSettings()
            24 -> a.openHome()
            25 -> a.showSearch()
            26 -> a.showCategories()
            27 -> a.showCollections()
            // Fewer worker threads on low-memory devices, more on high-memory ones
            28 -> return Executors.newFixedThreadPool(
                if (DeviceUtils.isLowEndDevice(a)) 2 else if (DeviceUtils.isHighMemoryDevice(a)) 4 else 3
            )
            // 29 is the highest mapped id; every other value, including negatives, falls to the
            // else branch and hides the fast drawer.
            29 -> a.showBoxOffice()
            else -> a.hideFastDrawer()
        }
        // Reached by every branch that has no return of its own, so callers of navigation ids get
        // Unit.
        return Unit
    }

    /**
     * Shows a toast and stops if the "continue" list is empty; otherwise it builds a one-button
     * custom dialog whose button runs MenuDialogAction with code 3 and then closes the dialog.
     */
    private fun confirmClearContinueWatching(activity: MainActivity) {
        if (activity.readJsonList("continue").isEmpty()) {
            Toast.makeText(
                activity,
                activity.localize("\u0627\u062f\u0627\u0645\u0647 \u062a\u0645\u0627\u0634\u0627\u06cc\u06cc \u0628\u0631\u0627\u06cc \u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u0646\u06cc\u0633\u062a"),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val theme = ThemeColors.current(activity)
        // The button's click lambda captures this variable before it is assigned. That works
        // because the lambda can only run after show(), by which time the assignment at the
        // builder has happened.
        lateinit var dialog: AlertDialog
        val root = UiFactory.createColumn(activity, 1).apply {
            setPadding(activity.dp(18), activity.dp(18), activity.dp(18), activity.dp(16))
            background = activity.panelBackground(24, 236, 70, true)
        }
        root.addView(TextView(activity).apply {
            text = activity.localize("\u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u0627\u062f\u0627\u0645\u0647 \u062a\u0645\u0627\u0634\u0627")
            setTextColor(Color.WHITE)
            textSize = 18.0f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.RIGHT
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = activity.dp(8) })
        root.addView(TextView(activity).apply {
            text = activity.localize("\u062a\u0645\u0627\u0645 \u0645\u0648\u0642\u0639\u06cc\u062a\u200c\u0647\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647\u200c\u0634\u062f\u0647 \u067e\u062e\u0634 \u0648 \u0641\u0647\u0631\u0633\u062a \u0627\u062f\u0627\u0645\u0647 \u062a\u0645\u0627\u0634\u0627 \u062d\u0630\u0641 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f.")
            setTextColor(theme.secondaryTextColor)
            textSize = 12.8f
            gravity = Gravity.RIGHT
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = activity.dp(16) })
        root.addView(
            activity.actionButton(activity.localize("\u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646"), R.drawable.ic_close_clean, true) {
                // The dialog reaches MenuDialogAction through a ValueHolder. compute() runs before
                // dismiss(), so the action still sees an open dialog.
                MenuDialogAction(ValueHolder<Any>().apply { value = dialog }, activity, 3).compute()
                dialog.dismiss()
            },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(50))
        )
        dialog = AlertDialog.Builder(activity)
            .setView(root)
            .create()
        dialog.show()
        // Styling is applied only after show(), to the dialog together with its root view.
        activity.styleDialog(dialog, root)
    }

    /**
     * Same pattern as the continue-watching dialog, but it checks the "history" list and uses
     * MenuDialogAction code 2. It also adds an explicit cancel button next to the confirm button.
     */
    private fun confirmClearHistory(activity: MainActivity) {
        if (activity.readJsonList("history").isEmpty()) {
            Toast.makeText(
                activity,
                activity.localize("\u062a\u0627\u0631\u06cc\u062e\u0686\u0647\u200c\u0627\u06cc \u0628\u0631\u0627\u06cc \u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u0646\u06cc\u0633\u062a"),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        lateinit var dialog: AlertDialog
        val root = UiFactory.createColumn(activity, 1).apply {
            setPadding(activity.dp(18), activity.dp(18), activity.dp(18), activity.dp(16))
            // Unlike the continue-watching dialog, this panel uses a fixed dark fill with a 24dp
            // corner radius and a translucent white colour instead of the theme panel.
            background = activity.roundedBackground(Color.rgb(10, 14, 23), activity.dp(24), Color.argb(100, 255, 255, 255))
        }
        root.addView(TextView(activity).apply {
            text = activity.localize("\u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u0645\u0634\u0627\u0647\u062f\u0647")
            setTextColor(activity.primaryTextColor)
            textSize = 18.0f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.RIGHT
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = activity.dp(8) })
        root.addView(TextView(activity).apply {
            text = activity.localize("\u0647\u0645\u0647 \u0622\u062e\u0631\u06cc\u0646 \u0628\u0627\u0632\u062f\u06cc\u062f\u0647\u0627 \u062d\u0630\u0641 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f. \u0627\u062f\u0627\u0645\u0647 \u062a\u0645\u0627\u0634\u0627 \u062f\u0633\u062a\u200c\u0646\u062e\u0648\u0631\u062f\u0647 \u0645\u06cc\u200c\u0645\u0627\u0646\u062f.")
            UiFactory.styleText(this, activity.secondaryTextColor, 12.8f, Gravity.RIGHT)
            setLineSpacing(activity.dp(3).toFloat(), 1.0f)
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = activity.dp(16) })

        // With RTL direction, the first button added (confirm) is laid out on the right and cancel
        // on the left.
        val row = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        // Width 0 with weight 1.0 on both buttons splits the row evenly between them, whatever
        // their label lengths.
        row.addView(
            activity.actionButton(activity.localize("\u067e\u0627\u06a9 \u06a9\u0646"), R.drawable.ic_close_clean, true) {
                MenuDialogAction(ValueHolder<Any>().apply { value = dialog }, activity, 2).compute()
                dialog.dismiss()
            },
            LinearLayout.LayoutParams(0, activity.dp(46), 1.0f).apply { marginStart = activity.dp(8) }
        )
        row.addView(
            activity.actionButton(activity.localize("\u0627\u0646\u0635\u0631\u0627\u0641"), R.drawable.ic_more_lines, false) { dialog.dismiss() },
            LinearLayout.LayoutParams(0, activity.dp(46), 1.0f)
        )
        root.addView(row)

        dialog = AlertDialog.Builder(activity)
            .setView(root)
            .create()
        dialog.show()
        activity.styleDialog(dialog, root)
    }

    /**
     * Uses a stock AlertDialog with no emptiness check, unlike the two dialogs above. The positive
     * button delegates to DialogClickHandler with code 1, and the null negative listener leaves
     * AlertDialog's default close-on-click as the only effect.
     */
    private fun clearCacheDialog(activity: MainActivity) {
        AlertDialog.Builder(activity)
            .setTitle(Localizer.localize(activity, "\u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u06a9\u0634", "Clear cache"))
            .setMessage(
                Localizer.localize(
                    activity,
                    "\u06a9\u0634 \u062a\u0635\u0627\u0648\u06cc\u0631\u060c \u062c\u0632\u0626\u06cc\u0627\u062a \u0641\u06cc\u0644\u0645 \u0648 \u0641\u0627\u06cc\u0644\u200c\u0647\u0627\u06cc \u0645\u0648\u0642\u062a \u067e\u0644\u06cc\u0631 \u067e\u0627\u06a9 \u0634\u0648\u062f\u061f",
                    "Clear image, movie detail and temporary player caches?"
                )
            )
            .setPositiveButton(Localizer.localize(activity, "\u067e\u0627\u06a9 \u06a9\u0646", "Clear"), DialogClickHandler(activity, 1))
            .setNegativeButton(Localizer.localize(activity, "\u0627\u0646\u0635\u0631\u0627\u0641", "Cancel"), null).show()
    }
}
