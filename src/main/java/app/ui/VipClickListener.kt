/*
 * Handles clicks for the VIP purchase flow, in one of two modes fixed by the constructor. Mode 0
 * builds an order message from a config object and the plan in the holder, copies it to the
 * clipboard, and opens a t.me chat link with the message prefilled. Mode 1 opens a picker when
 * enabled, and otherwise sends the user to the auth screen.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import ir.quadetor.app.AuthActivity
import ir.quadetor.app.MainActivity
import ir.quadetor.app.MessageUtils
import java.net.URLEncoder
import org.json.JSONObject

class VipClickListener private constructor(
    private val mode: Int,
    private val enabled: Boolean,
    private val activity: MainActivity,
    private val holder: ValueHolder<*>,
    private val source: Any
) : View.OnClickListener {
    constructor(source: TextView, activity: MainActivity, holder: ValueHolder<*>, enabled: Boolean) : this(1, enabled, activity, holder, source)
    constructor(enabled: Boolean, activity: MainActivity, source: JSONObject, holder: ValueHolder<*>) : this(0, enabled, activity, holder, source)

    override fun onClick(v: View) {
        val source = source
        val holder = holder
        val activity = activity
        val enabled = enabled
        when (mode) {
            0 -> {
                if (!enabled) {
                    MessageUtils.show(activity, Localizer.localize(activity, "خرید VIP موقتاً از پنل سایت غیرفعال است", "VIP purchasing is currently disabled"), MessageUtils.MessageType.WARNING)
                    return
                }
                val data = holder.value as JSONObject
                val cfg = source as JSONObject
                // A blank username falls back to a default, and a leading @ is removed so the name
                // fits the link path.
                val t = cfg.optString("telegram_username").let { if (it.isBlank()) "example_support" else it }.removePrefix("@")
                val template = cfg.optString("purchase_message_template").let { if (it.isBlank()) "سلام، برای خرید اشتراک {plan} ExampleApp به مبلغ {price} هزار تومان پیام می‌دهم." else it }
                // {plan} and {price} are replaced literally with the plan's name and price from
                // the holder, so the holder must hold a JSONObject.
                val clip = template.replace("{plan}", data.optString("name"), false).replace("{price}", data.optString("price"), false)
                
                val cb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cb.setPrimaryClip(ClipData.newPlainText("ExampleApp VIP", clip))
                
                // URLEncoder turns spaces into '+' and a literal '+' into %2B, so this replace
                // only changes spaces to %20.
                val link = "https://t.me/$t?text=${URLEncoder.encode(clip, "UTF-8")}".replace("+", "%20", false)
                // If no app can open the link, the text is still on the clipboard, so the user is
                // told it was copied.
                try { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } catch (e: Throwable) {
                    MessageUtils.show(activity, Localizer.localize(activity, "متن سفارش کپی شد", "Order text copied"), MessageUtils.MessageType.SUCCESS)
                }
            }
            else -> {
                if (enabled) {
                    activity.showPicker(PickedHandler(holder, source as TextView, 1))
                } else {
                    activity.startActivity(Intent(activity, AuthActivity::class.java))
                }
            }
        }
    }
}
