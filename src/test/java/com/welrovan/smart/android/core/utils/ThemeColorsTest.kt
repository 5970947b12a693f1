/*
 * Drives ThemeColors under Robolectric and checks what it writes to and reads from the "wallpaper"
 * shared preferences. The update tests pass a bitmap or a WallpaperColors triple with a wallpaper
 * id, then read feed_bg_color, feed_accent and last_wallpaper_id. The reset tests check the stored
 * defaults and the game-colour fallback. The loadScheme tests check mode handling, text contrast
 * and dark/light detection. Because the bitmap path finishes through a callback, updateByBitmap
 * pumps the main looper until onDone reports which thread ran it.
 */
package com.welrovan.smart.android.core.utils

import android.app.WallpaperColors
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.core.content.edit
import androidx.core.graphics.ColorUtils
import com.welrovan.smart.android.snake.GameColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeColorsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Every assertion reads this file, so its name must match the one ThemeColors writes to.
     */
    private val prefs = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE)
    /**
     * This is the fallback expected once the stored colours are reset.
     */
    private val game = GameColor(0xFF335533.toInt(), 0xFFCC2222.toInt())

    /** Three quarters blue, one quarter pink. */
    private fun wallpaper(): Bitmap {
        // The bitmap is 40 wide, so index % 40 is the column; columns 0 to 29 (30 of 40) take the
        // first colour.
        val pixels = IntArray(40 * 40) { if (it % 40 < 30) 0xFF1E5AC8.toInt() else 0xFFE91E63.toInt() }
        return Bitmap.createBitmap(pixels, 40, 40, Bitmap.Config.ARGB_8888)
    }

    /** Runs updateColorsByBitmap as the app does and idles the main looper until onDone has run. */
    private fun updateByBitmap(id: Int): Boolean {
        // null means onDone has not run yet; otherwise it records whether onDone ran on the main
        // looper.
        var onMain: Boolean? = null
        ThemeColors.updateColorsByBitmap(context, wallpaper(), id) {
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }
        // The 10-second deadline makes a callback that never arrives fail with an AssertionError
        // instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (onMain == null && System.currentTimeMillis() < end) {
            // idle runs the tasks posted to the main looper, onDone among them; the short sleep
            // gives background work time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return onMain ?: throw AssertionError("onDone never ran")
    }

    private fun store(bg: Int, accent: Int) =
        prefs.edit(commit = true) { putInt("feed_bg_color", bg); putInt("feed_accent", accent) }

    private fun colors(primary: Int, secondary: Int, tertiary: Int) =
        WallpaperColors(Color.valueOf(primary), Color.valueOf(secondary), Color.valueOf(tertiary))

    @Test
    fun bitmapUpdateStoresPaletteColoursAndCallsOnDoneOnMain() {
        // The test expects onDone to run on the main looper.
        assertTrue(updateByBitmap(5))

        // This recomputes the colours from an identical bitmap, so it relies on
        // computeBgAccentWallpaper giving the same result for the same pixels.
        val (bg, accent) = ThemeColors.computeBgAccentWallpaper(wallpaper())!!
        assertEquals(5, prefs.getInt("last_wallpaper_id", -1))
        assertEquals(bg, prefs.getInt("feed_bg_color", 0))
        assertEquals(accent, prefs.getInt("feed_accent", 0))
        // The background is the dominant blue, dimmed.
        assertTrue(Color.blue(bg) > Color.red(bg))
        // A lower luminance than the source colour is how the dimming is checked, without fixing
        // an exact amount.
        assertTrue(ColorUtils.calculateLuminance(bg) < ColorUtils.calculateLuminance(0xFF1E5AC8.toInt()))
    }

    @Test
    fun colorsUpdateStoresDimmedPrimaryAndMoreSaturatedAccent() {
        val primary = 0xFF4080C0.toInt()
        val greyish = 0xFF808890.toInt()
        val vivid = 0xFFFF6600.toInt()
        ThemeColors.updateColorsByColors(context, colors(primary, greyish, vivid), 9)

        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(primary, hsl)
        // Worked example: 0x4080C0 has max channel 192 and min 64, so L = (192 + 64) / 2 / 255 ≈
        // 0.502, and the expected background has L ≈ 0.422.
        hsl[2] -= 0.08f
        assertEquals(ColorUtils.HSLToColor(hsl), prefs.getInt("feed_bg_color", 0))
        // The vivid tertiary is expected to win over the greyish secondary even though it comes
        // later in the triple.
        assertEquals(vivid, prefs.getInt("feed_accent", 0))
        assertEquals(9, prefs.getInt("last_wallpaper_id", -1))
    }

    @Test
    fun repeatedNonZeroIdIsSkippedButIdZeroNeverIs() {
        // Robolectric starts each test with empty preferences, so feed_bg_color is absent until an
        // update writes it.
        prefs.edit(commit = true) { putInt("last_wallpaper_id", 4) }
        ThemeColors.updateColorsByColors(context, colors(Color.RED, Color.GREEN, Color.BLUE), 4)
        assertFalse(prefs.contains("feed_bg_color"))
        // A skipped update must still call onDone, or updateByBitmap throws.
        assertTrue("onDone runs when skipped", updateByBitmap(4))
        assertFalse(prefs.contains("feed_bg_color"))

        // The stored id 0 equals the incoming 0, yet the update still runs, so 0 never counts as a
        // repeat.
        prefs.edit(commit = true) { putInt("last_wallpaper_id", 0) }
        ThemeColors.updateColorsByColors(context, colors(Color.RED, Color.GREEN, Color.BLUE), 0)
        assertTrue(prefs.contains("feed_bg_color"))
    }

    @Test
    fun resetColorsFallsBackToGameColor() {
        store(0xFF102030.toInt(), Color.YELLOW)
        prefs.edit(commit = true) { putInt("last_wallpaper_id", 3) }
        // Reset is checked through its effects: the id is cleared to 0 and loadScheme then uses
        // the game background.
        ThemeColors.resetColors(context)

        assertEquals(0, prefs.getInt("last_wallpaper_id", -1))
        val scheme = ThemeColors.loadScheme(context, 0, false, game)
        assertEquals(game.colorbgGame, scheme.cardBg)
        // A ratio of at least 3:1 is required between accent and card, even when the accent comes
        // from the fallback.
        assertTrue(ColorUtils.calculateContrast(scheme.accent, scheme.cardBg) >= 3.0)
    }

    @Test
    fun resetColorsDefaultSelectsDefaultLightOrDarkScheme() {
        ThemeColors.resetColorsDefault(context)

        // resetColorsDefault stores fixed colours; loadScheme in mode 0 then maps them back to the
        // default schemes chosen by the dark flag.
        assertEquals(Color.WHITE, prefs.getInt("feed_bg_color", 0))
        assertEquals(0xFF009688.toInt(), prefs.getInt("feed_accent", 0))
        assertEquals(ThemeColors.defaultDark(), ThemeColors.loadScheme(context, 0, true, game))
        assertEquals(ThemeColors.defaultLight(), ThemeColors.loadScheme(context, 0, false, game))
    }

    @Test
    fun loadSchemeMakesStoredColoursReadable() {
        // Grey whose preferred white text has only about 3.4:1.
        val grey = 0xFF8A8A8A.toInt()
        store(grey, 0xFF909090.toInt())
        val scheme = ThemeColors.loadScheme(context, 0, false, game)

        assertEquals(grey, scheme.cardBg)
        // Each role has its own minimum contrast: 4.5 for primary text, 3.2 for secondary text and
        // 3.0 for the accent.
        assertTrue(ColorUtils.calculateContrast(scheme.textPrimary, grey) >= 4.5)
        assertTrue(ColorUtils.calculateContrast(scheme.textSecondary, grey) >= 3.2)
        assertTrue(ColorUtils.calculateContrast(scheme.accent, grey) >= 3.0)
        // Secondary text must be fully opaque, so its contrast cannot depend on blending with the
        // background.
        assertEquals(255, Color.alpha(scheme.textSecondary))
    }

    @Test
    fun modesOneAndTwoForceDefaultsOverStoredColours() {
        store(0xFF102030.toInt(), Color.YELLOW)
        // Mode 1 gives the light default even with dark set, and mode 2 gives the dark default
        // even with dark unset.
        assertEquals(ThemeColors.defaultLight(), ThemeColors.loadScheme(context, 1, true, game))
        assertEquals(ThemeColors.defaultDark(), ThemeColors.loadScheme(context, 2, false, game))
    }

    @Test
    fun darkBackgroundGetsLightTextAndLightBackgroundDarkText() {
        store(0xFF102030.toInt(), Color.YELLOW)
        val dark = ThemeColors.loadScheme(context, 0, false, game)
        assertTrue(dark.isDarkBg)
        assertEquals(Color.WHITE, dark.textPrimary)

        store(0xFFF0E0C0.toInt(), Color.BLUE)
        // The dark flag is true here, yet the stored light background decides, so the scheme is
        // not dark and gets black text.
        val light = ThemeColors.loadScheme(context, 0, true, game)
        assertFalse(light.isDarkBg)
        assertEquals(Color.BLACK, light.textPrimary)
    }

    @Test
    fun defaultBgAccentGivesLightAndDarkTriples() {
        // Each triple is background, accent and a third colour, compared exactly for the light and
        // the dark variant.
        assertEquals(Triple(0xFFFFFFFF.toInt(), 0xFF006C6C.toInt(), 0xFFC9C9C9.toInt()), ThemeColors.defaultBgAccent(false))
        assertEquals(Triple(0xFF232323.toInt(), 0xFF80CBC4.toInt(), 0xFF000000.toInt()), ThemeColors.defaultBgAccent(true))
    }
}
