/*
 * Runs the app's helpers inside a Robolectric test and prints what they produce, with no
 * assertions. It builds the notification listener service, posts two fake notifications and
 * cancels one by key. It then applies elevation, outline and clipping settings to both button
 * classes and the circle view. Next it hands a two-colour bitmap to
 * ThemeColors.updateColorsByBitmap, pumps the main looper until the callback sets a flag, and
 * reads the stored colours back from the "wallpaper" preferences. Last, it prints the scheme that
 * loadScheme builds from them.
 */
package com.welrovan.smart.android

import android.app.Notification
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewOutlineProvider
import com.welrovan.smart.android.core.utils.ThemeColors
import com.welrovan.smart.android.core.view.CircleImageView
import com.welrovan.smart.android.core.view.FloatingActionButton
import com.welrovan.smart.android.screenlock.NLService
import com.welrovan.smart.android.snake.GameColor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The example: this code started as its host (Robolectric) starts it. Run: mvn test -Dtest=Example */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()

        // create() drives the service through onCreate, and get() returns the live instance that
        // the shadow then works on.
        val service = Robolectric.buildService(NLService::class.java).create().get()
        val notification = Notification.Builder(context, "alerts").setContentTitle("Hello").build()
        // addActiveNotification returns the notification's key, which is kept so this one
        // notification can be cancelled by key.
        val first = shadowOf(service).addActiveNotification("com.example.mail", 1, notification)
        shadowOf(service).addActiveNotification("com.example.chat", 2, notification)
        // Only the first key is cancelled, so the printed list is expected to hold just the chat
        // notification's key.
        `Utilities$$ExternalSyntheticApiModelOutline1`.cancelServiceNotification(service, first)
        println("Cancelled $first; still active: ${service.activeNotifications.map { it.key }}")

        val button = FloatingActionButton(context)
        `Utilities$$ExternalSyntheticApiModelOutline1`.setButtonElevation(button, 6f)
        `Utilities$$ExternalSyntheticApiModelOutline1`.setButtonOutlineProvider(button, ViewOutlineProvider.BOUNDS)
        // This is fully qualified because only the core FloatingActionButton is imported and both
        // classes share the simple name.
        val newsButton = com.welrovan.smart.android.news.FloatingActionButton(context)
        `Utilities$$ExternalSyntheticApiModelOutline1`.setNewsButtonElevation(newsButton, 4f)
        `Utilities$$ExternalSyntheticApiModelOutline1`.setNewsButtonClipToOutline(newsButton, true)
        val circle = CircleImageView(context)
        `Utilities$$ExternalSyntheticApiModelOutline1`.setViewOutlineProvider(circle, ViewOutlineProvider.BACKGROUND)
        println("Core button elevation ${`Utilities$$ExternalSyntheticApiModelOutline1`.getButtonElevation(button)}, outline bounds: ${button.outlineProvider == ViewOutlineProvider.BOUNDS}")
        println("News button elevation ${`Utilities$$ExternalSyntheticApiModelOutline1`.getNewsButtonElevation(newsButton)}, clips: ${newsButton.clipToOutline}")
        println("Circle outline background: ${circle.outlineProvider == ViewOutlineProvider.BACKGROUND}")

        // Left half teal, right half orange.
        val pixels = IntArray(32 * 32) { if (it % 32 < 16) 0xFF00897B.toInt() else 0xFFFF9800.toInt() }
        // createBitmap reads the array in rows of 32, the bitmap width, so index % 32 is the
        // column and columns 0 to 15 take the first colour.
        val wallpaper = Bitmap.createBitmap(pixels, 32, 32, Bitmap.Config.ARGB_8888)
        // The callback sets this flag. The loop below idles the main looper so posted work runs,
        // with no time limit.
        var done = false
        // 42 is the wallpaper id; it is read back below as last_wallpaper_id.
        ThemeColors.updateColorsByBitmap(context, wallpaper, 42) { done = true }
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Mode 0 is Context.MODE_PRIVATE. The defaults of -1 and 0 below show up if a key was
        // never written.
        val prefs = context.getSharedPreferences("wallpaper", 0)
        println("Stored for wallpaper ${prefs.getInt("last_wallpaper_id", -1)}: " +
                "bg #%08X, accent #%08X".format(prefs.getInt("feed_bg_color", 0), prefs.getInt("feed_accent", 0)))
        // Mode 0 lets the stored colours apply; the GameColor argument is what loadScheme falls
        // back to after a reset.
        println("Scheme: ${ThemeColors.loadScheme(context, 0, false, GameColor(0xFF335533.toInt(), 0xFFCC2222.toInt()))}")
    }
}
