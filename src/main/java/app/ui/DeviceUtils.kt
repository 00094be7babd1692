/*
 * Decides whether the device counts as low-end, high-memory or a television, using ActivityManager
 * memory data, processor count, SDK level and the UI mode or package features. The low-end result
 * is worked out once and kept in an atomic cache. The high-memory check builds on it, so both
 * follow that first answer for the life of the process.
 */
package app.ui

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.concurrent.atomic.AtomicReference

// Device capability checks: low-end hardware and television detection
object DeviceUtils {
    /**
     * Null until the first isLowEndDevice call finishes; after that it holds the result that later
     * calls return at once.
     */
    val lowRamCache = java.util.concurrent.atomic.AtomicReference<Boolean?>()
    @JvmStatic
    fun isLowEndDevice(context: Context): Boolean {
        lowRamCache.get()?.let { return it }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
        val memoryClassMb = activityManager.memoryClass
        // For example, memory class 256 with eight cores counts as low-end on SDK 28 but not on
        // SDK 29.
        val isLowEnd = activityManager.isLowRamDevice || memoryClassMb <= 192 || cores <= 4 ||
            (Build.VERSION.SDK_INT <= 28 && memoryClassMb <= 256)
        while (!lowRamCache.compareAndSet(null, isLowEnd) && lowRamCache.get() == null) {
            // Another thread is initializing the value.
        }
        return isLowEnd
    }

    // 256 and 512 MB memory classes are high, 192 is normal.
    @JvmStatic
    fun isHighMemoryDevice(context: Context): Boolean =
        !isLowEndDevice(context) && (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass >= 256

    @JvmStatic
    fun isTelevision(context: Context): Boolean {
        val uiMode = context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        val pm = context.packageManager
        return uiMode == Configuration.UI_MODE_TYPE_TELEVISION ||
            pm.hasSystemFeature("android.software.leanback") ||
            pm.hasSystemFeature("android.hardware.type.television")
    }
}
