/*
 * Derives a feed card background and accent color from the wallpaper and stores them in the
 * "wallpaper" shared preferences, then turns the stored pair into a readable card color scheme.
 * Either a bitmap (via Palette) or platform WallpaperColors yields a background/accent pair,
 * written with the wallpaper id so that a repeat of the same nonzero id is skipped. The reset
 * functions either clear the stored colors or write fixed ones, and they also record the current
 * system wallpaper id. loadScheme reads the pair back and passes it through contrast adjustment so
 * text, secondary text and accent stay legible on the chosen background.
 */
package com.welrovan.smart.android.core.utils

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import androidx.core.content.edit
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.scale
import androidx.palette.graphics.Palette
import com.welrovan.smart.android.snake.GameColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

/**
 * Holds no fields; all persisted state is the three keys last_wallpaper_id, feed_bg_color and
 * feed_accent in the "wallpaper" preferences file.
 */
object ThemeColors {
    fun updateColorsByBitmap(
        context: Context,
        wallpaper: Bitmap,
        id: Int,
        onDone: () -> Unit
    ) {
        // Palette generation runs on a background dispatcher; the coroutine is launched in a new
        // scope that nothing keeps, so it cannot be cancelled from here.
        CoroutineScope(Dispatchers.Default).launch {
            val prefs = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE)
            val lastId = prefs.getInt("last_wallpaper_id", -1)

            // The default of -1 means the first call always computes; an id of 0 never skips, so
            // every call with 0 recomputes.
            if (lastId == id && id != 0) {
                println("skipping bitmap color set => $id")
            } else {
                // A null result from an exception leaves the preferences untouched, but onDone
                // still runs below.
                computeBgAccentWallpaper(wallpaper)?.let { (bg, accent) ->
                    prefs.edit(commit = true) {
                        putInt("last_wallpaper_id", id)
                        putInt("feed_bg_color", bg)
                        putInt("feed_accent", accent)
                    }
                    println("Updated by bitmap => ${bg} , ${accent}")
                }
            }

            // Runs after either branch, so callers are notified on the main thread even when
            // nothing was written.
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    /**
     * Runs on the caller's thread, and commit = true makes the preference write block until it is
     * stored.
     */
    fun updateColorsByColors(context: Context, wc: WallpaperColors, id: Int) {
        val prefs = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE)
        val lastId = prefs.getInt("last_wallpaper_id", -1)

        if (lastId == id && id != 0) {
            println("skipping color id => $id")
            return
        }
        computeBgByColors(wc)?.let { (bg, accent) ->
            prefs.edit(commit = true) {
                putInt("last_wallpaper_id", id)
                putInt("feed_bg_color", bg)
                putInt("feed_accent", accent)
            }
            println("Updated by colors => $bg, $accent")
        }
    }

