/*
 * ImageButton subclass with no added behaviour; @JvmOverloads exposes constructors taking a
 * Context and optional XML attributes.
 */
package com.welrovan.smart.android.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageButton(context, attrs)
