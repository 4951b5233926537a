/*
 * Defines compile-time constants for four store page addresses and a version-check endpoint, plus
 * one boolean flag set to false.
 */
package com.ralnevia.constants

const val TRACK_ORDER_URL = "https://store.example/pages/track-your-order"
const val HOME_URL = "https://store.example"
const val CART_URL = "https://store.example/cart"
const val USER_URL = "https://store.example/account"

// Version check configuration
const val VERSION_CHECK_URL =
    "https://www.store.example/cdn/shop/t/34/assets/mydata.json"
const val ENABLE_HEADER_VERSION_CHECK_URL = false
