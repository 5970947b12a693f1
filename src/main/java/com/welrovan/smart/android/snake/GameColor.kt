/*
 * Two colour ints: a game background and an apple colour.
 */
package com.welrovan.smart.android.snake

class GameColor(val colorbgGame: Int, val colorApple: Int)