    fun resetColors(context: Context) {
        // Any exception from the wallpaper service yields 0, and a 0 id never causes a later
        // update to be skipped.
        val wallId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            runCatching {
                val wm = WallpaperManager.getInstance(context)
                if (wm.isWallpaperSupported) wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) else 0
            }.getOrDefault(0)
        } else 0

        val prefs = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE)
        // Removing the colors makes loadScheme fall back to the GameColor values; storing the
        // current id makes a later update with that same nonzero id a no-op.
        prefs.edit(commit = true) {
            remove("feed_bg_color")
            remove("feed_accent")
            putInt("last_wallpaper_id", wallId)
        }
    }

    fun resetColorsDefault(context: Context) {
        val wallId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            runCatching {
                val wm = WallpaperManager.getInstance(context)
                if (wm.isWallpaperSupported) wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) else 0
            }.getOrDefault(0)
        } else 0

        val prefs = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE)
        prefs.edit(commit = true) {
            // Writing white as the background makes loadScheme pick the plain default scheme for
            // the current dark setting.
            putInt("feed_bg_color", Color.WHITE)
            putInt("feed_accent", Color.parseColor("#009688"))
            putInt("last_wallpaper_id", wallId)
        }
    }

    fun loadScheme(
        context: Context,
        mode: Int,
        isDark: Boolean,
        gameColor: GameColor
    ): CardColorScheme {
        val prefs = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE)
        // Modes 1 and 2 force the fixed light and dark schemes without touching stored colors.
        if (mode == 1) return defaultLight()
        if (mode == 2) return defaultDark()

        val bg = prefs.getInt("feed_bg_color", gameColor.colorbgGame)
        val accent = prefs.getInt("feed_accent", gameColor.colorApple)

        // A stored background of -1 means "use the default scheme"
        return when {
            // Only a background exactly equal to white falls through to the defaults; every other
            // stored or GameColor background is adjusted for contrast.
            bg != Color.WHITE -> deriveReadableScheme(bg, accent, shadow = null)
            else -> if (isDark) defaultDark() else defaultLight()
        }
    }

    private fun deriveReadableScheme(cardBg: Int, accent: Int, shadow: Int?): CardColorScheme {
        // Backgrounds with relative luminance below 0.33 count as dark, choosing white text and a
        // darker shadow.
        val isDarkBg = ColorUtils.calculateLuminance(cardBg) < 0.33

        val preferredFg = if (isDarkBg) Color.WHITE else Color.BLACK

        // Body text targets a 4.5:1 ratio, secondary 3.2:1 and tertiary, accent and pill text
        // 3.0:1.
        val textPrimary = ensureContrast(preferredFg, cardBg, 4.5)

        // 0.82 becomes alpha 209 and 0.64 becomes 163; ensureContrast composites these over the
        // card, so the returned text colors are opaque.
        val textSecondaryRaw = setAlpha(textPrimary, 0.82f)
        val textSecondary = ensureContrast(textSecondaryRaw, cardBg, 3.2)

        val textTertiaryRaw = setAlpha(textPrimary, 0.64f)
        val textTertiary = ensureContrast(textTertiaryRaw, cardBg, 3.0)

        val accentReadable = ensureContrast(accent, cardBg, 3.0)

        val pillTextReadable = ensureContrast(textPrimary, cardBg, 3.0)

        // loadScheme always passes null, so the shadow is derived: 0.18 darker lightness on dark
        // cards, 0.15 lighter on light ones.
        val shadowColor = shadow ?: if (isDarkBg) {
            darkenColor(cardBg, 0.18f)
        } else {
            lightenColor(cardBg, 0.15f)
        }

        return CardColorScheme(
            cardBg = cardBg,
            shadowColor = shadowColor,
            textPrimary = textPrimary,
            textSecondary = textSecondary,
            textTertiary = textTertiary,
            accent = accentReadable,
            pillText = pillTextReadable,
            isDarkBg = isDarkBg
        )
    }


    /**
     * Any exception, including a failed cast of the wallpaper service, turns into a null result.
     */
    private fun computeBgAccent(context: Context, bitmap: Bitmap?): Pair<Int, Int>? { return try {
        if (bitmap != null) {
            // Shrinks to 96 px high before Palette runs, keeping the width proportional.
            val small = downscale(bitmap, 96)
            val palette = Palette.from(small).generate()
            val domColor = palette.getDominantColor(0xFF2B2B2B.toInt())
            val bg = dim(domColor, 0.10f)

            val accent = listOfNotNull(
                palette.vibrantSwatch?.rgb,
                palette.lightVibrantSwatch?.rgb,
                palette.darkVibrantSwatch?.rgb,
                palette.mutedSwatch?.rgb
            ).firstOrNull() ?: fallbackAccent(domColor)

            bg to accent
        } else {
            val wm = context.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager
            // The early return null exits the whole function from inside the try.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wm.isWallpaperSupported) return null

            when {
                // Below Android S this path yields null, so no colors are produced.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    val wc = wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM) ?: return null
                    val base = wc.primaryColor?.toArgb() ?: 0xFF2B2B2B.toInt()
                    val accent =
                        wc.secondaryColor?.toArgb() ?: shiftHue(base, +18f)
                    val tertiaryAccent =
                        wc.tertiaryColor?.toArgb() ?: shiftHue(base, -18f)
                    val bg = dim(base, 0.08f)
                    bg to moreSaturated(accent, tertiaryAccent)
                }

                else -> null
            }
        }
    } catch (_: Exception) {
        null
    } }

    /**
     * Missing secondary or tertiary colors are replaced by the primary hue shifted 18 degrees
     * either way; the more saturated of the two becomes the accent.
     */
    private fun computeBgByColors(wc: WallpaperColors): Pair<Int, Int>? = try {
        val base = wc.primaryColor?.toArgb() ?: 0xFF2B2B2B.toInt()
        val accent = wc.secondaryColor?.toArgb() ?: shiftHue(base, +18f)
        val tertiaryAccent =
            wc.tertiaryColor?.toArgb() ?: shiftHue(base, -18f)
        val bg = dim(base, 0.08f)
        bg to moreSaturated(accent, tertiaryAccent)
    } catch (_: Exception) {
        null
    }


    /**
     * Unlike computeBgAccent, the bitmap is handed to Palette at full size.
     */
    fun computeBgAccentWallpaper(bitmap: Bitmap): Pair<Int, Int>? {
        return try {
            val palette = Palette.from(bitmap).generate()

            val domColor = palette.getDominantColor(0xFF2B2B2B.toInt())
            val bg = dim(domColor, 0.10f)

            // Swatches are tried in order vibrant, light vibrant, dark vibrant, muted; only when
            // all are absent is an accent derived from the dominant color.
            val accent = listOfNotNull(
                palette.vibrantSwatch?.rgb,
                palette.lightVibrantSwatch?.rgb,
                palette.darkVibrantSwatch?.rgb,
                palette.mutedSwatch?.rgb
            ).firstOrNull() ?: fallbackAccent(domColor)

            bg to accent
        } catch (_: Exception) {
            null
        }
    }

    private fun lightenColor(color: Int, amount: Float): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        // Lightness is clamped, so 0.95 plus 0.15 stays at 1.
        hsl[2] = (hsl[2] + amount).coerceIn(0f, 1f)
        return ColorUtils.HSLToColor(hsl)
    }

    private fun darkenColor(color: Int, amount: Float): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[2] = (hsl[2] - amount).coerceIn(0f, 1f)
        return ColorUtils.HSLToColor(hsl)
    }

    /**
     * Returned as a new instance on each call.
     */
    fun defaultDark() = CardColorScheme(
        cardBg = 0xFF232323.toInt(),
        shadowColor = 0xFF000000.toInt(),

        textPrimary = 0xFFFFFFFF.toInt(),
        textSecondary = 0xFFC2C2C2.toInt(),
        textTertiary = 0xFFC2C2C2.toInt(),

        accent = 0xFF009688.toInt(),
        pillText = 0xFFC2C2C2.toInt(),

        isDarkBg = true
    )

    fun defaultLight() = CardColorScheme(
        cardBg = 0xFFFFFFFF.toInt(),
        shadowColor = 0xFFE8E8E8.toInt(),

        textPrimary = 0xFF000000.toInt(),
        textSecondary = 0xFF363636.toInt(),
        textTertiary = 0xFF363636.toInt(),

        accent = 0xFF009688.toInt(),
        pillText = 0xFF363636.toInt(),

        isDarkBg = false
    )

    /**
     * Returns background, accent and bubble colors in that order.
     */
    fun defaultBgAccent(dark: Boolean): Triple<Int, Int, Int> {
        val bg = if (dark) 0xFF232323.toInt() else 0xFFFFFFFF.toInt()
        val accent = if (dark) 0xFF80CBC4.toInt() else 0xFF006C6C.toInt()
        val bubble = if (dark) 0xFF000000.toInt() else 0xFFC9C9C9.toInt()
        return Triple(bg, accent, bubble)
    }


    private fun isSystemDark(context: Context): Boolean {
        // Masking keeps only the night bits of uiMode, so unrelated mode flags do not affect the
        // result.
        val nightMode = context.resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK
        return nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES
    }



    private fun downscale(src: Bitmap, targetHeight: Int): Bitmap {
        // A 1920×1080 source gives ratio 96/1080, width 170 after truncation, height 96.
        val ratio = targetHeight.toFloat() / src.height
        val w = (src.width * ratio).toInt().coerceAtLeast(1)
        val h = targetHeight.coerceAtLeast(1)
        // A bitmap already at the target size is returned as is rather than copied.
        return if (w == src.width && h == src.height) src
        else src.scale(w, h)
    }

    private fun dim(color: Int, amount: Float): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        // Lightness drops and is clamped at 0, so 0.05 dimmed by 0.10 becomes 0.
        hsl[2] = (hsl[2] - amount).coerceIn(0f, 1f)
        return ColorUtils.HSLToColor(hsl)
    }

    private fun shiftHue(color: Int, deg: Float): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        // Kotlin's % keeps the sign, so hue 10 shifted by -18 gives -8, which is wrapped to 352.
        hsl[0] = ((hsl[0] + deg) % 360f).let { if (it < 0) it + 360f else it }
        return ColorUtils.HSLToColor(hsl)
    }

    private fun moreSaturated(a: Int, b: Int): Int {
        val ha = FloatArray(3)
        ColorUtils.colorToHSL(a, ha)
        val hb = FloatArray(3)
        ColorUtils.colorToHSL(b, hb)
        // On equal saturation the first color wins.
        return if (ha[1] >= hb[1]) a else b
    }

    private fun fallbackAccent(base: Int): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(base, hsl)
        hsl[1] = min(1f, hsl[1] + 0.25f)
        // Lightness moves 0.15 toward the middle: 0.2 becomes 0.35 and 0.8 becomes 0.65.
        hsl[2] = if (hsl[2] < 0.5f) min(1f, hsl[2] + 0.15f) else (hsl[2] - 0.15f).coerceAtLeast(0f)
        return ColorUtils.HSLToColor(hsl)
    }

    private fun setAlpha(color: Int, alpha: Float): Int {
        // Alpha is clamped to 0..1 and truncated, so 0.5 gives 127; the RGB bits are kept.
        val a = (min(1f, max(0f, alpha)) * 255).toInt()
        return (a shl 24) or (color and 0x00FFFFFF)
    }

    private fun ensureContrast(fgInit: Int, bg: Int, minRatio: Double): Int {
        var fg = fgInit
        // A translucent foreground is flattened onto the background first, so the contrast is
        // measured on what would be seen.
        if (Color.alpha(fg) < 255) fg = ColorUtils.compositeColors(fg, bg)
        val startRatio = ColorUtils.calculateContrast(fg, bg)
        if (startRatio >= minRatio) return fg

        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(fg, hsl)

        val up = hsl.clone()
        val down = hsl.clone()

        var bestFg = fg
        var bestRatio = startRatio

        // Step lightness up and down until the contrast target is met, keeping the best candidate
        repeat(18) {
            up[2] = min(1f, up[2] + 0.05f)
            val lightened = ColorUtils.HSLToColor(up)
            val ratioU = ColorUtils.calculateContrast(lightened, bg)
            if (ratioU >= minRatio) return lightened
            if (ratioU > bestRatio) {
                bestRatio = ratioU
                bestFg = lightened
            }
            down[2] = max(0f, down[2] - 0.05f)
            val darkened = ColorUtils.HSLToColor(down)
            val ratioD = ColorUtils.calculateContrast(darkened, bg)
            if (ratioD >= minRatio) return darkened
            if (ratioD > bestRatio) {
                bestRatio = ratioD
                bestFg = darkened
            }
        }
        // When no step reaches the target, the candidate with the highest ratio seen is returned,
        // which may be the starting color.
        return bestFg
    }
}
