/*
 * Card colours that loadScheme returns: background, shadow, three text levels, accent, pill text
 * and a dark-background flag.
 */
package com.welrovan.smart.android.core.utils

data class CardColorScheme(
    val cardBg: Int,
    val shadowColor: Int,
    val textPrimary: Int,
    val textSecondary: Int,
    val textTertiary: Int,
    val accent: Int,
    val pillText: Int,
    val isDarkBg: Boolean
)
