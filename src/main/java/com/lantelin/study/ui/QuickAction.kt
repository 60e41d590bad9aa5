/*
 * Holds one shortcut entry: drawable icon, title, detail text and click callback.
 */
package com.lantelin.study.ui

import androidx.annotation.DrawableRes

internal data class QuickAction(
    @param:DrawableRes val icon: Int,
    val title: String,
    val detail: String,
    val action: () -> Unit,
)
