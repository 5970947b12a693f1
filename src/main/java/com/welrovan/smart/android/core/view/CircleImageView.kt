/*
 * Plain ImageView subclass that adds nothing of its own; @JvmOverloads gives Java both
 * constructors.
 */
package com.welrovan.smart.android.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs)
