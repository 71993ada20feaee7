package com.seldedex.ma2.util.wovn

/**
 * Marker for a page-translation plugin the application may hand to the SDK through
 * [NautilusWovnProvider]; the project ships none, so the provider holds null.
 */
interface NautilusWovnPlugin
