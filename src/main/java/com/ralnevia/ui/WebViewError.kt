/*
 * Selects what MyWebView shows: the page on NONE, otherwise a Retry screen.
 */
package com.ralnevia.ui

enum class WebViewError {
    NONE,
    NO_INTERNET,
    /**
     * Set when the page itself fails host lookup, connect or timeout.
     */
    SITE_UNREACHABLE
}
