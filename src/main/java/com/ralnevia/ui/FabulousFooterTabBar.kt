package com.ralnevia.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralnevia.model.FooterTabItem

/**
 * Draws one NavigationBarItem per entry of tabItems, in list order. A tab counts as selected when
 * its url equals currentSelectedUrl exactly, so if no url matches, no tab is highlighted, and if
 * two tabs share a url, both are. Clicking does not run tab.onClickAction here; it hands the url
 * and that action to onTabSelected, which decides whether and when to call it and must update
 * currentSelectedUrl for the highlight to move. The bar is 70.dp tall whatever modifier is passed,
 * because the height is applied after it. Labels are always shown, yet no label slot is set, so
 * only icons appear.
 */
@Composable
fun FabulousFooterTabBar(
    currentSelectedUrl: String, // State to keep track of which tab is selected (tab.targetUrl)
    onTabSelected: (url: String?, action: (() -> Unit)?) -> Unit, // Callback when a tab is clicked
    tabItems: List<FooterTabItem>,
    modifier: Modifier = Modifier
) {
    // Use Surface as the background container for the footer
    Surface(
        modifier = modifier
            .height(70.dp), // Fixed height for the footer
        tonalElevation = 4.dp // Apply surface elevation
    ) {
        // Use NavigationBar to get the correct default styling and behavior
        NavigationBar(
            modifier = Modifier.fillMaxSize(), // Fill the Surface container
            containerColor = MaterialTheme.colorScheme.surface, // Use the theme's surface color
            contentColor = MaterialTheme.colorScheme.onSurface // Use the theme's onSurface color for content
        ) {
            // Iterate through the footer items to create NavigationBarItems
            tabItems.forEach { tab ->
                val isSelected = currentSelectedUrl == tab.targetUrl

                // Use NavigationBarItem for each tab
                NavigationBarItem(
                    selected = isSelected, // Set selection state
                    onClick = {
                        onTabSelected(tab.targetUrl, tab.onClickAction) // Call the callback
                    },
                    icon = {
                        // Use the correct Icon composable from material3.
                        // The NavigationBarItem handles the color tinting automatically.
                        Icon(
                            imageVector = if (isSelected) tab.selectedIcon else tab.unselectedIcon, // Choose icon based on state
                            contentDescription = tab.contentDescription // Accessibility text
                        )
                    },
                    alwaysShowLabel = true,
                    // Customize selected, indicator and unselected colors
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = MaterialTheme.colorScheme.primary,
                        indicatorColor = MaterialTheme.colorScheme.secondaryContainer, // Color of the indicator behind the selected icon
                        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                )
            }
        }
    }
}
