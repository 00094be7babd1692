/*
 * Runs one of several background jobs chosen by an integer mode, so a single Runnable type can
 * serve each case. The constructors fill the same five untyped fields in different slots, and
 * run() casts them back by mode, so the constructor used must match the branch that reads them.
 * Modes 2 and 5 download an image and post the result, or a fallback, to the activity's UI thread.
 * The other modes pass their arguments to activity methods or wire up focus navigation.
 */
package app.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.util.LruCache
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import ir.quadetor.app.DownloadsActivity
import ir.quadetor.app.MainActivity
import ir.quadetor.app.PlayerActivity
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import org.json.JSONObject

/**
 * All five fields are typed Any and are only cast inside run(), so a value of the wrong type for
 * its mode fails with a ClassCastException when the job runs, not when it is built.
 */
class BackgroundWorker private constructor(
    private val mode: Int,
    private val context: Any,
    private val view: Any,
    private val data: Any?,
    private val extra: Any?
) : Runnable {

    constructor(activity: Activity, view: View, data: Any?, extra: Any?, mode: Int) : this(mode, activity, view, data, extra)

    constructor(card: FrameLayout, activity: MainActivity, item: JSONObject, title: String) : this(3, card, activity, title, item)

    constructor(url: String, activity: MainActivity, view: ImageView, extra: Any, mode: Int) : this(mode, activity, view, url, extra)

    /**
     * Fixes mode 6, which no branch names, so the else branch handles it: onReady goes to context,
     * the activity to view, url to data and holder to extra.
     */
    constructor(onReady: Producer<*>, holder: ValueHolder<*>, url: String, activity: PlayerActivity) : this(6, onReady, activity, url, holder)

    // Returns null once the stream grows past the 16 MiB limit.
    private fun readBounded(stream: InputStream, declaredLen: Long): ByteArray? {
        // A declared length from 1 to 4 MiB presizes the buffer exactly. An unknown length (-1),
        // zero or anything larger starts the buffer at 256 KiB and lets it grow.
        val initialCap = when {
            declaredLen in 1..(4L * 1024L * 1024L) -> declaredLen.toInt()
            else -> 256 * 1024
        }
        val out = ByteArrayOutputStream(initialCap)
        val buf = ByteArray(64 * 1024)
        val maxBytes = 16 * 1024 * 1024
        var total = 0
        while (true) {
            val read = stream.read(buf)
            if (read <= 0) break
            total += read
            // The total is checked before writing, so no more than 16 MiB is ever kept. For
            // example, a stream of 16 MiB plus one byte returns null, and its last chunk is never
            // written.
            if (total > maxBytes) return null
            out.write(buf, 0, read)
        }
        return out.toByteArray()
    }

    override fun run() {
        when (mode) {
            0 -> {
                val holder = extra as ValueHolder<*>
                DownloadsActivity.loadThumbnail(context as DownloadsActivity, view as ImageView, data as String, holder)
            }
            1 -> {
                val input = MainActivity.SubmitOptions.copyOf(data as MainActivity.SubmitOptions)
                val et = view as EditText
                val d2 = extra as MainActivityHandler
                (context as MainActivity).submitInput(et, input, d2)
            }
            2 -> {
                val url = data as String
                val activity = context as MainActivity
                val img = view as ImageView
                val cb = extra as Transformer<*, *>
                var connection: HttpURLConnection? = null
                var displayedImage = false
                try {
                    connection = URL(url).openConnection() as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 7000
                    connection.instanceFollowRedirects = true
                    connection.useCaches = true
                    connection.setRequestProperty("User-Agent", "ExampleApp Android")
                    connection.setRequestProperty("Accept", "image/avif,image/webp,image/*,*/*;q=0.8")
                    val declaredLen = connection.contentLengthLong
                    // A declared length over 16 MiB skips the download entirely. An unknown length
                    // (-1) passes this check and is capped while reading.
                    if (declaredLen <= 16L * 1024L * 1024L) {
                        val data = connection.inputStream.buffered(64 * 1024).use { s ->
                            readBounded(s, declaredLen)
                        }
                        if (data != null && data.isNotEmpty()) {
                            // With inJustDecodeBounds set, only the dimensions are read and no
                            // pixels are allocated. Undecodable data leaves them at -1.
                            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                            BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
                            val maxSide = when {
                                DeviceUtils.isTelevision(activity) && DeviceUtils.isLowEndDevice(activity) -> 1152
                                DeviceUtils.isTelevision(activity) -> 1440
                                DeviceUtils.isLowEndDevice(activity) -> 800
                                else -> 1080
                            }
                            val longestSide = maxOf(bounds.outWidth, bounds.outHeight)
                            var sampleSize = 1
                            // Doubles the sample size while the halved image would still reach
                            // maxSide, so the decoded image keeps at least maxSide on its longest
                            // side. For example, 4000 px with maxSide 1080 stops at 2, giving 2000
                            // px. A side of -1 skips the loop.
                            while (longestSide / (sampleSize * 2) >= maxSide) {
                                sampleSize *= 2
                            }
                            val opts = BitmapFactory.Options().apply {
                                inPreferredConfig = Bitmap.Config.RGB_565
                                inDither = true
                                inSampleSize = sampleSize.coerceAtLeast(1)
                            }
                            val holder = ValueHolder<Bitmap?>()
                            holder.value = BitmapFactory.decodeByteArray(data, 0, data.size, opts)
                            holder.value?.let { decoded ->
                                val cur = maxOf(decoded.width, decoded.height)
                                // Sampling only divides by powers of two, so an exact scale
                                // follows. At maxSide 1080, a 2000x1500 image gives a ratio of
                                // 0.54 and becomes 1080x810.
                                if (cur > maxSide) {
                                    val ratio = maxSide.toFloat() / cur.toFloat()
                                    val nw = (decoded.width * ratio).toInt().coerceAtLeast(1)
                                    val nh = (decoded.height * ratio).toInt().coerceAtLeast(1)
                                    val resized = Bitmap.createScaledBitmap(decoded, nw, nh, !activity.useFastImageScaling())
                                    // createScaledBitmap can return the same instance, so the
                                    // holder is only replaced when a new bitmap was made.
                                    if (resized !== holder.value) holder.value = resized
                                }
                            }
                            if (holder.value != null) {
                                (activity.memoryCache.getValue() as LruCache<String, Bitmap?>).put(url, holder.value)
                                // Set before posting, so that the finally block does not also post
                                // the fallback for a URL that produced a bitmap.
                                displayedImage = true
                                activity.runOnUiThread(ImageApplyRunnable(img, url, holder, activity, cb))
                            }
                        }
                    }
                } catch (oom: OutOfMemoryError) {
                    (activity.memoryCache.getValue() as LruCache<*, *>).evictAll()
                } catch (e: Throwable) {
                } finally {
                    try { connection?.disconnect() } catch (e: Throwable) {}
                    // Every path that produced no bitmap ends here and posts ImageLoadRunnable
                    // instead. This covers an oversized or empty body, a failed decode, any
                    // exception, and an out-of-memory error that emptied the cache.
                    if (!displayedImage) {
                        activity.runOnUiThread(ImageLoadRunnable(img, url, activity))
                    }
                }
            }
            // Animates the card's scale back to 1.0 over 105 ms, then opens the details using the
            // item's slug and the title.
            3 -> {
                (context as FrameLayout).animate().scaleX(1.0f).scaleY(1.0f).setDuration(105L).start()
                val slug = (extra as JSONObject).optString("slug")
                (view as MainActivity).openDetails(slug, data as String)
            }
            4 -> {
                (context as MainActivity).prepareFocus(view as LinearLayout)
                val seasonContainers = data as LinearLayout?
                val moreV = seasonContainers?.findViewWithTag<View>("bm_section_more")
                // Each season view contributes its season header, or failing that its group
                // header. Views with neither are dropped by mapNotNull, so the chain can be
                // shorter than extra.
                val firstHeadersOfSeasons = (extra as List<View>).mapNotNull { seasonView -> (seasonView.findViewWithTag<View>("bm_download_season_header") ?: seasonView.findViewWithTag<View>("bm_download_group_header")) }
                if (moreV != null && firstHeadersOfSeasons.isNotEmpty()) {
                    if (moreV.id == View.NO_ID) moreV.id = View.generateViewId()
                    firstHeadersOfSeasons.forEach { if (it.id == View.NO_ID) it.id = View.generateViewId() }
                    moreV.nextFocusDownId = firstHeadersOfSeasons.first().id
                    firstHeadersOfSeasons.first().nextFocusUpId = moreV.id
                    moreV.setOnKeyListener(KeyNavListener(1, firstHeadersOfSeasons))
                    // Links each header up to the previous one and down to the next, but only
                    // where no link is set yet. This way the first header keeps its up link to the
                    // more view. Ids are generated above first, because focus links refer to ids.
                    firstHeadersOfSeasons.forEachIndexed { idx, current ->
                        val prev = firstHeadersOfSeasons.getOrNull(idx - 1)
                        if (prev != null && current.nextFocusUpId == View.NO_ID) current.nextFocusUpId = prev.id
                        val next = firstHeadersOfSeasons.getOrNull(idx + 1)
                        if (next != null && current.nextFocusDownId == View.NO_ID) current.nextFocusDownId = next.id
                    }
                }
            }
            5 -> {
                val url = data as String
                val activity = context as MainActivity
                val img = view as ImageView
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 7000
                    // Unlike mode 2, this read has no size limit.
                    val animData = try { connection.inputStream.use { stream -> stream.readBytes() } } finally { connection.disconnect() }
                    // ImageDecoder turns the whole body into a Drawable, which is handed to
                    // DispatchTask on the UI thread.
                    val source = ImageDecoder.createSource(ByteBuffer.wrap(animData))
                    val drawable = ImageDecoder.decodeDrawable(source)
                    activity.runOnUiThread(DispatchTask(img, drawable, 7))
                } catch (e: Throwable) {
                    // Any failure in connecting, reading or decoding falls back to
                    // ImageLoadRunnable with extra cast to String, so mode 5 needs a String in
                    // extra.
                    activity.runOnUiThread(ImageLoadRunnable(activity, extra as String, img))
                }
            }
            else -> {
                val player = context as Producer<*>
                val holder = extra as ValueHolder<*>
                PlayerActivity.prepareMedia(player, holder, data as String, view as PlayerActivity)
            }
        }
    }
}
