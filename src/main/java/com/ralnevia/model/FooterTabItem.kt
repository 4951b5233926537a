package com.ralnevia.model

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Both targetUrl and onClickAction may be null, so a tab can have neither.
 */
data class FooterTabItem(
    val text: String,
    val targetUrl: String?,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val contentDescription: String,
    val onClickAction: (() -> Unit)? = null
)
