/*
 * Keeps one shared composable lambda that draws a full-width progress bar as a lazy list item,
 * created once with the object and reused on every use.
 */
package com.lantelin.study.news

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object NewsScreenItems {
    // Full-width indeterminate progress bar used as a list item.
    internal val progressItem: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }
}
