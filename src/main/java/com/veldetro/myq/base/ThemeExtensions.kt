package com.veldetro.myq.base

import android.content.Context
import android.util.TypedValue

/** Reads a dimension attribute of the context's theme, in pixels. */
fun Context.getThemeDimension(attr: Int): Float {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.getDimension(resources.displayMetrics)
}
